/*
 * Drives NotificationMan's delayed pushes and NotificationUtil's channel checks through
 * WorkManager in test mode and Robolectric's shadow NotificationManager. A push enqueues work
 * tagged with its second argument. delayPassed marks that task's initial delay as met, and the
 * synchronous executor then runs it on the calling thread, so its notification can be checked as
 * soon as the call returns. The tests check task states by tag, the posted notification's text,
 * channel, flags and tap intent, that cancelled work posts nothing, and how a channel set to
 * IMPORTANCE_NONE is reported and opened in settings.
 */
package com.norvomex.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.android.client.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * The same application backs WorkManager, the package manager checks and the notification
     * shadow, so what one task posts is visible here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Runs before every test so each starts with a fresh test WorkManager; the SynchronousExecutor
     * makes work run inside the test driver's call instead of on a background thread.
     */
    @Before
    public void startWorkManager() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    private WorkInfo task(String tag) throws Exception {
        // getWorkInfosByTag returns a future; get() waits for it, and the count check fails the
        // test unless exactly one task carries the tag.
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosByTag(tag).get();
        assertEquals(1, infos.size());
        return infos.get(0);
    }

    /**
     * Lets the delay of the tagged task run out, as the device's clock would.
     */
    private void delayPassed(String tag) throws Exception {
        // Needed because the test WorkManager does not let enqueued delays elapse on its own;
        // without this call the task would stay ENQUEUED.
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(task(tag).getId());
    }

    @Test
    public void pushedNotificationIsPostedOnTheChannelOnceItsDelayIsOver() throws Exception {
        // Android 13 and later post only for apps that declare the permission.
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions)
                .contains(Manifest.permission.POST_NOTIFICATIONS));
        NotificationMan.push(app, "energy", "体力已满", "快回来继续冒险吧", 30, true, "open");
        // Until the delay is met, the task waits and nothing has been posted.
        assertEquals(WorkInfo.State.ENQUEUED, task("energy").getState());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        delayPassed("energy");
        assertEquals(WorkInfo.State.SUCCEEDED, task("energy").getState());
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Notification shown = posted.get(0);
        assertEquals("体力已满", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("快回来继续冒险吧", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Pushes post on the channel with id "test"; the last two checks of this test read that
        // same channel.
        assertEquals("test", shown.getChannelId());
        // FLAG_AUTO_CANCEL removes the notification from the shade once it is tapped.
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Tapping it opens the app at its launcher activity.
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());

        NotificationChannel channel = notifications.getNotificationChannel("test");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
    }

    @Test
    public void cancelledTasksPostNothing() throws Exception {
        NotificationMan.push(app, "energy", "体力已满", "快回来继续冒险吧", 30, true, "open");
        NotificationMan.push(app, "gift", "每日礼包", "今日礼包已可领取", 60, false, "open");

        // Cancelling by tag touches only that task: "gift" is still enqueued after "energy" is
        // cancelled.
        NotificationMan.cancelTask(app, "energy");
        assertEquals(WorkInfo.State.CANCELLED, task("energy").getState());
        assertEquals(WorkInfo.State.ENQUEUED, task("gift").getState());

        NotificationMan.cancelAll(app);
        assertEquals(WorkInfo.State.CANCELLED, task("gift").getState());
        // Meeting the delay of cancelled work must not run it, so nothing is posted; task() still
        // finds the cancelled entries by tag.
        delayPassed("energy");
        delayPassed("gift");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void channelTurnedOffIsReportedClosedAndItsSettingsCanBeOpened() throws Exception {
        // Before the first notification the channel does not exist yet: it is not closed.
        assertFalse(NotificationUtil.isChanelClosed(app));
        // Posting the first notification creates the channel, which starts out open.
        NotificationMan.push(app, "energy", "体力已满", "快回来继续冒险吧", 30, true, "open");
        delayPassed("energy");
        assertFalse(NotificationUtil.isChanelClosed(app));

        // The player turns the channel off in the system settings.
        NotificationChannel channel = notifications.getNotificationChannel("test");
        // Registering the channel again with IMPORTANCE_NONE has the same effect here as the
        // player turning it off.
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        notifications.createNotificationChannel(channel);
        assertTrue(NotificationUtil.isChanelClosed(app));

        // The game opens the settings from its activity.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // openChannel starts the settings screen from the given activity, so the intent is read
        // from that activity's shadow, not the application's.
        NotificationUtil.openChannel(game);
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals("test", settings.getStringExtra(Settings.EXTRA_CHANNEL_ID));
    }
}
