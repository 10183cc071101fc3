/*
 * Checks both exit paths of AndroidSdk. onQuit kills the process. onDestroy logs "exitSdk" under
 * the "Tracking" tag, finishes stopped activities, leaves the foreground one, and kills the
 * process. Each test starts the test game first, because AndroidSdk's calls need the facade that
 * onCreate creates.
 */
package com.android.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;
import android.util.Log;

import com.norvomex.testing.TestGame;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/**
 * Robolectric's ShadowProcess records Process.killProcess instead of ending the JVM, so the kill
 * can be checked with ShadowProcess.wasKilled.
 */
@RunWith(RobolectricTestRunner.class)
public class QuitTest {
    @Test
    public void quitKillsTheProcess() {
        TestGame.start();
        // Confirms the process is still alive at the start, so the later assertion shows that
        // onQuit did the kill.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        AndroidSdk.onQuit();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void destroyEndsTrackingFinishesBackgroundActivitiesAndKillsTheProcess()
            throws Exception {
        TestGame.start();
        // Taken through pause and stop, while the foreground activity only gets setup and so stays
        // resumed.
        Activity background =
                Robolectric.buildActivity(Activity.class).setup().pause().stop().get();
        Activity foreground = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs after both activities are built, so their records already exist in mActivities.
        markStoppedAsTheFrameworkDoes(background);

        AndroidSdk.onDestroy(foreground);
        // ShadowLog captures android.util.Log calls, so the tracking log written by onDestroy can
        // be searched.
        assertTrue(ShadowLog.getLogsForTag("Tracking").stream()
                .anyMatch(log -> log.type == Log.INFO && log.msg.equals("exitSdk")));
        assertTrue("stopped activity finished", background.isFinishing());
        assertFalse("foreground activity left to the kill", foreground.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Robolectric keeps a record per activity in ActivityThread.mActivities but never updates
     * its paused and stopped flags when an ActivityController pauses or stops the activity; the
     * platform sets them. Sets them for the activity, as the platform would.
     */
    private static void markStoppedAsTheFrameworkDoes(Activity activity) throws Exception {
        // The fields are hidden framework internals, reached by reflection. If a platform level
        // renames them, getDeclaredField throws and the test fails.
        Class<?> threadClass = Class.forName("android.app.ActivityThread");
        Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
        Field activities = threadClass.getDeclaredField("mActivities");
        activities.setAccessible(true);
        Class<?> recordClass = Class.forName("android.app.ActivityThread$ActivityClientRecord");
        Field recordActivity = recordClass.getDeclaredField("activity");
        recordActivity.setAccessible(true);
        for (Object record : ((Map<?, ?>) activities.get(thread)).values()) {
            // Matched by identity, so only the record of this activity gets its flags changed.
            if (recordActivity.get(record) == activity) {
                for (String flag : new String[] {"paused", "stopped"}) {
                    Field field = recordClass.getDeclaredField(flag);
                    field.setAccessible(true);
                    // Both "paused" and "stopped" are set to true on that record.
                    field.setBoolean(record, true);
                }
            }
        }
    }
}
