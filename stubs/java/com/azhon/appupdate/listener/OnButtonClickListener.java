// Stand-in for com.azhon.appupdate.listener.OnButtonClickListener (appupdate library, not served).
package com.azhon.appupdate.listener;

public interface OnButtonClickListener {
    int UPDATE = 0;
    int CANCEL = 1;

    void onButtonClick(int id);
}
