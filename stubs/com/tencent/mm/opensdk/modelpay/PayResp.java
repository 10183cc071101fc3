// Stand-in for the WeChat OpenSDK's PayResp: WeChat pay's answer, carrying the request's extData.
package com.tencent.mm.opensdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    public static final String EXTRA_PREPAY_ID = "stub_wx_pay_prepay_id";
    public static final String EXTRA_EXT_DATA = "stub_wx_pay_ext_data";

    public String prepayId;
    public String extData;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString(EXTRA_PREPAY_ID, prepayId);
        bundle.putString(EXTRA_EXT_DATA, extData);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        prepayId = bundle.getString(EXTRA_PREPAY_ID);
        extData = bundle.getString(EXTRA_EXT_DATA);
    }
}
