/*
 * Binds each PlayerMessage to a row showing its title, formatted delivery time, optional thumbnail
 * and divider. An unread row also shows a red dot, and where that dot goes depends on whether the
 * title fits beside the time. Titles and times are measured with a 12dp TextPaint against the list
 * width minus 46dp. A title that fits wraps its content and has the dot right after it; a longer
 * title fills the row, and the dot sits at the parent's right edge. Rows are recycled, so each
 * branch removes the rule the other branch may have left.
 */
package com.meta.android.mpg.mix.messagecenter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.data.model.PlayerMessage;
import com.meta.android.mpg.foundation.view.FixedRatioImageView;
import com.meta.android.mpg.mix.adapter.SingleTypeAdapter;
import com.meta.android.mpg.mix.adapter.ViewHolder;
import com.meta.android.mpg.mix.util3.ImageLoader;
import com.meta.android.mpg.mix.util3.ScreenUtils;
import com.meta.android.mpg.mix.util3.TimeUtil;

import java.util.ArrayList;

public class MessageListAdapter extends SingleTypeAdapter<PlayerMessage>  {

    /**
     * This is the pixel width shared by the title and the time on one line.
     */
    private int textMaxWidth;
    private TextPaint textPaint;

    public MessageListAdapter(Context context, int listWidth) {
        super(context, com.meta.android.mpg.foundation.internal.ResIdUtil.getLayoutId("mpg_item_message_list"), new ArrayList<PlayerMessage>());
        // For example, with listWidth 1000 and 46dp converting to 138px, textMaxWidth is 862.
        this.textMaxWidth = listWidth - ScreenUtils.dp2px(context, 46.0F);
        TextPaint textPaint = new TextPaint();
        this.textPaint = textPaint;
        // Every width below is measured at this 12dp size.
        textPaint.setTextSize(ScreenUtils.dp2px(context, 12.0F));
    }

    private void setTextViewLayout(TextView tvTitle, int width, int height, boolean isAnchorPreviousLeft) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        if (isAnchorPreviousLeft) {
            // With LEFT_OF the dot, a full-width title stops before the dot and does not run under
            // it.
            layoutParams.addRule(RelativeLayout.LEFT_OF, com.meta.android.mpg.foundation.internal.ResIdUtil.getId("iv_red_dot"));
        } else {
            // The LEFT_OF rule is removed because a recycled row may still carry it from an
            // earlier overflow binding. -1 is RelativeLayout.TRUE.
            layoutParams.removeRule(RelativeLayout.LEFT_OF);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        }
        tvTitle.setLayoutParams(layoutParams);
    }

    private void setImageViewLayout(ImageView ivRedDot, boolean anchorTitle) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivRedDot.getLayoutParams();
        if (anchorTitle) {
            // The RIGHT_OF rule is removed first, so a recycled row does not keep both horizontal
            // anchors.
            layoutParams.removeRule(RelativeLayout.RIGHT_OF);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

        } else {
            // The parent-right rule is removed first, so the dot follows straight after a short
            // title.
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, com.meta.android.mpg.foundation.internal.ResIdUtil.getId("tv_message"));
        }
        ivRedDot.setLayoutParams(layoutParams);
    }

    protected void bindMessage(ViewHolder holder, final PlayerMessage item, int position) {
        TextView tvMessage = (TextView) holder.getView(com.meta.android.mpg.foundation.internal.ResIdUtil.getId("tv_message"));
        tvMessage.setText(item.title);
        // Read titles are drawn grey (#999999) and unread ones darker (#333333).
        tvMessage.setTextColor(Color.parseColor(item.isRead() ? "#999999" : "#333333"));

        TextView tvTime = (TextView) holder.getView(com.meta.android.mpg.foundation.internal.ResIdUtil.getId("tv_time"));
        String time = TimeUtil.formatTime(item.deliveryTime);
        tvTime.setText(time);

        // For example, with textMaxWidth 862 and a time measuring 100, there are 762 left. A 500px
        // title fits and gets the wrapped layout, while an 800px title gets the full-width layout
        // with the dot at the right.
        int availableTitleWidth = (int) (textMaxWidth - textPaint.measureText(time));
        int titleWidth = (int) textPaint.measureText(item.title);

        ImageView redDot = (ImageView) holder.getView(com.meta.android.mpg.foundation.internal.ResIdUtil.getId("iv_red_dot"));
        if (!item.isRead()) {
            redDot.setVisibility(View.VISIBLE);
            if (availableTitleWidth >= titleWidth) {
                setTextViewLayout(tvMessage, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                setImageViewLayout(redDot, false);
            } else {
                setTextViewLayout(tvMessage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                setImageViewLayout(redDot, true);
            }
        } else {
            // A read row gives its title the full width with a wrapped height, and its dot is
            // hidden.
            setTextViewLayout(tvMessage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            redDot.setVisibility(View.GONE);
        }

        FixedRatioImageView imageView = (FixedRatioImageView) holder.getView(com.meta.android.mpg.foundation.internal.ResIdUtil.getId("iv_message_image"));
        if (TextUtils.isEmpty(item.thumbnail)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            // The thumbnail keeps a fixed 64:31 ratio.
            imageView.setRatio(64, 31);
            ImageLoader.loadImage(imageView, item.thumbnail, ScreenUtils.dp2px(context, 8.0F));
        }

        View viewLine = holder.getView(com.meta.android.mpg.foundation.internal.ResIdUtil.getId("view_line"));
        // The divider is hidden only on the last row.
        viewLine.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void convert(ViewHolder holder, PlayerMessage item, int position) {
        // Every row is bound through bindMessage.
        bindMessage(holder, item, position);
    }
}
