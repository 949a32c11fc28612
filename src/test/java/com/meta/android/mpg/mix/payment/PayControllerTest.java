/*
 * Runs PayController.pay from a Robolectric activity against a PlatformServer started per test,
 * and checks three things: the code and message the game's callback receives, what the pay panel
 * and its dialogs show, and the orders the server recorded. setUp logs a player in and resets the
 * controller's process-wide state so that each test starts idle. The SDK is initialised by
 * whichever setUp finds it uninitialised, and it is torn down once after the class. The waiting
 * helpers sleep 25 ms and advance the main looper 25 ms, for up to 200 rounds, so that both
 * background network answers and main-thread posts get to run.
 */
package com.meta.android.mpg.mix.payment;

import static com.meta.android.mpg.mix.init.MetaSdkInitTest.setSandboxed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.init.SdkProvider;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.limit.LoginManagerProviderTest;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.order3.PayChannelConfig;
import com.meta.android.mpg.mix.storage.AgreementPrefs;
import com.meta.android.mpg.payment.model.PayInfo;
import com.meta.android.mpg.stubs.HostApp;
import com.meta.android.mpg.web.MpgWebActivity;
import com.meta.android.mpg.stubs.PlatformServer;
import com.meta.android.mpg.mix.init.MetaSdkInitTest;

import org.junit.After;
import org.junit.AfterClass;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** A game's pay through PayController after login: its rules, the pay panel over the server stand-in, and the platform app's pay center. */
@RunWith(RobolectricTestRunner.class)
public class PayControllerTest {

