/*
 * Fakes an emulator fingerprint before starting the test game, then lets the main looper run ten
 * simulated seconds. It then checks that the warning dialog is showing, that the ad SDK never
 * became ready and that no reward ad is available.
 */
package com.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.norvomex.testing.TestGame;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

/**
 * In its own class, so the ad SDK has not been started in this process before.
 */
@RunWith(RobolectricTestRunner.class)
public class EmulatorInitTest {
    @Test
    public void onAnEmulatorTheGameIsWarnedAndNoAdsStart() {
        // A fingerprint starting with "generic" is enough for Emulator.isEmulator's first check.
        ShadowBuild.setFingerprint(
                "generic/sdk_gphone_x86/generic_x86:11/RSR1.201013.001/6903271:user/release-keys");
        TestGame game = TestGame.start();
        game.await("device ids");
        // idleFor advances the main looper's clock, so work the SDK posted with a delay also runs
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("检测到当前设备为模拟器，广告将不会加载。",
                shadowOf(dialog).getMessage().toString());
        assertFalse(TTAdSdk.isSdkReady());
        assertFalse(AndroidSdk.hasRewardAd("video_2001"));
    }
}
