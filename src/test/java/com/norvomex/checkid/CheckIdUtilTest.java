/*
 * Robolectric tests of CheckIdUtil's play and payment rules for guests and for verified ages: the
 * guest trial time, the real-name dialog and the card upload, payment limits and confirmations by
 * age, play-time accounting across lifecycle calls, and the night curfew and daily limit for
 * minors. JUnit builds a new instance for each test, so the game field starts a fresh game every
 * time. Each test builds a CheckIdUtil whose verified-age callback appends to results. State is
 * kept in the util's SharedPreferences, which tests write directly to set play time. atHour moves
 * the default time zone, and restoreZone puts it and the default ResponseCache back after each
 * test.
 */
package com.norvomex.checkid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.android.client.AndroidSdk;
import com.android.client.ResultListener;
import com.norvomex.sdk.common.R;
import com.norvomex.testing.TestGame;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CheckIdUtilTest {
    /**
     * Captured once when the class loads, before any test changes it.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private static final String CARD = CheckIdCardUtilsTest.bornAgo(30, 10);

    private final List<String> results = new ArrayList<>();
    private final TestGame game = TestGame.start();

    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
        ResponseCache.setDefault(null);
    }

    private CheckIdUtil util() {
        // Each verified age is recorded as "verified n".
        return new CheckIdUtil(game.activity, age -> results.add("verified " + age), AndroidSdk.getSdkFacade());
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message() {
        return shadowOf(latest()).getMessage().toString();
    }

    /**
     * Idling the main looper lets the click's dialog changes finish, so latest() then returns the
     * dialog shown afterwards.
     */
    private static void press(int button) {
        latest().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String today() {
        // Same yyyyMMdd form, in the default zone, that the daily play and payment keys use.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /**
     * Makes the local hour the given one by choosing the default time zone, which
     * java.util.Calendar reads; the SDK's date keys follow it too.
     */
    private static void atHour(int hour) throws InterruptedException {
        // Within 2 s of the hour boundary it sleeps just past it, so the hour read below cannot
        // roll over before the assertion; at 59:59.0 it sleeps 1.1 s.
        long toNextHour = 3600000 - System.currentTimeMillis() % 3600000;
        if (toNextHour < 2000) {
            Thread.sleep(toNextHour + 100);
        }
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Wanted minus UTC hour, folded into 0 to 23: for 22 at UTC 3, (19 % 24 + 24) % 24 = 19.
        int offset = ((hour - utcHour) % 24 + 24) % 24;
        // Offsets over 12 become negative, so 19 is written GMT-05:00; %+03d always gives a sign
        // and two digits, and offsets stay in -11 to +12.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
        assertEquals(hour, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void guestGetsTheTrialTipThenTheMinutesLeftThenTheEnd() {
        CheckIdUtil util = util();
        // An unverified util refuses play and shows the guest trial tip.
        assertFalse(util.check());
        assertTrue(message(), message().contains("游客模式"));

        SharedPreferences prefs = util.getSharedPreference();
        // With 20 minutes played, 40 are said to remain, so the trial lasts 60 minutes.
        prefs.edit().putLong("ck_play_time", 20 * 60000L).commit();
        assertFalse(util.check());
        assertTrue(message(), message().contains("还剩余40分钟"));
        // The reminder is not repeated within three minutes.
        AlertDialog reminder = latest();
        assertFalse(util.check());
        assertSame(reminder, latest());

        // At 61 minutes the trial is over.
        prefs.edit().putLong("ck_play_time", 61 * 60000L).commit();
        assertFalse(util.check());
        assertTrue(message(), message().contains("体验时间已经结束"));
    }

    /**
     * Opens the verify dialog, types the name and number and presses 实名认证.
     */
    private static void verify(CheckIdUtil util, String name, String card) {
        util.displayVerifyDialog();
        ((EditText) latest().findViewById(R.id.realName)).setText(name);
        ((EditText) latest().findViewById(R.id.realCard)).setText(card);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void verifyDialogAcceptsOnlyAValidNameAndNumber() {
        // Login data with a userId is stored before the util is built, so the card upload is filed
        // under player-7.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit()
                .putString("_login_data", "{\"userId\":\"player-7\"}").commit();
        CheckIdUtil util = util();
        String wrongCheckDigit = CARD.substring(0, 17) + (CARD.endsWith("1") ? "2" : "1");
        verify(util, "张三", wrongCheckDigit);
        assertEquals("请输入有效的证件号与姓名!", message());
        // Trying again shows what was typed.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(wrongCheckDigit, ((EditText) latest().findViewById(R.id.realCard)).getText().toString());
        // A Latin-letter name and an empty number are refused like the bad check digit, and the
        // age stays 0 with no callback.
        verify(util, "Zhang San", CARD);
        assertEquals("请输入有效的证件号与姓名!", message());
        verify(util, "张三", "");
        assertEquals("请输入有效的证件号与姓名!", message());
        assertEquals(0, util.getIdCardVerifyedAge());
        assertEquals("[]", results.toString());

        // Only the card save uses HttpURLConnection, which asks the default cache for each URL.
        List<String> schemes = new CopyOnWriteArrayList<>();
        // Every HttpURLConnection request asks the default cache first; recording each URI's
        // scheme and returning null counts the requests and serves none from cache.
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                schemes.add(uri.getScheme());
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection conn) {
                return null;
            }
        });
        verify(util, "张三", CARD);
        // The age from bornAgo(30, 10) is reported as 30.
        assertEquals("[verified 30]", results.toString());
        assertEquals(30, util.getIdCardVerifyedAge());
        // The logged-in player's card number reaches the server, over HTTPS.
        TestGame.idleUntil("save_card", () -> game.server.savedCard("player-7") != null);
        assertNotNull(game.server.savedCard("player-7"));
        assertEquals(CARD, game.server.savedCard("player-7"));
        // Exactly one cacheable request was made, and it used https.
        assertEquals("[https]", schemes.toString());
    }

    @Test
    public void legalNamesAreChineseWithAtMostAMiddleDot() {
        assertTrue(CheckIdUtil.isLegalName("张三"));
        // The middle dot and the bullet character are both accepted as separators, but a name may
        // not begin with one, and digits or spaces are refused.
        assertTrue(CheckIdUtil.isLegalName("阿卜杜·热合曼"));
        assertTrue(CheckIdUtil.isLegalName("阿卜杜•热合曼"));
        assertFalse(CheckIdUtil.isLegalName("·热合曼"));
        assertFalse(CheckIdUtil.isLegalName("张三1"));
        assertFalse(CheckIdUtil.isLegalName("张 三"));
    }

    @Test
    public void payLimitsFollowTheAge() {
        CheckIdUtil util = util();
        // An unverified player may not pay and is shown the guest message.
        assertFalse(util.checkPay(6));
        assertTrue(message(), message().contains("游客"));
        util.markVerified(7);
        // At 7 every payment is refused.
        assertFalse(util.checkPay(1));

        util.markVerified(8);
        // From 8 a single payment may be at most 50; after 160 is recorded only 40 more passes, so
        // this tier's recorded total tops out at 200.
        assertTrue(util.checkPay(50));
        assertFalse(util.checkPay(51));
        util.recordPayment(160);
        assertTrue(util.checkPay(40));
        assertFalse(util.checkPay(41));
        assertTrue(message(), message().contains("目前已充值金额160元"));
        util.markVerified(15);
        // 15 falls in the same tier, so 41 is still refused.
        assertFalse(util.checkPay(41));

        util.markVerified(16);
        // From 16 a single payment may be at most 100; with 360 recorded, 40 passes and 41 does
        // not, so this tier's total tops out at 400.
        assertTrue(util.checkPay(100));
        assertFalse(util.checkPay(101));
        util.recordPayment(200);
        assertTrue(util.checkPay(40));
        assertFalse(util.checkPay(41));

        util.markVerified(18);
        // At 18 no limit applies.
        assertTrue(util.checkPay(5000));
    }

    @Test
    public void paymentsAddUpByDayAndMonthUntilReset() {
        CheckIdUtil util = util();
        util.markVerified(20);
        util.recordPayment(6);
        util.recordPayment(30);
        SharedPreferences prefs = util.getSharedPreference();
        // Each payment adds to the running total, to today's key and to this month's yyyyMM key.
        assertEquals(36, prefs.getInt("total_payment", 0));
        assertEquals(36, prefs.getInt("daily_payment_" + today(), 0));
        assertEquals(36, prefs.getInt("monthly_payment_" + today().substring(0, 6), 0));

        util.reset();
        assertEquals(0, util.getIdCardVerifyedAge());
        // reset clears the verified age and every entry in the preferences.
        assertEquals(0, prefs.getAll().size());
    }

    @Test
    public void minorsConfirmEachPaymentAndAdultsDoNot() {
        CheckIdUtil util = util();
        ResultListener listener = new ResultListener() {
            @Override
            public void onSuccess() {
                results.add("go on");
            }

            @Override
            public void onFail() {
                results.add("cancel");
            }
        };
        util.markVerified(12);
        util.recordPayment(30);
        util.postPayConfirm(listener);
        // A minor is shown their tier and today's total before paying; the positive button calls
        // onSuccess.
        assertTrue(message(), message().contains("8周岁以上未满16周岁") && message().contains("本日已充值30元"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[go on]", results.toString());

        util.markVerified(17);
        util.postPayConfirm(listener);
        assertTrue(message(), message().contains("16周岁以上未满18周岁"));
        // The negative button calls onFail.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[go on, cancel]", results.toString());

        AlertDialog asked = latest();
        util.markVerified(18);
        // An adult gets onSuccess at once with no dialog, so the latest dialog is unchanged.
        util.postPayConfirm(listener);
        assertEquals("[go on, cancel, go on]", results.toString());
        assertSame(asked, latest());
    }

    @Test
    public void pauseAddsTheTimeSinceResumeToTotalAndToday() throws Exception {
        CheckIdUtil util = util();
        SharedPreferences prefs = util.getSharedPreference();
        util.onResume(game.activity);
        Thread.sleep(200);
        util.onPause(game.activity);
        long total = prefs.getLong("ck_play_time", 0);
        // The upper bound allows for a slow machine; the same amount goes to the total and to
        // today's key.
        assertTrue(String.valueOf(total), total >= 200 && total < 5000);
        assertEquals(total, prefs.getLong("play_time_" + today(), 0));

        util.onResume(game.activity);
        Thread.sleep(100);
        util.onPause(game.activity);
        long more = prefs.getLong("ck_play_time", 0) - total;
        assertTrue(String.valueOf(more), more >= 100 && more < 5000);
        // A second session adds to both values rather than replacing them.
        assertEquals(total + more, prefs.getLong("play_time_" + today(), 0));
    }

    @Test
    public void pauseStopAndDestroyCountTheSessionOnce() throws Exception {
        CheckIdUtil util = util();
        util.onResume(game.activity);
        Thread.sleep(500);
        util.onPause(game.activity);
        util.onStop(game.activity);
        util.onDestroy(game.activity);
        long total = util.getSharedPreference().getLong("ck_play_time", 0);
        // Under 1000 ms shows that stop and destroy after pause did not add the 500 ms session
        // again.
        assertTrue(String.valueOf(total), total >= 500 && total < 1000);
    }

    @Test
    public void minorsCannotPlayFrom22To8AndEighteenIsAdult() throws Exception {
        // From 22 to 7 a 17-year-old is refused with the curfew message, while 18 passes; a new
        // util is built for each hour after the zone changes.
        for (int hour : new int[] {22, 23, 0, 7}) {
            atHour(hour);
            CheckIdUtil util = util();
            util.markVerified(17);
            assertFalse("17 at " + hour, util.checkPlayedTimes(false));
            assertTrue(message(), message().contains("每日22时至次日8时"));
            util.markVerified(18);
            assertTrue("18 at " + hour, util.checkPlayedTimes(false));
        }
        // At 8 and at 21 a 17-year-old may play, so the curfew runs from 22:00 until 8:00.
        for (int hour : new int[] {8, 21}) {
            atHour(hour);
            CheckIdUtil util = util();
            util.markVerified(17);
            assertTrue("17 at " + hour, util.checkPlayedTimes(false));
        }

        atHour(23);
        CheckIdUtil util = util();
        util.markVerified(17);
        // check() applies the curfew too, and it passes once the age is adult.
        assertFalse(util.check());
        util.markVerified(30);
        assertTrue(util.check());
    }

    @Test
    public void minorsPlayAtMost90MinutesADay() throws Exception {
        // Noon keeps the curfew out of this test.
        atHour(12);
        CheckIdUtil util = util();
        util.markVerified(15);
        SharedPreferences prefs = util.getSharedPreference();
        prefs.edit().putLong("play_time_" + today(), 60 * 60000L).commit();
        assertTrue(util.checkPlayedTimes(true));
        // With 60 minutes played today, 30 remain, so the daily limit is 90 minutes.
        assertTrue(message(), message().contains("剩余时间30分钟"));
        // The reminder is not repeated within two minutes.
        AlertDialog reminder = latest();
        assertTrue(util.checkPlayedTimes(true));
        assertSame(reminder, latest());

        prefs.edit().putLong("play_time_" + today(), 90 * 60000L).commit();
        // Exactly 90 minutes is still allowed; one more millisecond is refused with the over-limit
        // message.
        assertTrue(util.checkPlayedTimes(false));
        prefs.edit().putLong("play_time_" + today(), 90 * 60000L + 1).commit();
        assertFalse(util.checkPlayedTimes(false));
        assertTrue(message(), message().contains("已超出健康游戏体验时间"));
    }
}
