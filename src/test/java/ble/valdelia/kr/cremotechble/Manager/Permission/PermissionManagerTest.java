/*
 * Checks PermissionManager under Robolectric: isPermissionable follows whether the permission is
 * granted, an activity request uses REQUESTCODE only while the permission is missing, and a
 * fragment request asks through the fragment unless a rationale is due, in which case only a toast
 * is shown.
 */
package ble.valdelia.kr.cremotechble.Manager.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * JUnit makes a new test instance for each test, so each one gets a fresh activity and
     * manager.
     */
    FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
    PermissionManager manager = new PermissionManager(activity);

    @Test
    public void checksAndAsksFromActivityOnlyWhileNotGranted() {
        assertFalse(manager.isPermissionable(LOCATION));
        manager.ActivityPermissonRequest(LOCATION);
        assertEquals(PermissionManager.REQUESTCODE, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Once granted, a new activity is used so that the request recorded on the first one
        // cannot hide whether a second request was made.
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        assertTrue(manager.isPermissionable(LOCATION));
        FragmentActivity granted = Robolectric.setupActivity(FragmentActivity.class);
        new PermissionManager(granted).ActivityPermissonRequest(LOCATION);
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    Fragment fragment() {
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once, so it can ask for permissions right after this
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "asking").commitNow();
        return fragment;
    }

    @Test
    public void fragmentAsksThroughTheFragment() {
        manager.FragmentPermissonRequest(fragment(), LOCATION);
        assertEquals(LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void fragmentOnlyToastsWhenRationaleIsDue() {
        // With a rationale due, no request is made and a toast is shown instead.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION, true);
        manager.FragmentPermissonRequest(fragment(), LOCATION);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(ShadowToast.getLatestToast() != null);
    }
}
