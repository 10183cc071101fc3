/*
 * Robolectric tests of SplashAdapter. Each test waits for the ad SDK, builds a splash placement
 * with the given id, and loads it into a FrameLayout set as the activity's content, recording the
 * IAdEvent callbacks in order. A loaded ad adds one view, reports loaded and then shown, and three
 * seconds later is removed with a closed callback. An empty placement id fails without adding a
 * view.
 */
package com.talletra.rangers.pangle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.norvomex.testing.TestGame;
import com.sdk.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashAdapterTest {
    /**
     * Built per test instance, so each test gets its own container and event list.
     */
    private final TestGame game = TestGame.start();
    private final FrameLayout container = new FrameLayout(game.activity);
    private final List<String> ads = new ArrayList<>();

    /**
     * Loads a splash ad for the placement into the container once the ad SDK has started.
     */
    private void loadSplashAd(String placeId) {
        TestGame.idleUntil("the ad SDK to start", TTAdSdk::isSdkReady);
        game.activity.setContentView(container);
        SdkConfig.AdEntity.PlacementEntity placement =
                new SdkConfig.AdEntity.PlacementEntity("splash", 0);
        placement.placeId = placeId;
        SplashAdapter adapter = new SplashAdapter(placement);
        adapter.setListener(new IAdEvent() {
            @Override
            public void onLoadSuccess() {
                ads.add("ad loaded");
            }

            @Override
            public void onLoadFail() {
                ads.add("ad failed");
            }

            @Override
            public void onAdShow() {
                ads.add("ad shown");
            }

            @Override
            public void onAdClosed() {
                ads.add("ad closed");
            }
        });
        adapter.loadSplashAd(game.activity, container);
        // Running the posted main-looper work lets the load and show callbacks arrive before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashAdIsShownInTheContainerAndClosedAfterItsTime() {
        loadSplashAd("splash_4001");
        assertEquals("[ad loaded, ad shown]", ads.toString());
        assertEquals(1, container.getChildCount());
        assertEquals("广告", ((TextView) container.getChildAt(0)).getText().toString());

        // At 2.9 s the ad is still in the container.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(1, container.getChildCount());
        // The extra 0.1 s reaches 3 s, when the ad view is removed and closed is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, container.getChildCount());
        assertEquals("[ad loaded, ad shown, ad closed]", ads.toString());
    }

    @Test
    public void placementWithoutAnIdFailsToLoad() {
        loadSplashAd("");
        // Only the failure is reported, and no view is added.
        assertEquals("[ad failed]", ads.toString());
        assertEquals(0, container.getChildCount());
    }
}
