/*
 * Robolectric tests of SplashImageTool.autoSplash. It adds a full-screen ImageView of the bundled
 * splash image to an activity's content view, then hides it from timer threads that hand a fade to
 * the main thread, after which the view is removed. The first test checks the image, its size and
 * the two delays. The second clears the tool's weak activity reference before the timer fires, and
 * checks that no thread dies with an uncaught exception.
 */
package com.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvomex.testing.TestGame;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashImageToolTest {
    @Test
    public void splashImageCoversTheScreenThenFadesAndIsRemoved() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);

        // Real time taken before the call is the base for the 300 ms check after the splash is
        // gone.
        long called = System.nanoTime();
        SplashImageTool.getInstance().autoSplash(activity, 300, 200);
        assertEquals(1, content.getChildCount());
        ImageView splash = (ImageView) content.getChildAt(0);
        Bitmap image = ((BitmapDrawable) splash.getDrawable()).getBitmap();
        // The bitmap stays 64 by 64 as decoded, while its layout params stretch the view to the
        // screen.
        assertEquals(64, image.getWidth());
        assertEquals(64, image.getHeight());
        int colour = image.getPixel(32, 32); // assets/splash.jpg is plain #2E7D32
        // A tolerance of 2 per channel allows for JPEG decoding of the plain colour.
        assertEquals(0x2E, Color.red(colour), 2);
        assertEquals(0x7D, Color.green(colour), 2);
        assertEquals(0x32, Color.blue(colour), 2);
        Point screen = new Point();
        // getRealSize includes system bars, so the splash must match the whole display, not just
        // the app area.
        activity.getWindowManager().getDefaultDisplay().getRealSize(screen);
        assertEquals(screen.x, splash.getLayoutParams().width);
        assertEquals(screen.y, splash.getLayoutParams().height);

        // The hide timers run on their own threads, on real time, and hand the fade to the main
        // thread, whose clock moves only as it runs: the splash is removed no sooner than 300 real
        // ms after the call, and at least 200 ms of the main clock after it was last seen whole.
        long[] lastWhole = {SystemClock.uptimeMillis()};
        TestGame.idleUntil("the splash to go", () -> {
            if (splash.getAlpha() == 1f && content.getChildAt(0) == splash) {
                lastWhole[0] = SystemClock.uptimeMillis();
            }
            return content.getChildCount() == 0;
        });
        // 300_000_000 ns is the 300 ms hide delay passed to autoSplash.
        assertTrue(System.nanoTime() - called >= 300_000_000L);
        assertTrue(SystemClock.uptimeMillis() - lastWhole[0] >= 200);
        // The fade must end at exactly 0 alpha, with the view detached from its parent.
        assertEquals(0f, splash.getAlpha(), 0f);
        assertNull(splash.getParent());
    }

    @Test
    public void anActivityCollectedBeforeTheHideDelayDoesNotCrashTheTimer() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Exceptions thrown on timer threads reach this handler, so a crash is recorded instead of
        // being lost with its thread.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        SplashImageTool tool = SplashImageTool.getInstance();
        tool.autoSplash(Robolectric.buildActivity(Activity.class).setup().get(), 1000, 0);
        // activityRef is a private WeakReference; clearing it by reflection copies what garbage
        // collection would do to an unreachable activity.
        Field activityRef = SplashImageTool.class.getDeclaredField("activityRef");
        activityRef.setAccessible(true);
        ((WeakReference<?>) activityRef.get(tool)).clear(); // as the collector does

        // java.util.Timer names its threads Timer-n by default, so none left means every hide
        // timer has run out.
        TestGame.idleUntil("the hide timers to end", () -> Thread.getAllStackTraces().keySet()
                .stream().noneMatch(thread -> thread.getName().startsWith("Timer-")));
        // Comparing the string form shows any caught errors in the failure message.
        assertEquals("[]", crashes.toString());
    }
}
