/*
 * Tests the message center against the stub server's inbox for one player: MessageManager's
 * first-unread query, MessageListFragment paging through its load-more footer, the refresh
 * button's five-minute limit, and RemindManager's reminder that opens a message link in
 * MpgWebActivity. setUp logs a player in and stores the shared inbox list on the server under that
 * player, so each test fills inbox and the server answers from it. The server records each
 * request, and counting them by path shows how many pulls or refreshes the client made. Replies
 * from the server are awaited by polling with Await, and main-thread work runs by idling the
 * looper.
 */
package com.meta.android.mpg.mix.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meta.android.mpg.Await;
import com.meta.android.mpg.account.internal.data.model.PlayerMessage;
import com.meta.android.mpg.mix.floatingball.FloatBallMenuTest;
import com.meta.android.mpg.mix.message2.MessageManager;
import com.meta.android.mpg.mix.panel.RemindManager;
import com.meta.android.mpg.mix.util3.PrefsUtil;
import com.meta.android.mpg.shared.data.model.DataCallback;
import com.meta.android.mpg.stubs.PlatformServer;
import com.meta.android.mpg.web.MpgWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** The message center's rules: which message is unread, paging to the end, the refresh interval. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    /**
     * inbox is the same list object stored under "u-msg" in server.messages, so entries added,
     * removed or changed after setUp are what the server serves next.
     */
    private PlatformServer server;
    private ActivityController<Activity> gameController;
    private Activity game;
    private final List<Map<String, Object>> inbox = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        server.addGame("key-msg", "2002", "Message Game");
        FloatBallMenuTest.initAndLogin("key-msg", "u-msg", "Reader");
        server.messages.put("u-msg", inbox);
        gameController = Robolectric.buildActivity(Activity.class).setup();
        game = gameController.get();
    }

    @After
    public void tearDown() throws Exception {
        gameController.pause().stop().destroy();
        FloatBallMenuTest.logoutAndUninit();
    }

    /**
     * deliveryTime is the wall time now minus ageMillis; read is the server's read flag, which
     * these tests set to 1 for read and 0 for unread.
     */
    private static Map<String, Object> message(long id, long ageMillis, int read) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("playerMsgId", id);
        m.put("title", "title " + id);
        m.put("content", "message " + id);
        m.put("deliveryTime", System.currentTimeMillis() - ageMillis);
        m.put("read", read);
        return m;
    }


    private int id(String name) {
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    private View showList() {
        // commitNow adds the fragment synchronously, so getView is non-null on return.
        MessageListFragment fragment = MessageListFragment.newInstance(300);
        game.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /** Fills the inbox with count messages, newest first, shows the list and waits for its first page of 20. */
    private ListView listOf(int count) throws InterruptedException {
        // Message i is i seconds old and entries go in from id count down to 1, so with 25 the
        // inbox runs 25, 24, ..., 1 and the first page holds 25 through 6.
        for (int i = count; i >= 1; i--) {
            inbox.add(message(i, i * 1000L, 0));
        }
        ListView list = (ListView) showList().findViewById(id("list_view"));
        // The footer counts as a list item, so it is subtracted before comparing with the page
        // size of 20.
        assertTrue(Await.until(() -> list.getCount() - list.getFooterViewsCount() == 20));
        return list;
    }

    /**
     * Once a footer is added, ListView wraps its adapter in a HeaderViewListAdapter whose last
     * position is the footer, so getView there returns the footer view itself.
     */
    private static View footer(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        return adapter.getView(adapter.getCount() - 1, null, list);
    }

    private long pulls() {
        return server.requests.stream().filter(r -> r.path.equals("combine/msg/v1/pull")).count();
    }

    /**
     * Stores the callback's answer for Await.result to poll: a message as it is, a null message as
     * "none", a failure as "code message" text, so a failure shows up as a failed cast or a failed
     * equality in the caller.
     */
    private AtomicReference<Object> firstUnread() {
        AtomicReference<Object> result = new AtomicReference<>();
        new MessageManager().fetchFirstUnread(new DataCallback<PlayerMessage>() {
            @Override
            public void onSuccess(PlayerMessage message) {
                result.set(message == null ? "none" : message);
            }

            @Override
            public void onFailure(int code, String msg) {
                result.set(code + " " + msg);
            }
        });
        return result;
    }

    @Test
    public void firstUnreadSkipsReadOldAndLocallyReadMessages() throws Exception {
        long day = 24L * 60 * 60 * 1000;
        inbox.add(message(1, 60_000L, 1));
        inbox.add(message(2, 16 * day, 0));
        inbox.add(message(3, day, 0));
        inbox.add(message(4, 2 * day, 0));
        // markRead needs only the id, so a bare PlayerMessage with playerMsgId 3 records the local
        // read mark that firstUnread then honours.
        PlayerMessage opened = new PlayerMessage();
        opened.playerMsgId = 3;
        new MessageManager().markRead(RuntimeEnvironment.getApplication(), opened);
        // Read on the server, older than 15 days, opened here: the first unread is message 4.
        assertEquals(4L, ((PlayerMessage) Await.result(firstUnread())).playerMsgId);
        // remove(3) removes by index, so it drops the fourth entry, message 4; no message is left
        // that passes, and the callback then gets null, stored as "none".
        inbox.remove(3);
        assertEquals("none", Await.result(firstUnread()));
    }

    @Test
    public void loadMoreAppendsTheNextPageUntilAShortPageEndsIt() throws Exception {
        // before is read ahead of listOf, so the expected count covers both the first-page pull
        // and the load-more pull: 2 in all.
        long before = pulls();
        ListView list = listOf(25);
        View footer = footer(list);
        // 25 messages give a full first page of 20 and a short second page of 5, and the short
        // page sets the footer to its end text.
        footer.performClick();
        assertTrue(Await.until(() -> list.getCount() - list.getFooterViewsCount() == 25));
        assertEquals(25L, ((PlayerMessage) list.getItemAtPosition(0)).playerMsgId);
        assertEquals(1L, ((PlayerMessage) list.getItemAtPosition(24)).playerMsgId);
        assertEquals("没有更多了", ((TextView) footer.findViewById(id("tv_load_more"))).getText().toString());
        assertEquals(before + 2, pulls());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFailedOrEmptyNextPageEndsTheFootersLoading() throws Exception {
        ListView list = listOf(20);
        View footer = footer(list);
        TextView label = (TextView) footer.findViewById(id("tv_load_more"));
        // The next page fails once, then comes back empty.
        Field endpoints = PlatformServer.class.getDeclaredField("endpoints");
        endpoints.setAccessible(true);
        PlatformServer.Endpoint pull = ((Map<String, PlatformServer.Endpoint>) endpoints.get(server)).get("combine/msg/v1/pull");
        AtomicBoolean failed = new AtomicBoolean();
        // The first call flips failed from false and answers 500; every later call sees true and
        // falls through to the real handler, which with only 20 messages returns an empty second
        // page.
        server.on("combine/msg/v1/pull", r -> failed.getAndSet(true) ? pull.handle(r) : PlatformServer.fail(500, "busy"));
        footer.performClick();
        // After the failure the footer goes back to its tap-to-load label, so the second tap
        // retries.
        assertTrue(Await.until(() -> "点击加载更多".equals(label.getText().toString())));
        footer.performClick();
        assertTrue(Await.until(() -> "没有更多了".equals(label.getText().toString())));
        assertEquals(20, list.getCount() - list.getFooterViewsCount());
        // Puts the original pull handler back on the server.
        server.on("combine/msg/v1/pull", pull);
    }

    private long refreshes() {
        return server.requests.stream().filter(r -> r.path.equals("combine/msg/v1/refresh")).count();
    }

    @Test
    public void refreshButtonAsksTheServerAtMostOnceInFiveMinutes() throws Exception {
        // The list is shown with a single message; the view with id iv_dialog_close is the one
        // this test taps as the refresh button.
        inbox.add(message(1, 1000L, 0));
        View page = showList();
        View refresh = page.findViewById(id("iv_dialog_close"));
        long before = refreshes();
        refresh.performClick();
        assertTrue(Await.until(() -> refreshes() == before + 1));
        // 350 ms clears the tap guard, so the next click is handled and not dropped as a repeat.
        Thread.sleep(350);
        // stamp is the last-refresh time the first refresh saved; if it is unchanged after the
        // second tap, that tap began no refresh.
        long stamp = PrefsUtil.getLong(RuntimeEnvironment.getApplication(), "key_last_refresh_message", 0L);
        refresh.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Within five minutes the tap asks nothing: the time of the last refresh, written as a refresh starts, stays.
        assertEquals(stamp, PrefsUtil.getLong(RuntimeEnvironment.getApplication(), "key_last_refresh_message", 0L));
        assertEquals(before + 1, refreshes());
        // Five minutes after the last refresh the button asks again.
        PrefsUtil.putLong(RuntimeEnvironment.getApplication(), "key_last_refresh_message",
                System.currentTimeMillis() - 301_000L);
        // The stored time was just moved back 301 s, past the five-minute (300 000 ms) interval,
        // so after this pause the next tap counts as due.
        Thread.sleep(350);
        refresh.performClick();
        assertTrue(Await.until(() -> refreshes() == before + 2));
    }

    @Test
    public void reminderAfterLoginShowsTheFirstUnreadAndOpensIt() throws Exception {
        // Message 7 gets a linkUrl pointing to a page on the stub server, which the reminder's
        // detail button is expected to open.
        inbox.add(message(7, 1000L, 0));
        String link = server.baseUrl() + "pages/web?title=message";
        inbox.get(0).put("linkUrl", link);
        // Started where the login chain starts it; it asks five seconds later.
        RemindManager.getInstance().start();
        // idleFor moves the looper clock past the five-second delay; the answer itself comes from
        // the server, so the wait that follows polls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AtomicReference<View> detail = new AtomicReference<>();
        assertTrue(Await.until(() -> {
            // The reminder panel is its own window, so every window root is searched for an
            // attached detail button.
            for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
                View button = root.findViewById(id("tv_see_detail"));
                if (button != null && button.isAttachedToWindow()) {
                    detail.set(button);
                }
            }
            return detail.get() != null;
        }));
        View panel = detail.get().getRootView();
        assertEquals("title 7", ((TextView) panel.findViewById(id("tv_message"))).getText().toString());
        detail.get().performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MpgWebActivity.class.getName(), started.getComponent().getClassName());
        // The message's link loads in the page.
        MpgWebActivity page = Robolectric.buildActivity(MpgWebActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(link, shadowOf((WebView) page.findViewById(id("wv_webview"))).getLastLoadedUrl());
        // The inbox entry's read flag changes to 1 on the server once the client reports the
        // opened message as read, so the wait polls for it.
        assertTrue(Await.until(() -> Integer.valueOf(1).equals(inbox.get(0).get("read"))));
    }
}
