// Stand-in for com.dragon.reader.lib.util.ReaderUtils of the Dragon reader engine inside the Pangle novel
// SDK.
package com.dragon.reader.lib.util;

import android.content.Context;

import com.dragon.reader.lib.widget.PageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ReaderUtils {
    private ReaderUtils() {
    }

    public static void refreshView(PageView view) {
        view.invalidate();
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
