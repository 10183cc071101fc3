package com.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvomex.testing.TestGame;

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

        SplashImageTool.getInstance().autoSplash(activity, 300, 200);
        assertEquals(1, content.getChildCount());
        ImageView splash = (ImageView) content.getChildAt(0);
        Bitmap image = ((BitmapDrawable) splash.getDrawable()).getBitmap();
        assertEquals(64, image.getWidth());
        assertEquals(64, image.getHeight());
        int colour = image.getPixel(32, 32); // assets/splash.jpg is plain #2E7D32
        assertEquals(0x2E, Color.red(colour), 2);
        assertEquals(0x7D, Color.green(colour), 2);
        assertEquals(0x32, Color.blue(colour), 2);
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(screen);
        assertEquals(screen.x, splash.getLayoutParams().width);
        assertEquals(screen.y, splash.getLayoutParams().height);

        // The hide timers run on their own threads and hand the fade to the main thread.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(splash, content.getChildAt(0));
        assertEquals(1f, splash.getAlpha(), 0f);

        long fadeStart = SystemClock.uptimeMillis();
        TestGame.idleUntil("the splash to go", () -> content.getChildCount() == 0);
        assertTrue(SystemClock.uptimeMillis() - fadeStart >= 200);
        assertEquals(0f, splash.getAlpha(), 0f);
        assertNull(splash.getParent());
    }
}
