/*
 * Turns a list of numeric payment channel ids into selectable channel items and views, and prices
 * an order for each channel, with or without a coupon. Ids pass through filterAllowedChannelIds
 * and buildPayChannelItems into PayState objects. createChannelView renders those objects, and the
 * text helpers read them by channelType. Prices arrive as int productPriceFen, and
 * getDiscountedReduction computes the coupon reduction. getPayablePrice subtracts that reduction
 * for cash channels, and getFinalAmount converts it to coins with the Le Coin rate for channel 32.
 * Shared state is read from SdkCore's init config (Le Coin rate and text, game id) and from
 * PayChannelConfig's channel info, while the class itself holds only the fixed allowed-id list.
 */
package com.meta.android.mpg.mix.paychannel;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.pay2.PayState;
import com.meta.android.mpg.mix.lecoin.LeCoinPrice;
import com.meta.android.mpg.mix.lecoin.PayOrder;
import com.meta.android.mpg.mix.coupon.Coupon;
import com.meta.android.mpg.mix.util3.MoneyFormatter;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.BrowserLauncher;
import com.meta.android.mpg.mix.devicecheck.LogHelper;
import com.meta.android.mpg.mix.util3.VersionInfo;
import com.meta.android.mpg.common.util.StringUtils;
import com.meta.android.mpg.mix.display.PixelConverter;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.payment.internal.pay.PayChannels;
import com.meta.android.mpg.payment.internal.pay.PayLayout;
import com.meta.android.mpg.mix.order3.InternalPayInfo;
import com.meta.android.mpg.mix.order3.PayChannelConfig;
import com.meta.android.mpg.shared.data.model.InitConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PayChannelUtils {

    /**
     * Whitelist of channel ids that filterAllowedChannelIds lets through; these are also the ids
     * that buildPayChannelItems fills with labels and icons.
     */
    private static List<Integer> allowedChannelIds = Arrays.asList(1, 2, 32, 16);

    /**
     * Keeps whitelisted ids in their input order, duplicates included; a null list, or one with no
     * allowed ids, yields an empty list, never null.
     */
    public static List<Integer> filterAllowedChannelIds(List<Integer> channelIds) {
        List<Integer> list = new ArrayList<>();
        if (channelIds != null) {
            for (Integer id : channelIds) {
                if (allowedChannelIds.contains(id)) {
                    list.add(id);
                }
            }
        }
        return list;
    }

    /**
     * Build the rendering list of PayState from the channel ids; the first item is selected.
     */
    public static List<PayState> buildPayChannelItems(List<Integer> channelIds) {
        // A null input returns an empty list; an id the switch does not handle still yields an
        // item carrying only its channelType and selection flag.
        List<PayState> res = new ArrayList<>();
        if (channelIds == null) {
            return res;
        }
        int size = channelIds.size();
        for (int i = 0; i < size; i++) {
            PayState item = new PayState();
            item.channelType = channelIds.get(i);
            // success serves as the selection flag: only index 0 is true, and createChannelView
            // passes it to setSelected.
            item.success = i == 0;
            switch (item.channelType) {
                case 1:
                    // The label comes from PayChannels.channelLabel, given the localized name and
                    // current pay availability; errorCode receives a second drawable id.
                    String alipayName = PayChannels.channelLabel(item.channelType, ResourceHelper.getLocalText("mpg_alipay"), PayChannels.isPayAvailable());
                    item.message = alipayName;
                    item.channelIcon = ResourceHelper.getDrawableId("mpg_icon_pay_channel_ali");
                    item.errorCode = ResourceHelper.getDrawableId("mpg_icon_pay_ali");
                    break;
                case 2:
                    String wxName = PayChannels.channelLabel(item.channelType, ResourceHelper.getLocalText("mpg_wxpay"), PayChannels.isPayAvailable());
                    item.message = wxName;
                    // When PayChannels reports this channel not enabled, BrowserLauncher.register
                    // is called with the application before the item is added.
                    if (!PayChannels.isChannelEnabled(item.channelType, PayChannels.isPayAvailable())) {
                        BrowserLauncher.register(AppContext.getApplication());
                    }
                    item.channelIcon = ResourceHelper.getDrawableId("mpg_icon_pay_channel_wx");
                    item.errorCode = ResourceHelper.getDrawableId("mpg_icon_pay_wx");
                    break;
                case 32:
                    item.message = ResourceHelper.getLocalText("mpg_pay_le_coin");
                    item.channelIcon = ResourceHelper.getDrawableId("mpg_icon_pay_channel_lecoin");
                    break;
                case 16:
                    // Channel 16 uses a fixed literal label instead of a localized string and
                    // reuses the Le Coin icon.
                    item.message = "\u6a21\u62df\u652f\u4ed8";
                    item.channelIcon = ResourceHelper.getDrawableId("mpg_icon_pay_channel_lecoin");
                    break;
                default:
                    break;
            }
            res.add(item);
        }
        return res;
    }

    /**
     * Create a channel view item
     */
    public static View createChannelView(Context context, PayState item) {
        // A null context falls back to the application, and inflation goes through the context
        // returned by PayLayout.scale.
        if (context == null) {
            context = AppContext.getApplication();
        }
        View itemView = LayoutInflater.from(PayLayout.scale(context)).inflate(ResourceHelper.getLayoutId("mpg_item_pay_channel"), null);
        TextView name = itemView.findViewById(ResourceHelper.getViewId("tv_pay_name"));
        TextView desc = itemView.findViewById(ResourceHelper.getViewId("tv_pay_desc"));
        name.setText(item.message);
        //Set icon
        name.setCompoundDrawablesWithIntrinsicBounds(0, item.channelIcon, 0, 0);
        //Le Coin exchange rate prompt
        InitConfig.LeCoin discountConfig = SdkCore.getInstance().getInitConfig().leCoin;
        // The description shows only for channel 32 when the init config has non-empty Le Coin
        // text; otherwise it is GONE and takes no space.
        if (item.channelType == 32 && discountConfig != null && !TextUtils.isEmpty(discountConfig.text)) {
            desc.setVisibility(View.VISIBLE);
            desc.setText(discountConfig.text);
        } else {
            desc.setVisibility(View.GONE);
        }
        // The PayState is stored as the view tag, so the handler of the view can read back the
        // channel and its flags.
        itemView.setTag(item);
        itemView.setSelected(item.success);
        return itemView;
    }

    /**
     * Layout parameters of the channel item
     */
    public static LinearLayout.LayoutParams createItemLayoutParams(Context context, int size, int totalWidth) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        if (context == null) {
            context = AppContext.getApplication();
        }
        Context themedContext = PayLayout.scale(context);
        params.rightMargin = PixelConverter.dpToPx(themedContext, 8);
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        int width;
        // ratio scales a design based on a 375-wide layout to totalWidth, in whatever unit the
        // caller passes.
        float ratio = totalWidth / 375f;    // Scale relative to a 375 wide layout
        // Example: size 3 and totalWidth 750 give ratio 2.0, then (335 - 16) / 3 by integer
        // division gives 106, and 106 * 2.0 gives a width of 212. Above four items, each item is a
        // fixed 78 dp, and the 8 dp right margin applies in both cases.
        if (size > 4) {
            // More than four channel layouts, use fixed width
            width = PixelConverter.dpToPx(themedContext, 78);
        } else {
            // Share the 335 base width between the items, 8 per gap, scaled by the ratio
            width = (int) ((335 - 8 * (size - 1)) / size * ratio);
        }
        params.width = width;
        LogHelper.debug("scale=" + ratio + ",itemWidth:" + width + ">>size:" + size + "totalWidth:" + totalWidth);
        return params;
    }

    // ==================== coupon logic ====================

    /**
     * Filter available coupons
     * Only keep type 1 (fixed reduction) and type 2 (discount) coupons
     */
    public static List<Coupon> filterUsableCoupons(List<Coupon> coupons) {
        // Coupon types other than 1 and 2 are dropped, order is kept, and a null list gives an
        // empty list.
        List<Coupon> usable = new ArrayList<>();
        if (coupons != null) {
            for (Coupon coupon : coupons) {
                if (coupon.couponType == 1 || coupon.couponType == 2) {
                    usable.add(coupon);
                }
            }
        }
        return usable;
    }

    /**
     * Calculate coupon discount amount
     * order-level coupon type 1: fixed amount; type 2: discount
     */
    public static float getDiscountedReduction(int productPriceFen, Coupon coupon) {
        // The reduction is in the same unit as productPriceFen; a null coupon, any other type, or
        // a type 2 coupon with discount 0 gives 0.
        if (coupon == null) {
            return 0;
        }
        float reduceAmount = 0;
        if (coupon.couponType == 1) {
            //Fixed reduction: the coupon amount is used as is
            reduceAmount = coupon.deductionAmount;
        } else if (coupon.couponType == 2 && coupon.discount != 0) {
            //The discount type reduction amount = total price * (1-discount/10), keep two decimal places (BigDecimal HALF_UP)
            BigDecimal discount = new BigDecimal(String.valueOf(coupon.discount)).divide(BigDecimal.TEN, 4, RoundingMode.HALF_UP);
            BigDecimal pay = BigDecimal.valueOf(productPriceFen).multiply(BigDecimal.ONE.subtract(discount));
            reduceAmount = pay.setScale(2, RoundingMode.HALF_UP).floatValue();
            LogHelper.info("getReduceAmount ===price", productPriceFen, "discount=", coupon.discount, reduceAmount);
        }
        return reduceAmount;
    }

    /**
     * Calculate the actual payment after using the coupon, rounded up and never below 0
     */
    public static int getPayablePrice(int productPriceFen, Coupon coupon) {
        // If the reduction reaches or exceeds the price, the result is 0; otherwise the
        // subtraction is done in exact decimals and rounded up to a whole unit.
        float reduceAmount = getDiscountedReduction(productPriceFen, coupon);
        if (reduceAmount >= productPriceFen) {
            return 0;
        } else {
            // Example: price 999 with a discount 8.5 coupon gives a reduction of 149.85, so 999 -
            // 149.85 = 849.15, which CEILING raises to 850.
            return new BigDecimal(String.valueOf(productPriceFen)).subtract(new BigDecimal(String.valueOf(reduceAmount))).setScale(0, RoundingMode.CEILING).intValue();
        }
    }

    /**
     * Calculate the actual number of coins deducted after using coupons (Le Coin channel)
     * A given amount is used directly; otherwise the price is converted with the exchange rate.
     */
    public static int getFinalAmount(int productPriceFen, LeCoinPrice amountOverride, Coupon coupon) {
        // The reduction is in price units and is converted with the same rate as the price, even
        // when amountOverride supplies the base amount directly.
        float reduceAmount = PayChannelUtils.getDiscountedReduction(productPriceFen, coupon);
        // Example: rate 200, price 1000 and reduction 150 give a base of 1000 * 200 / 100 = 2000,
        // and a final amount of 2000 - 150 * 200 / 100 = 1700. The long multiply happens before
        // the truncating division.
        long baseAmount = amountOverride != null ? amountOverride.price : productPriceFen * 1L * getRatePercent() / 100L;
        float final_amount = baseAmount - reduceAmount * getRatePercent() / 100f;
        // Negative results clamp to 0, and intValue drops any fraction.
        return Float.valueOf(Math.max(final_amount, 0)).intValue();
    }

    /**
     * Le Coin exchange rate percentage (taken from gameConfig.discountConfig, fallback 100)
     */
    private static int getRatePercent() {
        // SdkCore's init config is read on every call; the rate is a percentage, so 100 leaves the
        // price unchanged as the coin amount.
        InitConfig.LeCoin discountConfig = SdkCore.getInstance().getInitConfig().leCoin;
        return discountConfig == null ? 100 : discountConfig.rate;
    }

    /**
     * The coupon option text
     */
    public static String getCouponLabel(Coupon coupon) {
        return coupon.displayName;
    }

    // ==================== The logic of channel display ====================

    /**
     * The payment amount of the channel
     * Le Coin shows the number of Le Coins, and other channels show the amount
     */
    public static String getAmountText(PayState channel, LeCoinPrice amountOverride, int productPriceFen, Coupon coupon) {
        // A null channel gives an empty string. Channel 32 formats the getFinalAmount coin count
        // into mpg_pay_le_coin_amount, and every other type shows getPayablePrice through
        // MoneyFormatter.
        if (channel != null) {
            if (channel.channelType == 32) {
                return AppContext.getApplication().getString(ResourceHelper.getStringId("mpg_pay_le_coin_amount"), getFinalAmount(productPriceFen, amountOverride, coupon));
            } else {
                return MoneyFormatter.formatYuanWithSymbol(PayChannelUtils.getPayablePrice(productPriceFen, coupon));
            }
        }
        return "";
    }

    /**
     * The original amount text of the channel, only when the coupon reduces the price
     */
    public static String getReductionText(PayState channel, LeCoinPrice amountOverride, int productPriceFen, Coupon coupon) {
        // The pre-coupon amount appears only when the coupon reduces the price by more than 0, so
        // with no coupon, or with a null channel, the text is empty.
        if (getDiscountedReduction(productPriceFen, coupon) <= 0 || channel == null) {
            return "";
        }
        if (channel.channelType == 32) {
            long reducedLeCoin;
            if (amountOverride != null) {
                reducedLeCoin = amountOverride.price;
            } else {
                // This uses the same base as getFinalAmount but ignores the coupon; for example,
                // rate 150 and price 999 give 149850 / 100 = 1498, truncated.
                reducedLeCoin = productPriceFen * 1L * getRatePercent() / 100;
            }
            return AppContext.getApplication().getString(ResourceHelper.getStringId("mpg_pay_le_coin_amount"), String.valueOf(reducedLeCoin));
        }
        // Cash channels show the undiscounted productPriceFen.
        return MoneyFormatter.formatYuanWithSymbol(productPriceFen);
    }

    /**
     * Channel status/balance text
     */
    public static String getStatusText(PayState channel, LeCoinPrice amountOverride, int productPriceFen, Coupon coupon) {
        if (channel == null) {
            return "";
        }
        // isLive selects the scan variant of the strings for channels 1 and 2, and needs both pay
        // availability and support for this channel type.
        boolean isLive = PayChannels.isPayAvailable() && PayChannels.isSupportedChannel(channel.channelType);
        if (channel.channelType == 32) {
            long total = getFinalAmount(productPriceFen, amountOverride, coupon);
            PayOrder coinBalance = PayChannelConfig.getInstance().channelInfo;
            // The coin balance comes from PayChannelConfig's channelInfo; a missing balance, or
            // one below the final coin amount, gives the recharge prompt, and otherwise the coin
            // count is shown.
            if (coinBalance == null || (coinBalance.leCoins < total)) {
                return AppContext.getApplication().getString(ResourceHelper.getStringId("mpg_recharge_le_coin"));
            } else {
                return AppContext.getApplication().getString(ResourceHelper.getStringId("mpg_le_coin_pay_num"), String.valueOf(total));
            }
        } else if (channel.channelType == 2) {
            int resId = ResourceHelper.getStringId(isLive ? "mpg_wxpay_scan_num" : "mpg_wxpay_num");
            return AppContext.getApplication().getString(resId, MoneyFormatter.formatYuanWithSymbol(PayChannelUtils.getPayablePrice(productPriceFen, coupon)));
        } else if (channel.channelType == 1) {
            int resId = ResourceHelper.getStringId(isLive ? "mpg_alipay_scan_num" : "mpg_alipay_num");
            return AppContext.getApplication().getString(resId, MoneyFormatter.formatYuanWithSymbol(PayChannelUtils.getPayablePrice(productPriceFen, coupon)));
        }else if (channel.channelType == 16) {
            return AppContext.getApplication().getString(ResourceHelper.getStringId("mpg_simulate_num"), MoneyFormatter.formatYuanWithSymbol(PayChannelUtils.getPayablePrice(productPriceFen, coupon)));
        }else {
            return "";
        }
    }

    /**
     * The background of the pay button for the channel
     */
    public static int getButtonBackground(PayState channel) {
        // Orange is used for a null channel and for every type except 1 (blue) and 2 (green).
        int bgRes = ResourceHelper.getDrawableId("mpg_selector_btn_round_rect_orange");
        if (channel != null) {
            switch (channel.channelType) {
                case 1:
                    bgRes = ResourceHelper.getDrawableId("mpg_selector_btn_round_rect_blue");
                    break;
                case 2:
                    bgRes = ResourceHelper.getDrawableId("mpg_selector_btn_round_rect_green");
                    break;
                default:
                    break;
            }
        }
        return bgRes;
    }

    /**
     * Filter coupons that are applicable to the specified channel
     */
    public static List<Coupon> filterCouponsForChannel(int channelType, List<Coupon> coupons) {
        // Coupon.isAvailable decides whether a coupon applies to the channel type; order is kept,
        // and a null list gives an empty list.
        List<Coupon> res = new ArrayList<>();
        if (coupons != null) {
            for (Coupon coupon : coupons) {
                if (coupon.isAvailable(channelType)) {
                    res.add(coupon);
                }
            }
        }
        return res;
    }

    /**
     * Convert the order information to a JSON string
     */
    public static String toPayJson(InternalPayInfo orderInfo, String lastPayChannel) {
        try {
            // A flat map is serialized through JSONObject; any exception inside, such as one from
            // a null orderInfo, is logged and yields an empty string.
            Map<String, Object> map = new HashMap<>();
            map.put("productCode", orderInfo.getProductCode());
            map.put("price", orderInfo.getPrice());
            map.put("cpOrderId", orderInfo.getCpOrderId());
            map.put("productName", orderInfo.getProductName());
            map.put("cpExtra", orderInfo.getCpExtra());
            map.put("apiKey", SdkCore.getInstance().getAppKey());
            map.put("packageName", SdkCore.getInstance().getPackageName());
            String gameId = SdkCore.getInstance().getInitConfig().gameId;
            // gameId is added only when non-empty, so the key is left out rather than sent blank.
            if (!StringUtils.isEmpty(gameId)) {
                map.put("gameId", gameId);
            }
            map.put("sdkVersion", VersionInfo.getVersionName());
            // lastPayChannel is sent under the "source" key.
            map.put("source", lastPayChannel);
            map.put("originPrice", orderInfo.getOriginalPrice());
            map.put("productDiscount", orderInfo.getDiscount());
            return new JSONObject(map).toString();
        } catch (Exception e) {
            LogHelper.error("pay convert json error", e);
            return "";
        }
    }
}