    private PlatformServer server;
    private ActivityController<Activity> gameController;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AgreementPrefs.setAgreed(app, true);
        // The SDK stays initialised across tests, so this runs on the first test and again after
        // beforeInitTheGameHears6 has torn it down. The game's key must be on the server before
        // init asks for it.
        if (!SdkProvider.getSdk().isInitialized()) {
            server.addGame("key-pay", "1020", "Pay");
            assertEquals("success", await(MetaSdkInitTest.init("key-pay")));
        }
        // The SDK keeps the application it was started with; each test has its own.
        AppContext.init(app);
        ActivityStack.getInstance().register(app);
        // One controller per process: each test starts with no payment running and no handler chosen.
        Field handler = PayController.class.getDeclaredField("payHandler");
        handler.setAccessible(true);
        handler.set(PayController.getInstance(), null);
        PayController.getInstance().paying.set(false);
        // The client's channel list, the server's channels and this player's coupons and balance
        // are all emptied, so each test adds only the channels and money it uses.
        PayChannelConfig.getInstance().channelTypes.clear();
        server.payChannels.clear();
        server.coupons.remove("u-pay");
        server.leCoins.remove("u-pay");
        login("u-pay");
        server.payNeedsRealName = false;
        // setup() takes the activity through create, start and resume, so the panel has a resumed
        // host. The controller is kept so that payWithWeChat can pause and resume it.
        gameController = Robolectric.buildActivity(Activity.class).setup();
        game = gameController.get();
    }

    @After
    public void tearDown() throws Exception {
        // Undoes the sandbox flag that insideThePlatformAppItsPayCenterAnswers sets, and logs the
        // player out.
        setSandboxed(false);
        login(null);
    }

    /** The SDK is one per process: later test classes start it themselves. */
    @AfterClass
    public static void uninitialise() throws Exception {
        MetaSdkInitTest.uninit();
    }

    /** The session store the login chain writes: a logged-in player (uuid + session), or nobody with null. */
    private static void login(String uuid) {
        // The session is derived from the uuid, e.g. "u-pay" gives "s-u-pay". A null uuid leaves
        // both null, which is the logged-out state.
        LoginManagerProviderTest.loggedIn(uuid, uuid == null ? null : "s-" + uuid, null);
    }

    /** Runs the main looper, its clock moving with real time, until the answer has arrived (at most 5 s). */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // 200 rounds of 25 ms give at most 5 s. The real sleep lets server threads progress, and
        // idleFor runs main-looper tasks that fall due in the same 25 ms. On timeout it returns
        // null, which the calling assertEquals reports.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        return result.get();
    }

    private static PayInfo product(String cpOrderId, String name, int price) {
        PayInfo info = new PayInfo();
        info.setCpOrderId(cpOrderId);
        // The code follows the price, e.g. 600 gives "gems-600". The panel shows 600 as "￥6", so
        // prices are in hundredths of the displayed unit.
        info.setProductCode("gems-" + price);
        info.setProductName(name);
        info.setProductCount(1);
        info.setPrice(price);
        return info;
    }

    private AtomicReference<String> pay(PayInfo info) {
        AtomicReference<String> result = new AtomicReference<>();
        // The callback joins the code and the message with one space, e.g. "8 productName is
        // empty"; tests compare that whole string.
        PayController.getInstance().pay(game, info, (code, message) -> result.set(code + " " + message));
        return result;
    }

    /** A view of the pay panel or of a dialog over it, once it is showing. */
    private static View view(String id) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        int viewId = app.getResources().getIdentifier(id, "id", app.getPackageName());
        for (int i = 0; i < 200; i++) {
            // Every window root is searched, the activity and any dialog windows. The view must
            // also be attached, so a view left in a dismissed window is not returned.
            for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
                View found = root.findViewById(viewId);
                if (found != null && found.isAttachedToWindow()) {
                    return found;
                }
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        throw new AssertionError("no view " + id);
    }

    private String text(String id) throws InterruptedException {
        return ((TextView) view(id)).getText().toString();
    }

    /** The panel's price, once the coupon query has answered and the prices are drawn. */
    private String price() throws InterruptedException {
        // An empty price means the panel is up but the prices are not drawn yet; text() has
        // already waited for the view itself to exist.
        for (int i = 0; i < 200 && text("tv_pay_real_price").isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        return text("tv_pay_real_price");
    }

    private DialogFragment dialog(String tag) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            DialogFragment dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag(tag);
            // A dialog counts as showing only once its view has been created, not merely added to
            // the fragment manager.
            if (dialog != null && dialog.getView() != null) {
                return dialog;
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        throw new AssertionError("no dialog " + tag);
    }

    private static View in(DialogFragment dialog, String id) {
        Application app = RuntimeEnvironment.getApplication();
        // There is no waiting here: the dialog must already be showing, and an unknown id gives
        // null.
        return dialog.getView().findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    private Map<String, Object> lastOrder() {
        Map<String, Object> last = null;
        for (Map<String, Object> order : server.orders.values()) {
            // The newest order is taken to be the one whose orderCode sorts last as a string. With
            // no orders at all it returns null.
            if (last == null || String.valueOf(order.get("orderCode")).compareTo(String.valueOf(last.get("orderCode"))) > 0) {
                last = order;
            }
        }
        return last;
    }

    @Test
    public void withoutLoginTheGameHears11() throws Exception {
        login(null);
        assertEquals("11 No login, please call 'login' method at first.", await(pay(product("cp-1", "Gems", 600))));
    }

    @Test
    public void beforeInitTheGameHears6() throws Exception {
        uninitialise();
        assertEquals("6 initialization fail", await(pay(product("cp-0", "Gems", 600))));
    }

    @Test
    public void aMissingParameterIsAnswered8() throws Exception {
        // Both refusals come back as code 8: an empty name is checked here, and a price of 0 in
        // the second call.
        assertEquals("8 productName is empty", await(pay(product("cp-2", "", 600))));
        assertEquals("8 price is empty", await(pay(product("cp-3", "Gems", 0))));
    }

    @Test
    public void tapsWithin300msRunOnlyTheLastOne() throws Exception {
        // The first tap is answered neither at once nor later. A second pay with the same
        // cpOrderId 100 ms afterwards replaces it, and cp-5 is answered on its own.
        AtomicReference<String> first = pay(product("cp-4", "", 600));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AtomicReference<String> second = pay(product("cp-4", "", 600));
        // Another order in the same window is a tap of its own.
        AtomicReference<String> other = pay(product("cp-5", "", 600));
        assertEquals("8 productName is empty", await(second));
        assertEquals("8 productName is empty", await(other));
        // Together with the first 100 ms, this takes looper time to 500 ms, past the 300 ms
        // window. The first callback is still null, so the replaced tap is dropped rather than
        // delayed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(first.get());
    }

    @Test
    public void whileAPaymentRunsAnotherIsAnswered12() throws Exception {
        server.payChannels.addAll(Arrays.asList(1, 32));
        pay(product("cp-6", "Gems", 600));
        // Waiting for the pay button makes sure the panel is open, and so the first payment is
        // still running, when the second pay arrives with code 12.
        view("tv_pay_btn");
        assertEquals("12 Another order is being paid.", await(pay(product("cp-7", "Gems", 600))));
    }

    @Test
    public void thePanelShowsTheProductAndAlipayEndsUnpaid() throws Exception {
        // Three channels are served, and the next assertion counts two tiles.
        server.payChannels.addAll(Arrays.asList(1, 32, 99));
        AtomicReference<String> result = pay(product("cp-8", "Gems", 600));
        assertEquals("Gems", text("tv_product_name"));
        assertEquals("￥6", price());
        // No coupon: no strike price; one tile per channel the SDK knows.
        assertEquals("", text("tv_pay_origin_price"));
        assertEquals(2, ((ViewGroup) view("ll_pay_channel")).getChildCount());
        // The order reaches the server before the channel answers, which is why lastOrder below
        // finds cp-8, unpaid.
        view("rl_parent_pay").performClick();
        // The Alipay stand-in answers cancelled: the game hears the failure and the order stays unpaid.
        assertEquals("8 cancelled", await(result));
        assertEquals("cp-8", lastOrder().get("cpOrderId"));
        assertEquals(false, lastOrder().get("paid"));
    }

    @Test
    public void closingAsksFirstAndConfirmingCancels() throws Exception {
        server.payChannels.add(1);
        AtomicReference<String> result = pay(product("cp-9", "Gems", 600));
        // Closing does not end the payment; it opens PayCancelDialog. Choosing to keep paying
        // dismisses it, and the callback stays null.
        view("iv_dialog_close").performClick();
        DialogFragment ask = dialog("PayCancelDialog");
        in(ask, "tv_keep_pay").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result.get());
        view("iv_dialog_close").performClick();
        // 600 ms of both real and looper time pass before the second close tap.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        in(dialog("PayCancelDialog"), "tv_cancel_button").performClick();
        // Confirming the cancel gives code 10, unlike a channel failure, which gives 8.
        assertEquals("10 pay cancel", await(result));
    }

    @Test
    public void aCouponLowersThePriceAndTheOrderAndThePickerCanDropIt() throws Exception {
        server.payChannels.add(1);
        Map<String, Object> coupon = new HashMap<>();
        coupon.put("couponId", "c-1");
        coupon.put("displayName", "1 yuan off");
        coupon.put("couponType", 1);
        // The deduction is in the same hundredths as the price: 600 - 100 = 500, shown as "￥5"
        // with the strike price "￥6".
        coupon.put("deductionAmount", 100);
        coupon.put("limitAmount", 0);
        coupon.put("status", 1);
        coupon.put("startValidTime", 0);
        coupon.put("endValidTime", -1);
        server.coupons.put("u-pay", new ArrayList<>(Arrays.asList(coupon)));
        AtomicReference<String> result = pay(product("cp-10", "Gems", 600));
        // The panel picks the coupon itself once the coupon query has answered; the loop waits for
        // its name to appear.
        for (int i = 0; i < 200 && !"1 yuan off".equals(text("tv_coupon")); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertEquals("￥5", text("tv_pay_real_price"));
        assertEquals("￥6", text("tv_pay_origin_price"));
        view("rl_parent_pay").performClick();
        assertEquals("8 cancelled", await(result));
        // The order carries the reduced amount (500, not 600) and the coupon's id.
        assertEquals(500, ((Number) lastOrder().get("payAmount")).intValue());
        assertEquals("c-1", lastOrder().get("couponCode"));

        // In the picker, "no coupon" puts the full price back.
        pay(product("cp-11", "Gems", 600));
        for (int i = 0; i < 200 && !"1 yuan off".equals(text("tv_coupon")); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        view("tv_coupon").performClick();
        DialogFragment picker = dialog("CouponDialogFragment");
        // The coupon's amount reads with one yuan sign.
        assertEquals("¥1", ((TextView) in(picker, "tv_coupon_number")).getText().toString());
        in(picker, "rl_coupon_sel").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("￥6", text("tv_pay_real_price"));
    }

    @Test
    public void leCoinsPayFromTheBalanceAfterTheConfirm() throws Exception {
        server.payChannels.add(32);
        // The balance is in the same units as the price, so 600 is charged from 1000.
        server.leCoins.put("u-pay", 1000L);
        AtomicReference<String> result = pay(product("cp-12", "Gems", 600));
        // With this channel the price is shown as the raw amount with a unit suffix, not divided
        // by 100.
        assertEquals("600乐币", price());
        view("rl_parent_pay").performClick();
        DialogFragment confirm = dialog("LeCoinPayConfirmDialogFragment");
        assertEquals("余额：1000乐币", ((TextView) in(confirm, "tv_pay_balance")).getText().toString());
        in(confirm, "tv_lecoin_pay_sure").performClick();
        assertEquals("0 success", await(result));
        // The server's balance drops to 1000 - 600 = 400, and the order is marked paid.
        assertEquals(400L, (long) server.leCoins.get("u-pay"));
        assertEquals(true, lastOrder().get("paid"));
    }

    @Test
    public void tooFewLeCoinsOpenTheRechargePage() throws Exception {
        server.payChannels.add(32);
        // A balance of 100 is below the price of 600, so the pay button switches to its recharge
        // label and opens a page instead of paying.
        server.leCoins.put("u-pay", 100L);
        AtomicReference<String> result = pay(product("cp-19", "Gems", 600));
        assertEquals("600乐币", price());
        assertEquals("乐币充值", text("tv_pay_btn"));
        // Clearing first makes getNextStartedActivity return the page that this click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        view("rl_parent_pay").performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MpgWebActivity.class.getName(), page.getComponent().getClassName());
        // The recharge page is the platform's protocol 70.
        assertTrue(page.getStringExtra("extra_url").startsWith(SdkCore.getInstance().getModelStore().getItem(70).url));
        assertNull(result.get());
        // No order is created for cp-19, and the game gets no answer while the recharge page is
        // open.
        assertTrue(server.orders.values().stream().noneMatch(o -> "cp-19".equals(o.get("cpOrderId"))));
    }

    @Test
    public void anOrderRefused22300OpensTheRealNameDialog() throws Exception {
        server.payChannels.add(1);
        server.payNeedsRealName = true;
        AtomicReference<String> result = pay(product("cp-16", "Gems", 600));
        // The price is read only to wait until the panel is ready before the tap.
        price();
        view("rl_parent_pay").performClick();
        assertEquals("8 verify your real name to pay", await(result));
        DialogFragment ask = dialog("CommonDialogFragment");
        assertTrue(((TextView) in(ask, "tv_dlg_message")).getText().toString().contains("verify your real name to pay"));
        assertEquals("去实名", ((TextView) in(ask, "btn_dlg_positive")).getText().toString());
    }

    /** The WeChat H5 page of the last prepay, once the channel has loaded it. */
    private static WebView weChatPage(String orderCode) throws Exception {
        // The channel class, its getInstance and its webView field are all reached by reflection.
        Class<?> channel = Class.forName("com.meta.android.mpg.mix.pay.WebPayChannel");
        java.lang.reflect.Method instance = channel.getDeclaredMethod("getInstance");
        instance.setAccessible(true);
        Field page = channel.getDeclaredField("webView");
        page.setAccessible(true);
        for (int i = 0; i < 200; i++) {
            WebView view = (WebView) page.get(instance.invoke(null));
            // The page must have last loaded a URL ending in this orderCode, so a page left from
            // an earlier prepay is not taken.
            if (view != null && String.valueOf(shadowOf(view).getLastLoadedUrl()).endsWith(orderCode)) {
                return view;
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        throw new AssertionError("no pay page for " + orderCode);
    }

    /** Pays through the WeChat H5 page: it hands over to WeChat, and the game comes back to the front. */
    private AtomicReference<String> payWithWeChat(String cpOrderId, boolean paidInWeChat) throws Exception {
        AtomicReference<String> result = pay(product(cpOrderId, "Gems", 600));
        price();
        view("rl_parent_pay").performClick();
        // Only real time passes in this loop: the order request reaches the server without the
        // main looper running.
        for (int i = 0; i < 200 && (lastOrder() == null || !cpOrderId.equals(lastOrder().get("cpOrderId"))); i++) {
            Thread.sleep(25);
        }
        String orderCode = String.valueOf(lastOrder().get("orderCode"));
        WebView page = weChatPage(orderCode);
        // Handing the page a weixin: URL makes its client start an activity with that scheme,
        // which the next line checks.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=" + orderCode);
        assertEquals("weixin", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getScheme());
        if (paidInWeChat) {
            // The order is marked paid on the server before the game returns, so the query after
            // resume finds it paid.
            lastOrder().put("paid", true);
        }
        // Pausing and resuming stands for the game coming back to the front, which is when the
        // channel queries the order.
        gameController.pause().resume();
        return result;
    }

    @Test
    public void weChatH5SucceedsForAPaidOrderAndFailsAfterThreeUnpaidPolls() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The channel opens the H5 page only once this package is reported as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        server.payChannels.add(2);
        assertEquals("0 success", await(payWithWeChat("cp-17", true)));
        // Only requests made after the first payment are counted: the unpaid order is queried four
        // times before the game hears failure.
        int before = server.requests.size();
        assertEquals("8 支付失败或支付中", await(payWithWeChat("cp-18", false)));
        assertEquals(4, server.requests.stream().skip(before)
                .filter(r -> r.path.endsWith("order/v1/pay/query")).count());
    }

    @Test
    public void insideThePlatformAppItsPayCenterAnswers() throws Exception {
        setSandboxed(true);
        // In sandbox mode with the platform app installed, pay goes to its pay center. That
        // answers success only for cpOrderIds listed in paidOrders, so cp-14 is answered "8 not
        // paid".
        HostApp.install(RuntimeEnvironment.getApplication(), true);
        HostApp.paidOrders.add("cp-13");
        assertEquals("0 success", await(pay(product("cp-13", "Gems", 600))));
        assertEquals("cp-13", lastOrder().get("cpOrderId"));
        assertEquals("8 not paid", await(pay(product("cp-14", "Gems", 600))));
        // The platform app reports a cancel through onPayBack before its pay center answers.
        AtomicReference<String> cancelled = pay(product("cp-15", "Gems", 600));
        // 300 ms lets the request reach the platform app before onPayBack reports the cancel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        PayController.getInstance().onPayBack(false, true, "");
        assertEquals("10 pay cancel", await(cancelled));
        // The paying flag is back to false, so a later pay would not be answered 12.
        assertFalse(PayController.getInstance().paying.get());
    }
}
