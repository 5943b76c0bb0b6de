/*
 * Decides, per action id, which text FNHttpUtil's response dialog shows and whether it is styled
 * as a warning. One process-wide instance is built by reflection from a class name held in
 * resources. Its two maps are filled lazily on first use through the subclass hook loadAjaxMsgMap.
 */
package com.android.foundation.httpworker;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.R;

import java.util.HashMap;
import java.util.Map;

/**
 * How FNHttpUtil presents the responses of particular actions. The message map names, per action
 * id, the string resource shown when the action succeeds (0: the server's own message). The
 * warning map marks actions whose warning responses show as warnings. Layers and apps add their
 * actions by overriding loadAjaxMsgMap; R.string.fn_response_util_class names the util in force.
 */
public class FNResponseUtil {

    /**
     * Created once by util() and never replaced afterwards.
     */
    private static FNResponseUtil util;

    private Map<String, Integer> ajaxMsgMap;
    private Map<String, Boolean> warningMsgMap;

    /**
     * One instance of the class that R.string.fn_response_util_class names.
     */
    public static synchronized FNResponseUtil util() {
        if (util == null) {
            String className = FNApplicationHelper.application().getString(R.string.fn_response_util_class);
            try {
                // The named class needs a no-argument constructor that reflection can reach, and
                // it must extend FNResponseUtil, otherwise the cast throws ClassCastException.
                // Reflection failures are rethrown as IllegalStateException.
                util = (FNResponseUtil) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create the response util " + className, e);
            }
        }
        return util;
    }

    protected void loadAjaxMsgMap() {
    }

    /**
     * Works only once the maps exist, that is, from loadAjaxMsgMap or later. A second call for the
     * same action id replaces the earlier value.
     */
    protected void addToMap(String actionId, Integer messageResId) {
        ajaxMsgMap.put(actionId, messageResId);
    }

    protected void addToWarningMsgMap(String actionId, boolean isWarning) {
        warningMsgMap.put(actionId, isWarning);
    }

    /**
     * The message a response shows: for a success of an action mapped to a string resource, that
     * string; else the server's own message.
     */
    public String messageFor(String actionId, FNHttpResponse response) {
        loadMaps();
        Integer resId = ajaxMsgMap.get(actionId);
        // For example, a successful "saveUser" mapped to a string resource shows that string. If
        // it is mapped to 0, not mapped, or failed, response.message() is shown instead.
        if (!response.isError() && resId != null && resId != 0) {
            return FNApplicationHelper.application().getString(resId);
        }
        return response.message();
    }

    /**
     * Whether the response's dialog is a warning: errors always, and the warnings of the actions
     * marked as warning actions; other warnings show as plain messages.
     */
    public boolean showsAsWarning(String actionId, FNHttpResponse response) {
        loadMaps();
        return response.isError() || (response.isWarning() && Boolean.TRUE.equals(warningMsgMap.get(actionId)));
    }

    /**
     * The subclass hook runs once per instance; a non-null ajaxMsgMap marks it as done. Both maps
     * are created before the hook, so its addToMap calls have somewhere to go.
     */
    private synchronized void loadMaps() {
        if (ajaxMsgMap == null) {
            ajaxMsgMap = new HashMap<>();
            warningMsgMap = new HashMap<>();
            loadAjaxMsgMap();
        }
    }
}
