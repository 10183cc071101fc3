package com.android.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 启动页面父类
 */
public abstract class BaseActivity extends Activity {
    protected Context ctx;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ctx must be set before doPrivacy, because the init flow it starts may call
        // startActivity(Class), which builds the Intent from ctx.
        ctx = this;
        doPrivacy();
    }


    protected abstract void doInit();

    protected abstract void doPrivacy();
    protected void showTip(String tip) {

    }

    protected void startActivity(Class<? extends Activity> clFrom) {
        final Intent intent = new Intent(ctx, clFrom);
        startActivity(intent);
    }
}
