package com.talletra.rangers;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norvomex.sdk.common.R;
import com.sdk.SdkConfig;

/**
 * Lets the user pick Alipay or WeChat Pay for one fee, then reports the choice with the bill id.
 */
public class PrePayDialog extends Dialog {
    private CheckBox alipay;
    private CheckBox wxpay;
    /**
     * 0 selects Alipay and 1 selects WeChat Pay, with Alipay as the default.
     */
    private int currentSelectedIndex = 0;
    private SdkConfig.PaymentEntity.FeeEntity feeEntity;
    private int billId;
    public PrePayDialog(Context context) {
        super(context);
    }

    /**
     * Sets the fee and bill id before setContentView, which reads feeEntity. A null fee throws
     * here.
     */
    public PrePayDialog setup(SdkConfig.PaymentEntity.FeeEntity fee, int id) {
        this.feeEntity = fee;
        this.billId = id;
        setContentView(R.layout.dialog_pre_pay);
        return this;
    }

    public interface IPrePayListener {
        void onAliPay(int billId);
        void onWxPay(int billId);

    }

    private IPrePayListener listener = null;

    public PrePayDialog setListener(IPrePayListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void setContentView(int layoutResID) {
        // requestWindowFeature must come before super.setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResID);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Width is 85% of the screen width, e.g. 1080 px gives 918 px.
        layoutParams.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
        getWindow().setAttributes(layoutParams);
        ((TextView)findViewById(R.id.price)).setText(feeEntity.price);
        // desc is optional, and without it the layout's own text stays.
        if(feeEntity.desc != null) {
            ((TextView)findViewById(R.id.desc)).setText(feeEntity.desc);
        }
        alipay = findViewById(R.id.alipay);
        wxpay = findViewById(R.id.wxpay);
        updateSelected();
        // The two checkboxes act as a radio pair: tapping either sets the index and updateSelected
        // rechecks both.
        alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSelectedIndex = 0;
                updateSelected();
            }
        });

        wxpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSelectedIndex = 1;
                updateSelected();
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btnPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, Pay only closes the dialog.
                if(listener != null) {
                    if(currentSelectedIndex == 0) {
                        listener.onAliPay(billId);
                    } else {
                        listener.onWxPay(billId);
                    }
                }
                dismiss();
            }
        });
    }

    private void updateSelected() {
        if(alipay != null) {
            alipay.setChecked(currentSelectedIndex == 0);
        }
        if(wxpay != null) {
            wxpay.setChecked(currentSelectedIndex == 1);
        }
    }
}
