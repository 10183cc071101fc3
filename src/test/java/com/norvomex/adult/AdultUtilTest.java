/*
 * Robolectric tests of AdultUtil's real-name check, which reports through IAdultVerifyCallback.
 * The test's callback writes each outcome as a string into a synchronized list. awaitResult polls
 * that list and takes the first entry off. A valid name and number go to the server TestGame
 * starts; a wrong check digit or an error status both give the same failure message. Blank names
 * and numbers of the wrong length fail straight away, before the test waits on anything.
 */
package com.norvomex.adult;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.norvomex.checkid.CheckIdCardUtilsTest;
import com.norvomex.sdk.common.R;
import com.norvomex.testing.TestGame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdultUtilTest {
    /**
     * A valid number for someone 30 years and 10 days old, so the holder is an adult.
     */
    private static final String ID = CheckIdCardUtilsTest.bornAgo(30, 10);

    /**
     * Synchronized so callbacks from any thread can add entries while the test thread reads and
     * removes them.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());

    private final IAdultVerifyCallback callback = new IAdultVerifyCallback() {
        @Override
        public void onFail(String msg) {
            results.add("fail " + msg);
        }

        @Override
        public void onExitGame() {
            results.add("exit");
        }

        @Override
        public void onSuccess(String name, String code) {
            results.add("success " + name + " " + code);
        }
    };

    /**
     * Removing the entry it returns leaves the next result, or none, for the following await or
     * check.
     */
    private String awaitResult() {
        TestGame.idleUntil("verify result", () -> !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void realNameDialogVerifiesTheEnteredIdWithTheServer() {
        TestGame game = TestGame.start();
        AdultUtil.showRealNameInputDialog(game.activity, callback);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.realName)).setText("张三");
        ((TextView) dialog.findViewById(R.id.realCard)).setText(ID);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // On success the callback gets the name and number exactly as typed.
        assertEquals("success 张三 " + ID, awaitResult());

        AdultUtil.showRealNameInputDialog(game.activity, callback);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The cancel click is handled on the main looper; once it is idled, only exit is recorded,
        // since the success was already taken.
        ShadowLooper.idleMainLooper();
        assertEquals("[exit]", results.toString());
    }

    @Test
    public void idCheckRefusesAWrongNumber() {
        TestGame.start();
        // Only the last character changes, to 1 or 2 and never to itself, so length and birth date
        // stay valid while the check digit is wrong.
        String wrongCheckDigit = ID.substring(0, 17) + (ID.endsWith("1") ? "2" : "1");
        AdultUtil.adultVerify("张三", wrongCheckDigit, callback);
        assertEquals("fail 实名认证失败", awaitResult());
    }

    @Test
    public void anErrorStatusFailsTheCheck() throws Exception {
        TestGame.start();
        // The shared client's calls reach a page the server does not have: it answers 404.
        TestGame.useHttpClient(new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().url("https://auth.idcheck.example/auth/gone").build())).build());
        try {
            AdultUtil.adultVerify("张三", ID, callback);
            assertEquals("fail 实名认证失败", awaitResult());
        } finally {
            // Runs in finally so a failed assertion does not leave the rewriting client for later
            // tests.
            TestGame.useHttpClient(null);
        }
    }

    @Test
    public void blankNameOrWrongLengthFailsWithoutAsking() {
        TestGame.start();
        // Checked with no wait: the blank and null names and the 17-character, 19-character and
        // null numbers fail during the calls themselves.
        AdultUtil.adultVerify("  ", ID, callback);
        AdultUtil.adultVerify(null, ID, callback);
        AdultUtil.adultVerify("张三", ID.substring(1), callback);
        AdultUtil.adultVerify("张三", ID + "1", callback);
        AdultUtil.adultVerify("张三", null, callback);
        assertEquals("[fail 无效的姓名, fail 无效的姓名, fail 无效的身份证号码, fail 无效的身份证号码, fail 无效的身份证号码]",
                results.toString());
    }
}
