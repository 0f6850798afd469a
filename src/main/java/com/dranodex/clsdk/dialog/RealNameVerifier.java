/*
 * Shows a form inflated from the host's resources and checks both inputs. On success it saves them
 * to the P_F_PRI preferences before calling onVerified. With useApi the check is a VerifyTask that
 * posts to the server's real_name endpoint and reads its code. Without it,
 * TimeUtil.getAgeFromIdCard must find a real, past birth date. The dialog stays open on every
 * failure so the player can retry; only success or the exit button closes it.
 */
package com.dranodex.clsdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dranodex.clsdk.base.BaseTask;
import com.dranodex.clsdk.http.HttpUtil;
import com.dranodex.clsdk.http.RequestConfig;
import com.dranodex.clsdk.utils.PreferencesUtil;
import com.dranodex.clsdk.utils.TimeUtil;
import com.dranodex.clsdk.utils.ToastUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * Asks for the player's name and ID number and checks them on the SDK server or, without the
 * server, by the ID number's form.
 */
public final class RealNameVerifier {

    public static void verify(Activity activity, boolean useApi, View.OnClickListener onVerified,
                              View.OnClickListener onDeclined) {
        // The layout and view ids are looked up by name in the activity's package; an unknown name
        // gives id 0, and the lookup then fails.
        View form = activity.getLayoutInflater().inflate(id(activity, "cl_real_name", "layout"), null);
        EditText nameInput = form.findViewById(id(activity, "cl_real_name_name", "id"));
        EditText idCardInput = form.findViewById(id(activity, "cl_real_name_id_card", "id"));
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("实名认证")
                .setView(form)
                .setCancelable(false)
                .setPositiveButton("提交", null)
                .setNegativeButton("退出游戏", null)
                .show();
        // The buttons got null listeners and receive real ones only after show(), because
        // getButton returns a button only once the dialog is shown. A listener set on the button
        // itself also stops AlertDialog from closing the dialog on every click.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> {
            dialog.dismiss();
            onDeclined.onClick(v);
        });
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String name = nameInput.getText().toString().trim();
            // Upper-cased before checking and saving, so the same number typed in either case
            // yields one stored and sent value.
            String idCard = idCardInput.getText().toString().trim().toUpperCase();
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
                ToastUtil.centerL("请填写姓名和身份证号", activity);
                return;
            }
            Runnable onSuccess = () -> {
                save(activity, name, idCard);
                dialog.dismiss();
                onVerified.onClick(v);
            };
            if (useApi) {
                new VerifyTask(activity, name, idCard, onSuccess).execute();
            } else if (TimeUtil.getAgeFromIdCard(idCard) >= 0) {
                onSuccess.run();
            } else {
                ToastUtil.centerL("身份证号格式不正确", activity);
            }
        });
    }

    private static int id(Activity activity, String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    private static void save(Activity activity, String name, String idCard) {
        // Stored as plain strings: kic holds the ID number and kui holds the name and the number
        // joined by a comma.
        PreferencesUtil.putBoolean(activity, "P_F_PRI", "khrn", true);
        PreferencesUtil.putString(activity, "P_F_PRI", "kic", idCard);
        PreferencesUtil.putString(activity, "P_F_PRI", "kui", name + "," + idCard);
    }

    private static final class VerifyTask extends BaseTask {
        private final String name;
        private final String idCard;
        private final Runnable onSuccess;

        VerifyTask(Activity activity, String name, String idCard, Runnable onSuccess) {
            super(activity);
            this.name = name;
            this.idCard = idCard;
            this.onSuccess = onSuccess;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            Map<String, String> params = RequestConfig.getInstance().buildParams();
            params.put("name", name);
            params.put("id_card", idCard);
            return HttpUtil.post("RealNameVerifier", RequestConfig.getInstance().getServer() + "/api/index/real_name", params);
        }

        @Override
        protected void onTaskResult(Object result) {
            try {
                JSONObject json = new JSONObject((String) result);
                // Only code 0 counts as success; any other code shows the server's msg and leaves
                // the form open.
                if (json.getInt("code") == 0) {
                    onSuccess.run();
                } else {
                    ToastUtil.centerL("实名认证失败：" + json.getString("msg"), activity);
                }
            } catch (Exception e) {
                // A reply that is not JSON, or one missing an int code or a msg, ends up here with
                // the network hint.
                ToastUtil.centerL("实名认证失败，请检查网络后重试", activity);
            }
        }
    }
}
