/*
 * Helpers for a payment screen: they turn server channel codes into selectable PayState entries
 * and item views, size those items across a row, and compute the prices and prompts shown for the
 * chosen channel and coupon. Channel codes survive only if listed in enabledChannelTypes, and the
 * first survivor becomes the preselected entry. The price methods all value a coupon through
 * getReduceAmount, whether the result is a cash price from getReducedPrice or a le coin amount
 * from getPayPrice. Le coin amounts read the conversion rate from the SDK init config on each
 * call, and buildPayJson packs the order and SDK identity into a JSON string.
 */
package com.meta.android.mpg.mix.order3;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.coupon.Coupon;
import com.meta.android.mpg.mix.lecoin.PayOrder;
import com.meta.android.mpg.mix.lecoin.LeCoinPrice;
import com.meta.android.mpg.mix.pay2.PayState;
import com.meta.android.mpg.mix.screenadapt.DensityUtils;
import com.meta.android.mpg.mix.screenadapt.UiAdapter;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.BrowserLauncher;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.MoneyFormatter;
import com.meta.android.mpg.common.util.StringUtils;
import com.meta.android.mpg.mix.util3.VersionInfo;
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

    // Channel types: 1 Alipay, 2 WeChat Pay, 32 le coin, 16 simulated payment
    private static List<Integer> enabledChannelTypes = Arrays
        .asList(1, 2, 32, 16);

    /**
     * Keeps only enabled codes, in their given order; duplicates pass through, and a null list
     * yields an empty list.
     */
    public static List<Integer> filterChannelTypes(List<Integer> channelTypes) {
        List<Integer> list = new ArrayList<>();
        if (channelTypes != null) {
            for (Integer channelType : channelTypes) {
                if (enabledChannelTypes.contains(channelType)) {
                    list.add(channelType);
                }
            }
        }
        return list;
    }

    /**
     * Builds one PayState per code, including unknown codes, which get no label or icon. Only
     * index 0 has success set, and createChannelView turns that into the selected state, so the
     * first code is the default choice.
     */
    public static List<PayState> buildPayStates(List<Integer> channelTypes) {
        List<PayState> payStates = new ArrayList<>();
        if (channelTypes != null) {
            int channelTypeSize = channelTypes.size();
            for (int i = 0; i < channelTypeSize; i++) {
                PayState payState = new PayState();
                payState.channelType = channelTypes.get(i);
                payState.success = i == 0;
                switch (payState.channelType) {
                    case 1:
                        payState.message = ResUtils.getString("mpg_alipay");
                        payState.channelIcon = ResUtils.getDrawableId("mpg_icon_pay_channel_ali");
                        payState.errorCode = ResUtils.getDrawableId("mpg_icon_pay_ali");
                        break;
                    case 2:
                        payState.message = ResUtils.getString("mpg_wxpay");
                        // BrowserLauncher is registered with the application context each time
                        // code 2 appears in the list.
                        BrowserLauncher.register(AppContext.getContext());
                        payState.channelIcon = ResUtils.getDrawableId("mpg_icon_pay_channel_wx");
                        payState.errorCode = ResUtils.getDrawableId("mpg_icon_pay_wx");
                        break;
                    case 32:
                        payState.message = ResUtils.getString("mpg_pay_le_coin");
                        payState.channelIcon = ResUtils.getDrawableId("mpg_icon_pay_channel_lecoin");
                        break;
                    case 16:
                        // Simulated payment uses a fixed label instead of a string resource and
                        // borrows the le coin icon.
                        payState.message = "模拟支付";
                        payState.channelIcon = ResUtils.getDrawableId("mpg_icon_pay_channel_lecoin");
                        break;
                    default:
                        break;
                }
                payStates.add(payState);
            }
        }
        return payStates;
    }

    public static View createChannelView(Context context, PayState payState) {
        // Inflating with a null parent means the item root carries no layout params until it is
        // added, for example with createItemLayoutParams.
        View view = LayoutInflater.from(UiAdapter.wrap(context))
            .inflate(ResUtils.getLayoutId("mpg_item_pay_channel"), null);

        TextView textView = view.findViewById(ResUtils.getId("tv_pay_name"));
        TextView tvDes = view.findViewById(ResUtils.getId("tv_pay_desc"));

        textView.setText(payState.message);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, payState.channelIcon, 0, 0);

        // The description line is shown only for the le coin channel, and only when the init
        // config carries non-empty le coin text; otherwise GONE removes it from layout.
        InitConfig.LeCoin leCoin = SdkCore.getInstance().getInitConfig().leCoin;
        if (payState.channelType == 32 && leCoin != null && !TextUtils.isEmpty(leCoin.text)) {
            tvDes.setVisibility(View.VISIBLE);
            tvDes.setText(leCoin.text);
        } else {
            tvDes.setVisibility(View.GONE);
        }

        // The PayState is stored as the tag so a click on this view can recover its channel, and
        // its success flag drives the selected state.
        view.setTag(payState);
        view.setSelected(payState.success);
        return view;
    }

    /**
     * Width is computed on a 375-wide design in which items share 335 units with 8-unit gaps, then
     * scaled to totalWidth; -1 is MATCH_PARENT, so the item's height fills the row.
     */
    public static LinearLayout.LayoutParams createItemLayoutParams(int size, int totalWidth) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        Context context = UiAdapter.wrap(AppContext.getContext());
        layoutParams.rightMargin = DensityUtils.dpToPx(
            context,
            8
        );
        layoutParams.height = -1;

        float scale = totalWidth / 375f;
        int width;
        // More than four items each get a fixed 78dp width instead of splitting the row between
        // them.
        if (size > 4) {
            width = DensityUtils.dpToPx(context, 78);
        } else {
            // The division is done in integers before scaling, and size must be at least 1, since
            // 0 would divide by zero. For size 3 and totalWidth 750: scale is 2.0, (335 - 16) / 3
            // = 106, so the width is 212.
            width = (int) ((335 - (size - 1) * 8) / size * scale);
        }
        layoutParams.width = width;
        LogUtils.d("scale=" + scale + ",itemWidth:" + width + ">>size:" + size + "totalWidth:" + totalWidth);
        return layoutParams;
    }

    // Coupon types: 1 fixed amount off, 2 discount rate
    public static List<Coupon> filterEnabledItems(List<Coupon> couponItems) {
        // Keeps only coupons of type 1 or 2, in their given order; null input yields an empty
        // list.
        List<Coupon> enabledItems = new ArrayList<>();
        if (couponItems != null) {
            for (Coupon couponItem : couponItems) {
                if (couponItem.couponType == 2 ||
                    couponItem.couponType == 1) {
                    enabledItems.add(couponItem);
                }
            }
        }
        return enabledItems;
    }

    /**
     * Returns the amount a coupon takes off cost, in cost's units; a null coupon or an
     * unrecognised type gives 0. A fixed-amount coupon returns deductionAmount unchanged even when
     * it exceeds cost, so getReducedPrice and getPayPrice clamp the result.
     */
    public static float getReduceAmount(int cost, Coupon couponItem) {
        if (couponItem == null) {
            return 0F;
        }
        float amount = 0F;
        if (couponItem.couponType == 1) {
            amount = couponItem.deductionAmount;
        } else if (couponItem.couponType == 2 && couponItem.discount != 0) {
            // discount is in tenths, so 8.5 means paying 85%. Going through String.valueOf hands
            // BigDecimal the float's short decimal form, so 8.5 stays exactly 8.5. For cost 1000
            // and discount 8.5: 8.5 / 10 = 0.8500, 1 - 0.85 = 0.15, giving a reduction of 150.00.
            // A discount of 0 is skipped and takes nothing off.
            BigDecimal b1 = new BigDecimal(String.valueOf(couponItem.discount));
            amount = BigDecimal
                .valueOf(cost)
                .multiply(BigDecimal.ONE
                    .subtract(b1
                        .divide(BigDecimal.TEN,
                            4, RoundingMode.HALF_UP
                        )))
                .setScale(2, RoundingMode.HALF_UP)
                .floatValue();
            LogUtils.i("getReduceAmount ===price", cost, "discount=", couponItem.discount, amount);
        }
        return amount;
    }

    /**
     * A reduction at or above price yields 0. Otherwise the remainder rounds up to a whole unit:
     * price 999 with reduction 99.9 leaves 899.1, which becomes 900.
     */
    public static int getReducedPrice(int price, Coupon couponItem) {
        float reduceAmount = PayChannelUtils.getReduceAmount(price, couponItem);
        if (reduceAmount >= price) {
            return 0;
        }
        BigDecimal b1 = new BigDecimal(String.valueOf(price));
        BigDecimal b2 = new BigDecimal(String.valueOf(reduceAmount));
        return b1.subtract(b2).setScale(0, RoundingMode.CEILING).intValue();
    }

    public static int getPayPrice(int price, LeCoinPrice priceInfo, Coupon couponItem) {
        float reduceAmount = PayChannelUtils.getReduceAmount(price, couponItem);
        // Cost in le coins. priceInfo.price is used as given. Otherwise price is scaled by rate
        // per 100, and 1L keeps the product in long. With rate 10, price 1000 gives 100 coins.
        long fCost = priceInfo != null ? priceInfo.price : price * 1L * getLeCoinRate() / 100L;
        // The coupon reduction is converted at the same rate even when priceInfo supplies the coin
        // price, then the result is clamped at 0 and truncated by intValue. With rate 10, price
        // 1000 and reduction 150: 100 - 15 = 85 coins.
        return Float.valueOf(
            Math.max(
                fCost - reduceAmount * getLeCoinRate() / 100.0F,
                0.0F
            )
        ).intValue();
    }

    public static int getLeCoinDeductAmount(int price, LeCoinPrice priceInfo, Coupon couponItem) {
        // Returns exactly getPayPrice for the same arguments.
        return getPayPrice(price, priceInfo, couponItem);
    }

    private static int getLeCoinRate() {
        InitConfig.LeCoin leCoin = SdkCore.getInstance().getInitConfig().leCoin;
        // A missing le coin config falls back to 100, which makes coin amounts equal to price
        // units.
        return leCoin == null ? 100 : leCoin.rate;
    }

    public static String getCouponDisplayName(Coupon couponItem) {
        // couponItem must be non-null, since it is dereferenced without a check.
        return couponItem.displayName;
    }

    public static String getPriceText(PayState payState, LeCoinPrice priceInfo, int cost, Coupon couponItem) {
        // For le coin, the coupon-adjusted coin amount is placed in a string resource; every other
        // channel shows the coupon-adjusted price formatted by MoneyFormatter. A null payState
        // gives an empty string.
        String priceText = "";
        if (payState != null) {
            if (payState.channelType == 32) {
                priceText = AppContext.getContext()
                    .getString(ResUtils.getStringId("mpg_pay_le_coin_amount"), PayChannelUtils.getPayPrice(cost, priceInfo, couponItem));
            } else {
                priceText = MoneyFormatter.formatYuanWithSymbol(PayChannelUtils.getReducedPrice(cost, couponItem));
            }
        }
        return priceText;
    }

    public static String getPriceDetailText(PayState payState, LeCoinPrice priceInfo, int cost, Coupon couponItem) {
        // Returns the price before any coupon for the chosen channel, or an empty string when the
        // coupon takes nothing off or no channel is chosen.
        float amount = PayChannelUtils.getReduceAmount(cost, couponItem);
        String priceDetailText = "";
        if (amount <= 0F || payState == null) {
            return priceDetailText;
        }
        if (payState.channelType == 32) {
            // This is the same coin cost that getPayPrice computes before it subtracts the coupon.
            priceDetailText = AppContext.getContext()
                .getString(ResUtils.getStringId("mpg_pay_le_coin_amount"),
                    String.valueOf(priceInfo != null ? priceInfo.price : cost * 1L * getLeCoinRate() / 100L)
                );
        } else {
            priceDetailText = MoneyFormatter.formatYuanWithSymbol(cost);
        }
        return priceDetailText;
    }

    public static String getPayHintText(PayState payState, LeCoinPrice priceInfo, int cost, Coupon couponItem) {
        // Prompts are built from the same prices as getPriceText; channels other than 1, 2, 16 and
        // 32 give an empty string.
        String message = "";
        if (payState != null) {
            if (payState.channelType == 32) {
                long payPrice = PayChannelUtils.getPayPrice(cost, priceInfo, couponItem);
                PayOrder channelInfo = PayChannelConfig.getInstance().channelInfo;
                // If channel info is not loaded, or the balance is below the coin price, the
                // prompt asks for a recharge instead of showing the amount.
                if (channelInfo != null && channelInfo.leCoins >= payPrice) {
                    message = AppContext.getContext()
                        .getString(ResUtils.getStringId("mpg_le_coin_pay_num"), String.valueOf(payPrice));
                } else {
                    message = AppContext.getContext()
                        .getString(ResUtils.getStringId("mpg_recharge_le_coin"));
                }
            } else if (payState.channelType == 2) {
                message = AppContext.getContext().getString(ResUtils.getStringId("mpg_wxpay_num"),
                    MoneyFormatter.formatYuanWithSymbol(PayChannelUtils.getReducedPrice(cost, couponItem))
                );
            } else if (payState.channelType == 1) {
                message = AppContext.getContext()
                    .getString(ResUtils.getStringId("mpg_alipay_num"),
                        MoneyFormatter.formatYuanWithSymbol(PayChannelUtils.getReducedPrice(cost, couponItem))
                    );
            } else if (payState.channelType == 16) {
                message = AppContext.getContext()
                    .getString(ResUtils.getStringId("mpg_simulate_num"),
                        MoneyFormatter.formatYuanWithSymbol(PayChannelUtils.getReducedPrice(cost, couponItem))
                    );
            }
        }
        return message;
    }

    public static int getButtonBackground(PayState payState) {
        // Alipay gets blue and WeChat Pay gets green; le coin, simulated payment, unknown codes
        // and a null payState all keep the orange default.
        int channelResId = ResUtils.getDrawableId("mpg_selector_btn_round_rect_orange");
        if (payState != null) {
            if (payState.channelType == 1) {
                channelResId = ResUtils.getDrawableId("mpg_selector_btn_round_rect_blue");
            } else if (payState.channelType == 2) {
                channelResId = ResUtils.getDrawableId("mpg_selector_btn_round_rect_green");
            }
        }
        return channelResId;
    }

    public static List<Coupon> filterApplicable(int cost, List<Coupon> orderCouponItems) {
        // Keeps, in order, the coupons whose isAvailable accepts cost; null input yields an empty
        // list.
        List<Coupon> fitCouponItems = new ArrayList<>();
        if (orderCouponItems != null) {
            for (Coupon orderCouponItem : orderCouponItems) {
                if (orderCouponItem.isAvailable(cost)) {
                    fitCouponItems.add(orderCouponItem);
                }
            }
        }
        return fitCouponItems;
    }

    public static String buildPayJson(InternalPayInfo internalPayInfo, String sdkSource) {
        try {
            // Values go into a HashMap, so the order of keys in the output is not fixed.
            Map<String, Object> jsonMap = new HashMap<>();
            jsonMap.put("productCode", internalPayInfo.getProductCode());
            jsonMap.put("price", internalPayInfo.getPrice());
            jsonMap.put("cpOrderId", internalPayInfo.getCpOrderId());
            jsonMap.put("productName", internalPayInfo.getProductName());
            jsonMap.put("cpExtra", internalPayInfo.getCpExtra());

            jsonMap.put("apiKey", SdkCore.getInstance().getAppKey());
            jsonMap.put("packageName", SdkCore.getInstance().getPackageName());
            String gameId = SdkCore.getInstance().getInitConfig().gameId;
            // gameId is left out entirely when the config has none, rather than sent as an empty
            // value.
            if (!StringUtils.isEmpty(gameId)) {
                jsonMap.put("gameId", gameId);
            }
            jsonMap.put("sdkVersion", VersionInfo.getVersionName());
            jsonMap.put("source", sdkSource);
            jsonMap.put("originPrice", internalPayInfo.getOriginalPrice());
            jsonMap.put("productDiscount", internalPayInfo.getDiscount());

            JSONObject json = new JSONObject(jsonMap);
            return json.toString();

        } catch (Exception e) {
            // Any exception, including one from a null internalPayInfo, is logged and turned into
            // an empty string, so callers get "" instead of a throw.
            LogUtils.e("pay convert json error", e);
            return "";
        }
    }
}
