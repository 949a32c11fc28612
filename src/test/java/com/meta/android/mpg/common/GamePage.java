package com.meta.android.mpg.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meta.android.mpg.Await;
import com.meta.android.mpg.core.account.user.UserInfoStore;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.foundation.internal.channel.MetaAppManager;
import com.meta.android.mpg.stubs.HostApp;
import com.meta.android.mpg.stubs.PlatformServer;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** A game page for the pay and welfare tests: the SDK initialised for a known game, a saved player, the SDK's popups on the page. */
final class GamePage {

    final Activity activity;

    private GamePage(Activity activity) {
        this.activity = activity;
    }

    /** Puts the game inside the platform app's sandbox (its cache under the platform's data) or outside it. */
    static void enterPlatformApp(Application app, boolean inside) {
        MetaAppManager.getInstance().init(HostApp.gameContext(app, inside));
    }

    /** Initialises the SDK for a game the server knows, saves a player with a live session and opens a page. */
    static GamePage open(Application app, PlatformServer server, String appKey, String uuid, String session) throws InterruptedException {
        server.addGame(appKey, appKey, appKey);
        assertEquals("success", MetaApiInitTest.init(appKey));
        server.addAccount(uuid, session, "player " + uuid).put("userIcon", "icon-" + uuid);
        UserInfoStore.getInstance().setUserInfo(uuid, session, null, null);
        return new GamePage(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private List<View> popups() {
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    /** The popup on the page that holds the view of this id, waited for up to tries x 25 ms (null if none comes). */
    View popup(String id, int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (View v : popups()) {
                if (v.findViewById(ResourceUtils.getId(activity, id)) != null) {
                    return v;
                }
            }
            if (i + 1 < tries) {
                Thread.sleep(25);
            }
        }
        return null;
    }

    View popup(String id) throws InterruptedException {
        return popup(id, 200);
    }

    String text(View root, String id) {
        return ((TextView) root.findViewById(ResourceUtils.getId(activity, id))).getText().toString();
    }

    /** Waits until the view shows the expected text (answers of the server come back on the main looper). */
    String awaitText(View root, String id, String expected) throws InterruptedException {
        Await.until(() -> expected.equals(text(root, id)));
        return text(root, id);
    }

    static ViewGroup list(View root, String id) {
        return root.findViewById(ResourceUtils.getId(root.getContext(), id));
    }

    /** Waits until the list holds this many items after its header; returns the count it holds. */
    static int awaitItems(View root, String id, int count) throws InterruptedException {
        Await.until(() -> list(root, id).getChildCount() - 1 == count);
        return list(root, id).getChildCount() - 1;
    }

    /** The popups are one view each for the process: takes those left open off this page. */
    void close() {
        for (View v : popups()) {
            activity.getWindowManager().removeViewImmediate(v);
        }
        UserInfoStore.getInstance().setUserInfo(null, null, null, null);
    }
}
