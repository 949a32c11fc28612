/*
 * Drives the float ball and its game menu end to end against a local stub platform server, running
 * on Robolectric's main looper. Each test starts the server and registers a game whose config
 * turns the ball on and sets an SVIP threshold, an SVIP contact number and three menu tabs. It
 * then initialises the SDK, logs a player in and builds a plain activity. openMenu attaches the
 * ball to that activity and taps it, and the tests work the tabs and user-center entries through
 * their adapters and resource ids. Tests that change server lists, preferences or SDK flags put
 * them back in finally blocks, because the server, preferences and SDK singletons are shared
 * between tests.
 */
package com.meta.android.mpg.mix.floatingball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meta.android.mpg.Await;
import com.meta.android.mpg.account.internal.data.model.PlayerMessage;
import com.meta.android.mpg.assistant.feature.floatingball.ball.FloatBall;
import com.meta.android.mpg.assistant.model.GameItem;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.GridViewWithHeaderAndFooter;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.floatball.FloatBallController;
import com.meta.android.mpg.mix.gamemenu.GameMenuDialog;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.util3.PrefsUtil;
import com.meta.android.mpg.mix.vip.VipPage;
import com.meta.android.mpg.shared.data.model.MenuItem;
import com.meta.android.mpg.stubs.HostApp;
import com.meta.android.mpg.stubs.PlatformServer;
import com.meta.android.mpg.web.WebFragment;
import com.meta.android.mpg.mix.init.MetaSdkInitTest;
import com.meta.android.mpg.mix.limit.LoginManagerProviderTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The float ball a logged-in player sees on the game's activity, and the game menu its tap opens. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallMenuTest {

    /**
     * Stub server that serves configs, accounts, messages, games and payment totals; tests fill
     * its maps to shape the answers.
     */
    private PlatformServer server;
    /**
     * Kept so tearDown can walk the activity through pause, stop and destroy.
     */
    private ActivityController<Activity> gameController;
    /**
     * The activity the ball attaches to and whose fragment manager holds the menu dialog.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // The server has to be up before the game config is registered and before init asks for
        // it.
        server = PlatformServer.start();
        // The config map is returned as mutable, so the entries put below become part of what init
        // reads.
        Map<String, Object> config = server.addGame("key-menu", "2001", "Menu Game");
        config.put("floatingBallToggle", true);
        // The threshold of 50000 is shown in yuan divided by 100 (500), as the last test asserts.
        Map<String, Object> svip = new LinkedHashMap<>();
        svip.put("enable", true);
        svip.put("threshold", 50000);
        svip.put("qq", "10001");
        config.put("svip", svip);
        // The "unknown" tab is one the menu must drop; the first test checks that only the h5 and
        // lecoin tabs survive.
        config.put("menuList", Arrays.asList(menu("h5", "Notice", server.baseUrl() + "pages/notice"),
                menu("unknown", "Old tab", ""), menu("lecoin", "Le coins", "")));
        // The player is logged in before the activity exists, so the menu built later sees a
        // logged-in account.
        initAndLogin("key-menu", "u-menu", "Player");
        gameController = Robolectric.buildActivity(Activity.class).setup();
        game = gameController.get();
    }

    @After
    public void tearDown() throws Exception {
        // The ball controller is released before the activity is destroyed, so the ball's window
        // is not left attached to a dead activity.
        FloatBallController.getInstance().release();
        // A controller built with setup() is resumed, so it is taken back down in lifecycle order.
        gameController.pause().stop().destroy();
        logoutAndUninit();
    }

    /**
     * Inits the SDK with the game's key and leaves the player logged in: the account saved as the
     * login chain's result handler saves it.
     */
    public static void initAndLogin(String appKey, String uuid, String nickname) throws Exception {
        // Each test is a fresh process with its own Application: the SDK starts uninitialised.
        MetaSdkInitTest.reset();
        // Await.result blocks until init reports back; any answer other than "success" fails the
        // setup.
        assertEquals("success", Await.result(MetaSdkInitTest.init(appKey)));
        // The session token is derived as "s-" plus the uuid, the same convention the server
        // accounts in these tests use.
        LoginManagerProviderTest.loggedIn(uuid, "s-" + uuid, nickname);
    }

    /** Leaves the process as the next test expects it: nobody logged in, the SDK uninitialised. */
    public static void logoutAndUninit() throws Exception {
        // Logout comes before uninit so the account state is cleared while the SDK is still there
        // to clear it.
        AccountManager.getInstance().logout();
        MetaSdkInitTest.uninit();
    }

    /**
     * Builds one menuList entry in the shape the config serves; LinkedHashMap keeps the keys in
     * insertion order.
     */
    private static Map<String, Object> menu(String type, String title, String url) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("type", type);
        item.put("title", title);
        item.put("url", url);
        return item;
    }

    /**
     * Finds the ball among every root view the window manager holds; null until the ball has been
     * added and attached.
     */
    private static FloatBall ball() {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Views that are already removed but still listed are skipped by requiring attachment.
            if (root instanceof FloatBall && root.isAttachedToWindow()) {
                return (FloatBall) root;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event time are the same instant, so a DOWN then an UP at (5,5) reads as a tap
        // rather than a long press or a drag.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A quick upward swipe across the view, as a player flings a list. */
    private static void flingUp(View view) {
        // The five events share one down time and are spaced 10 ms apart (0 to 40 ms), which makes
        // a fast gesture.
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // y runs from the full height (i=0) through 0.8, 0.6 and 0.4 to 0.2 of it (i=4), so
            // the finger moves upward across 80% of the view.
            MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, x, view.getHeight() * (1 - i / 5f), 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * Looks ids up by name at run time; Resources.getIdentifier returns 0 when no such id exists,
     * and the finds that use it then return null.
     */
    private int id(String name) {
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    /** Shows the ball as the login does, taps it and returns the menu it opened. */
    private GameMenuDialog openMenu() throws InterruptedException {
        // Shows the ball the same way the login flow would, using the test's activity.
        FloatingBallManager.getInstance().init(game);
        Await.until(() -> ball() != null);
        FloatBall ball = ball();
        assertNotNull(ball);
        // Both events land inside the ball, so its touch handling treats them as a click and opens
        // the menu.
        touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
        touch(ball, MotionEvent.ACTION_UP, 5, 5);
        // The menu is added through a fragment transaction, so the test waits until the tag
        // resolves and the dialog's view exists before anyone reads it.
        Await.until(() -> game.getFragmentManager().findFragmentByTag(GameMenuDialog.TAG) != null
                && game.getFragmentManager().findFragmentByTag(GameMenuDialog.TAG).getView() != null);
        return (GameMenuDialog) game.getFragmentManager().findFragmentByTag(GameMenuDialog.TAG);
    }

    /** The page the menu shows in its content area. */
    private android.app.Fragment tab(GameMenuDialog menu) {
        // Whatever page the menu is showing sits in its child fragment manager under the
        // fl_container id.
        return menu.getChildFragmentManager().findFragmentById(id("fl_container"));
    }

    @Test
    public void ballAfterLoginOpensTheMenuWithTheConfiguredTabs() throws Exception {
        GameMenuDialog menu = openMenu();
        assertNotNull(menu);
        ListView list = (ListView) menu.getView().findViewById(id("list_view"));
        List<String> types = new ArrayList<>();
        // Reads the tab types straight from the adapter, so the check does not depend on which
        // rows have been laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            types.add(((MenuItem) list.getAdapter().getItem(i)).type);
        }
        // The user center first, then the configured tabs the SDK knows.
        assertEquals(Arrays.asList("user_center", "h5", "lecoin"), types);
        // The user center tab is selected when the menu opens.
        assertTrue(((MenuItem) list.getAdapter().getItem(0)).selected);
        // The le-coin tab opens its web page at the address the server names for le coins (71).
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertTrue(Await.until(() -> tab(menu) instanceof WebFragment));
        android.app.Fragment tab = tab(menu);
        // The startsWith check leaves room for query parameters after the page path.
        assertTrue(tab.getArguments().getString("extra_url").startsWith(server.baseUrl() + "pages/71"));
        assertTrue(((MenuItem) list.getAdapter().getItem(2)).selected);
        // A configured web tab opens its own address, told the game and the menu's small size.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(Await.until(() -> tab(menu) instanceof WebFragment && tab(menu).getArguments().getString("extra_url").contains("pages/notice")));
        tab = tab(menu);
        String url = tab.getArguments().getString("extra_url");
        // Game id 2001 is the one registered in setUp; size=small matches the menu's compact
        // layout.
        assertTrue(url, url.startsWith(server.baseUrl() + "pages/notice?") && url.contains("gameid=2001")
                && url.contains("source=sdk") && url.contains("size=small"));
    }

    /**
     * Builds one player message as the server returns it; read is 0 for unread and 1 for read.
     */
    private Map<String, Object> message(long id, String content, int read) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("playerMsgId", id);
        m.put("title", "title " + id);
        m.put("content", content);
        // Delivered a minute ago, so the time stays in the past whenever the test runs.
        m.put("deliveryTime", System.currentTimeMillis() - 60_000L);
        m.put("read", read);
        return m;
    }

    @Test
    public void userCenterShowsThePlayerAndOpensTheMessageCenter() throws Exception {
        // Message 2 is listed before message 1 and is the only unread one.
        server.messages.put("u-menu",
                new ArrayList<>(Arrays.asList(message(2, "new event", 0), message(1, "welcome", 1))));
        GameMenuDialog menu = openMenu();
        View page = menu.getView();
        assertEquals("Player", ((TextView) page.findViewById(id("tv_name"))).getText().toString());
        GridView grid = (GridView) page.findViewById(id("grid_view"));
        // -1 marks an entry that has not been found yet; the search keeps the last match for the
        // title.
        int messages = -1;
        View row = null;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if ("消息中心".equals(((TextView) item.findViewById(id("tv_title"))).getText().toString())) {
                messages = i;
                row = item;
            }
        }
        // One message is unread: the entry carries the red dot.
        final int entry = messages;
        // Each poll asks the adapter for a fresh row view, so a red dot set after the first bind
        // still counts.
        assertTrue(Await.until(() -> grid.getAdapter().getView(entry, null, grid)
                .findViewById(id("iv_red_dot")).getVisibility() == View.VISIBLE));
        // The freshly bound row is passed as the clicked view, with its index as both position and
        // id.
        grid.performItemClick(row, messages, messages);
        // The message center swaps a list into the page's pull-to-refresh frame; until waits for
        // it to arrive.
        ListView list = (ListView) until(page, ListView.class);
        // The first page holds both messages, newest first; under it the footer says there is no more.
        assertTrue(Await.until(() -> list.getCount() - list.getFooterViewsCount() == 2));
        assertEquals("new event", ((PlayerMessage) list.getItemAtPosition(0)).content);
        // Opening the unread message marks it read; closing the menu tells the server.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Position 0 is the unread message 2, and it reads as read once it has been opened.
        assertTrue(Await.until(() -> ((PlayerMessage) list.getItemAtPosition(0)).isRead()));
        menu.dismiss();
        // The server only sees the change after the dismiss, with message 2 (the first in its
        // list) set to read 1.
        assertTrue(Await.until(() -> Integer.valueOf(1).equals(server.messages.get("u-menu").get(0).get("read"))));
    }

    /** The user center's grid entry with this title, as its adapter shows it; null if absent. */
    private View gridEntry(GridView grid, String title) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (title.equals(((TextView) item.findViewById(id("tv_title"))).getText().toString())) {
                // Tags the row with its index so callers can pass the position to
                // performItemClick.
                item.setTag(i);
                return item;
            }
        }
        return null;
    }

    /** Offers 23 recommended games, opens more games from the user center and returns its grid once the first page is in. */
    private GridView openMoreGames() throws Exception {
        // Offered while the platform app is installed and the config asks for it.
        HostApp.install(RuntimeEnvironment.getApplication(), true);
        // Both conditions are set before the menu opens, so the user center offers the entry;
        // callers switch the flag off again in finally.
        SdkCore.getInstance().getInitConfig().showGameRecList = true;
        // 23 games fill one page of at least 20 and leave a short second page.
        for (int i = 1; i <= 23; i++) {
            Map<String, Object> g = new LinkedHashMap<>();
            // The gameId is 9000 plus the index, so game 1 opens with id 9001, as the first paging
            // test asserts.
            g.put("id", 100 + i);
            g.put("gameId", 9000 + i);
            g.put("name", "game " + i);
            g.put("packageName", "com.example.game" + i);
            g.put("score", 4.5);
            server.recommendedGames.add(g);
        }
        View page = openMenu().getView();
        GridView grid = (GridView) page.findViewById(id("grid_view"));
        View more = gridEntry(grid, "更多推荐");
        // The position comes from the tag gridEntry set; the id argument is not used.
        grid.performItemClick(more, (Integer) more.getTag(), 0);
        // The games page sits in the pull-to-refresh frame as a grid with a header and a footer.
        GridView games = (GridView) until(page, GridViewWithHeaderAndFooter.class);
        // At least 20 items means the first page is in; the footer may add to the count.
        assertTrue(Await.until(() -> games.getAdapter() != null && games.getAdapter().getCount() >= 20));
        return games;
    }

    @Test
    public void moreGamesPageToTheEndAndOpenAGameInThePlatformApp() throws Exception {
        try {
            GridView games = openMoreGames();
            // The first page is full: the footer offers more; the second, short page ends the list.
            ListAdapter adapter = games.getAdapter();
            View footer = null;
            // Walks back from the last adapter position until some row holds the load-more text,
            // which is the footer.
            for (int i = adapter.getCount() - 1; footer == null; i--) {
                View v = adapter.getView(i, null, games);
                footer = v.findViewById(id("tv_load_more")) != null ? v : null;
            }
            TextView footerText = (TextView) footer.findViewById(id("tv_load_more"));
            ((View) footerText.getParent()).performClick();
            assertTrue(Await.until(() -> "没有更多了".equals(footerText.getText().toString())));
            // Index 22 is the 23rd game, which only the second page brings in.
            assertEquals("game 23", ((GameItem) games.getItemAtPosition(22)).name);
            // The first visible child is game 1, so the launch intent carries game id 9001 and is
            // aimed at the platform app's package.
            games.performItemClick(games.getChildAt(0), 0, 0);
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(HostApp.PACKAGE, open.getPackage());
            assertEquals(9001L, open.getLongExtra("KEY_GAME_ID", 0));
        } finally {
            // Clears the flag and the game list even when an assertion fails, since later tests
            // share them.
            SdkCore.getInstance().getInitConfig().showGameRecList = false;
            server.recommendedGames.clear();
        }
    }

    @Test
    public void moreGamesScrolledToTheEndLoadsTheSecondPage() throws Exception {
        try {
            GridView games = openMoreGames();
            // The player flings up until the list rests at its end: images pause while it flies, the next page loads at rest.
            Await.idleUntil(() -> {
                // Flings only while items remain below the visible window; once the list rests at
                // its end, polling just lets the looper run until the next page arrives.
                if (games.getLastVisiblePosition() + 1 < games.getCount()) {
                    flingUp(games);
                }
                // The count check alone is not enough, because a footer row can raise it, so
                // position 22 must also be a game.
                return games.getCount() > 22 && games.getItemAtPosition(22) instanceof GameItem;
            });
            assertEquals("game 23", ((GameItem) games.getItemAtPosition(22)).name);
        } finally {
            SdkCore.getInstance().getInitConfig().showGameRecList = false;
            server.recommendedGames.clear();
        }
    }

    @Test
    public void aVerifiedPlayerSeesTheRealNameInfoFromTheUserCenter() throws Exception {
        // No nickname is given; the server record is then marked as verified, with a name and a
        // card number.
        Map<String, String> account = server.addAccount("u-menu", "s-u-menu", null);
        account.put("realName", "true");
        account.put("name", "张三");
        account.put("cardNo", "110101199003071234");
        // The account the SDK holds is marked as bound too, so the client's view agrees with the
        // server's record.
        AccountManager.getInstance().getAccount().bindIdCard = true;
        View page = openMenu().getView();
        GridView grid = (GridView) page.findViewById(id("grid_view"));
        View info = gridEntry(grid, "查看实名");
        grid.performItemClick(info, (Integer) info.getTag(), 0);
        assertTrue(Await.until(() -> page.findViewById(id("tv_card_no")) != null));
        TextView cardNo = (TextView) page.findViewById(id("tv_card_no"));
        // The card number fills in once the server has answered, so the test waits for the text
        // rather than the view alone.
        assertTrue(Await.until(() -> "110101199003071234".equals(cardNo.getText().toString())));
        assertEquals("张三", ((TextView) ((View) cardNo.getParent()).findViewById(id("tv_name"))).getText().toString());
    }

    /** The page's list of that class (under its pull-to-refresh frame), once the page has put it there. */
    private View until(View page, Class<?> type) throws InterruptedException {
        // A lambda cannot assign a local variable, so the match found while polling is carried out
        // in an AtomicReference.
        AtomicReference<View> found = new AtomicReference<>();
        Await.until(() -> {
            View frame = page.findViewById(id("pc_frame"));
            View v = frame == null ? null : frame.findViewById(id("list_view"));
            // A list of another class (say, the message list while waiting for games) is reset to
            // null and polling goes on.
            found.set(type.isInstance(v) ? v : null);
            return found.get() != null;
        });
        return found.get();
    }

    @Test
    public void userCenterCopiesTheAccountAndSwitchesAccount() throws Exception {
        // The game's login checks the saved session and game token with the server, whose answer carries the account's number.
        PrefsUtil.putString2(game, "meta_game_token_u-menu", "t-u-menu");
        // combineToken matches the token stored just above, so the server accepts the saved
        // session and returns the account with its number.
        Map<String, String> kept = server.addAccount("u-menu", "s-u-menu", "Player");
        kept.put("combineToken", "t-u-menu");
        // The login result reads "uuid/nickname" when it succeeds.
        assertEquals("u-menu/Player", LoginManagerProviderTest.await(LoginManagerProviderTest.login(game)));
        // metaNumber is read back only after the login, once the server's record holds it.
        String number = kept.get("metaNumber");
        GameMenuDialog menu = openMenu();
        View page = menu.getView();
        TextView account = (TextView) page.findViewById(id("tv_account"));
        assertEquals("账号：" + number, account.getText().toString());
        account.performClick();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(number, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Outside the platform app the player may switch: logged out, menu closed, the login panel shown.
        TextView other = (TextView) page.findViewById(id("tv_switch_account"));
        assertEquals("切换账号", other.getText().toString());
        // With the choreographer paused no frames are drawn, so only the looper time advanced
        // below moves the debounce and the panel delay.
        ShadowChoreographer.setPaused(true);
        try {
            other.performClick();
            // The login starts after its debounce (250 ms); the panel follows 300 ms later.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            // Another 350 ms brings the total to 650, which covers the extra 300 ms before the
            // panel appears.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(350));
            assertTrue(Await.until(() -> game.getFragmentManager().findFragmentByTag("LoginDialogFragment") != null
                    || game.getFragmentManager().findFragmentByTag("HistoryLoginDialogFragment") != null));
            // Switching logs the player out before the new login, and the menu has been removed.
            assertFalse(AccountManager.getInstance().isLoggedIn());
            assertNull(game.getFragmentManager().findFragmentByTag(GameMenuDialog.TAG));
        } finally {
            LoginManagerProviderTest.closePanels(game);
        }
    }

    @Test
    public void insideThePlatformAppTheUserCenterQuitsInsteadOfSwitching() throws Exception {
        // Runs the SDK as if inside the platform app, which changes the switch entry's label and
        // action; finally switches it back.
        MetaSdkInitTest.setSandboxed(true);
        try {
            GameMenuDialog menu = openMenu();
            TextView quit = (TextView) menu.getView().findViewById(id("tv_switch_account"));
            assertEquals("退出游戏", quit.getText().toString());
            quit.performClick();
            // The menu closes; the game, not the SDK, ends the session of a logged-in player.
            assertTrue(Await.until(() -> game.getFragmentManager().findFragmentByTag(GameMenuDialog.TAG) == null));
            assertTrue(AccountManager.getInstance().isLoggedIn());
        } finally {
            MetaSdkInitTest.setSandboxed(false);
        }
    }

    /** The menu's tab types, once the menu has shown them. */
    private static List<String> tabs(ListView list) {
        List<String> types = new ArrayList<>();
        // Returns an empty list while the adapter is still null, so polling callers can simply
        // check contains.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            types.add(((MenuItem) list.getAdapter().getItem(i)).type);
        }
        return types;
    }

    @Test
    public void theSvipTabAppearsOncePaymentsReachTheThreshold() throws Exception {
        // A paid order asks the next menu to refresh the SVIP state (OrderPresenter).
        PrefsUtil.putBoolean2(game, "key_need_refresh_svip", true);
        try {
            // 12345 is below the 50000 threshold, so the first menu shows no SVIP tab.
            server.paidTotals.put("u-menu", 12345);
            addSvipWelfare();
            GameMenuDialog menu = openMenu();
            ListView list = (ListView) menu.getView().findViewById(id("list_view"));
            // The answer has come once the SDK holds the player's SVIP state.
            assertTrue(Await.until(() -> AccountManager.getInstance().getUserInfo() != null));
            // Compared only after the user info is in, so this checks the answer and not a menu
            // that has not asked yet.
            assertEquals(Arrays.asList("user_center", "h5", "lecoin"), tabs(list));
            // The dismissed menu must be gone before reopening, or openMenu could find the old
            // dialog under the same tag.
            menu.dismiss();
            assertTrue(Await.until(() -> game.getFragmentManager().findFragmentByTag(GameMenuDialog.TAG) == null));

            // 61234 reaches the 50000 threshold, so the refreshed menu adds the SVIP tab.
            server.paidTotals.put("u-menu", 61234);
            GameMenuDialog again = openMenu();
            ListView tabs = (ListView) again.getView().findViewById(id("list_view"));
            assertTrue(Await.until(() -> tabs(tabs).contains("svip")));
            // The SVIP tab takes position 1, right after the user center.
            assertEquals(Arrays.asList("user_center", "svip", "h5", "lecoin"), tabs(tabs));
            // Position 1 is the SVIP tab just checked.
            tabs.performItemClick(tabs.getAdapter().getView(1, null, tabs), 1, 1);
            assertTrue(Await.until(() -> tab(again) instanceof VipPage && tab(again).getView() != null));
            android.app.Fragment tab = tab(again);
            View home = tab.getView();
            assertTrue(Await.until(() -> "您已获得金钻特权".equals(
                    ((TextView) home.findViewById(id("tv_vip_desc"))).getText().toString())));
            assertEquals("Player", ((TextView) home.findViewById(id("tv_user_name"))).getText().toString());
            // A player who has reached the threshold is not shown the progress block.
            assertEquals(View.GONE, home.findViewById(id("rl_parent_progress")).getVisibility());
            // Receiving an SVIP welfare shows the member's exclusive code; copying it opens the QQ chat.
            android.app.Fragment jump = receiveSvipWelfare(tab, "SVipJumpDialogFragment");
            // The exclusive code this server hands out is built from the game id 2001 and the
            // player's uuid.
            assertEquals("VIP-2001-u-menu", ((TextView) jump.getView().findViewById(id("tv_svip_code"))).getText().toString());
            jump.getView().findViewById(id("tv_copy")).performClick();
            ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("VIP-2001-u-menu", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            // The chat is opened after the copy, with a delay that 600 ms of looper time covers.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10001", chat.getDataString());
            // The next player starts without this one's SVIP state.
            AccountManager.getInstance().logout();
            // Logout clears the SVIP state kept for this player.
            assertFalse(AccountManager.getInstance().isVerified());
        } finally {
            // The welfare group, the refresh flag and the payment totals are shared with later
            // tests, so each is reset here.
            server.welfareGroups.clear();
            PrefsUtil.putBoolean2(game, "key_need_refresh_svip", false);
            server.paidTotals.clear();
        }
    }

    private void addSvipWelfare() {
        // One cdkey welfare with one award that still has 5 left, so its row shows an action to
        // tap.
        Map<String, Object> key = new LinkedHashMap<>();
        key.put("activityId", "v1");
        key.put("name", "SVIP key");
        key.put("actType", "cdkey");
        key.put("activityStatus", 3);
        key.put("awardList", Arrays.asList(Collections.singletonMap("leftLimit", 5)));
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("groupText", "SVIP");
        // The group's text marks it as the SVIP group the VIP home lists.
        group.put("activityList", Arrays.asList(key));
        server.welfareGroups.add(group);
    }

    /** Taps receive on the SVIP home's first welfare and returns the dialog of that tag it opened. */
    private android.app.Fragment receiveSvipWelfare(android.app.Fragment vipPage, String dialogTag) throws Exception {
        View home = vipPage.getView();
        // The welfare list is nested inside the game_welfare_layout block, which has its own
        // list_view id.
        ListView welfare = (ListView) home.findViewById(id("game_welfare_layout")).findViewById(id("list_view"));
        assertTrue(Await.until(() -> welfare.getAdapter().getCount() > 0));
        View receive = null;
        // Takes the first row that has an action view; the guard on the count stops at the end of
        // the adapter.
        for (int i = 0; receive == null && i < welfare.getAdapter().getCount(); i++) {
            receive = welfare.getAdapter().getView(i, null, welfare).findViewById(id("tv_action"));
        }
        // Waits on the wall clock past the SDK's 300 ms window between taps, or the click would be
        // ignored.
        Thread.sleep(310);
        receive.performClick();
        // The dialog opens two levels down: in the child manager of the VipMain1 fragment, which
        // sits inside the VIP page.
        Await.until(() -> vipPage.getChildFragmentManager().findFragmentByTag("VipMain1") != null && vipPage.getChildFragmentManager()
                .findFragmentByTag("VipMain1").getChildFragmentManager().findFragmentByTag(dialogTag) != null);
        android.app.Fragment svipHome = vipPage.getChildFragmentManager().findFragmentByTag("VipMain1");
        return svipHome.getChildFragmentManager().findFragmentByTag(dialogTag);
    }

    @Test
    public void aPlayerTheServerDoesNotCountAsSvipIsToldHowMuchIsLeft() throws Exception {
        PrefsUtil.putBoolean2(game, "key_need_refresh_svip", true);
        // The platform raised its threshold after the game's config was read: 612 of 700 yuan paid.
        ((Map<String, Object>) server.games.get("key-menu").get("svip")).put("threshold", 70000);
        // 61234 still reaches the 50000 the SDK knows, so the SVIP tab is shown even though the
        // server does not count this player as SVIP.
        server.paidTotals.put("u-menu", 61234);
        addSvipWelfare();
        try {
            GameMenuDialog menu = openMenu();
            ListView tabs = (ListView) menu.getView().findViewById(id("list_view"));
            assertTrue(Await.until(() -> tabs(tabs).contains("svip")));
            tabs.performItemClick(tabs.getAdapter().getView(1, null, tabs), 1, 1);
            assertTrue(Await.until(() -> tab(menu) instanceof VipPage && tab(menu).getView() != null));
            android.app.Fragment tab = tab(menu);
            View home = tab.getView();
            // The page reckons with the threshold the game was told (500 yuan): 612/500, nothing left to pay.
            assertTrue(Await.until(() -> "612/500".equals(((TextView) home.findViewById(id("tv_progress"))).getText().toString())));
            assertEquals(View.VISIBLE, home.findViewById(id("rl_parent_progress")).getVisibility());
            assertEquals("再充值 0 元即可获得金钻特权", ((TextView) home.findViewById(id("tv_vip_desc"))).getText().toString());
            // A player the server does not count as SVIP gets the guide dialog instead of the
            // exclusive code.
            android.app.Fragment guide = receiveSvipWelfare(tab, "SVipGuideDialogFragment");
            assertTrue(((TextView) guide.getView().findViewById(id("tv_message"))).getText().toString().startsWith("在本游戏中累计充值500元"));
        } finally {
            // Resets the flag, the totals and the welfare group; the raised threshold is left in
            // the server's config.
            PrefsUtil.putBoolean2(game, "key_need_refresh_svip", false);
            server.paidTotals.clear();
            server.welfareGroups.clear();
        }
    }
}
