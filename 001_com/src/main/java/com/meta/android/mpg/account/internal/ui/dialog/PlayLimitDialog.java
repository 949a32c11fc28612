/*
 * Fills the shared hint layout with a play-time limit message, chosen by the can-not-play reason
 * of the play bean taken from RealNameDataHolder. Each of the five reasons sets the title, up to
 * four hint lines with highlighted ranges, and which buttons show; any other reason dismisses. A
 * clickable notice line opens the certification page. Clicks go through the base class, which
 * reports pos 1 for the left button, 2 for the right and 3 for the notice link.
 */
package com.meta.android.mpg.account.internal.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.meta.android.mpg.account.bean.RealNameBean;
import com.meta.android.mpg.account.internal.ui.activity.MgsWebActivity;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.common.util.StyleUtils;

class PlayLimitDialog extends RealNameBaseDialog {
    private static final String TAG = "GasssgGs";

    /**
     * Static, so every instance shares it. Each constructor overwrites it with the holder's
     * current bean, and null is swapped for a default bean before the bean is read.
     */
    private static RealNameBean.PlayGameBean playGameBean = null;

    /**
     * Opens the certification page titled with the notice string, then reports pos 3 with the
     * bean's current reason. It reads the static bean, which refreshContent has already made
     * non-null before the link is shown.
     */
    private final StyleUtils.SpanClickListener certificationLinkListener =
            new StyleUtils.SpanClickListener() {
                @Override
                public void onClick(View widget) {
                    Activity activity = PlayLimitDialog.this.activity;
                    MgsWebActivity.start(activity,
                            "http://agreement.example/app/userAgreement/certification.html",
                            ResourceUtils.getString(activity, "mpg_real_name_notice"));
                    PlayLimitDialog.this.dispatchResult(3,
                            PlayLimitDialog.playGameBean.getCanNotPlayReason());
                }
            };

    public PlayLimitDialog(Activity activity, int reason) {
        super(activity, 1, reason);
        playGameBean = RealNameDataHolder.getInstance().getPlayGameBean();
    }

    /**
     * The right button is login and the left is quit, both visible. A duration limit of 0 falls
     * back to 60 in the second line, so a zero limit is never formatted into the text.
     */
    private void showNotLoginLimit() {
        titleView.setText(ResourceUtils.getString(activity, "mpg_title_play_all"));
        hintFirstView.setText(StyleUtils.highlightRange(
                ResourceUtils.getString(activity, "mpg_hint_one_login"), 4, 8));
        hintSecondView.setText(StyleUtils.highlightRange(String.format(
                ResourceUtils.getString(activity, "mpg_hint_two_fifteen_days"),
                playGameBean.getDurationLimit() != 0
                        ? playGameBean.getDurationLimit()
                        : 60), 4, 6));
        showThirdNotice();
        hintFourthView.setVisibility(View.GONE);
        setupButtons(null, "mpg_btn_login", "mpg_btn_quit", View.VISIBLE, View.VISIBLE);
    }


    private void showSingleDayLimit() {
        titleView.setText(ResourceUtils.getString(activity, "mpg_title_play_single_today"));
        hintFirstView.setText(StyleUtils.highlightRange(
                ResourceUtils.getString(activity, "mpg_hint_one_auth"), 4, 8));
        hintSecondView.setText(StyleUtils.highlightRange(
                ResourceUtils.getString(activity, "mpg_hint_two_tomorrow"), 4, 6));
        showThirdNotice();
        hintFourthView.setVisibility(View.GONE);
        setupButtons(null, "mpg_btn_auth", "mpg_btn_quit", View.VISIBLE, View.VISIBLE);
    }

    private void showDurationLimit() {
        titleView.setText(ResourceUtils.getString(activity, "mpg_title_play_limit"));
        if (playGameBean == null) {
            playGameBean = new RealNameBean.PlayGameBean();
        }
        // Weekday and holiday durations fill lines two and three, so the standard notice moves
        // down to line four and is numbered "4.". The highlights run from index 13 and index 8 to
        // the end of each string.
        String two = String.format(ResourceUtils.getString(activity, "mpg_hint_two_weekdays"),
                playGameBean.getWeekdaysDuration());
        String three = String.format(
                ResourceUtils.getString(activity, "mpg_hint_three_holiday"),
                playGameBean.getHolidayDuration());
        hintFirstView.setText(StyleUtils.highlightRange(
                ResourceUtils.getString(activity, "mpg_hint_one_tomorrow"), 4, 6));
        hintSecondView.setText(StyleUtils.highlightRange(two, 13, two.length()));
        hintThirdView.setText(StyleUtils.highlightRange(three, 8, three.length()));
        showFourthNotice();
        // Only the right button, labelled with the quit key, remains; the left button and spacer
        // are hidden.
        setupButtons(null, "mpg_btn_quit", null, View.GONE, View.GONE);
    }

