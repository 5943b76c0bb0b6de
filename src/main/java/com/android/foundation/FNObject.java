package com.android.foundation;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Base of framework objects, with the emptiness checks they use.
 */
public abstract class FNObject {

    /**
     * True for null, an empty or blank text, an empty collection, map or array.
     */
    public boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof CharSequence) {
            return object.toString().trim().isEmpty();
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }
        if (object.getClass().isArray()) {
            return Array.getLength(object) == 0;
        }
        return false;
    }

    public boolean isNonEmpty(Object object) {
        return !isEmpty(object);
    }

    /**
     * True for null or a text that is empty or blank.
     */
    public boolean isEmptyStr(Object text) {
        return text == null || text.toString().trim().isEmpty();
    }

    public boolean isNonEmptyStr(Object text) {
        return !isEmptyStr(text);
    }
}
