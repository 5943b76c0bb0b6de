/*
 * Base for entities listed as request rows: subclasses override getUIData and onClickAction, and
 * objectMapForKeys reads named fields by reflection into a key/value map. Field lookup walks from
 * the runtime class up through its superclasses, so inherited and private fields are found.
 */
package com.calvolia.foundation.entity;

import android.view.View;

import com.android.foundation.ui.base.FNFragment;
import com.calvolia.foundation.HWEntityObject;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * An entity shown as a row of a request list. Subclasses fill the row and react to its tap.
 */
public class EORequests extends HWEntityObject {

    /**
     * Fills the request row. Rows of this base type show the layout as it is.
     */
    public void getUIData(FNFragment controller, View view, String actionName) {
    }

    /**
     * Called when the row is tapped. A plain request has nothing to open.
     */
    public void onClickAction(FNFragment controller, String actionName, String objId) {
    }

    /**
     * Converts the inherited current time into a SQL timestamp.
     */
    public Timestamp currentSqlTime() {
        return currentTime().toSqlTimestamp();
    }

    /**
     * Values of the named fields, keys separated by "~", e.g. "busiDate~startTime". A name that is
     * no field of this object is left out.
     */
    public Map<String, Object> objectMapForKeys(String keys) {
        Map<String, Object> map = new HashMap<>();
        // keys must not be null; an empty segment such as in "a~~b" matches no field and is
        // skipped.
        for (String key : keys.split("~")) {
            Field field = fieldForName(key);
            if (field == null) {
                continue;
            }
            try {
                // Needed because the field may be private or declared in a superclass.
                field.setAccessible(true);
                // A field holding null is stored as a null entry, not left out.
                map.put(key, field.get(this));
            } catch (IllegalAccessException e) {
                // Rethrown unchecked, since setAccessible is expected to prevent this case.
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    private Field fieldForName(String name) {
        // The first declaration found wins, so a subclass field hides a superclass field of the
        // same name.
        for (Class<?> type = getClass(); type != null; type = type.getSuperclass()) {
            try {
                return type.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // Look in the superclass.
            }
        }
        return null;
    }
}
