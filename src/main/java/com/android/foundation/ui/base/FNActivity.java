/*
 * Also owns the framework's runtime permission flow. requestPermission maps a request code to its
 * Android permissions and either answers the target page at once or remembers it in a weak
 * reference. onRequestPermissionsResult then hands that page the outcome. Pages and subclasses
 * reach the application through FNApplicationHelper via application() and myApplication.
 */
package com.android.foundation.ui.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.foundation.FNApplication;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNObjectUtil;

import java.lang.ref.WeakReference;

/**
 * Base activity of the framework. onCreate registers the activity as the application's current
 * one, then runs getArgs, setContentView(layoutResID()), setMainLayout and loadView. Clicks of
 * views that have the activity as listener go to execute(View).
 */
public abstract class FNActivity extends FragmentActivity implements FNOnClickListener {

    /** Calendar: add a shift to the device calendar. */
    private static final int PERMISSION_CALENDAR = 502;
    /** Location: maps and geo-located punches. */
    private static final int PERMISSION_LOCATION = 504;
    /** Phone: call an employee or contact. */
    private static final int PERMISSION_CALL_PHONE = 508;

    /** The fragment waiting for the answer of the running permission request. */
    private WeakReference<FNFragment> permissionTarget;

    /**
     * super.onCreate runs first so fragment state is restored. The activity is registered before
     * the hooks so they can use the application's current activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application().setActivity(this);
        getArgs();
        setContentView(layoutResID());
        setMainLayout();
        loadView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on resume, so after coming back from another FNActivity the application
        // points at this one.
        application().setActivity(this);
    }

    /** Reads the intent extras; runs before the layout is set. */
    protected void getArgs() {
    }

    protected abstract int layoutResID();

    /** Looks up the activity's main views right after setContentView. */
    protected void setMainLayout() {
    }

    public void loadView() {
    }

    @Override
    public void execute(View view) {
    }

    /** The fragment that gets permission answers when requestPermission names none. */
    public WeakReference<Fragment> currentFragmentRef() {
        return null;
    }

    public FNApplication application() {
        return FNApplicationHelper.application();
    }

    public <T extends FNApplication> T myApplication(Class<T> applicationClass) {
        return FNApplicationHelper.application(applicationClass);
    }

    // ------------------------------------------------------------------------
    // PERMISSIONS
    // ------------------------------------------------------------------------

    /**
     * Asks for the permissions behind requestCode (502 calendar, 504 location, 508 phone); the
     * answer goes to the fragment of currentFragmentRef().
     */
    public void requestPermission(int requestCode) {
        // With no current FNFragment the target is null. The permission is still asked for, but
        // the answer reaches no page.
        WeakReference<Fragment> ref = currentFragmentRef();
        Fragment fragment = ref != null ? ref.get() : null;
        requestPermission(requestCode, fragment instanceof FNFragment ? (FNFragment) fragment : null);
    }

    /**
     * Asks for the permissions behind requestCode; target's permissionGranted or
     * permissionDenied gets the answer, at once when the permissions are already held.
     */
    public void requestPermission(int requestCode, FNFragment target) {
        String[] permissions = permissionsForCode(requestCode);
        // All permissions of the code must already be held. An unknown code has none, so the
        // target is told at once that it is granted.
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            if (target != null) {
                target.permissionGranted(requestCode);
            }
            return;
        }
        // Only one target is remembered: a second request before the answer replaces it. The weak
        // reference lets the page be freed while the system dialog is shown.
        permissionTarget = new WeakReference<>(target);
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FNFragment target = permissionTarget != null ? permissionTarget.get() : null;
        // Cleared so a later answer is not delivered to the same page.
        permissionTarget = null;
        if (target == null) {
            return;
        }
        // An empty result array, which Android gives when the request is interrupted, counts as
        // denied. Otherwise every permission must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            target.permissionGranted(requestCode);
        } else {
            target.permissionDenied(requestCode);
        }
    }

    private static String[] permissionsForCode(int requestCode) {
        switch (requestCode) {
            case PERMISSION_CALENDAR:
                // Calendar needs both read and write. A grant of only one of them reaches the page
                // as denied.
                return new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
            case PERMISSION_LOCATION:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            case PERMISSION_CALL_PHONE:
                return new String[]{Manifest.permission.CALL_PHONE};
            default:
                return new String[0];
        }
    }

    // ------------------------------------------------------------------------
    // HELPERS
    // ------------------------------------------------------------------------

    public boolean isEmpty(Object value) {
        return FNObjectUtil.isEmpty(value);
    }

    public boolean isNonEmpty(Object value) {
        return FNObjectUtil.isNonEmpty(value);
    }

    public boolean isEmptyStr(Object value) {
        return FNObjectUtil.isEmptyStr(value);
    }

    public boolean isNonEmptyStr(Object value) {
        return FNObjectUtil.isNonEmptyStr(value);
    }
}
