/*
 * Holds the tokens and identifiers of one WeChat login and renders them either as a JSON string,
 * whose keys match those isLogin reads from the saved sdkUserInfo value, or as a readable string.
 */
package com.talletra.rangers.wxapi.login;

import org.json.JSONObject;

public class UserInfo {
    public String openId;
    public String loginCode;

    public String unionId;

    public String refreshToken;
    public String accessToken;
    public long time;
    public boolean isNewUser;

    /**
     * Parameters take accessToken before refreshToken, unlike the field order, so callers must
     * pass them in this order.
     */
    public UserInfo(String openId, String loginCode, String unionId, String accessToken, String refreshToken, long time, boolean isNewUser) {
        this.openId = openId;
        this.loginCode = loginCode;
        this.refreshToken = refreshToken;
        this.accessToken = accessToken;
        this.time = time;
        this.unionId = unionId;
        this.isNewUser = isNewUser;
    }

    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("openId", this.openId);
            json.put("loginCode", this.loginCode);
            json.put("unionId", this.unionId);
            json.put("refreshToken", this.refreshToken);
            json.put("accessToken", this.accessToken);
            json.put("time", this.time);
            json.put("isNewUser", this.isNewUser);
            return json.toString();
        } catch (Exception ignore) {
            return "";
        }
    }

    @Override
    public String toString() {
        // Values are unquoted, so this output does not parse as JSON; toJson is the form to parse.
        return "{" +
                "openId:" + openId +
                ",loginCode:" + loginCode +
                ",unionId:" + unionId +
                ",refreshToken:" + refreshToken +
                ",accessToken:" + accessToken +
                ",time:" + time +
                ",isNewUser:" + isNewUser +
                '}';
    }
}
