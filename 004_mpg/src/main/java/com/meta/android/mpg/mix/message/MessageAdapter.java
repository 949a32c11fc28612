/*
 * Binds PlayerMessage rows for a list: content text coloured by read state, the formatted delivery
 * time, an optional thumbnail and a divider. For unread rows it measures the content and time
 * strings with a 12dp TextPaint. It then decides whether the red dot can sit right after the text,
 * or must be pinned to the row's right edge with the text filling the space to its left. convert
 * is the entry point from SingleTypeAdapter and casts each item to PlayerMessage before bindItem
 * runs.
 */
package com.meta.android.mpg.mix.message;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.data.model.PlayerMessage;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.view.FixedRatioImageView;
import com.meta.android.mpg.mix.adapter.SingleTypeAdapter;
import com.meta.android.mpg.mix.adapter.ViewHolder;
import com.meta.android.mpg.mix.util3.ScreenUtils;
import com.meta.android.mpg.mix.util3.ImageLoader;
import com.meta.android.mpg.mix.util3.TimeUtil;

import java.util.ArrayList;

public class MessageAdapter extends SingleTypeAdapter {

  /**
   * Width reserved for the time column, 46dp converted to pixels once in the constructor.
   */
  private int timeWidth;
  private TextPaint textPaint;
  /**
   * Width supplied by the host. When it is positive, calcWidth uses it instead of the row's own
   * width.
   */
  private int listWidth;

  public MessageAdapter(Context context, int width) {
    super(context, ResourceHelper.getLayoutId("mpg_item_message_list"), new ArrayList<>());
    this.timeWidth = ScreenUtils.dpToPx(context, 46.0F);
    this.listWidth = width;
    textPaint = new TextPaint();
    textPaint.setTextSize(ScreenUtils.dpToPx(context, 12.0F));
  }

  protected void bindItem(ViewHolder viewHolder, PlayerMessage item, int position) {
    //set content text
    TextView tvMessage = (TextView) viewHolder.findView(ResourceHelper.getId("tv_message"));
    tvMessage.setText(item.content);
    // Read messages use the lighter grey so they look dimmed next to unread ones.
    tvMessage.setTextColor(Color.parseColor(item.isRead() ? "#999999" : "#333333"));

    //set time text
    TextView tvTime = (TextView) viewHolder.findView(ResourceHelper.getId("tv_time"));
    String timeContent = TimeUtil.formatTime(item.deliveryTime);
    tvTime.setText(timeContent);

    // getWidth can be 0 when the row has not been laid out yet, so the result then depends on
    // listWidth being set.
    int parentWidth = viewHolder.getItemView().getWidth();
    // Width left for the message after the time column and the time string itself. For example,
    // listWidth 900, timeWidth 138 and a 120px time string leave 642px.
    int availableWidth = (int) (calcWidth(parentWidth, listWidth, timeWidth) - textPaint.measureText(timeContent));
    int messageWidth = (int) textPaint.measureText(item.content);

    ImageView ivRedDot = (ImageView) viewHolder.findView(ResourceHelper.getId("iv_red_dot"));

    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Read rows hide the dot and let the text fill
    // the row. Unread rows wrap the text with the dot beside it when it fits; otherwise the text
    // fills up to the dot and the dot is pinned right.
    if (item.isRead()) {
      layoutMessageText(tvMessage, -1, -2, false);
      ivRedDot.setVisibility(View.GONE);
    } else {
      ivRedDot.setVisibility(View.VISIBLE);
      if (availableWidth >= messageWidth) {
        layoutMessageText(tvMessage, -2, -2, false);
        layoutRedDot(ivRedDot, false);
      } else {
        layoutMessageText(tvMessage, -1, -2, true);
        layoutRedDot(ivRedDot, true);
      }
    }

    FixedRatioImageView ivMessageImage = (FixedRatioImageView) viewHolder.findView(ResourceHelper.getId("iv_message_image"));
    if (TextUtils.isEmpty(item.thumbnail)) {
      ivMessageImage.setVisibility(View.GONE);
    } else {
      ivMessageImage.setVisibility(View.VISIBLE);
      // Keeps the thumbnail at a 64:31 width-to-height ratio.
      ivMessageImage.setRatio(64, 31);
      int padding = ScreenUtils.dpToPx(context, 8.0F);
      ImageLoader.load(ivMessageImage, item.thumbnail, padding);
    }

    View viewLine = viewHolder.findView(ResourceHelper.getId("view_line"));
    // The divider is hidden under the last row only.
    viewLine.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
  }

  @Override
  protected void convert(ViewHolder holder, Object item, int position) {
    bindItem(holder, (PlayerMessage) item, position);
  }

  /**
   * Both positioning rules are cleared first because rows are recycled, and a rule from an earlier
   * bind would otherwise stay on the params.
   */
  private void layoutMessageText(TextView tvMessage, int width, int height, boolean keepRight) {
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvMessage.getLayoutParams();
    layoutParams.width = width;
    layoutParams.height = height;
    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
    layoutParams.removeRule(RelativeLayout.LEFT_OF);
    if (keepRight) {
      layoutParams.addRule(RelativeLayout.LEFT_OF, ResourceHelper.getId("iv_red_dot"));
    } else {
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    }
    tvMessage.setLayoutParams(layoutParams);
  }

  /**
   * Moves the dot between sitting right of the message text and being pinned to the parent's right
   * edge, removing the opposite rule each time.
   */
  private void layoutRedDot(ImageView ivRedDot, boolean keepRight) {
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivRedDot.getLayoutParams();
    if (keepRight) {
      layoutParams.removeRule(RelativeLayout.RIGHT_OF);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    } else {
      layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      layoutParams.addRule(RelativeLayout.RIGHT_OF, ResourceHelper.getId("tv_message"));
    }
    ivRedDot.setLayoutParams(layoutParams);
  }

  /**
   * Uses listWidth when positive, else the row's width, subtracts the time column and clamps at
   * zero. For example, (1080, 0, 138) gives 942 and (100, 0, 138) gives 0.
   */
  static int calcWidth(int parentWidth, int listWidth, int timeWidth) {
    int availableWidth = parentWidth;
    if (listWidth > 0) {
      availableWidth = listWidth;
    }
    return Math.max(0, availableWidth - timeWidth);
  }

}
