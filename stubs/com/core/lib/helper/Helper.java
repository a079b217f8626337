/* Replacement for the maker's base library com.core (not served): own code with only the members that the app calls. */
package com.core.lib.helper;

import java.util.Collection;
import java.util.Map;

public class Helper {

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    /**
     * Null, an empty string, collection or map; any other object is empty only when null.
     */
    public static boolean isEmpty(Object object) {
        if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }
        return object == null;
    }

    public static boolean isNotEmpty(Object object) {
        return !isEmpty(object);
    }
}
