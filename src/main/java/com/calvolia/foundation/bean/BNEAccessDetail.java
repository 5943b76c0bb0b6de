/*
 * Access flags for one action; both start true, so an action without server data is usable and
 * shown.
 */
package com.calvolia.foundation.bean;

import com.calvolia.foundation.HWObject;

/**
 * What the user may do with one action: a disabled action's controls stay visible but cannot be
 * used, a hidden action's controls are removed.
 */
public class BNEAccessDetail extends HWObject {

    public boolean isEnable = true;
    public boolean isVisible = true;
}
