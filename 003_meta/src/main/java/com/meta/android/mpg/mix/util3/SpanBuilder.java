/*
 * Builds styled text piece by piece: each append records the range of the text it added, and each
 * style call after it puts a span over exactly that range. Several styles can stack on one piece.
 * build hands back the same builder that the appends fill.
 */
package com.meta.android.mpg.mix.util3;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

/**
 * 富文本构建工具
 */
public final class SpanBuilder {

    private SpanBuilder() {
    }

    /**
     * 依次追加文本，样式作用于最后追加的一段文本
     */
    public static class SpannableBuilder {

        private final SpannableStringBuilder builder = new SpannableStringBuilder();
        /**
         * Bounds of the last appended piece, start inclusive and end exclusive; only append moves
         * them.
         */
        private int start;
        private int end;

        public SpannableBuilder append(CharSequence text) {
            start = builder.length();
            // A null text is added as an empty piece.
            builder.append(text == null ? "" : text);
            end = builder.length();
            return this;
        }

        private SpannableBuilder setSpan(Object span) {
            // EXCLUSIVE_EXCLUSIVE keeps the span from growing over text appended later at its
            // edges, so the next piece starts unstyled.
            builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public SpannableBuilder color(int color) {
            return setSpan(new ForegroundColorSpan(color));
        }

        /**
         * Color.parseColor reads forms such as "#FF0000" and throws IllegalArgumentException on a
         * string it cannot read.
         */
        public SpannableBuilder color(String color) {
            return color(Color.parseColor(color));
        }

        public SpannableBuilder setForegroundColor(String color) {
            return color(color);
        }

        /**
         * 字号，单位 dp
         */
        public SpannableBuilder setFontSize(int sizeDp) {
            // The true flag makes the size read as dp, so 14 becomes 14 dp scaled by screen
            // density.
            return setSpan(new AbsoluteSizeSpan(sizeDp, true));
        }

        /**
         * 字号，单位 px
         */
        public SpannableBuilder setTextSize(int sizePx) {
            return setSpan(new AbsoluteSizeSpan(sizePx));
        }

        public SpannableBuilder setBold(boolean bold) {
            // false adds nothing and does not remove a bold set earlier on the same piece.
            if (bold) {
                setSpan(new StyleSpan(Typeface.BOLD));
            }
            return this;
        }

        /**
         * 最后一段文本可点击；underline 为 true 时使用系统链接样式（链接色和下划线），否则保留文本自身颜色且无下划线
         */
        public SpannableBuilder appendClickable(final View.OnClickListener listener, final boolean underline) {
            return setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // With a null listener the span still takes the click and does nothing.
                    if (listener != null) {
                        listener.onClick(widget);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    if (underline) {
                        super.updateDrawState(ds);
                    } else {
                        ds.setUnderlineText(false);
                    }
                }
            });
        }

        public SpannableBuilder clickable(View.OnClickListener listener, boolean underline) {
            return appendClickable(listener, underline);
        }

        public SpannableBuilder setClickListener(View.OnClickListener listener, boolean underline) {
            return appendClickable(listener, underline);
        }

        /**
         * 结束当前一段文本的样式设置，下一次 append 开始新的一段
         */
        public SpannableBuilder endStyle() {
            // Needs no work, since the next append alone moves start and end.
            return this;
        }

        public SpannableStringBuilder build() {
            // Returns the live builder, not a copy, so later appends change text already handed
            // out.
            return builder;
        }
    }
}
