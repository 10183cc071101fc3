package com.norvomex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.norvomex.sdk.common.R;
import com.norvomex.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the example as a person would: Android (here Robolectric, the host) launches the app's
 * launcher activity, the privacy protocol is shown and accepted, and the game's activity creates
 * the SDK. The stand-in servers answer the SDK's calls. Prints what the screens show.
 */
public class Launch {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(OnHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class OnHost {
        @Test
        public void launch() throws Exception {
            StandInServer.start();
            Application app = RuntimeEnvironment.getApplication();
            // The host device's id, which the SDK's device ids are made from.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1d2c3b4a596877");
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("[launcher] starting " + launcher.getComponent().getClassName());
            Activity splash = start(launcher);

            Dialog protocol = ShadowDialog.getLatestDialog();
            System.out.println("[screen] " + text(protocol, R.id.tv_show_msg));
            System.out.println("[screen] " + text(protocol, R.id.tv_show_content));
            System.out.println("[screen] buttons: " + text(protocol, R.id.bt_idcard_cancel) + " / "
                    + text(protocol, R.id.bt_idcard_confirm));
            System.out.println("[user] taps " + text(protocol, R.id.bt_idcard_confirm));
            protocol.findViewById(R.id.bt_idcard_confirm).performClick();
            idle(200);

            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("[launcher] splash finished: " + splash.isFinishing() + ", next: "
                    + next.getComponent().getClassName());
            GameActivity game = (GameActivity) start(next);
            idle(3000);
            System.out.println("[screen] game activity shows:\n" + game.getScreenText());
        }

        private static Activity start(Intent intent) throws Exception {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        }

        /**
         * Lets the main thread run what the SDK's network threads hand it, for about the given time.
         */
        private static void idle(long millis) throws InterruptedException {
            for (long waited = 0; waited < millis; waited += 50) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        }

        private static CharSequence text(Dialog dialog, int id) {
            return ((TextView) dialog.findViewById(id)).getText();
        }
    }
}
