/*
 * Collects a player's name and ID-card number in a dialog and checks them against a remote
 * identity service, reporting the outcome through an IAdultVerifyCallback. showRealNameInputDialog
 * reads both fields when the confirm button is pressed and passes them to adultVerify. adultVerify
 * validates locally, then sends an asynchronous OkHttp GET and maps the reply to onSuccess or
 * onFail. The exit button only calls onExitGame. No state is kept between calls, and every
 * callback call is guarded against a null callback.
 */
package com.norvomex.adult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.norvomex.net.OkHttpClientUtil;
import com.norvomex.sdk.common.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class AdultUtil {

    public static void showRealNameInputDialog(Activity activity, final IAdultVerifyCallback callback) {
        View dialogView = activity.getLayoutInflater().inflate(R.layout.verifyid_dialog, null);
        final TextView realNameText = dialogView.findViewById(R.id.realName);
        final TextView realCardText = dialogView.findViewById(R.id.realCard);

        new AlertDialog.Builder(activity)
                .setTitle("游戏用户实名登记通知")
                .setView(dialogView)
                .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {

                            callback.onExitGame();
                        }
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("实名认证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Field text is read at click time, so the request carries whatever the
                        // user last typed.
                        adultVerify(realNameText.getText().toString(), realCardText.getText().toString(), callback);
                    }
                })
                .show();

    }

    public static void adultVerify(final String name, final String idCard, final IAdultVerifyCallback callback) {
        // Checks stop at the first failure in this order: null name, blank name, null ID, then an
        // ID whose trimmed length is not 18. Each failure sends one onFail and makes no request.
        if (name == null) {
            if (callback != null) {
                callback.onFail("无效的姓名");
            }
            return;
        }

        if (name.trim().length() <= 0) {
            if (callback != null) {
                callback.onFail("无效的姓名");
            }
            return;
        }

        if (idCard == null) {
            if (callback != null) {
                callback.onFail("无效的身份证号码");
            }
            return;
        }

        // Only the length is checked, after trimming. An 18-digit ID with surrounding spaces
        // passes, but the untrimmed string is what goes into the URL and back through onSuccess.
        if (idCard.trim().length() != 18) {
            if (callback != null) {
                callback.onFail("无效的身份证号码");
            }
            return;
        }

        // Name and ID are percent-encoded. The two AndroidSdk config values are appended as uuid
        // and appid without encoding.
        String url = "https://auth.idcheck.example/auth/idCardCheck?idCard=" + Uri.encode(idCard) +
                "&name=" + Uri.encode(name) + "&uuid="
                + AndroidSdk.getConfig(11) +
                "&appid=" + AndroidSdk.getConfig(1);

        Request.Builder builder = new Request.Builder();
        Request request = builder.url(url).get().build();

        // enqueue returns at once, and the callbacks below run on an OkHttp worker thread rather
        // than the main thread.
        OkHttpClientUtil.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFail(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    // A non-2xx status or a body of exactly "0" counts as a rejection. Any other
                    // successful body, even an empty one, counts as a pass.
                    if (!response.isSuccessful() || result.equals("0")) {
                        if (callback != null) {
                            callback.onFail("实名认证失败");
                        }
                    } else {
                        if (callback != null) {
                            callback.onSuccess(name, idCard);
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFail(e.getMessage());
                    }
                }
            }
        });
    }

}
