/*
 * Robolectric tests of the launcher activity and its protocol dialog. On the first launch the
 * dialog shows, and nothing is started until it is answered. Accepting writes 1 under _accepted in
 * the _privacy_ preferences, starts the game activity and finishes the splash; later launches then
 * go straight through. Refusing finishes the splash with the flag left at 0, so the next launch
 * asks again. Two links in the dialog text open the user agreement and the privacy policy as
 * AlertDialogs holding a WebView.
 */
package com.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvomex.sdk.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Starts the app as the launcher does.
     */
    private static SplashActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launch intent must name SplashActivity, so these tests fail if another
        // activity becomes the launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        // setup runs the activity through create, start and resume, so the protocol dialog is
        // already showing when this returns.
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    private static int accepted() {
        // Mode 0 is MODE_PRIVATE; the default 0 also stands for never accepted.
        return RuntimeEnvironment.getApplication().getSharedPreferences("_privacy_", 0).getInt("_accepted", 0);
    }

    private static CharSequence text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText();
    }

    @Test
    public void acceptingTheProtocolStartsTheGameAndLaterLaunchesSkipIt() {
        SplashActivity splash = launch();
        Dialog protocol = ShadowDialog.getLatestDialog();
        assertTrue(protocol.isShowing());
        assertTrue(text(protocol, R.id.tv_show_msg).toString().startsWith("亲爱的用户，感谢您选择我们的游戏！"));
        assertEquals("拒绝", text(protocol, R.id.bt_idcard_cancel).toString());
        assertEquals("同意", text(protocol, R.id.bt_idcard_confirm).toString());
        // While the dialog waits for an answer, the splash has started nothing.
        assertNull(shadowOf(splash).getNextStartedActivity());

        protocol.findViewById(R.id.bt_idcard_confirm).performClick();
        assertFalse(protocol.isShowing());
        assertEquals(1, accepted());
        assertEquals("com.norvomex.example.GameActivity",
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        SplashActivity again = launch();
        // No new dialog was created on the second launch, because the latest dialog is still the
        // first one.
        assertSame(protocol, ShadowDialog.getLatestDialog());
        assertEquals("com.norvomex.example.GameActivity",
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void refusingTheProtocolClosesTheSplashAndAsksAgainNextTime() {
        SplashActivity splash = launch();
        Dialog protocol = ShadowDialog.getLatestDialog();
        protocol.findViewById(R.id.bt_idcard_cancel).performClick();

        assertFalse(protocol.isShowing());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(0, accepted());

        SplashActivity again = launch();
        Dialog asked = ShadowDialog.getLatestDialog();
        // A new dialog object, shown while the splash stays open, proves that the refusal was not
        // remembered.
        assertNotSame(protocol, asked);
        assertTrue(asked.isShowing());
        assertFalse(again.isFinishing());
    }

    @Test
    public void protocolLinksShowTheUserAgreementAndThePrivacyPolicy() {
        launch();
        TextView protocolText = ShadowDialog.getLatestDialog().findViewById(R.id.tv_show_content);
        Spanned content = (Spanned) protocolText.getText();
        // The content text is a Spanned with exactly two ClickableSpans, in text order: user
        // agreement, then privacy policy.
        ClickableSpan[] links = content.getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);

        assertPage(protocolText, links[0], "用户协议", "示例游戏许可及服务协议");
        assertPage(protocolText, links[1], "隐私政策", "隐私保护指引概要");
    }

    private static void assertPage(TextView protocolText, ClickableSpan link, String linkText, String title) {
        Spanned content = (Spanned) protocolText.getText();
        // Widening the span by one character on each side must give the 《》 brackets, so each span
        // covers only the title inside them.
        assertEquals("《" + linkText + "》", content.subSequence(content.getSpanStart(link) - 1,
                content.getSpanEnd(link) + 1).toString());
        // Calls the span's onClick directly, as a tap on the link would.
        link.onClick(protocolText);
        AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(page.isShowing());
        ShadowAlertDialog shown = shadowOf(page);
        assertEquals(title, shown.getTitle().toString());
        // Loaded as UTF-8 text: loadData would read it as a URL, where % and # are not text.
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) shown.getView()).getLastLoadDataWithBaseURL();
        assertEquals("text/html", loaded.mimeType);
        assertEquals("utf-8", loaded.encoding);
        assertTrue(loaded.data, loaded.data.contains("<title>" + title + "</title>"));
        assertTrue(loaded.data, loaded.data.contains("示例游戏"));
        // The button's dismiss goes through the main looper, which is idled before the dialog is
        // checked as closed.
        page.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isShowing());
    }
}
