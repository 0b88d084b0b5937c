/*
 * Builds a loading Dialog that shows a given message, using the loadingview layout and the
 * dialog_style_send_danmu theme.
 */
package com.sx.sxmvapp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sx.sxmvapp.R;

public class LoadingDialog {

    /**
     * 得到自定义的progressDialog
     *
     * @param context 上下文
     * @param msg     提示
     * @return Dialog
     */
    public static Dialog createLoadingDialog(Context context, String msg) {

        LayoutInflater inflater = LayoutInflater.from(context);
        //获取布局
        View v = inflater.inflate(R.layout.loadingview, null);
        LinearLayout layout = v.findViewById(R.id.dialog_view);
        // 提示文本
        TextView tipTextView = v.findViewById(R.id.loading_text_tv);
        // 设置加载信息
        tipTextView.setText(msg);
        // 创建自定义样式的Dialog
        Dialog loadingDialog = new Dialog(context, R.style.dialog_style_send_danmu);
        // 不可以用“返回键”取消
        loadingDialog.setCancelable(false);
        //设置布局
        loadingDialog.setContentView(layout,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The dialog is returned unshown and cannot be dismissed with the back key, so the caller
        // must call show and later dismiss it itself.
        return loadingDialog;

    }

}
