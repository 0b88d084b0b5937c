/*
 * Drives one register or login round. userreg inflates the dialog, the positive button sends the
 * name and password on a worker thread, and the answer comes back to the UI thread, where success
 * stores the credentials and calls cleck. The switch link dismisses this dialog and asks the
 * listener to open the other mode, so the caller calls userreg again. Each call builds a fresh
 * dialog; only the listener is kept between calls.
 */
package com.sx.sxmvapp.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sx.comon.util.OkhttpGetUtil;
import com.sx.comon.util.Params;
import com.sx.comon.util.ToastUtil;
import com.sx.sxmvapp.R;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The register / login dialog against the server's user endpoints (uname, upwd; {"code":0} is
 * success). On success Params.USERNAME and USERPWD are set and the listener gets cleck(isYs, code)
 * with UserCentActivity's daoUpDate codes: 6 for the plain login link, 3 when the saved user
 * unlocked the privacy lock, 5 when a user was registered or a new one logged in.
 */
public class RegUser {
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        /** Success: flag is the isYs asked for, code as above. */
        void cleck(boolean flag, int code);

        /** The dialog's link asks for the other dialog (register <-> login), same flags. */
        void regAndlogin(boolean isReg, boolean isYs, boolean onlyLogin);

        /** Cancelled (not sent for the plain login link): flag is the isYs that was asked for. */
        void exit(boolean flag);
    }

    public void setOnItemclickListenr(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * @param isReg     register (true) or log in (false)
     * @param isYs      the privacy state asked for, handed back in cleck and exit
     * @param onlyLogin the user centre's login link: success is code 6, cancel sends nothing
     */
    public void userreg(Activity activity, boolean isReg, boolean isYs, boolean onlyLogin) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_reguser, null);
        EditText nameEt = view.findViewById(R.id.reg_uname);
        EditText pwdEt = view.findViewById(R.id.reg_upwd);
        TextView switchTv = view.findViewById(R.id.reg_switch);
        // A saved user logging in for the privacy switch or lock only gives the password.
        boolean locked = !isReg && !onlyLogin && Params.USERNAME != null;
        if (locked) {
            nameEt.setText(Params.USERNAME);
            nameEt.setEnabled(false);
            switchTv.setVisibility(View.GONE);
        } else {
            switchTv.setText(isReg ? "已有账号?点此登录" : "没有账号?点此注册");
        }
        String action = isReg ? "注册" : "登录";
        // setCancelable(false) stops back presses and outside taps from closing the dialog, so
        // only the buttons and the switch link end it. The positive listener is null here and
        // replaced after show, which stops the automatic dismiss, so the dialog stays open during
        // the request and after a failure.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(locked ? "请输入" + Params.USERNAME + "的密码" : "用户" + action)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(action, null)
                .setNegativeButton("取消", (d, w) -> {
                    if (!onlyLogin && listener != null) listener.exit(isYs);
                })
                .show();
        // The link passes !isReg and keeps isYs and onlyLogin unchanged, so the next dialog
        // carries the same privacy request.
        switchTv.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) listener.regAndlogin(!isReg, isYs, onlyLogin);
        });
        // getButton returns the button only after show, which is why this lookup comes after
        // show().
        View okBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okBtn.setOnClickListener(v -> {
            String name = nameEt.getText().toString().trim();
            String pwd = pwdEt.getText().toString().trim();
            // Both fields are trimmed first, so input made only of spaces counts as empty and the
            // dialog stays open.
            if (name.isEmpty() || pwd.isEmpty()) {
                ToastUtil.show(activity, "用户名和密码不能为空");
                return;
            }
            // Disabling the button blocks a second request while one is running; it is enabled
            // again only on failure.
            okBtn.setEnabled(false);
            new Thread(() -> {
                // These defaults stand if the request or the parsing throws: code -1 keeps the
                // result a failure, and msg stays the network-error text.
                int code = -1;
                String msg = "网络错误,请稍后再试";
                try {
                    // Both values are URL-encoded as UTF-8, so a name "a b&c" is sent as a+b%26c.
                    String url = (isReg ? Params.REGURL : Params.LOGINURL) + "?uname=" + URLEncoder.encode(name, "UTF-8")
                            + "&upwd=" + URLEncoder.encode(pwd, "UTF-8");
                    JSONObject json = new JSONObject(new String(new OkhttpGetUtil().Okget(url), StandardCharsets.UTF_8));
                    code = json.optInt("code", -1);
                    msg = json.optString("msg", action + (code == 0 ? "成功" : "失败"));
                } catch (Exception e) {
                    // network or answer error: msg stays
                }
                // Copied into effectively final locals because the UI lambda cannot capture code
                // and msg, which are reassigned.
                int result = code;
                String text = msg;
                activity.runOnUiThread(() -> {
                    ToastUtil.show(activity, text);
                    // Any code other than 0, including -1 after an exception, enables the button
                    // again and leaves the dialog open for another try.
                    if (result != 0) {
                        okBtn.setEnabled(true);
                        return;
                    }
                    Params.USERNAME = name;
                    Params.USERPWD = pwd;
                    dialog.dismiss();
                    // For example, isReg false, onlyLogin false and a saved user make locked true,
                    // so the code is 3; the same call with isReg true gives 5.
                    if (listener != null) listener.cleck(isYs, onlyLogin ? 6 : locked ? 3 : 5);
                });
            }).start();
        });
    }
}