    private void showOutOfPeriodLimit() {
        titleView.setText(ResourceUtils.getString(activity, "mpg_title_play_limit"));
        hintFirstView.setText(StyleUtils.highlightRange(
                ResourceUtils.getString(activity, "mpg_hint_one_out_period"), 4, 8));
        showNightHours();
        showThirdNotice();
        hintFourthView.setVisibility(View.GONE);
        setupButtons(null, "mpg_btn_quit", null, View.GONE, View.GONE);
    }

    private void showNightAuthLimit() {
        titleView.setText(ResourceUtils.getString(activity, "mpg_title_play_limit"));
        hintFirstView.setText(StyleUtils.highlightRange(
                ResourceUtils.getString(activity, "mpg_hint_one_auth"), 4, 8));
        showNightHours();
        showThirdNotice();
        hintFourthView.setVisibility(View.GONE);
        setupButtons(null, "mpg_btn_auth", "mpg_btn_quit", View.VISIBLE, View.VISIBLE);
    }

    @Override
    protected void refreshContent() {
        // Play dialogs use the hint layout, and the content layout is hidden.
        contentLayout.setVisibility(View.GONE);
        hintLayout.setVisibility(View.VISIBLE);
        if (playGameBean == null) {
            playGameBean = new RealNameBean.PlayGameBean();
        }
        // The reason passed in the intent is replaced by the bean's reason. That value decides the
        // variant and is what the buttons report.
        reason = playGameBean.getCanNotPlayReason();
        switch (reason) {
            case 1:
                Logger.log(TAG, "Constants.REASON_PLAY_NO_LOGIN");
                showNotLoginLimit();
                break;
            case 2:
                showSingleDayLimit();
                break;
            case 3:
                showDurationLimit();
                break;
            case 4:
                showOutOfPeriodLimit();
                break;
            case 5:
                showNightAuthLimit();
                break;
            default:
                // Any reason outside 1 to 5 finishes the activity instead of showing a message.
                dismiss();
                break;
        }
        // Listeners are attached for every variant; when the left button is hidden, only the right
        // one can be clicked.
        leftButton.setTextColor(Color.parseColor("#4A4A4A"));
        applyButtonBackgrounds();
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClick();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
    }

    protected void showNightHours() {
        if (playGameBean == null) {
            playGameBean = new RealNameBean.PlayGameBean();
        }
        // 高亮提示文字中夜间开始与结束的小时数
        int[] nightRange = new int[2];
        // The ranges are fixed offsets plus the digit counts of the two hours. With pm hour 22 and
        // am hour 8, night is [4, 2+4+1=7] and dawn is [7+4=11, 7+4+1+1=13]. Editing the wording
        // of mpg_hint_two_night_auth shifts what gets highlighted.
        nightRange[0] = 4;
        nightRange[1] =
                String.valueOf(playGameBean.getPmHour()).length() + 4 + 1;
        int[] dawnRange = new int[2];
        dawnRange[0] = nightRange[1] + 4;
        dawnRange[1] = nightRange[1] + 4 + String.valueOf(
                playGameBean.getAmHour()).length() + 1;
        hintSecondView.setText(StyleUtils.highlightRanges(String.format(
                ResourceUtils.getString(activity, "mpg_hint_two_night_auth"),
                playGameBean.getPmHour(), playGameBean.getAmHour()), new int[][] {
                        nightRange, dawnRange
        }));
    }

    protected void showThirdNotice() {
        // The notice number "3." is formatted into the template, and the notice title becomes the
        // clickable span.
        hintThirdView.setText(StyleUtils.linkText(String.format(
                ResourceUtils.getString(activity, "mpg_hint_notice"), "3."),
                ResourceUtils.getString(activity, "mpg_real_name_notice"),
                certificationLinkListener));
        // Without LinkMovementMethod the span would not receive clicks; the transparent highlight
        // keeps the pressed link from being tinted.
        hintThirdView.setMovementMethod(LinkMovementMethod.getInstance());
        hintThirdView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Used only by the duration variant. It also makes line four visible, which the other variants
     * hide.
     */
    protected void showFourthNotice() {
        hintFourthView.setText(StyleUtils.linkText(String.format(
                ResourceUtils.getString(activity, "mpg_hint_notice"), "4."),
                ResourceUtils.getString(activity, "mpg_real_name_notice"),
                certificationLinkListener));
        hintFourthView.setMovementMethod(LinkMovementMethod.getInstance());
        hintFourthView.setHighlightColor(Color.TRANSPARENT);
        hintFourthView.setVisibility(View.VISIBLE);
    }
}
