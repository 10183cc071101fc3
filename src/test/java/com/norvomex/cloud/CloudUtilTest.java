/*
 * Exercises CloudUtil's cloud-function calls and its holiday lookup on top of the game set up by
 * TestGame.start. Every listener callback and holiday answer is appended to one list, and
 * awaitResult takes entries from its front by idling the main looper until one arrives. Each test
 * therefore reads answers in the order it asked for them. Cloud replies are checked as JSON after
 * the key and a space. Holiday replies are parsed as arrays of dated entries and compared with
 * weekends worked out locally.
 */
package com.norvomex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import com.android.client.AndroidSdk;
import com.android.client.ICloudListener;
import com.norvomex.testing.TestGame;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudUtilTest {
    /**
     * The cloud function every successful call uses; awaitReply requires each reply to start with
     * it and one space.
     */
    private static final String KEY = "pay_unConfirmOrder";

    /**
     * Synchronized because callbacks may add entries on other threads while the test thread reads
     * and removes them.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Turns each outcome into one string, so a failure ("fail code message") or "unlogin" shows up
     * in an assertion message as plainly as a reply.
     */
    private final ICloudListener listener = new ICloudListener() {
        @Override
        public void onFail(String code, String message) {
            results.add("fail " + code + " " + message);
        }

        @Override
        public void onSuccess(String key, String content) {
            results.add(key + " " + content);
        }

        @Override
        public void onUnLogin() {
            results.add("unlogin");
        }
    };

    private final IListener holidays = new IListener() {
        @Override
        public void onResult(String result) {
            results.add(result);
        }
    };

    /**
     * Idles until some entry exists and removes index 0, so consecutive calls return answers
     * first-in, first-out.
     */
    private String awaitResult() {
        TestGame.idleUntil("cloud result", () -> !results.isEmpty());
        return results.remove(0);
    }

    /** The reply's JSON after the key the listener was given. */
    private JSONObject awaitReply() throws Exception {
        String result = awaitResult();
        // The whole result is the assertion message, so a fail or unlogin entry is printed when
        // the prefix is missing.
        assertTrue(result, result.startsWith(KEY + " "));
        // The key has 18 characters, so for "pay_unConfirmOrder {...}" the JSON starts at index
        // 19, just past the space.
        return new JSONObject(result.substring(KEY.length() + 1));
    }

    @Test
    public void cloudFunctionRunsForTheLoggedInUser() throws Exception {
        TestGame game = TestGame.start();
        game.login();
        JSONObject me = AndroidSdk.me();
        // The identity fields come from AndroidSdk.me(), filled in by the login just above.
        CloudUtil.runCloudFunc(me.getString("openId"), me.getString("loginCode"), me.getString("unionId"),
                KEY, "{\"page\":1}", listener);
        JSONObject reply = awaitReply();
        assertEquals(1, reply.getInt("code"));
        assertEquals(0, reply.getJSONArray("data").length());

        // The same function called without login must answer with code 0, unlike the code 1 seen
        // when logged in.
        CloudUtil.runCloudFuncWithoutLogin(KEY, "{}", listener);
        assertEquals(0, awaitReply().getInt("code"));
    }

    @Test
    public void unknownKeyOrBadParametersThrow() {
        TestGame.start();
        // Each bad call must throw at once, before any listener is reached; the empty list at the
        // end proves none was called.
        assertThrows(Exception.class, () -> CloudUtil.runCloudFunc("u1", "c1", "n1", "no_such_api", "{}", listener));
        assertThrows(Exception.class, () -> CloudUtil.runCloudFuncWithoutLogin("no_such_api", "{}", listener));
        // "page=1" is not JSON, so the parameters themselves are rejected.
        assertThrows(Exception.class, () -> CloudUtil.runCloudFuncWithoutLogin(KEY, "page=1", listener));
        assertEquals("[]", results.toString());
    }

    /** The dates of the Saturdays and Sundays of the month. */
    private static List<String> weekends(YearMonth month) {
        // Keeps each Saturday and Sunday of the month in the ISO form LocalDate.toString gives;
        // for example, a 30-day month starting on a Saturday yields ten dates: 1, 2, 8, 9, 15, 16,
        // 22, 23, 29 and 30.
        List<String> days = new ArrayList<>();
        for (int d = 1; d <= month.lengthOfMonth(); d++) {
            DayOfWeek day = month.atDay(d).getDayOfWeek();
            if (day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY) {
                days.add(month.atDay(d).toString());
            }
        }
        return days;
    }

    private List<String> awaitDates() throws Exception {
        // The reply must be a JSON array; every entry must have a positive status, and dates keep
        // reply order, so the comparison checks order as well.
        JSONArray days = new JSONArray(awaitResult());
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < days.length(); i++) {
            assertTrue(days.getJSONObject(i).getInt("status") > 0);
            dates.add(days.getJSONObject(i).getString("date"));
        }
        return dates;
    }

    @Test
    public void holidaysAreTheMonthsRestDays() throws Exception {
        TestGame game = TestGame.start();
        // The calendar answers over plain HTTP, which the manifest allows.
        assertTrue((game.activity.getApplicationInfo().flags
                & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);
        // The expected list is written out by hand, so weekends() itself is checked against fixed
        // data too.
        CloudUtil.loadHoliday(2026, 3, holidays);
        assertEquals("[2026-03-01, 2026-03-07, 2026-03-08, 2026-03-14, 2026-03-15, 2026-03-21, 2026-03-22, "
                + "2026-03-28, 2026-03-29]", awaitDates().toString());

        // No year, or a month out of range, means the current one.
        YearMonth now = YearMonth.from(LocalDate.now());
        // Month 13 and the year -1 are both outside the valid range, so both fall back to the
        // current month and year.
        CloudUtil.loadHoliday(-1, 13, holidays);
        assertEquals(weekends(now), awaitDates());
        CloudUtil.loadHoliday(-1, -1, holidays);
        assertEquals(weekends(now), awaitDates());
        // Month 12 is the upper edge and must be used as given, not replaced by the current month.
        CloudUtil.loadHoliday(2026, 12, holidays);
        assertEquals(weekends(YearMonth.of(2026, 12)), awaitDates());
    }
}
