/*
 * Static helpers shared by screens: ending a session both on the server and on the device, hiding
 * or disabling a view by the user's access rights, and starting a reply mail. None keeps state of
 * its own; doLogout and checkAccessDetail work through the application object and the access
 * detail factory.
 */
package com.calvolia.foundation.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.bean.BNELoginInfo;
import com.android.foundation.factory.FNMenuFactory;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpUtil;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.bean.BNEAccessDetail;
import com.calvolia.foundation.entity.EOCurrentUser;
import com.calvolia.foundation.entity.EOMessage;
import com.calvolia.foundation.factory.HWAjaxAccessDetailFactory;
import com.calvolia.foundation.ui.activities.HWLoginActivity;

public class HWUtil {

    /**
     * Ends the session: the server is told in the background (RIBLoginBean_logoutUserMob, no
     * dialogs); on this device the site and menu data, user (which stops the clock), login
     * response and saved password are dropped, the saved email is kept for the next login.
     * The login screen then replaces the whole task.
     */
    public static void doLogout(Activity activity) {
        HWApplication application = FNApplicationHelper.application(HWApplication.class);
        // The server is told only while a login response is held, which marks a session to end.
        // This check runs before that response is cleared below.
        if (application.getLoginResponse() != null) {
            FNHttpRequest request = FNHttpUtil.initPostRequest("RIBLoginBean_logoutUserMob", application.actionURLs("RIBLoginBean_logoutUserMob"));
            request.setShowError(false);
            request.setShowInfo(false);
            request.setShowInternetError(false);
            // Sent in the background with no callback, so logout neither waits for the server nor
            // depends on its answer.
            FNHttpUtil.doBackgroundRequest(null, request);
        }
        EOCurrentUser user = application.getLoggedInUser();
        // Stored site data is removed only when the user had a selected site.
        if (user != null && user.selectedSite() != null) {
            application.removeStoredSiteData();
        }
        application.removeStoredMenuData();
        // The menu factory is reset along with the stored menus, so no menu built for this session
        // outlives it.
        FNMenuFactory.factory().reset();
        application.setLoggedInUser(null);
        application.setLoginResponse(null);
        BNELoginInfo loginInfo = application.savedLoginInfo();
        if (loginInfo != null) {
            // With no saved login info, nothing is written.
            application.storeLoginInfo(loginInfo.readableEmailId(), null);
        }
        Intent intent = new Intent(activity, HWLoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity of the task, so Back from the login
        // screen cannot return to the signed-out screens. finish() also ends the calling activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Applies the user's access to the key on the view: a hidden action removes the view, a
     * disabled one leaves it visible but disabled and dimmed. Without a given detail the user's
     * detail for the key is used; with none the view is left as it is. Returns whether the
     * action may be used.
     */
    public static boolean checkAccessDetail(View view, String accessKey, BNEAccessDetail accessDetail) {
        // An explicit detail wins over the factory's. When both are null, no restriction is known
        // and the method returns true.
        BNEAccessDetail detail = accessDetail != null ? accessDetail : HWAjaxAccessDetailFactory.factory().accessDetail(accessKey);
        if (detail == null || view == null) {
            return true;
        }
        // If isVisible is false the view becomes GONE and the method returns false, whatever
        // isEnable is. If the view is visible but not enabled, it is disabled at half alpha and
        // the method returns false. If both are true nothing changes and it returns true. Nothing
        // here ever shows or re-enables a view.
        if (!detail.isVisible) {
            view.setVisibility(View.GONE);
        } else if (!detail.isEnable) {
            view.setEnabled(false);
            view.setAlpha(0.5f);
        }
        return detail.isVisible && detail.isEnable;
    }

    /**
     * Opens the device's mail apps with a reply to the message: subject "Re: " and the sender's
     * name, and the given text as the body.
     */
    public static void openReplyMailFragment(Fragment fragment, EOMessage message, String mailBody) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle mail.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Re: " + message.sender);
        if (mailBody != null) {
            intent.putExtra(Intent.EXTRA_TEXT, mailBody);
        }
        // The sender doubles as the chooser title; the chooser lets the user pick an app each time
        // instead of using a default one.
        fragment.startActivity(Intent.createChooser(intent, message.sender));
    }
}
