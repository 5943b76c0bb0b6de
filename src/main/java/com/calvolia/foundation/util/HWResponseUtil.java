package com.calvolia.foundation.util;

import com.android.foundation.FNApplicationHelper;
import com.calvolia.foundation.R;

import java.util.HashMap;
import java.util.Map;

/**
 * How the responses of particular actions are presented. The message map names, per action id,
 * the string resource shown when the action succeeds (0: the server's own message). The warning
 * map marks actions whose warning responses are warnings to show, not errors. Apps add their
 * actions by overriding loadAjaxMsgMap; R.string.hw_response_util_class names the util in force.
 */
public class HWResponseUtil {

    private static HWResponseUtil util;

    private Map<String, Integer> ajaxMsgMap;
    private Map<String, Boolean> warningMsgMap;

    /**
     * One instance of the class that R.string.hw_response_util_class names.
     */
    public static synchronized HWResponseUtil util() {
        if (util == null) {
            String className = FNApplicationHelper.application().getString(R.string.hw_response_util_class);
            try {
                util = (HWResponseUtil) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create the response util " + className, e);
            }
        }
        return util;
    }

    /**
     * Base entries: the sign-up actions show the server's message.
     */
    protected void loadAjaxMsgMap() {
        addToMap("HWLoginBean_signup", 0);
        addToMap("HWLoginBean_requestToAddEmployee", 0);
    }

    protected void addToMap(String actionId, Integer messageResId) {
        ajaxMsgMap.put(actionId, messageResId);
    }

    protected void addToWarningMsgMap(String actionId, boolean isWarning) {
        warningMsgMap.put(actionId, isWarning);
    }

    /**
     * Null when a success of the action shows no message.
     */
    public Integer messageResIdForAction(String actionId) {
        loadMaps();
        return ajaxMsgMap.get(actionId);
    }

    public boolean isWarningAction(String actionId) {
        loadMaps();
        return Boolean.TRUE.equals(warningMsgMap.get(actionId));
    }

    private synchronized void loadMaps() {
        if (ajaxMsgMap == null) {
            ajaxMsgMap = new HashMap<>();
            warningMsgMap = new HashMap<>();
            loadAjaxMsgMap();
        }
    }
}
