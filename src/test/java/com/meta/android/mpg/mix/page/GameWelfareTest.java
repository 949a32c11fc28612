/*
 * Tests the welfare page built by GameWelfarePage for page type 0, against welfare groups served
 * by the stub server. It covers one tab per group, receiving and using a cd-key, opening a link
 * row, the tap-order and rotate captchas that guard a receive, and the real-name step for a player
 * without a bound ID card. setUp logs a player in, marks the cached account as bound to an ID card
 * and loads two groups with three activities in all; tearDown clears the welfare and captcha state
 * the tests put on the server. Taps wait out the SDK's tap guard, and server replies are awaited
 * by polling.
 */
package com.meta.android.mpg.mix.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meta.android.mpg.Await;
import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareInfo;
import com.meta.android.mpg.assistant.feature.welfare.captcha.CaptchaDialog;
import com.meta.android.mpg.assistant.feature.welfare.home.GameWelfareFragment;
import com.meta.android.mpg.mix.floatingball.FloatBallMenuTest;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The welfare page a logged-in, verified player opens from the game menu: groups as tabs, receive, use, links. */
@RunWith(RobolectricTestRunner.class)
public class GameWelfareTest {

    private PlatformServer server;
    private ActivityController<Activity> gameController;
    private Activity game;
    /**
     * Holds the fragment openWelfare adds, so a test can reach its child fragment manager.
     */
    private Fragment page;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        server.addGame("key-welfare", "2002", "Welfare Game");
        FloatBallMenuTest.initAndLogin("key-welfare", "u-welfare", "Player");
        AccountInfo account = AccountManager.getInstance().getAccount();
        // bindIdCard is set on the client's cached account;
        // anUnverifiedPlayerIsSentToRealNameFirst sets it back to false to reach the real-name
        // path.
        account.bindIdCard = true;
        // Gifts holds cd-key activities a1 and a2, each with 5 of 10 awards left; Events holds
        // link activity a3, whose jumpUrl points to a page on the stub server.
        server.welfareGroups.add(group("Gifts", activity("a1", "Starter key", "cdkey", 3, award(5, null)),
                activity("a2", "Sign-in key", "cdkey", 3, award(5, null))));
        server.welfareGroups.add(group("Events", activity("a3", "Summer event", "link", 3, null)));
        ((List<Map<String, Object>>) server.welfareGroups.get(1).get("activityList")).get(0)
                .put("jumpUrl", server.baseUrl() + "pages/summer");
        gameController = Robolectric.buildActivity(Activity.class).setup();
        game = gameController.get();
    }

    @After
    public void tearDown() throws Exception {
        gameController.pause().stop().destroy();
        server.welfareGroups.clear();
        server.receivedWelfare.clear();
        server.captchas.clear();
        server.rotateCaptcha = false;
        server.solvedCaptchas.clear();
        FloatBallMenuTest.logoutAndUninit();
    }

    /**
     * Activities go into a new ArrayList, and each activity is its own mutable map, so tests can
     * still add keys such as verify or jumpUrl afterwards.
     */
    private static Map<String, Object> group(String title, Map<String, Object>... activities) {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("groupText", title);
        g.put("activityList", new ArrayList<>(Arrays.asList(activities)));
        return g;
    }

    private static Map<String, Object> activity(String id, String name, String type, int status, Map<String, Object> award) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("activityId", id);
        a.put("name", name);
        a.put("actType", type);
        a.put("activityStatus", status);
        // awardList is left out entirely when no award is given, as for the link activity.
        if (award != null) {
            a.put("awardList", new ArrayList<>(Arrays.asList(award)));
        }
        return a;
    }

    private static Map<String, Object> award(int left, String detailUrl) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("leftLimit", left);
        a.put("totalLimit", 10);
        a.put("awardDetailUrl", detailUrl);
        return a;
    }


    private int id(String name) {
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    /** Opens the welfare page as the menu's welfare page type 0 gives it, and waits for its list. */
    private ListView openWelfare() throws InterruptedException {
        // The assert pins that page type 0 yields a GameWelfareFragment; the list counts as ready
        // once the all tab shows 2 + 1 = 3 activities.
        page = GameWelfarePage.newInstance().createFragment(0, null);
        assertTrue(page instanceof GameWelfareFragment);
        game.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ListView list = (ListView) page.getView().findViewById(id("list_view"));
        assertTrue(Await.until(() -> list.getAdapter().getCount() == 3));
        return list;
    }

    private List<String> tabs() {
        // The tab strip is looked up on the game activity, because the page is added to its
        // content view.
        LinearLayout tabs = (LinearLayout) game.findViewById(id("ll_tab"));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i).findViewById(id("tv_tab_content"))).getText().toString());
        }
        return titles;
    }

    /** A tap as the player makes it: after the SDK's 300 ms window between taps (on the wall clock). */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(310);
        view.performClick();
    }

    private View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void groupsAsTabsReceiveACdKeyAndCopyIt() throws Exception {
        ListView list = openWelfare();
        // The all tab comes first, followed by the server's group titles in server order.
        assertEquals(Arrays.asList("全部", "Gifts", "Events"), tabs());
        // The Events tab shows its one activity only.
        tap(((LinearLayout) game.findViewById(id("ll_tab"))).getChildAt(2));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Summer event", ((WelfareInfo) list.getAdapter().getItem(0)).name);
        tap(((LinearLayout) game.findViewById(id("ll_tab"))).getChildAt(0));
        // Receiving the first key: the server hands it out, the row now offers to use it.
        TextView action = (TextView) row(list, 0).findViewById(id("tv_action"));
        assertEquals("领取", action.getText().toString());
        tap(action);
        // receivedWelfare maps each player to the activities handed out; getOrDefault keeps the
        // check working before the player has any entry.
        assertTrue(Await.until(() -> server.receivedWelfare.getOrDefault("u-welfare", new LinkedHashMap<>()).containsKey("a1")));
        // row() builds a new view from the adapter each time, so each poll reads the row's current
        // state.
        assertTrue(Await.until(() -> "去使用".equals(((TextView) row(list, 0).findViewById(id("tv_action"))).getText().toString())));
        // Using it copies the key the server answered.
        tap(row(list, 0).findViewById(id("tv_action")));
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // The expected text joins the activity id a1 and the player u-welfare.
        assertEquals("CDK-a1-u-welfare", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aLinkRowOpensItsPage() throws Exception {
        ListView list = openWelfare();
        // Row 2 in the all tab is the link activity; the tap goes to the row's container, not to
        // its action button.
        tap(row(list, 2).findViewById(id("rl_parent_content")));
        Intent open = shadowOf(game).getNextStartedActivity();
        // The in-app web page, at the row's own link with the game's id added.
        assertEquals("com.meta.android.mpg.web.MpgWebActivity", open.getComponent().getClassName());
        assertTrue(open.getStringExtra("extra_url").startsWith(server.baseUrl() + "pages/summer"));
    }

    /** A finger down on the captcha's picture, x dp from its left. */
    private static void press(View words, float xDp) {
        // Converts dp to pixels with the display density, while y stays at 40 px; each press is a
        // single ACTION_DOWN, recycled after dispatch.
        float x = xDp * words.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 40, 0);
        words.dispatchTouchEvent(down);
        down.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCaptchaTappedInOrderLetsTheWelfareBeReceived() throws Exception {
        ((List<Map<String, Object>>) server.welfareGroups.get(0).get("activityList")).get(1).put("verify", true);
        // Activity a2 was just marked verify, so receiving it goes through the captcha dialog.
        ListView list = openWelfare();
        tap(row(list, 1).findViewById(id("tv_action")));
        AtomicReference<CaptchaDialog> dialog = new AtomicReference<>();
        assertTrue(Await.until(() -> {
            // The captcha dialog is added under the tag "GameWelfareFragment"; the wait also needs
            // the prompt text to be set, which shows the captcha has arrived.
            dialog.set((CaptchaDialog) game.getFragmentManager().findFragmentByTag("GameWelfareFragment"));
            return dialog.get() != null && dialog.get().getView() != null && ((TextView) dialog.get().getView()
                    .findViewById(id("bottomTitle"))).getText().toString().equals("请依次点击【春,夏,秋】");
        }));
        // The first round presses at 150, 50, 250 dp; the second uses 50, 150, 250, the order the
        // server accepts.
        View words = dialog.get().getView().findViewById(id("wordView"));
        TextView title = (TextView) dialog.get().getView().findViewById(id("bottomTitle"));
        // Out of order: the server refuses, nothing is received, and a new captcha follows.
        press(words, 150);
        press(words, 50);
        press(words, 250);
        assertTrue(Await.until(() -> "验证失败".equals(title.getText().toString())));
        assertTrue(server.receivedWelfare.getOrDefault("u-welfare", new LinkedHashMap<>()).isEmpty());
        // Moving the clock on 1.5 s lets the failure give way to a new captcha; the wait then
        // needs the prompt back and exactly one captcha on the server.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        assertTrue(Await.until(() -> title.getText().toString().startsWith("请依次点击") && server.captchas.size() == 1));
        // In order: solved, the dialog closes and the welfare is received with the verify token.
        press(words, 50);
        press(words, 150);
        press(words, 250);
        assertTrue(Await.until(() -> server.receivedWelfare.getOrDefault("u-welfare", new LinkedHashMap<>()).containsKey("a2")));
        // An empty solvedCaptchas shows that no solved captcha is left over once the receive has
        // gone through.
        assertTrue(server.solvedCaptchas.isEmpty());
        assertTrue(Await.until(() -> game.getFragmentManager().findFragmentByTag("GameWelfareFragment") == null));
    }

    /** The player drags the rotate captcha's bar until the picture has turned by the given degrees, and lets go. */
    private static void turn(SeekBar bar, int degrees) {
        // Progress is degrees × 100 / 360, rounded, as on a bar of range 100: 90° gives 25 and
        // 180° gives 50; onStopTrackingTouch is then called directly, as when the finger lifts.
        bar.setProgress(Math.round(degrees * 100f / 360));
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void aRotateCaptchaTurnedUprightLetsTheWelfareBeReceived() throws Exception {
        server.rotateCaptcha = true;
        ((List<Map<String, Object>>) server.welfareGroups.get(0).get("activityList")).get(1).put("verify", true);
        ListView list = openWelfare();
        tap(row(list, 1).findViewById(id("tv_action")));
        AtomicReference<View> rotate = new AtomicReference<>();
        assertTrue(Await.until(() -> {
            CaptchaDialog dialog = (CaptchaDialog) game.getFragmentManager().findFragmentByTag("GameWelfareFragment");
            rotate.set(dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(id("image_rotate_layout")));
            return rotate.get() != null && rotate.get().getVisibility() == View.VISIBLE && server.captchas.size() == 1;
        }));
        SeekBar bar = (SeekBar) rotate.get().findViewById(id("search_bar"));
        // The first turn below uses the server's stored angle plus 180, modulo 360, which gives
        // the opposite position, so 90 becomes 270.
        TextView error = (TextView) rotate.get().findViewById(id("tv_error_prompt"));
        // Turned away from upright: refused, nothing received, and a new picture follows.
        turn(bar, (Integer.parseInt(server.captchas.values().iterator().next().get(0)) + 180) % 360);
        assertTrue(Await.until(() -> error.getVisibility() == View.VISIBLE && "验证失败".equals(error.getText().toString())));
        assertTrue(server.receivedWelfare.getOrDefault("u-welfare", new LinkedHashMap<>()).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        // The wait for the bar to be enabled again, with one captcha on the server, makes sure the
        // second turn goes to the new picture.
        assertTrue(Await.until(() -> bar.isEnabled() && server.captchas.size() == 1));
        // Turned upright: solved, and the welfare is received.
        turn(bar, Integer.parseInt(server.captchas.values().iterator().next().get(0)));
        assertTrue(Await.until(() -> server.receivedWelfare.getOrDefault("u-welfare", new LinkedHashMap<>()).containsKey("a2")));
    }

    @Test
    public void anUnverifiedPlayerIsSentToRealNameFirst() throws Exception {
        // Clearing bindIdCard on the cached account makes the receive tap open the real-name step.
        AccountManager.getInstance().getAccount().bindIdCard = false;
        ListView list = openWelfare();
        tap(row(list, 0).findViewById(id("tv_action")));
        // The real-name dialog is expected in the page's child fragment manager, not in the
        // game's.
        shadowOf(Looper.getMainLooper()).idle();
        // The page asks for the real name instead, and nothing is received.
        assertTrue(page.getChildFragmentManager().findFragmentByTag("RealNameDialogFragment") != null);
        assertTrue(server.receivedWelfare.isEmpty());
    }
}
