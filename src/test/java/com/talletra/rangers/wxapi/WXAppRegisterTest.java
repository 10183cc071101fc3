package com.talletra.rangers.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.norvomex.testing.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXAppRegisterTest {
    /**
     * Sends the broadcast WeChat sends when it asks apps to register again, and returns what was
     * logged under the tag.
     */
    private static List<String> refreshWeChatApp(String tag) {
        ShadowLog.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            logged.add(item.msg);
        }
        return logged;
    }

    @Test
    public void refreshRegistersTheConfiguredAppIdOnceTheConfigIsLoaded() {
        // Before the SDK is created there is no config: the error is only logged.
        List<String> errors = refreshWeChatApp("NorvomexSdk");
        assertEquals(errors.toString(), 1, errors.size());
        assertTrue(errors.get(0), errors.get(0).startsWith("WXAppRegister error:"));
        assertTrue(ShadowLog.getLogsForTag("StubWXAPI").isEmpty());

        TestGame.start();
        assertEquals("[registered wx5d7c6f0e1a2b3c4d]", refreshWeChatApp("StubWXAPI").toString());
    }
}
