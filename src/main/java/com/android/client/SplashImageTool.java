package com.android.client;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Overlays assets/splash.jpg full screen on an activity, then fades it out and removes it after a
 * delay.
 */
public class SplashImageTool {

    /**
     * Weak so this singleton does not keep the activity alive after it is destroyed.
     */
    private WeakReference<Activity> activityRef;
    private ImageView splashImage;
    private long splashLastDuration = 2000;
    private long splashAnimationDuration = 500;

    private SplashImageTool() {
    }

    public static SplashImageTool getInstance() {
        return Singleton.INSTANCE.getInstance();
    }

    /**
     * The enum holder gives one instance, created thread-safely on first access.
     */
    private enum Singleton {
        INSTANCE;

        private final SplashImageTool instance;

        Singleton() {
            instance = new SplashImageTool();
        }

        private SplashImageTool getInstance() {
            return instance;
        }
    }

    /**
     * Durations are in milliseconds. The image stays for splashLastDuration, then fades over
     * splashAnimationDuration; 2000 and 500 leave it gone about 2.5 s after the call.
     */
    public void autoSplash(Activity activity, long splashLastDuration, long splashAnimationDuration) {
        activityRef = new WeakReference<>(activity);
        this.splashLastDuration = splashLastDuration;
        this.splashAnimationDuration = splashAnimationDuration;
        // Any failure here (missing asset, decode, window calls) is logged and swallowed, and the
        // hide timer is still scheduled in finally.
        try {
            AssetManager assetManager = activityRef.get().getAssets();
            final Bitmap bitmap;
            try (InputStream is = assetManager.open("splash.jpg")) {
                bitmap = BitmapFactory.decodeStream(is);
            }
            activityRef.get().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activityRef.get().getWindow().setStatusBarColor(Color.TRANSPARENT);
                activityRef.get().getWindow().setNavigationBarColor(Color.TRANSPARENT);
            }

            // From API 28, lets the window draw into the display cutout so the image covers it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = activityRef.get().getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                activityRef.get().getWindow().setAttributes(lp);
            }

            final ActionBar topBar = activityRef.get().getActionBar();
            if (topBar != null) {
                topBar.hide();
            }

            splashImage = new ImageView(activityRef.get());
            splashImage.setImageBitmap(bitmap);
            // FIT_XY stretches to the full real screen size without keeping the aspect ratio.
            splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
            // The real size includes the system bars, matching the layout flags set above.
            final Point realScreenSize = getRealScreenEndPoint(activityRef.get().getApplication());
            final LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(realScreenSize.x, realScreenSize.y);
            activityRef.get().addContentView(splashImage, linearLayoutParams);
            startHideSplash();
        } catch (Throwable error) {
            Log.e("SplashImageTool", "show splash error: ", error);
        } finally {
            startHideSplash();
        }
    }

    private void startHideSplash() {
        // java.util.Timer runs on a background thread, so removal is posted back to the UI thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The single task ends the timer's thread; an activity already collected has no
                // splash to remove.
                timer.cancel();
                Activity activity = activityRef.get();
                if (activity != null) {
                    activity.runOnUiThread(removeRunnable);
                }
            }
        }, splashLastDuration);
    }


    private Point getRealScreenEndPoint(Application application) {
        final WindowManager wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        return point;
    }

    private final Runnable removeRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the fade when no image was added or it was already removed.
            if (splashImage != null) {
                splashImage.animate().alpha(0).setDuration(splashAnimationDuration).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        splashImage.setVisibility(View.GONE);
                        ((ViewGroup) splashImage.getParent()).removeView(splashImage);
                        // Nulled after removal so a later run of this runnable does nothing.
                        splashImage = null;
                    }
                });
            }
        }
    };
}
