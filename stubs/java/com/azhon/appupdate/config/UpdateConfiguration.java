// Stand-in for com.azhon.appupdate.config.UpdateConfiguration (appupdate library, not served).
package com.azhon.appupdate.config;

import com.azhon.appupdate.listener.OnButtonClickListener;
import com.azhon.appupdate.listener.OnDownloadListener;

public class UpdateConfiguration {
    public boolean enableLog;
    public boolean jumpInstallPage;
    public Integer dialogButtonTextColor;
    public boolean showBgdToast;
    public boolean forcedUpgrade;
    public OnButtonClickListener buttonClickListener;
    public OnDownloadListener onDownloadListener;

    public UpdateConfiguration setEnableLog(boolean b) { enableLog = b; return this; }
    public UpdateConfiguration setJumpInstallPage(boolean b) { jumpInstallPage = b; return this; }
    public UpdateConfiguration setDialogButtonTextColor(int color) { dialogButtonTextColor = color; return this; }
    /**
     * The argument is ignored and no notification is ever shown in this stub, whereas in the
     * appupdate library this switch turns the download notification on or off.
     */
    public UpdateConfiguration setShowNotification(boolean b) { return this; }
    public UpdateConfiguration setShowBgdToast(boolean b) { showBgdToast = b; return this; }
    public UpdateConfiguration setForcedUpgrade(boolean b) { forcedUpgrade = b; return this; }
    public UpdateConfiguration setButtonClickListener(OnButtonClickListener l) { buttonClickListener = l; return this; }
    public UpdateConfiguration setOnDownloadListener(OnDownloadListener l) { onDownloadListener = l; return this; }
}
