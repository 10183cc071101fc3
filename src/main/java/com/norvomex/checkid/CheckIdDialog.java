/*
 * Shows a centred dialog that the back key and outside taps cannot close, with an optional
 * message, two optional text inputs, two optional buttons and optional content text. Callers chain
 * the setters, which only store values in fields, and then show the dialog. onCreate inflates the
 * layout, and initView applies those fields to the views once. Button taps go to the
 * OnCheckIdListener, which reads the inputs and decides when to dismiss.
 */
package com.norvomex.checkid;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvomex.sdk.common.R;

import java.lang.ref.WeakReference;

public class CheckIdDialog extends Dialog implements View.OnClickListener {
    /**
     * Each isShow flag pairs with the text after it; the text is applied only when its flag is
     * true, and a false flag hides the view.
     */
    private boolean isShowMsg = false;
    private String showMsg = "";
    private boolean isShowEdit1 = false;
    private String editHint1 = "";
    private boolean isShowEdit2 = false;
    private String editHint2 = "";
    private boolean isShowBtnCancel = false;
    private String btTextCancel = "";
    private boolean isShowBtnConfirm = false;
    private String btTextConfirm = "";
    private boolean isShowLlContent = false;
    private String tvContentText = "";
    private SpannableStringBuilder contentStyle;
    private TextView tvMsg;
    private RelativeLayout rlContent;
    private TextView tvContent;
    private EditText et1;
    private EditText et2;
    private Button  btCancel;
    private Button  btConfirm;
    /**
     * Read only in initView, to resolve the transparent highlight colour.
     */
    private WeakReference<Context> contextWeakReference;
    private OnCheckIdListener listener;
    /**
     * Static and volatile, so all instances share one value that is visible across threads; it is
     * set true in the constructor and onCreate, and false in dismiss.
     */
    public static volatile boolean displayed = false;

    public CheckIdDialog(Context context) {
        super(context, R.style.IvyAuthDialog);
        contextWeakReference = new WeakReference<>(context);
        displayed = true;
    }

    /**
     * Setters must run before the first show, because initView reads the fields only once, when
     * onCreate runs.
     */
    public CheckIdDialog setTvMsg(boolean isShow, String text) {
        isShowMsg = isShow;
        showMsg = text;
        return this;
    }

    public CheckIdDialog setEdit1(boolean isShow, String hint1) {
        isShowEdit1 = isShow;
        editHint1 = hint1;
        return this;
    }

    public CheckIdDialog setEdit2(boolean isShow, String hint2) {
        isShowEdit2 = isShow;
        editHint2 = hint2;
        return this;
    }

    public CheckIdDialog setBtCancel(boolean isShow, String text) {
        isShowBtnCancel = isShow;
        btTextCancel = text;
        return this;
    }

    public CheckIdDialog setBtConfirm(boolean isShow, String text) {
        isShowBtnConfirm = isShow;
        btTextConfirm = text;
        return this;
    }

    public CheckIdDialog setTvContent(boolean isShow, String text) {
        isShowLlContent = isShow;
        tvContentText = text;
        return this;
    }

    /**
     * Leaves tvContentText untouched; in initView this styled text wins whenever it is non-null.
     */
    public CheckIdDialog setTvContent(boolean isShow, SpannableStringBuilder text) {
        isShowLlContent = isShow;
        contentStyle = text;
        return this;
    }

    public CheckIdDialog setListener(OnCheckIdListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_idcard_check);
        // The dialog then closes only through dismiss, for example from a listener callback.
        this.setCancelable(false);
        initView();
        displayed = true;
    }

    @Override
    public void dismiss() {

        // The flag drops before the window goes, then resetView blanks the message, edit-hint and
        // button settings held in the fields.
        displayed = false;
        super.dismiss();
        resetView();
    }

    private void initView() {

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is 80 percent of the screen width: 1080 px gives (int)(1080 * 0.8) = 864 px.
        params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        tvMsg = findViewById(R.id.tv_show_msg);
        et1 = findViewById(R.id.et_idcard_name);
        et2 = findViewById(R.id.et_idcard_id);
        btCancel = findViewById(R.id.bt_idcard_cancel);
        btConfirm = findViewById(R.id.bt_idcard_confirm);

        rlContent = findViewById(R.id.rl_content);
        tvContent = findViewById(R.id.tv_show_content);
        btCancel.setOnClickListener(this);
        btConfirm.setOnClickListener(this);

        // For each optional element, the text is set only when the element is shown, and hidden
        // elements use GONE so they take no layout space.
        if(isShowMsg) {
            tvMsg.setText(showMsg);
        }
        tvMsg.setVisibility(isShowMsg ? View.VISIBLE: View.GONE);

        if(isShowEdit1) {
            et1.setHint(editHint1);
        }
        et1.setVisibility(isShowEdit1 ? View.VISIBLE: View.GONE);

        if(isShowEdit2) {
            et2.setHint(editHint2);
        }
        et2.setVisibility(isShowEdit2 ? View.VISIBLE: View.GONE);

        if(isShowBtnCancel) {
            btCancel.setText(btTextCancel);
        }
        btCancel.setVisibility(isShowBtnCancel ? View.VISIBLE: View.GONE);

        if(isShowBtnConfirm) {
            btConfirm.setText(btTextConfirm);
        }
        btConfirm.setVisibility(isShowBtnConfirm ? View.VISIBLE: View.GONE);

        if (isShowLlContent){
            // Styled content gets LinkMovementMethod, so clickable spans respond to taps, and a
            // transparent highlight, so a tapped span is not tinted.
            if (contentStyle!=null){
                tvContent.setHighlightColor(contextWeakReference.get().getResources().getColor(android.R.color.transparent));
                tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                tvContent.setText(contentStyle);
            }else{
                tvContent.setText(tvContentText);
            }
        }
        rlContent.setVisibility(isShowLlContent ? View.VISIBLE: View.GONE);
    }

    private void resetView() {

        isShowMsg = false;
        isShowEdit1 = false;
        isShowEdit2 = false;
        isShowBtnCancel = false;
        isShowBtnConfirm = false;
        showMsg = "";
        editHint1 = "";
        editHint2 = "";
        btTextCancel = "";
        btTextConfirm = "";
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the dialog stays open after either tap, and with no listener the
        // tap does nothing.
        int vid = v.getId();
        if(vid == R.id.bt_idcard_confirm) {
            if(listener != null) {
                listener.onConfirm(this);
            }
        } else if(vid == R.id.bt_idcard_cancel) {
            if(listener != null) {
                listener.onCancel(this);
            }
        }
    }

    /**
     * et1 is bound in initView, so this works only after the dialog has been created.
     */
    public String getEditContent1() {
        return et1.getText().toString();
    }

    public String getEditContent2() {
        return et2.getText().toString();
    }

    public interface OnCheckIdListener {
        void onConfirm(CheckIdDialog dialog);
        void onCancel(CheckIdDialog dialog);
    }

    public interface OnClickProtocolHrefListener {
        void onClickPrivacy();
        void onClickUserAgreement();
    }
}
