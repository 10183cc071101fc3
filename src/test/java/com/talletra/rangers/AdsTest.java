/*
 * Robolectric tests of the ad layer. Each test starts the test game, waits until the rewarded
 * placement has loaded, then drives full-screen, rewarded and banner ads through AndroidSdk. The
 * checks cover the listener callbacks, the events recorded by Tracking and AppLog, and the banner
 * container's views and gravity. The Tracking and AppLog lists are sized before an action, and
 * since() then reads only what was added after that point. Every show is followed by idling the
 * main looper, because callbacks and view changes arrive as posted work.
 */
package com.talletra.rangers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.client.AdListener;
import com.android.client.AndroidSdk;
import com.bytedance.applog.AppLog;
import com.norvomex.testing.TestGame;
import com.reyun.tracking.sdk.Tracking;
import com.sdk.SdkConfig;
import com.talletra.rangers.pangle.BannerAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Callback tokens in arrival order. A new test instance starts with an empty list, and tests
     * clear it between shows so each sequence is checked on its own.
     */
    private final List<String> shown = new ArrayList<>();

    /**
     * Starts the game and waits until the ad SDK has started and the placements have loaded.
     */
    private static TestGame startWithAds() {
        TestGame game = TestGame.start();
        // Polls until video_2001 reports a loaded rewarded ad. The other tests count on their
        // full-screen and banner placements being usable by then as well.
        TestGame.idleUntil("rewarded ad loaded", () -> AndroidSdk.hasRewardAd("video_2001"));
        return game;
    }

    private AdListener listener() {
        // Each callback appends a fixed token, so a whole show can be compared as one string such
        // as "[show, reward skipped=false, closed]".
        return new AdListener() {
            @Override
            public void onAdShow() {
                shown.add("show");
            }

            @Override
            public void onAdShowFails() {
                shown.add("fails");
            }

            @Override
            public void onAdClicked() {
                shown.add("clicked");
            }

            @Override
            public void onAdClosed() {
                shown.add("closed");
            }

            @Override
            public void onAdReward(boolean skippedVideo) {
                shown.add("reward skipped=" + skippedVideo);
            }
        };
    }

    private static void idle() {
        // Runs only the tasks already due on the main looper without advancing the clock, so work
        // scheduled seconds later, such as a reload, stays pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The recorded events from index start on whose name starts with the prefix.
     */
    private static List<String> since(List<String> all, int start, String prefix) {
        List<String> found = new ArrayList<>();
        // The sublist from start to the current size drops events that came before the action. For
        // example, all=[ad_show a, x, ad_show b], start=1 and prefix "ad_show" give [ad_show b]. A
        // start equal to the size gives an empty list.
        for (String event : all.subList(start, all.size())) {
            if (event.startsWith(prefix)) {
                found.add(event);
            }
        }
        return found;
    }

    @Test
    public void fullScreenAdShowsClosesAndIsTracked() throws Exception {
        startWithAds();
        // Sizes taken before the show, so the checks below see only events caused by this show and
        // none from start-up.
        int tracked = Tracking.getEvents().size();
        int logged = AppLog.getEvents().size();
        AndroidSdk.showFullAd("full_1001", listener());
        idle();
        assertEquals("[show, closed]", shown.toString());
        // Exactly one ad_show since the count, carrying the provider name, the placement and the
        // bid as JSON.
        assertEquals("[ad_show {\"name\":\"csj\",\"details\":\"full_1001\",\"bid\":\"1\"}]",
                since(Tracking.getEvents(), tracked, "ad_show").toString());
        List<String> appLog = AppLog.getEvents().subList(logged, AppLog.getEvents().size());
        assertEquals("[interstitial_shown {}]", since(appLog, 0, "interstitial_shown").toString());
        List<String> revenue = since(appLog, 0, "ad_impression_revenue");
        assertEquals(1, revenue.size());
        // The event text is the name followed by JSON, so cutting from the first brace leaves
        // parseable JSON.
        JSONObject ecpm = new JSONObject(revenue.get(0).substring(revenue.get(0).indexOf('{')));
        assertEquals("full_1001", ecpm.getString("adunit"));
        assertEquals("CNY", ecpm.getString("currency"));
        double value = ecpm.getDouble("value");
        // Only a range is checked because the eCPM is not a fixed number; it must be above 0 and
        // below 10.
        assertTrue("eCPM " + value, value > 0 && value < 10);
        assertEquals(1, since(appLog, 0, "ad_revenue").size());

        shown.clear();
        // An unknown placement id must produce onAdShowFails and no other callback.
        AndroidSdk.showFullAd("full_9999", listener());
        idle();
        assertEquals("[fails]", shown.toString());
    }

    @Test
    public void rewardedAdRewardsAWatchedVideoAndReloadsAfterClosing() {
        startWithAds();
        int logged = AppLog.getEvents().size();
        AndroidSdk.showRewardAd("video_2001", listener());
        idle();
        // A fully watched video gives reward skipped=false between show and closed. After closing,
        // the placement has no ad until it reloads.
        assertEquals("[show, reward skipped=false, closed]", shown.toString());
        assertEquals("[video_shown {}]", since(AppLog.getEvents(), logged, "video_shown").toString());
        assertFalse(AndroidSdk.hasRewardAd("video_2001"));

        shown.clear();
        // A second show before the reload fails, because the first ad was used up.
        AndroidSdk.showRewardAd("video_2001", listener());
        idle();
        assertEquals("[fails]", shown.toString());

        // The next ad loads 5 s after the close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // At four seconds after the close the five-second reload has not run yet.
        assertFalse(AndroidSdk.hasRewardAd("video_2001"));
        // Two more seconds pass the five-second mark, and the extra idle runs any work the load
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idle();
        assertTrue(AndroidSdk.hasRewardAd("video_2001"));
    }

    private static SdkConfig.AdEntity.PlacementEntity bannerPlacement() {
        // The first ad of the "default" banner entry in the loaded config.
        return SdkConfig.config().banners.get("default").ads.get(0);
    }

    private static ViewGroup bannerContainer(TestGame game) {
        // Searches the whole decor view for the "ad_banner" tag. It returns null if no container
        // has been added.
        return (ViewGroup) game.activity.getWindow().getDecorView().findViewWithTag("ad_banner");
    }

    @Test
    public void bannerShowsInOneContainerAndCloses() {
        TestGame game = startWithAds();
        // Closing first means the checks start with no banner showing.
        AndroidSdk.closeBanner();

        AndroidSdk.showBanner(bannerPlacement(), 3);
        idle();
        ViewGroup container = bannerContainer(game);
        // The container hangs directly off the decor view, not inside the activity's content view.
        assertSame(game.activity.getWindow().getDecorView(), container.getParent());
        assertEquals(1, container.getChildCount());
        assertEquals("广告", ((TextView) container.getChildAt(0)).getText().toString());

        // A second show with position code 7 must reuse the same container and move it to
        // bottom-right. The old banner is replaced, not stacked, so there is still one child.
        AndroidSdk.showBanner(bannerPlacement(), 7);
        idle();
        assertSame(container, bannerContainer(game));
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT,
                ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        assertEquals(1, container.getChildCount());

        AndroidSdk.closeBanner();
        // Closing hides the container and empties it, but leaves it attached for the next show.
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertEquals(0, container.getChildCount());

        // An adapter built on its own loads once the looper runs, and closeBannerAd clears its
        // readiness.
        BannerAdapter banner = new BannerAdapter(bannerPlacement());
        idle();
        assertTrue(banner.isReady());
        banner.closeBannerAd();
        assertFalse(banner.isReady());
    }

    @Test
    public void bannerPositionCodesPickTheGravity() {
        TestGame game = startWithAds();
        int bottomCenter = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Codes 1 to 7 pick the gravities listed, and 4 is bottom-center too. Code 0 and the
        // tested values outside that range, 8 and -1, also fall back to bottom-center.
        int[][] expected = {
                {0, bottomCenter},
                {1, Gravity.TOP | Gravity.LEFT},
                {2, Gravity.BOTTOM | Gravity.LEFT},
                {3, Gravity.TOP | Gravity.CENTER_HORIZONTAL},
                {4, bottomCenter},
                {5, Gravity.CENTER},
                {6, Gravity.TOP | Gravity.RIGHT},
                {7, Gravity.BOTTOM | Gravity.RIGHT},
                {8, bottomCenter},
                {-1, bottomCenter},
        };
        for (int[] codeAndGravity : expected) {
            // There is no idle between shows, so showBanner must set the container's layout params
            // before it returns.
            AndroidSdk.showBanner(bannerPlacement(), codeAndGravity[0]);
            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams) bannerContainer(game).getLayoutParams();
            assertEquals("position " + codeAndGravity[0], codeAndGravity[1], params.gravity);
        }
    }
}
