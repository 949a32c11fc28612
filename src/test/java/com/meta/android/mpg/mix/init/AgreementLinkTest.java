/*
 * Checks that each of the three clickable spans in the agreement popup opens MpgWebActivity on the
 * address given by the init config's protocol section. setUp resets the SDK and sets both the
 * static agreed field and the stored preference to false, so init stops at the popup. tearDown
 * stores the agreement as accepted again for the tests that follow. agreementText polls the window
 * views until the popup's tv_content text is attached, idling the main looper between tries.
 */
package com.meta.android.mpg.mix.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.storage.AgreementPrefs;
import com.meta.android.mpg.shared.data.model.InitConfig;
import com.meta.android.mpg.stubs.PlatformServer;
import com.meta.android.mpg.web.MpgWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The links in the agreement popup open the SDK's own web page on the addresses the config names. */
@RunWith(RobolectricTestRunner.class)
public class AgreementLinkTest {

    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        MetaSdkInitTest.uninit();
        SdkCore.getInstance().setInitConfig(new InitConfig());
        // The static agreed field is cleared by reflection alongside the stored preference, so
        // neither copy says accepted when init starts.
        Field cached = AgreementPrefs.class.getDeclaredField("agreed");
        cached.setAccessible(true);
        cached.set(null, false);
        AgreementPrefs.setAgreed(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void tearDown() {
        MetaSdkInitTest.uninit();
        AgreementPrefs.setAgreed(RuntimeEnvironment.getApplication(), true);
    }

    private static TextView agreementText() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        int viewId = app.getResources().getIdentifier("tv_content", "id", app.getPackageName());
        // Up to 200 rounds of a 25 ms sleep and a main-looper idle, about 5 s, giving queued init
        // work time to add the popup window before the test gives up.
        for (int i = 0; i < 200; i++) {
            for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
                View text = root.findViewById(viewId);
                // Only a text view attached to a window counts, so a detached view with the same
                // id is passed over.
                if (text instanceof TextView && text.isAttachedToWindow()) {
                    return (TextView) text;
                }
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no agreement popup");
    }

    @Test
    public void agreementLinksOpenTheInSdkWebPage() throws Exception {
        // addGame returns the config map the server answers with, so the protocol entry put into
        // it reaches the SDK's init.
        Map<String, Object> config = server.addGame("key-links", "1301", "Links");
        Map<String, Object> protocol = new HashMap<>();
        protocol.put("userAgreementUrl", server.baseUrl() + "pages/user");
        protocol.put("privacyPolicyUrl", server.baseUrl() + "pages/privacy");
        protocol.put("sdkPrivacyUrl", server.baseUrl() + "pages/sdk");
        config.put("protocol", protocol);
        AtomicReference<String> result = MetaSdkInitTest.init("key-links");
        // The game's activity is built after init starts; its shadow records the activities that
        // the links start.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = agreementText();
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // The pages array must follow the order in which getSpans returns the spans: user
        // agreement, privacy policy, SDK privacy.
        assertEquals(3, links.length);
        String[] pages = {"pages/user", "pages/privacy", "pages/sdk"};
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(text);
            Intent started = shadowOf(game).getNextStartedActivity();
            assertEquals(MpgWebActivity.class.getName(), started.getComponent().getClassName());
            // Each link passes its address in the extra_url extra of the intent for
            // MpgWebActivity.
            assertEquals(server.baseUrl() + pages[i], started.getStringExtra("extra_url"));
        }
        // Reading the pages answers nothing yet: init waits for Agree or Disagree.
        assertNull(result.get());
    }
}
