/*
 * Builds rounded solid backgrounds and spannable strings that color given character ranges or
 * append a clickable tail.
 */
package com.meta.android.mpg.common.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

public class StyleUtils {
  /**
   * The color fills the whole shape and the radius applies to all four corners.
   */
  public static GradientDrawable createBackground(float cornerRadius, int backgroundColor) {
    final GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setColor(backgroundColor);
    gradientDrawable.setCornerRadius(cornerRadius);
    return gradientDrawable;
  }

  /**
   * start is inclusive and end exclusive, both indexes into total.
   */
  public static SpannableStringBuilder colorText(String total, int start, int end) {
    SpannableStringBuilder spBuilder = new SpannableStringBuilder(total);
    spBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("")), start, end,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spBuilder;
  }

  public static SpannableStringBuilder colorRanges(String total, int[] ... rangeArray){
    SpannableStringBuilder spBuilder = new SpannableStringBuilder(total);
    for(int[] range : rangeArray){
      // Each range is {start, end}; ranges with fewer than two entries or with start not below
      // end, such as {3} or {5, 5}, are skipped.
      if (range.length < 2 || range[0] >= range[1]) {
        continue;
      }
      spBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("")), range[0], range[1],
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return spBuilder;
  }

  public static SpannableStringBuilder highlightRange(String total, int start, int end) {
    return colorText(total, start, end);
  }

  public static SpannableStringBuilder highlightRanges(String total, int[] ... rangeArray) {
    return colorRanges(total, rangeArray);
  }

  public static SpannableStringBuilder linkText(String total, String linkContent, SpanClickListener listener) {
    return clickText(total, linkContent, listener);
  }

  public interface SpanClickListener{
    void onClick(View v);
  }

  /**
   * The span receives clicks only if the TextView showing it has a movement method such as
   * LinkMovementMethod.
   */
  public static SpannableStringBuilder clickText(String total, String linkContent, final SpanClickListener listener) {
    SpannableStringBuilder spBuilder = new SpannableStringBuilder(total);
    // linkContent is appended and only that tail becomes clickable: "Agree to " (9 chars) plus
    // "Terms" gives a span from 9 to 14.
    spBuilder.append(linkContent);
    spBuilder.setSpan(new ClickableSpan(){
      @Override
      public void onClick( @NonNull View v) {
        // A null listener makes the span inert rather than failing.
        if(listener != null){
          listener.onClick(v);
        }
      }
    }, total.length(), spBuilder.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spBuilder;
  }


}
