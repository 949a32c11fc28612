/*
 * Turns an HTML string into a vertical stack of native views inside a LinearLayout. render clears
 * the container and splits the HTML at <p> elements, taking each paragraph's alignment from its
 * attributes. renderSegment then splits each piece at <img> tags: text runs become TextViews and
 * image sources become ImageViews filled by Glide. Before it is shown, text is normalized, parsed
 * by the platform Html class, given in-app link handling and trimmed, and a chunk that ends up
 * empty adds no view. Views are appended in the order they are found, so the screen keeps the
 * HTML's reading order.
 */
package com.meta.android.mpg.mix.message;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meta.android.mpg.mix.util3.ScreenUtils;
import com.meta.android.mpg.web.MpgWebActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class HtmlRenderer {

    /**
     * Group 1 holds the tag's attributes and group 2 its body. The lazy body with DOTALL stops at
     * the first closing </p>, even across line breaks.
     */
    private static final Pattern paragraphPattern = Pattern.compile("<p\\b([^>]*)>(.*?)</p>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * This is searched in the paragraph's whole attribute text, so it does not require a style
     * attribute around it.
     */
    private static final Pattern textAlignPattern = Pattern.compile("text-align\\s*:\\s*(left|center|right)",
            Pattern.CASE_INSENSITIVE);
    /**
     * Matches a whole <img> tag, self-closing or not.
     */
    private static final Pattern imagePattern = Pattern.compile("<img\\b[^>]*?/?>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * The alternatives capture a double-quoted, single-quoted or unquoted value in groups 1, 2 and
     * 3, and one match sets only one of them.
     */
    private static final Pattern srcPattern = Pattern.compile(
            "src\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE);

    static void render(Context context, LinearLayout container, String html) {
        if (context == null || container == null || TextUtils.isEmpty(html)) {
            return;
        }
        // Old children are removed so that a second call replaces the content instead of appending
        // to it.
        container.removeAllViews();
        boolean renderedParagraph = false;
        int cursor = 0;
        Matcher paragraphMatcher = paragraphPattern.matcher(html);
        while (paragraphMatcher.find()) {
            renderedParagraph = true;
            // Text between the previous paragraph and this one, such as loose text before the
            // first <p>, is rendered with START gravity as its own segment.
            if (paragraphMatcher.start() > cursor) {
                renderSegment(context, container, html.substring(cursor, paragraphMatcher.start()), Gravity.START);
            }
            String paragraphAttrs = paragraphMatcher.group(1) == null ? "" : paragraphMatcher.group(1);
            String paragraphHtml = paragraphMatcher.group(2) == null ? "" : paragraphMatcher.group(2);
            renderSegment(context, container, paragraphHtml, parseAlignment(paragraphAttrs));
            cursor = paragraphMatcher.end();
        }
        // Text after the last paragraph, or the whole string when no <p> matched, is rendered with
        // START gravity.
        if (cursor < html.length()) {
            renderSegment(context, container, html.substring(cursor), Gravity.START);
        }
        if (!renderedParagraph && container.getChildCount() == 0) {
            renderSegment(context, container, html, Gravity.START);
        }
    }

    // Splits a segment into text and <img> parts and adds a view for each.
    private static void renderSegment(Context context, LinearLayout container, String segment, int gravity) {
        if (TextUtils.isEmpty(segment)) {
            return;
        }
        Matcher imageMatcher = imagePattern.matcher(segment);
        int cursor = 0;
        while (imageMatcher.find()) {
            if (imageMatcher.start() > cursor) {
                renderText(context, container, segment.substring(cursor, imageMatcher.start()), gravity);
            }
            String imageTag = imageMatcher.group();
            String imageUrl = extractSrc(imageTag);
            // A tag without a readable src is dropped, while the text on both sides of it is still
            // rendered.
            if (!TextUtils.isEmpty(imageUrl)) {
                renderImage(context, container, imageUrl, gravity);
            }
            cursor = imageMatcher.end();
        }
        if (cursor < segment.length()) {
            renderText(context, container, segment.substring(cursor), gravity);
        }
    }

    private static void renderText(Context context, LinearLayout container, String htmlChunk, int gravity) {
        // Example: "<br><br>Hi&nbsp;&nbsp;" collapses to "<br/>Hi&nbsp;" and is then stripped to
        // "Hi", so blank-only chunks between images add no view.
        String normalized = normalizeHtml(htmlChunk);
        if (TextUtils.isEmpty(normalized)) {
            return;
        }
        // FROM_HTML_MODE_COMPACT needs API 24, so older devices use the one-argument form.
        Spanned spanned = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(normalized, Html.FROM_HTML_MODE_COMPACT)
                : Html.fromHtml(normalized);
        // Links are rewired before trimming, and a result that was only newlines and spaces is
        // skipped below.
        CharSequence trimmed = trimTrailing(makeLinksClickable(context, spanned));
        if (TextUtils.isEmpty(trimmed)) {
            return;
        }
        TextView textView = new TextView(container.getContext());
        textView.setTextSize(14.0F);
        textView.setLineSpacing(0f, 1.4f);
        textView.setTextColor(0xFF333333);
        textView.setGravity(gravity);
        // setTextIsSelectable installs its own movement method, so LinkMovementMethod must be set
        // after it to keep the link spans clickable.
        textView.setTextIsSelectable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setLinksClickable(true);
        textView.setText(trimmed);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Text and images use the same 6 dp bottom margin, so the spacing between blocks stays
        // even.
        params.bottomMargin = ScreenUtils.dpToPx(context, 6.0F);
        container.addView(textView, params);
    }

    private static void renderImage(Context context, LinearLayout container, String imageUrl, int gravity) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        // The grey background shows in any area the picture does not cover, including before Glide
        // finishes.
        imageView.setBackground(new ColorDrawable(0xFFF5F5F5));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;
        params.bottomMargin = ScreenUtils.dpToPx(context, 6.0F);
        container.addView(imageView, params);
        // The view is added before loading starts, and Glide fills it later, bound to the given
        // context.
        Glide.with(context)
                .load(imageUrl)
                .into(imageView);
    }

    // Collapses repeated &nbsp; and <br> runs and strips leading and trailing blanks and breaks.
    private static String normalizeHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        String normalized = html;
        // Example: "&nbsp; &nbsp;&nbsp;" becomes one "&nbsp;", and "<br><br/> <br>" becomes one
        // "<br/>".
        normalized = normalized.replaceAll("(?:&nbsp;\\s*){2,}", "&nbsp;");
        normalized = normalized.replaceAll("(?i)(?:<br\\s*/?>\\s*){2,}", "<br/>");
        // Leading and trailing runs of whitespace, &nbsp; or <br> are removed entirely; a chunk
        // made only of these becomes empty and is skipped.
        normalized = normalized.replaceAll("(?is)^(?:\\s|&nbsp;|<br\\s*/?>)+", "");
        normalized = normalized.replaceAll("(?is)(?:\\s|&nbsp;|<br\\s*/?>)+$", "");
        return normalized;
    }

    /**
     * Maps a text-align value to gravity: center gives CENTER_HORIZONTAL, right gives END, and
     * left, no match or null give START. Example: ' style="TEXT-ALIGN: Center"' gives
     * CENTER_HORIZONTAL.
     */
    private static int parseAlignment(String styleAttr) {
        if (styleAttr == null) {
            return Gravity.START;
        }
        Matcher matcher = textAlignPattern.matcher(styleAttr);
        if (!matcher.find()) {
            return Gravity.START;
        }
        // The pattern is case-insensitive, so the captured group can be "Center" and must be
        // lowercased before the comparisons.
        String alignment = matcher.group(1).toLowerCase();
        if ("center".equals(alignment)) {
            return Gravity.CENTER_HORIZONTAL;
        }
        if ("right".equals(alignment)) {
            return Gravity.END;
        }
        return Gravity.START;
    }

    /**
     * Walks back from the end past newline, space, no-break space, tab and carriage return.
     * Example: "Hi\n\n" ends at 2 and gives "Hi". When nothing is trimmed, the same object is
     * returned.
     */
    private static CharSequence trimTrailing(CharSequence source) {
        if (source == null) {
            return null;
        }
        int end = source.length();
        while (end > 0) {
            char c = source.charAt(end - 1);
            if (c == '\n' || c == ' ' || c == '\u00A0' || c == '\t' || c == '\r') {
                end--;
            } else {
                break;
            }
        }
        if (end == source.length()) {
            return source;
        }
        return source.subSequence(0, end);
    }

    // Replaces URL spans with spans that open the link in the in-app web page.
    private static CharSequence makeLinksClickable(Context context, CharSequence text) {
        // Text without spans has no URLSpan to replace.
        if (!(text instanceof Spannable)) {
            return text;
        }
        // The text is copied into a builder so that spans can be removed and added.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        URLSpan[] spans = builder.getSpans(0, builder.length(), URLSpan.class);
        if (spans == null || spans.length == 0) {
            return builder;
        }
        for (final URLSpan span : spans) {
            final String url = span.getURL();
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            // The replacement span keeps the original start, end and flags, so the linked text and
            // its extent stay the same.
            int flags = builder.getSpanFlags(span);
            builder.removeSpan(span);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (!TextUtils.isEmpty(url)) {
                        // An empty URL does nothing on click, and every link opens with an empty
                        // third argument.
                        MpgWebActivity.start(context, url, "");
                    }
                }
            };
            builder.setSpan(clickableSpan, start, end, flags);
        }
        return builder;
    }

    /**
     * Returns the first capture group that is set, or null when the tag is null or has no src.
     * Example: <img src='a.png'> sets only group 2 and gives "a.png".
     */
    static String extractSrc(String imgTag) {
        if (imgTag == null) {
            return null;
        }
        Matcher matcher = srcPattern.matcher(imgTag);
        if (!matcher.find()) {
            return null;
        }
        for (int i = 1; i <= matcher.groupCount(); i++) {
            String group = matcher.group(i);
            if (group != null) {
                return group;
            }
        }
        return null;
    }
}
