package com.android.client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.KeyEvent;

import com.norvomex.auth.IvyAuthFacade;
import com.norvomex.auth.IvyProtocolListener;
import com.sdk.SdkConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Launch screen. It gates on the privacy protocol, then on permissions on API 23+, then starts the
 * activity named by the "com.norvomex.startup" metadata and finishes.
 */
public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";
    public boolean canJump = false;
    private String splashId = "";
    private String mainClass;

    /**
     * Sets mainClass from the manifest meta-data "com.norvomex.startup". A value already set is kept,
     * non-String values are ignored, and a missing package leaves mainClass unchanged.
     */
    private void loadDefaultsFromMetadata(Context context) {
        if (context == null) {
            return;
        }
        ApplicationInfo ai;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (ai != null && ai.metaData != null && mainClass == null) {
            final Object value = ai.metaData.get("com.norvomex.startup");
            if (value instanceof String) {
                mainClass = (String) value;
            }
        }
    }

    @Override
    protected void doPrivacy() {
        String key = "_privacy_";
        final SharedPreferences sp = getSharedPreferences(key, Context.MODE_PRIVATE);
        // Acceptance is stored as 1 in the "_privacy_" prefs. Once it is set, later launches skip
        // the protocol dialog and init at once.
        boolean accepted = sp.getInt("_accepted", 0) == 1;
        if (accepted) {
            doInit();
        } else {
            IvyAuthFacade.getInstance().showGameProtocol(this, new IvyProtocolListener() {
                @Override
                public void onAccept() {
                    sp.edit().putInt("_accepted", 1).apply();
                    doInit();
                }

                @Override
                public void onRefuse() {
                    // Refusing closes the splash without starting the main activity.
                    finish();
                }
            });
        }
    }

    @Override
    protected void doInit() {
        loadDefaultsFromMetadata(this);
        splashId = SdkConfig.config().getString("splashad");
        // Runtime permissions exist only from API 23, so older devices go straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        } else {
            toNextActivity();
        }
    }

    private void checkAndRequestPermission() {
        final String key = "_permission_request_";
        final SharedPreferences sharedPreferences = getSharedPreferences(key, Context.MODE_PRIVATE);
        final boolean requested = sharedPreferences.getInt("_requested", 0) == 1;
        List<String> lackedPermission = new ArrayList<>();
        // The flag is written at most once, and later launches read 1.
        if(!requested) {
            sharedPreferences.edit().putInt("_requested", 1).apply();
        }

        // An empty list skips the explanation dialog and continues immediately.
        if (lackedPermission.size() == 0) {
            toNextActivity();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("权限申请说明")
                    .setMessage("为了识别您的设备，进行信息推送和安全风控，我们需要申请您设备的电话权限获取国际移动设备识别码信息")
                    .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final String[] array = new String[lackedPermission.size()];
                            lackedPermission.toArray(array);
                            // 1024 must match the request code checked in
                            // onRequestPermissionsResult.
                            requestPermissions(array, 1024);
                        }
                    })
                    .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                             // Declining still proceeds, so permissions are not required to
                             // continue.
                             toNextActivity();
                        }
                    })
                    .show();
        }
    }

    /**
     * True for an empty array. A single denial makes it false.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Proceeds whether or not the permissions were granted.
        if (requestCode == 1024) {
            toNextActivity();
        }
    }

    private void next() {
        if (canJump) {
            toNextActivity();
        } else {
            canJump = true;
        }

    }

    /**
     * If the class cannot be found, the error is only logged and the splash still finishes.
     */
    private void toNextActivity() {
        try {
            startActivity(new Intent(this, Class.forName(mainClass)));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause so onResume can tell whether anything set it since then.
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (canJump) {
            next();
        }
        canJump = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes these keys so they skip default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;//禁用返回键
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;//禁用Home键
        }
        return super.onKeyDown(keyCode, event);
    }
}
