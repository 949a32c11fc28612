/*
 * Robolectric tests of the welfare panel. Each test puts pack, voucher or campaign offers on the
 * PlatformServer, silently logs in the player saved on a GamePage, waits for the panel's counts,
 * then taps through the panel's entries and popups. loginAndOpenPanel waits until three things
 * hold: the login has answered, a popup holding packTv is on the page, and the ExchangeConfig
 * counts equal the server's offer sizes. click, item and the GamePage helpers find views by
 * resource name and read their text. FeatureView's single panel and ExchangeConfig's counts last
 * for the whole process, so setUp resets both before opening the page, and tearDown clears the
 * server's offers and claims.
 */
package com.meta.android.mpg.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.meta.android.mpg.Await;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.pay.ui.feature.FeatureView;
import com.meta.android.mpg.stubs.PlatformServer;
import com.meta.android.mpg.ui.welfare.gift.ExchangeConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The welfare panel that MetaApi.login shows outside the platform app: packs, vouchers and activities. */
@RunWith(RobolectricTestRunner.class)
public class MetaApiWelfareTest {

    private PlatformServer server;
    private Application app;
    private GamePage page;
    /**
     * Set by loginAndOpenPanel; the tests tap its entries.
     */
    private View panel;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PlatformServer.start();
        GamePage.enterPlatformApp(app, false);
        // The panel is one view for the process, built with the page it is first shown on: build it on this test's page.
        Field contentView = FeatureView.class.getDeclaredField("contentView");
        contentView.setAccessible(true);
        contentView.set(FeatureView.getInstance(), null);
        // -1 never equals the size of an offer list, so countsPending stays true until the counts
        // from this test's login arrive.
        ExchangeConfig.getInstance().setCounts(-1, -1, -1);
        // Opens the page for key-welfare-8 with u-82 and session s-82 saved, the player that the
        // silent login picks up.
        page = GamePage.open(app, server, "key-welfare-8", "u-82", "s-82");
    }

    @After
    public void tearDown() {
        // The page is closed, then every offer and claim collection is emptied, so the next test's
        // counts come only from its own offers.
        page.close();
        server.accounts.clear();
        server.voucherOffers.clear();
        server.claimedVouchers.clear();
        server.packOffers.clear();
        server.claimedPacks.clear();
        server.campaigns.clear();
    }

    /** Logs the saved player in silently and returns the welfare panel once its counts have come. */
    private View loginAndOpenPanel() throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        // Fills result with "uid session name icon", as asserted below.
        MetaApiLoginTest.start(page.activity, result);
        // Waits for all three conditions: the login answered, the panel is shown, and its counts
        // match the server.
        Await.idleUntil(() -> result.get() != null && popupNow("packTv") != null && !countsPending());
        assertEquals("u-82 s-82 player u-82 icon-u-82", result.get());
        panel = page.popup("packTv", 1);
        return panel;
    }

    /**
     * Compares each count with the number of offers the server holds; with two packOffers and a
     * pack count still at -1, the counts are pending.
     */
    private boolean countsPending() {
        ExchangeConfig counts = ExchangeConfig.getInstance();
        return counts.getPackCount() != server.packOffers.size() || counts.getVoucherCount() != server.voucherOffers.size()
                || counts.getActivityCount() != server.campaigns.size();
    }

    /** The popup on the page that holds the view of this id now (null if none). */
    private View popupNow(String id) {
        try {
            // InterruptedException is rethrown unchecked so that this can run inside the idleUntil
            // condition.
            return page.popup(id, 1);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the view; the answer of the tap's request comes back on the main looper, which the caller waits for. */
    private void click(View root, String id) {
        // Ids are looked up in the application's resources, so the same lookup works on the views
        // of any popup.
        root.findViewById(ResourceUtils.getId(app, id)).performClick();
    }

    /** The item of that name in the list of the gift popup. */
    private View item(View gifts, String list, String nameId, String name) {
        ViewGroup items = GamePage.list(gifts, list);
        // Starts at child 1, so child 0 of the list is never compared; returns null when no item
        // has that name.
        for (int i = 1; i < items.getChildCount(); i++) {
            if (name.equals(page.text(items.getChildAt(i), nameId))) {
                return items.getChildAt(i);
            }
        }
        return null;
    }

    private void offerPack(String propId, int price) {
        Map<String, Object> pack = new LinkedHashMap<>();
        pack.put("name", propId);
        pack.put("validity", "this month");
        pack.put("propDesc", "10 gems");
        pack.put("price", price);
        // A price of 0 makes a free pack that is claimed straight from the list; a positive price
        // marks it priced, and claiming it opens the exchange popup.
        pack.put("priceType", price > 0 ? 1 : 0);
        server.packOffers.put(propId, pack);
    }

    @Test
    public void anEmptyEntryShowsItsNothingHereTip() throws Exception {
        assertNotNull(loginAndOpenPanel());
        // With no offers, the pack entry shows its empty tip and icon, which are hidden again 1.5
        // s later.
        click(panel, "packTv");
        assertEquals("暂无礼包", page.awaitText(panel, "nullTv", "暂无礼包"));
        assertEquals(View.VISIBLE, panel.findViewById(ResourceUtils.getId(app, "nullLayout")).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(ResourceUtils.getId(app, "packNullIv")).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, panel.findViewById(ResourceUtils.getId(app, "nullLayout")).getVisibility());
    }

    @Test
    public void anotherPageGetsThePanelBuiltWithItsOwnContext() throws Exception {
        assertNotNull(loginAndOpenPanel());
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // Called on a second page while the panel is built on the first, this rebuilds the panel;
        // the private contentView is then read by reflection to check its context.
        MetaApi.modCall(other, 4, true);
        Field contentView = FeatureView.class.getDeclaredField("contentView");
        contentView.setAccessible(true);
        assertSame(other, ((View) contentView.get(FeatureView.getInstance())).getContext());
    }

    @Test
    public void aFreePackIsClaimedInTheListAndItsCodeCopied() throws Exception {
        offerPack("pack-free", 0);
        offerPack("pack-priced", 600);
        loginAndOpenPanel();
        click(panel, "packTv");

        View gifts = page.popup("receivedLayout");
        assertEquals("礼包", page.text(gifts, "titleTv"));
        View item = item(gifts, "availableLayout", "packNameTv", "pack-free");
        click(item, "packGetBtn");
        // The code issued by the server joins the pack id and the player uuid.
        String code = "code-pack-free-u-82";
        assertEquals(code, page.awaitText(item, "codeTv", code));
        assertEquals("已领取", page.text(item, "packGetBtn"));
        click(item, "copyBtn");
        // The copy button puts the code on the system clipboard, which is read back here.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // An exchange later rebuilds the list: the claimed pack shows claimed, not offered again.
        Thread.sleep(310); // past the SDK's 300 ms window between taps (on the wall clock)
        click(item(gifts, "availableLayout", "packNameTv", "pack-priced"), "packGetBtn");
        // Exchanging the priced pack rebuilds the gift popup with one received item.
        click(page.popup("exchangeBtn"), "exchangeBtn");
        gifts = page.popup("receivedLayout");
        assertEquals(1, GamePage.awaitItems(gifts, "receivedLayout", 1));
        assertEquals("已领取", page.text(item(gifts, "availableLayout", "packNameTv", "pack-free"), "packGetBtn"));
    }

    @Test
    public void aPricedPackIsExchangedInTheExchangePopupAndMovesToTheClaimedList() throws Exception {
        offerPack("pack-priced", 600);
        server.voucherOffers.put("p-priced", voucher("3 off", 300, 100));
        loginAndOpenPanel();
        click(panel, "packTv");
        View gifts = page.popup("receivedLayout");
        click(GamePage.list(gifts, "availableLayout").getChildAt(1), "packGetBtn");

        View exchange = page.popup("exchangeBtn");
        assertEquals("礼包兑换", page.text(exchange, "titleTv"));
        // While the exchange popup shows, the gift popup is gone.
        assertNull(page.popup("receivedLayout", 1));
        click(exchange, "exchangeBtn");

        gifts = page.popup("receivedLayout");
        assertEquals(1, GamePage.awaitItems(gifts, "receivedLayout", 1));
        assertEquals("pack-priced", page.text(GamePage.list(gifts, "receivedLayout").getChildAt(1), "packNameTv"));
        // With its only pack exchanged, the available list is hidden.
        assertEquals(View.GONE, GamePage.list(gifts, "availableLayout").getVisibility());
        assertEquals("code-pack-priced-u-82", server.claimedPacks.get("u-82").get("pack-priced"));

        // A voucher's exchange popup after it shows the voucher and its exchange button, not the pack's claimed state.
        click(gifts, "closeIv");
        click(panel, "voucherTv");
        gifts = page.popup("receivedLayout");
        click(item(gifts, "availableLayout", "voucherNameTv", "3 off"), "voucherGetBtn");
        exchange = page.popup("exchangeBtn");
        assertEquals("优惠券兑换", page.text(exchange, "titleTv"));
        assertEquals(View.VISIBLE, exchange.findViewById(ResourceUtils.getId(app, "voucherLayout")).getVisibility());
        assertEquals(View.GONE, exchange.findViewById(ResourceUtils.getId(app, "packLayout")).getVisibility());
        assertEquals("兑换", page.text(exchange, "exchangeBtn"));
    }

    private static Map<String, Object> voucher(String name, int value, int price) {
        Map<String, Object> voucher = new LinkedHashMap<>();
        voucher.put("name", name);
        // value counts hundredths, so 100 shows as "1.00"; cut and total are 0, and priceType
        // follows price as it does for packs.
        voucher.put("value", value);
        voucher.put("cut", 0);
        voucher.put("total", 0);
        voucher.put("price", price);
        voucher.put("priceType", price > 0 ? 1 : 0);
        return voucher;
    }

    @Test
    public void theVoucherEntryListsTheVouchersAndClaimsAFreeOne() throws Exception {
        server.voucherOffers.put("p-1off", voucher("1 off", 100, 0));
        server.voucherOffers.put("p-priced", voucher("3 off", 300, 100));
        loginAndOpenPanel();
        click(panel, "voucherTv");

        View gifts = page.popup("receivedLayout");
        assertEquals("优惠券", page.text(gifts, "titleTv"));
        View item = item(gifts, "availableLayout", "voucherNameTv", "1 off");
        assertEquals("1.00", page.text(item, "voucherAmountTv"));
        click(item, "voucherGetBtn");
        assertEquals("已领取", page.awaitText(item, "voucherGetBtn", "已领取"));
        // The server keeps claimed offer ids per uuid as the values of a map.
        assertEquals("p-1off", server.claimedVouchers.get("u-82").values().iterator().next());

        // An exchange later rebuilds the list: the claimed voucher is not offered again.
        Thread.sleep(310); // past the SDK's 300 ms window between taps (on the wall clock)
        click(item(gifts, "availableLayout", "voucherNameTv", "3 off"), "voucherGetBtn");
        click(page.popup("exchangeBtn"), "exchangeBtn");
        gifts = page.popup("receivedLayout");
        assertEquals(1, GamePage.awaitItems(gifts, "receivedLayout", 1));
        View claimed = item(gifts, "availableLayout", "voucherNameTv", "1 off");
        // The claimed voucher stays in the rebuilt list, but its get-button area is hidden.
        assertEquals(View.GONE, claimed.findViewById(ResourceUtils.getId(app, "voucherGetLayout")).getVisibility());
    }

    @Test
    public void theActivityEntryListsTheActivitiesAndATapOpensItsLink() throws Exception {
        Map<String, Object> campaign = new LinkedHashMap<>();
        // The image url points at the server's own base url.
        campaign.put("activityImage", server.baseUrl() + "images/a1.png");
        campaign.put("activityName", "Double gems week");
        // jumpType 1 with a url as jumpParam makes a tap on the row open that url.
        campaign.put("jumpType", 1);
        campaign.put("jumpParam", "https://events.example/double-gems");
        server.campaigns.add(campaign);
        loginAndOpenPanel();
        click(panel, "activityTv");

        View campaigns = page.popup("activityLayout");
        View row = GamePage.list(campaigns, "activityLayout").getChildAt(0);
        assertEquals("Double gems week", page.text(row, "contentTv"));
        row.performClick();
        Intent opened = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://events.example/double-gems", opened.getDataString());
        // Opening the link also closes the activity popup.
        assertNull(page.popup("activityLayout", 1));
    }
}
