/* Replacement for the maker's base library com.core (not served): own code with only the members that the app calls. */
package com.core.lib.helper;

import com.core.app.base.AppApplication;

public class ResourceHelper {

    public static int dpToPx(float dp) {
        return Math.round(dp * AppApplication.getContext().getResources().getDisplayMetrics().density);
    }

    public static String getString(int resId) {
        return AppApplication.getContext().getString(resId);
    }

    public static String getFormattedString(int resId, Object... args) {
        return AppApplication.getContext().getString(resId, args);
    }
}
