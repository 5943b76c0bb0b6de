/*
 * Sets out what each wizard step must answer. The wizard drives every step from its button
 * handling; a step only checks its input and builds, then consumes, its own save request.
 */
package com.calvolia.foundation.ui.fragment;

import android.view.View;

import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.calvolia.foundation.ui.base.HWFragment;

/**
 * One step of the setup wizard (HWWizardFragment). On Next the wizard asks isErrorOnPage(), then
 * sends requestQuery(view) (null sends nothing) and hands its answer to onAjaxComplete before it
 * moves on. showBack()/showSkip() say which of the wizard's other buttons the step offers.
 */
public abstract class HWWizardPage extends HWFragment {

    /**
     * True (after telling the user why) when the step's input is not complete.
     */
    public abstract boolean isErrorOnPage();

    /**
     * The request that saves the step; null when the step saves nothing.
     */
    public abstract FNHttpRequest requestQuery(View view);

    /**
     * The answer to requestQuery.
     */
    public abstract void onAjaxComplete(FNHttpResponse response, View view);

    /**
     * Back is offered by default, but the wizard still hides it on the first step whatever this
     * returns.
     */
    public boolean showBack() {
        return true;
    }

    /**
     * Skip stays hidden unless a step opts in; Skip moves on without isErrorOnPage or any request.
     */
    public boolean showSkip() {
        return false;
    }
}
