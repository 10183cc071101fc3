// Stand-in for the WeChat OpenSDK's BaseResp: base of the answers WeChat sends back. The stand-in
// carries an answer in Intent extras; toBundle writes them and fromBundle reads them back.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    /** Extra keys of the stand-in's own Intent format. */
    public static final String EXTRA_TYPE = "stub_wx_resp_type";
    public static final String EXTRA_ERR_CODE = "stub_wx_resp_err_code";
    public static final String EXTRA_ERR_STR = "stub_wx_resp_err_str";

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;

    public abstract int getType();

    /** Writes the type, errCode and errStr; subclasses add their own fields. */
    public void toBundle(Bundle bundle) {
        bundle.putInt(EXTRA_TYPE, getType());
        bundle.putInt(EXTRA_ERR_CODE, errCode);
        bundle.putString(EXTRA_ERR_STR, errStr);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(EXTRA_ERR_CODE, ErrCode.ERR_COMM);
        errStr = bundle.getString(EXTRA_ERR_STR);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + getType() + ", errCode=" + errCode
                + ", errStr=" + errStr + "}";
    }
}
