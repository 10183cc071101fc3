/*
 * Singleton that drives the game's consent and account helpers. It shows the consent dialog and
 * the HTML privacy or agreement dialogs its links open, and it caches per-platform open IDs in the
 * "ivy_auth" SharedPreferences file. It also builds MAC-style signed Authorization header values.
 * showGameProtocol wires two clickable spans to showPrivacyOrUserAgreementDialog, which loads a
 * bundled asset through isFileExists and getFromAssets. The open-ID cache methods read through the
 * weakly held context field, so it must refer to a live context before they run. getAuthorization
 * chains getRandomString, mergeSign, sign and getAuthorizationParam to produce one header string.
 */
package com.norvomex.auth;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvomex.checkid.CheckIdDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class IvyAuthFacade {

    private static final String WeiBo_SCOPE = "email,direct_messages_read,direct_messages_write," +
            "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
            "follow_app_official_microblog," + "invitation_write";

    private static final int WeiBo_Auth_Request_Code = 32973;

    /**
     * Format key for cached open IDs: a platform whose enum name is X is stored under
     * ivy_X_openid.
     */
    private static final String PLATFORM_OPEN_ID_SAVE_KEY = "ivy_%s_openid";


    private static final String WeChat_Auth_Url = "https://api.weixin.qq.com/sns/oauth2";


    private static final String PRIVACY_HTML_FILE = "privacy.html";
    private static final String USER_AGREEMENT_HTML_FILE = "user_agreement.html";

    private static final String TapTap_Auth_Url = "https://openapi.taptap.com/account/profile/v1";

    /**
     * The JVM constructs the facade once, when this enum is first initialized, and every
     * getInstance call returns that same object.
     */
    private enum Singleton {
        INSTANCE;
        private final IvyAuthFacade instance;

        Singleton() {
            instance = new IvyAuthFacade();
        }

        private IvyAuthFacade getInstance() {
            return instance;
        }
    }

    private IvyAuthFacade() {
    }

    public static IvyAuthFacade getInstance() {
        return Singleton.INSTANCE.getInstance();
    }

    private BroadcastReceiver weChatBroadcastReceiver;

    /**
     * Platform credentials start as empty strings rather than null.
     */
    private String QQ_App_Id = "";
    private String WeChat_App_Id = "";
    private String WeChat_App_Secret = "";
    private String WeiBo_App_Key = "";
    private String WeiBo_Redirect_Url = "";
    private String TapTap_Client_Id = "";

    private IvyAuthListener ivyAuthListener;

    private IvyChannelStyle channelStyle = IvyChannelStyle.TapTap;

    private AuthPlatform currentSelectedAuthPlatform;

    /**
     * Gates logI and both logE overloads. It is on by default, and setting it false silences every
     * log line from this class.
     */
    private boolean logSwitch = true;

    private static final String TAG = IvyAuthFacade.class.getCanonicalName();

    private void logI(String logText) {
        if (logSwitch) {
            Log.i(TAG, logText);
        }
    }

    private void logE(String logText) {
        if (logSwitch) {
            Log.e(TAG, logText);
        }
    }

    private void logE(String logText, Throwable e) {
        if (logSwitch) {
            Log.e(TAG, logText, e);
        }
    }

    /**
     * Held weakly so the process-long singleton does not keep the context alive. get() can return
     * null once the context is collected.
     */
    private WeakReference<Context> context;

    /**
     * Shows a fixed notice, a sentence with two clickable bracketed titles, and accept and refuse
     * buttons. Each button reports to the optional listener and then dismisses the dialog.
     */
    public void showGameProtocol(final Context context, final IvyProtocolListener listener) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("您点击“同意”的行为即表示您已阅读完毕并同意《用户协议》及《隐私政策》的全部内容。");
        ForegroundColorSpan agreementSpan = new ForegroundColorSpan(Color.parseColor("#00FF00"));
        ForegroundColorSpan privacySpan = new ForegroundColorSpan(Color.parseColor("#00FF00"));
        // Offsets index into the sentence above. Range 23 to 27 covers the four characters inside
        // the first 《》 and 30 to 34 the four inside the second, since span ends are exclusive.
        // Editing the sentence means recounting both ranges for the click and colour spans.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // false opens the user agreement; the second span passes true for the privacy
                // text.
                showPrivacyOrUserAgreementDialog(context, false, null);
            }
        }, 23, 27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(agreementSpan, 23, 27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showPrivacyOrUserAgreementDialog(context, true, null);
            }
        }, 30, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(privacySpan, 30, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String msgText = "亲爱的用户，感谢您选择我们的游戏！\n我们非常重视您的个人信息和隐私保护。为向您提供基本服务，我们会遵循正当、合法、必要的原则收集和使用必要的信息.\n我们可能会申请电话权限，用于识别手机设备信息和运营商网络；\n您有权拒绝或者取消授权。";
        CheckIdDialog checkIdDialog = new CheckIdDialog(context)
                .setTvMsg(true, msgText)
                .setTvContent(true,ssb)
                .setBtCancel(true, "拒绝")
                .setBtConfirm(true, "同意").setListener(new CheckIdDialog.OnCheckIdListener() {
                    @Override
                    public void onConfirm(CheckIdDialog checkIdDialog) {
                        if (listener != null) {
                            listener.onAccept();
                        }
                        checkIdDialog.dismiss();
                    }

                    @Override
                    public void onCancel(CheckIdDialog dialog) {
                        if (listener != null) {
                            listener.onRefuse();
                        }
                        dialog.dismiss();
                    }
                });
        checkIdDialog.show();
    }

    /**
     * isPrivacy selects both the title and the asset file. A missing file is replaced by a short
     * HTML notice naming it.
     */
    public void showPrivacyOrUserAgreementDialog(final Context context,
                                                 boolean isPrivacy,
                                                 View.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(isPrivacy ? "隐私保护指引概要" : "示例游戏许可及服务协议");
        WebView webView = new WebView(context);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        String notExistTipMsg = String.format("<p>file assets/%s not exist!</p>", isPrivacy ? PRIVACY_HTML_FILE : USER_AGREEMENT_HTML_FILE);
        // Both ternaries pick the same file for either value of isPrivacy, so existence is checked
        // on exactly the asset that is then read.
        String htmlText = isFileExists(context, isPrivacy ? PRIVACY_HTML_FILE : USER_AGREEMENT_HTML_FILE) ? getFromAssets(context, !isPrivacy ? USER_AGREEMENT_HTML_FILE : PRIVACY_HTML_FILE) : notExistTipMsg;
        webView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        builder.setView(webView);
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses first, then notifies the optional listener, passing the WebView as the
                // clicked view.
                dialog.dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(webView);
                }
            }
        });
        builder.show();
    }


    /**
     * Looks only at the top level of assets and compares each name to the trimmed fileName. A
     * listing IOException is swallowed and reported as false.
     */
    private boolean isFileExists(Context context, String fileName) {
        AssetManager assetManager = context.getAssets();
        try {
            String[] names = assetManager.list("");
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(fileName.trim())) {
                    System.out.println(fileName + "存在");
                    return true;
                }
            }
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * Lines are concatenated with their line breaks dropped, so lines "a" and "b" become "ab".
     * Both readers are closed by try-with-resources, and any failure prints the stack trace and
     * yields an empty string.
     */
    public String getFromAssets(Context context, String fileName) {
        try (InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
             BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line = "";
            String result = "";
            while ((line = bufReader.readLine()) != null) {
                result += line;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void cachePlatformOpenId(AuthPlatform authPlatform, String openId) {
        // Null or blank IDs are ignored, so an empty value never overwrites a cached one. apply()
        // writes to disk asynchronously.
        if (openId == null || openId.trim().length() == 0) {
            logI("to cache openid is empty,abandon!");
            return;
        }
        String sp_key = String.format(PLATFORM_OPEN_ID_SAVE_KEY, authPlatform.name());
        SharedPreferences sharedPreferences = context.get().getSharedPreferences("ivy_auth", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(sp_key, openId);
        editor.apply();
    }

    private String getCachedPlatformOpenId(AuthPlatform authPlatform) {
        String sp_key = String.format(PLATFORM_OPEN_ID_SAVE_KEY, authPlatform.name());
        SharedPreferences sharedPreferences = context.get().getSharedPreferences("ivy_auth", Context.MODE_PRIVATE);
        // Returns an empty string, not null, when nothing is cached for the platform.
        return sharedPreferences.getString(sp_key, "");
    }

    // Builds a MAC authorization header value: id, timestamp, nonce and HMAC-SHA1 signature.
    private String getAuthorization(String url, String method, String mac_id,
                                    String mac_key) {
        URL parseUrl = null;
        // A URL that cannot be parsed yields null instead of a header.
        try {
            parseUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        // Unix time in seconds, zero-padded to ten digits, with Locale.US keeping the digits
        // ASCII. For example, 42 seconds becomes 0000000042.
        String ts = String.format(Locale.US, "%010d", System.currentTimeMillis() / 1000);
        String nonce = getRandomString(5);
        String host = parseUrl.getHost();
        String request_uri = url.substring(url.lastIndexOf(host) + host.length());
        // The port comes from the scheme only; an explicit port in the URL is not read.
        String port = url.startsWith("https") ? "443" : "80";
        String sign = mergeSign(ts, nonce, method, request_uri, host, port);
        String mac = sign(sign, mac_key);
        return "MAC " + getAuthorizationParam("id", mac_id) + "," + getAuthorizationParam("ts", ts) + "," + getAuthorizationParam(
                        "nonce", nonce) + "," + getAuthorizationParam("mac", mac);
    }

    /**
     * Each character is drawn uniformly from 36 lowercase letters and digits. getAuthorization
     * asks for 5 of them as the nonce.
     */
    private static String getRandomString(final int length) {
        final Random randGen = new Random();
        final char[] prefAuthLetters = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
        final char[] randBuffer = new char[length];
        for (int i = 0; i < randBuffer.length; i++) {
            randBuffer[i] = prefAuthLetters[randGen.nextInt(prefAuthLetters.length)];
        }
        return new String(randBuffer);
    }

    private String mergeSign(String ts, String nonce, String method,
                             String request_uri, String host, String port) {
        // request_uri is the only part allowed to be empty; any other empty value makes this
        // return null.
        if (!ts.isEmpty() && !nonce.isEmpty() && !method.isEmpty() && !host.isEmpty()
                && !port.isEmpty()) {
            // The extra newline element adds a separator plus its own newline. The text is ts,
            // nonce, method, uri, host and port on separate lines, ending with two newline
            // characters after the port.
            return TextUtils.join("\n", new String[]{
                    ts, nonce, method, request_uri, host, port, "\n"
            });
        }
        return null;
    }

    /**
     * Computes HMAC-SHA1 over the UTF-8 bytes of data, keyed with key's bytes in the platform
     * default charset, and returns it as unwrapped Base64. Checked crypto exceptions are rethrown
     * as IllegalStateException.
     */
    private String sign(final String data, final String key) {
        final Mac hmacSha1;
        try {
            final SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(), "HmacSHA1");
            hmacSha1 = Mac.getInstance("HmacSHA1");
            hmacSha1.init(secret_key);
            final byte[] mac_data = hmacSha1.doFinal(data.getBytes("UTF-8"));
            final byte[] cmac_data = Base64.encode(mac_data, Base64.NO_WRAP);
            return new String(cmac_data, "UTF-8");
        } catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private String getAuthorizationParam(String key, String value) {
        // Formats the pair as key="value"; an empty key or value gives null.
        if (!key.isEmpty() && !value.isEmpty()) {
            return key + "=" + "\"" + value + "\"";
        }
        return null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
