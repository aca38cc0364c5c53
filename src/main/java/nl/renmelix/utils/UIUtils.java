package nl.renmelix.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

public final class UIUtils {
    private UIUtils() {
    }

    public interface StyleFactory {
        Object create(Object span);
    }

    public static final StyleFactory[] BOLD_STYLE = {span -> new StyleSpan(Typeface.BOLD)};

    public static int getColorForAttribute(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    public static CharSequence createTitleWithSubTitle(String title, String subtitle, int subColor) {
        if (subtitle == null || subtitle.isEmpty()) {
            return title;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(title).append(' ');
        int start = builder.length();
        builder.append(subtitle);
        builder.setSpan(new ForegroundColorSpan(subColor), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(0.8f), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /** Formats fmt with arg at its single %s and styles the inserted arg with every factory. */
    public static Spannable buildFormatStyleSnippet(String fmt, String arg, StyleFactory[] styles) {
        int index = fmt.indexOf("%s");
        if (index < 0) {
            return new SpannableString(String.format(fmt, arg));
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(fmt.substring(0, index).replace("%%", "%"));
        int start = builder.length();
        builder.append(arg);
        int end = builder.length();
        builder.append(fmt.substring(index + 2).replace("%%", "%"));
        for (StyleFactory style : styles) {
            builder.setSpan(style.create(null), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public static Spannable buildFormatStyleSnippet(String fmt, StyleFactory[] styles, String arg) {
        return buildFormatStyleSnippet(fmt, arg, styles);
    }
}
