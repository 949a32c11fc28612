/*
 * Opens a GamePage for an initialised game with a logged-in user, then drives MetaApi.pay and the
 * SDK popups that follow, finding and tapping views by resource id. Outside the platform app the
 * pay popup shows title, amount, channels and vouchers; tapping pay takes an order on
 * PlatformServer, whose payOrders, voucherOffers and claimedVouchers tables the tests fill and
 * read back. Inside the platform app HostApp pays, and results come back by broadcast or
 * MetaApi.modCall. enterPlatformApp also nulls PayManager's strategy so each switch counts on the
 * next pay; tearDown closes the page and clears the tables.
 */
package com.meta.android.mpg.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.meta.android.mpg.Await;
import com.meta.android.mpg.account.internal.ui.maintenance.MaintenanceManager;
import com.meta.android.mpg.feature.impl.pay.PayManager;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.initialize.InitializerProvider;
import com.meta.android.mpg.payment.model.PayInfo;
import com.meta.android.mpg.stubs.HostApp;
import com.meta.android.mpg.stubs.PlatformServer;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** MetaApi.pay: the field check, the guard, the SDK's pay popup with its channels and vouchers, and pay inside the platform app. */
@RunWith(RobolectricTestRunner.class)
public class MetaApiPayTest {

    private PlatformServer server;
    private Application app;
    /**
     * The page every pay is made from; opened in setUp and closed in tearDown so its popups do not
     * reach the next test.
     */
    private GamePage page;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PlatformServer.start();
        enterPlatformApp(false);
        // u-81 is the user whose claimedVouchers entry the voucher tests fill.
        page = GamePage.open(app, server, "key-pay-8", "u-81", "s-81");
    }

    @After
    public void tearDown() {
        page.close();
        // maintenance is not cleared here; the test that sets it resets it in its own finally.
        server.accounts.clear();
        server.payOrders.clear();
        server.voucherOffers.clear();
        server.claimedVouchers.clear();
    }

    /** Inside or outside the platform app's sandbox; the pay strategy is chosen again on the next pay. */
    private void enterPlatformApp(boolean inside) throws Exception {
        GamePage.enterPlatformApp(app, inside);
        Field strategy = PayManager.class.getDeclaredField("strategy");
        strategy.setAccessible(true);
        // Nulling the private field through reflection is what lets the next pay choose its
        // strategy under the new sandbox setting.
        strategy.set(PayManager.getInstance(), null);
    }

    private static PayInfo payInfo(String cpOrderId, int price) {
        PayInfo info = new PayInfo();
        info.setCpOrderId(cpOrderId);
        info.setProductCode("gem-60");
        info.setProductName("60 gems");
        info.setProductCount(1);
        // Price is in hundredths: 600 shows as ¥6.00 in the popup and is stored as a due of 600.
        info.setPrice(price);
        return info;
    }

    private void pay(PayInfo info, AtomicReference<String> result) {
        // Each answer overwrites result as "code message", so a test that wants to catch a second
        // answer resets it or collects answers in a list instead.
        MetaApi.pay(page.activity, info, (code, message) -> result.set(code + " " + message));
    }

    private void installApp(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registers the package with Robolectric's package manager, so the SDK finds it installed
        // on the device.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void click(View root, String id) {
        root.findViewById(ResourceUtils.getId(app, id)).performClick();
    }

    /** The order taken for the game's order id (null if none). */
    private Map<String, Object> order(String cpOrderId) {
        // The lookup is by the order's cpOrderId field, so the values are scanned and the first
        // match is returned.
        return server.payOrders.values().stream().filter(o -> cpOrderId.equals(o.get("cpOrderId"))).findFirst().orElse(null);
    }

    @Test
    public void payWithAlipayTakesTheOrderAndTheCancelledPaymentFails8() throws Exception {
        installApp("com.eg.android.AlipayGphone");
        AtomicReference<String> result = new AtomicReference<>();
        pay(payInfo("cp-81", 600), result);

        View popup = page.popup("payTv");
        assertNotNull(popup);
        assertEquals("60 gems", page.text(popup, "titleTv"));
        assertEquals("¥6.00", page.text(popup, "amountTv"));
        // The voucher line fills in only after the voucher list answers, so it is awaited rather
        // than read.
        assertEquals("暂无优惠券", page.awaitText(popup, "voucherTv", "暂无优惠券"));
        click(popup, "alipayLayout");
        assertEquals("支付宝支付 6.00", page.text(popup, "payTv"));
        // Tapping pay takes the order, then the payment ends unpaid; the order keeps payType "2"
        // for this channel and the full 600 due.
        click(popup, "payLayout");

        assertEquals("8 pay fail", Await.result(result));
        Map<String, Object> order = order("cp-81");
        assertEquals("cp-81", order.get("cpOrderId"));
        assertEquals("2", order.get("payType"));
        assertEquals(600, order.get("due"));
        assertEquals(false, order.get("paid"));
        // No pay popup remains once the game has been answered.
        assertNull(page.popup("payTv", 1));
        // The answered attempt's 3-second timeout does not answer the game a second time.
        result.set(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(result.get());
    }

    @Test
    public void closingAnotherPageOfTheGameLeavesThePayPopupOpen() throws Exception {
        // A second page of the game; destroying it must not take down the pay popup that belongs
        // to page.
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        pay(payInfo("cp-92", 600), new AtomicReference<>());
        assertNotNull(page.popup("payTv"));

        other.pause().stop().destroy();
        assertNotNull(page.popup("payTv", 1));
    }

    @Test
    public void aBadPayInfoFails8WithTheFirstBadFieldAndTakesNoOrder() {
        AtomicReference<String> result = new AtomicReference<>();
        PayInfo noCode = payInfo("cp-82", 600);
        noCode.setProductCode("");
        // Each call has exactly one bad field, and the answer arrives before pay returns, so
        // result is read without waiting.
        pay(noCode, result);
        assertEquals("8 productCode is empty", result.get());
        pay(payInfo(null, 600), result);
        assertEquals("8 cpOrderId is empty", result.get());
        pay(payInfo("cp-82", 0), result);
        // A price of 0 counts as empty.
        assertEquals("8 price is empty", result.get());
        PayInfo noName = payInfo("cp-82", 600);
        noName.setProductName(null);
        pay(noName, result);
        assertEquals("8 productName is empty", result.get());
        // No failed check reaches the server.
        assertTrue(server.payOrders.isEmpty());
    }

    @Test
    public void payBeforeTheSdkIsInitialisedFails6() throws Exception {
        // The private initialized flag is cleared through reflection and restored in finally,
        // because InitializerProvider's instance is shared with every later test.
        Field initialized = InitializerProvider.getInstance().getClass().getDeclaredField("initialized");
        initialized.setAccessible(true);
        AtomicBoolean flag = (AtomicBoolean) initialized.get(InitializerProvider.getInstance());
        flag.set(false);
        try {
            AtomicReference<String> result = new AtomicReference<>();
            pay(payInfo("cp-83", 600), result);
            // The guard answers code 6 before pay returns, with no popup and no request.
            assertEquals("6 initialization fail", result.get());
        } finally {
            flag.set(true);
        }
    }

    @Test
    public void underMaintenanceTheNoticeShowsAndNoOrderIsTaken() throws Exception {
        Map<String, String> notice = new LinkedHashMap<>();
        notice.put("title", "Down for maintenance");
        notice.put("content", "Back at noon");
        server.maintenance = notice;
        // The notice is one view for the process: a test before may have left it on its own page.
        Field rootView = MaintenanceManager.class.getDeclaredField("rootView");
        rootView.setAccessible(true);
        rootView.set(MaintenanceManager.getInstance(), null);
        try {
            AtomicReference<String> result = new AtomicReference<>();
            pay(payInfo("cp-89", 600), result);
            // The maintenance notice shows in place of the pay popup; the game gets no answer and
            // no order is taken.
            View shown = page.popup("maintainTitleTv");
            assertEquals("Down for maintenance", page.text(shown, "maintainTitleTv"));
            assertNull(page.popup("payTv", 1));
            assertNull(result.get());
            assertTrue(server.payOrders.isEmpty());
        } finally {
            // Reset here because tearDown does not clear maintenance.
            server.maintenance = null;
        }
    }

    @Test
    public void aHeldVoucherComesOffThePriceAndTheOrder() throws Exception {
        installApp("com.eg.android.AlipayGphone");
        offer("p-2off5", 200, 500, 0, 0);
        // The user already holds the offer as voucher v-1, so it is applied without going through
        // the picker.
        server.claimedVouchers.put("u-81", new LinkedHashMap<>(Map.of("v-1", "p-2off5")));
        AtomicReference<String> result = new AtomicReference<>();
        pay(payInfo("cp-84", 600), result);

        View popup = page.popup("payTv");
        assertEquals("已使用优惠券，还有0张待领取", page.awaitText(popup, "voucherTv", "已使用优惠券，还有0张待领取"));
        click(popup, "alipayLayout");
        // 600 − 200 = 400 due, shown as 4.00.
        assertEquals("支付宝支付 4.00", page.text(popup, "payTv"));
        click(popup, "payLayout");

        assertEquals("8 pay fail", Await.result(result));
        assertEquals(400, order("cp-84").get("due"));
        // The order records the voucher id as well as the reduced due.
        assertEquals("v-1", order("cp-84").get("voucherId"));

        // The voucher is spent: the next order's popup, tapped before the voucher list answers, pays in full without it.
        server.claimedVouchers.get("u-81").clear();
        Thread.sleep(310); // past the SDK's 300 ms window between taps (on the wall clock)
        AtomicReference<String> next = new AtomicReference<>();
        pay(payInfo("cp-91", 600), next);
        popup = page.popup("payTv");
        // No channel is tapped for this order, yet the pay text already names the same channel as
        // before, now with the full 6.00.
        assertEquals("支付宝支付 6.00", page.text(popup, "payTv"));
        click(popup, "payLayout");
        assertEquals("8 pay fail", Await.result(next));
        assertEquals(600, order("cp-91").get("due"));
    }

    @Test
    public void aVoucherThatCoversThePriceLeavesNothingToPayAndSucceeds() throws Exception {
        installApp("com.tencent.mm");
        // A voucher worth the whole 600 brings the due to 0, so this payment ends in success.
        offer("p-6off", 600, 0, 0, 0);
        server.claimedVouchers.put("u-81", new LinkedHashMap<>(Map.of("v-2", "p-6off")));
        AtomicReference<String> result = new AtomicReference<>();
        pay(payInfo("cp-85", 600), result);

        View popup = page.popup("payTv");
        click(popup, "wxpayLayout");
        // The 0.00 appears only once the voucher list has answered and the voucher is applied.
        assertEquals("微信支付 0.00", page.awaitText(popup, "payTv", "微信支付 0.00"));
        click(popup, "payLayout");

        assertEquals("0 success", Await.result(result));
        assertEquals(true, order("cp-85").get("paid"));

        // The next order, opened at once, hears nothing of the first one's 3-second timeout, and one answer for its own payment.
        installApp("com.eg.android.AlipayGphone");
        server.claimedVouchers.get("u-81").clear();
        List<String> answers = new CopyOnWriteArrayList<>();
        // Answers are collected in a list rather than one reference, so a duplicate or late answer
        // shows up as an extra entry.
        MetaApi.pay(page.activity, payInfo("cp-86", 600), (code, message) -> answers.add(code + " " + message));
        popup = page.popup("payTv");
        // Moves the looper past the previous order's 3-second timeout before anything is tapped;
        // the list must still be empty afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(List.of(), answers);
        click(popup, "alipayLayout");
        Thread.sleep(310); // past the SDK's 300 ms window between taps (on the wall clock)
        click(popup, "payLayout");
        Await.until(() -> !answers.isEmpty());
        // Another 4 s after the first answer lets this order's own timeout come due; exactly one
        // answer may remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(List.of("8 pay fail"), answers);
    }

    @Test
    public void insideThePlatformAppTheHostPaysAndModCallBringsTheResultBack() throws Exception {
        enterPlatformApp(true);
        HostApp.install(app, true);
        try {
            AtomicReference<String> unpaid = new AtomicReference<>();
            pay(payInfo("cp-86", 600), unpaid);
            // The host pays instead of the SDK popup: the unpaid order carries HostApp.payChannel
            // and the full 600, and no pay popup opens.
            assertEquals("8 pay fail", Await.result(unpaid));
            assertEquals(HostApp.payChannel, order("cp-86").get("payType"));
            assertEquals(600, order("cp-86").get("due"));
            assertNull(page.popup("payTv", 1));

            // Listing cp-87 in HostApp.paidOrders makes the host report that order as paid, so its
            // pay answers code 0.
            HostApp.paidOrders.add("cp-87");
            AtomicReference<String> paid = new AtomicReference<>();
            pay(payInfo("cp-87", 600), paid);
            assertEquals("0 success", Await.result(paid));

            // The player closes the pay center while the order is being made: the game hears the cancel and nothing after it.
            BroadcastReceiver closes = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Posted to the main looper, so modCall runs after this broadcast's delivery
                    // rather than inside it.
                    new Handler(Looper.getMainLooper()).post(() -> MetaApi.modCall(false, true, null));
                }
            };
            // The receiver listens for the package name plus _META_PAY_NOTIFY, the broadcast sent
            // while the order for cp-90 is being made.
            app.registerReceiver(closes, new IntentFilter(app.getPackageName() + "_META_PAY_NOTIFY"), Context.RECEIVER_EXPORTED);
            List<String> heard = new CopyOnWriteArrayList<>();
            MetaApi.pay(page.activity, payInfo("cp-90", 600), (code, message) -> heard.add(code + " " + message));
            // Waits for the finish broadcast whose extra_pay_result names cp-90, so the order flow
            // has run to its end before the answers are checked.
            assertTrue(Await.until(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getAction().endsWith("_META_PAY_FINISH_NOTIFY")
                    && i.getStringExtra("extra_pay_result").contains("cp-90"))));
            app.unregisterReceiver(closes);
            // The game hears only the cancel, code 10, and nothing when the order's flow later
            // finishes.
            assertEquals(List.of("10 pay cancel"), heard);
        } finally {
            // HostApp's list and the sandbox setting are shared, so both are put back even when an
            // assertion fails.
            HostApp.paidOrders.remove("cp-87");
            enterPlatformApp(false);
        }
    }

    /**
     * Registers an offer named after its propId, with cut always 0; the map is returned so a test
     * can add fields such as locked.
     */
    private Map<String, Object> offer(String propId, int value, int total, int price, int priceType) {
        Map<String, Object> voucher = new LinkedHashMap<>();
        voucher.put("name", propId);
        voucher.put("validity", "this week");
        voucher.put("value", value);
        voucher.put("cut", 0);
        voucher.put("total", total);
        voucher.put("price", price);
        voucher.put("priceType", priceType);
        server.voucherOffers.put(propId, voucher);
        return voucher;
    }

    @Test
    public void theVoucherPickerClaimsAFreeVoucherAndThePickedOneComesOffThePrice() throws Exception {
        offer("p-free", 100, 0, 0, 0);
        // The locked offer goes into the picker's locked list and is not counted as claimable.
        offer("p-locked", 500, 0, 0, 0).put("locked", true);
        AtomicReference<String> result = new AtomicReference<>();
        pay(payInfo("cp-87", 600), result);
        View popup = page.popup("payTv");
        click(popup, "wxpayLayout");
        // Only the free offer counts toward the claimable number shown.
        assertEquals("1张优惠券待领取", page.awaitText(popup, "voucherTv", "1张优惠券待领取"));

        click(popup, "voucherLayout");
        View picker = page.popup("selectBtn");
        assertEquals(View.GONE, GamePage.list(picker, "receivedLayout").getVisibility());
        // Each list's child 0 is not a voucher, so getChildCount() − 1 counts vouchers and child 1
        // is the first one.
        assertEquals(1, GamePage.list(picker, "lockedLayout").getChildCount() - 1);
        click(GamePage.list(picker, "availableLayout").getChildAt(1), "voucherGetBtn");
        // Claiming moves the voucher into the received list and leaves the available list empty
        // and hidden.
        assertEquals(1, GamePage.awaitItems(picker, "receivedLayout", 1));
        assertEquals(View.GONE, GamePage.list(picker, "availableLayout").getVisibility());
        assertEquals("p-free", server.claimedVouchers.get("u-81").values().iterator().next());

        GamePage.list(picker, "receivedLayout").getChildAt(1).performClick();
        click(picker, "selectBtn");
        assertNull(page.popup("selectBtn", 1));
        // The picked voucher of 100 shows as −¥1.00, and 600 − 100 = 500 gives 5.00 to pay.
        assertEquals("优惠券：-¥1.00", page.text(popup, "voucherTv"));
        assertEquals("微信支付 5.00", page.text(popup, "payTv"));
    }

    @Test
    public void aPricedVoucherIsExchangedInTheExchangePopupAndReturnsToThePicker() throws Exception {
        // An offer with a price of 100 and priceType 1; claiming it opens the exchange popup
        // instead of adding it straight to the received list.
        offer("p-priced", 300, 0, 100, 1);
        AtomicReference<String> result = new AtomicReference<>();
        pay(payInfo("cp-88", 600), result);
        View popup = page.popup("payTv");
        page.awaitText(popup, "voucherTv", "1张优惠券待领取");
        click(popup, "voucherLayout");
        View picker = page.popup("selectBtn");
        click(GamePage.list(picker, "availableLayout").getChildAt(1), "voucherGetBtn");

        // The exchange popup replaces the picker and shows the voucher's value of 300 as 3.00.
        View exchange = page.popup("exchangeBtn");
        assertNull(page.popup("selectBtn", 1));
        assertEquals("优惠券兑换", page.text(exchange, "titleTv"));
        assertEquals("3.00", page.text(exchange, "voucherAmountTv"));
        click(exchange, "exchangeBtn");

        // After the exchange the picker is back with the voucher received, and the exchange popup
        // is gone.
        picker = page.popup("selectBtn");
        assertEquals(1, GamePage.awaitItems(picker, "receivedLayout", 1));
        assertNull(page.popup("exchangeBtn", 1));
        assertEquals("p-priced", server.claimedVouchers.get("u-81").values().iterator().next());
    }
}
