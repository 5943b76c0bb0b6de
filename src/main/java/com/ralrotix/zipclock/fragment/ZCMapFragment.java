/*
 * Shows a Google Map with the selected site's marker and range circle and the device's position
 * from network location updates. It reports the coordinates and geocoded address of the point the
 * camera targets to an optional listener. loadView checks fine-location permission, then waits for
 * the map asynchronously and draws the site at once if location services are on; otherwise it asks
 * Play services to turn them on and draws the site on success. It then subscribes to network
 * updates, and each accepted fix clears the map, redraws both overlays, recomputes whether the
 * device is in range and recentres the camera while following is on. A camera-idle listener turns
 * following off when the user pans away, and the my-location button turns it back on.
 */
package com.ralrotix.zipclock.fragment;

import android.Manifest;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.helper.ZCUIConstants;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.logger.FNExceptionUtil;
import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calvolia.foundation.entity.EOSiteMain;
import com.calvolia.foundation.ui.base.HWFragment;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own LocationListener, so registering this fragment with LocationManager sends
 * network fixes into onLocationChanged.
 */
public class ZCMapFragment extends HWFragment implements LocationListener {

    /**
     * Optional callback for the targeted point; every use checks it for null first, so leaving it
     * unset only skips reporting.
     */
    public FNLocationListener fnLocationListener;
    LocationManager locationManager;
    /**
     * Last fix accepted by onLocationChanged; it stays null until the first fix, and distance and
     * getCurrentLocation depend on it.
     */
    Location currentLocation;
    SupportMapFragment mapFragment;
    GoogleMap googleMap;
    /**
     * isLocationListenerEnabled means the camera follows fixes and setSiteLocation may move the
     * camera; the camera-idle listener clears it and getCurrentLocation restores it.
     */
    boolean isLocationListenerEnabled = true, isGetCurrentLocation;
    /**
     * Set when the site marker is drawn and cleared by clearSiteLocation; while set,
     * onLocationChanged does not report the device position to the listener.
     */
    boolean isSiteLocationEnable;
    /**
     * Starts true so the site circle is green before any distance has been measured; each fix with
     * geolocation enabled recomputes it.
     */
    boolean inRange = true;
    FloatingActionButton currentLocationView;
    /**
     * When isPointedOnSiteLocation is true, fixes no longer move the camera; when
     * willShowRangeMarker is false, no device marker is drawn.
     */
    boolean isPointedOnSiteLocation = false, willShowRangeMarker = true;
    /**
     * Built by checkLocationSetting and consumed by turnOnDeviceLocationService, so
     * checkLocationSetting must run first or both fields are null.
     */
    private LocationSettingsRequest mLocationSettingsRequest;
    private SettingsClient mSettingsClient;

    @Override
    protected int fragmentLayout() {
        return R.layout.map_fragment;
    }

    @Override
    protected void dataToView() {
    }

    @Override
    protected void loadView() {
        // Looked up before the permission check, so these references exist even when loading stops
        // early, and setClickListeners can attach to the button.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        currentLocationView = findViewById(R.id.myLocationButton);
        // Without fine-location permission the map is never loaded and googleMap stays null, so
        // every drawing method returns early.
        if (!isMapPermissionGranted()) {
            return;
        }

        // The callback is asynchronous and can arrive after onDestroyView has set mapFragment to
        // null.
        mapFragment.getMapAsync(googleMap -> {
            // The view may have been destroyed before the map was ready.
            if (mapFragment == null) return;
            this.googleMap = googleMap;
            UiSettings markerUISetting = googleMap.getUiSettings();
            markerUISetting.setMapToolbarEnabled(false);
            markerUISetting.setMyLocationButtonEnabled(false);
            markerUISetting.setRotateGesturesEnabled(false);
            // Enabling the my-location layer needs location permission, which the check above
            // guarantees.
            this.googleMap.setMyLocationEnabled(true);
            markerUISetting.setCompassEnabled(false);
            // The manager is obtained only here, so isLocationServiceEnabled on Android P and
            // later returns false before the map is ready.
            locationManager = (LocationManager) FNApplicationHelper.application().getContext().getSystemService(Context.LOCATION_SERVICE);
            // With services on, the site is drawn now; otherwise the settings check draws it once
            // it succeeds.
            if (isLocationServiceEnabled()) {
                setSiteLocation();
            } else {
                checkLocationSetting();
            }

            // A minimum time of 0 ms and distance of 1 m delivers every network fix at least one
            // metre from the previous one.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 1, ZCMapFragment.this);
        });
    }

    /**
     * Only fine location is checked; coarse permission alone counts as not granted.
     */
    private boolean isMapPermissionGranted() {
        int fineLocation = ContextCompat.checkSelfPermission(FNApplicationHelper.application().getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        return fineLocation == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The high-accuracy request with 1000 ms and 500 ms intervals only describes the settings to
     * verify; no updates are requested through Play services here.
     */
    public void checkLocationSetting() {
        mSettingsClient = LocationServices.getSettingsClient(FNApplicationHelper.application().getContext());
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(500);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);
        mLocationSettingsRequest = builder.build();
        turnOnDeviceLocationService();
    }

    /**
     * Success draws the site. Failure with RESOLUTION_REQUIRED launches the system dialog through
     * the host activity with MOBILE_SETTING_REQUEST, SETTINGS_CHANGE_UNAVAILABLE shows a message,
     * and other status codes are ignored.
     */
    public void turnOnDeviceLocationService() {
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(getHostActivity(), locationSettingsResponse -> setSiteLocation())
                .addOnFailureListener(getHostActivity(), e -> {
                    // The cast expects every failure to be an ApiException.
                    switch (((ApiException) e).getStatusCode()) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            // Ask the user to turn on location services
                            try {
                                ResolvableApiException rae = (ResolvableApiException) e;
                                rae.startResolutionForResult(getHostActivity(), ZCUIConstants.MOBILE_SETTING_REQUEST);
                            } catch (IntentSender.SendIntentException sie) {
                                FNExceptionUtil.logException(e, false);
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            FNUIUtil.showDialog(getContext(), "Location settings are inadequate, and cannot be fixed here. Fix in Settings.");
                            break;
                    }
                });
    }

    @Override
    protected void setClickListeners() {
        // Registers the fragment as the button's click listener; execute handles the button's id.
        currentLocationView.setOnClickListener(this);
    }

    @Override
    public void execute(View view) {
        // Recentres on the last fix and turns following back on.
        if (view.getId() == R.id.myLocationButton) {
            isGetCurrentLocation = true;
            getCurrentLocation();
        }
    }

    @Override
    protected void setAccessibility() {
    }

    /**
     * clear removes every marker and circle, including the device marker, not only the site
     * overlays.
     */
    public void clearSiteLocation() {
        if (googleMap == null) return;
        googleMap.clear();
        isSiteLocationEnable = false;
    }

    /**
     * Draws nothing unless the map is ready, a site is selected and both coordinate strings are
     * non-empty. Overlays are added without clearing, so a redraw needs a prior clear, which
     * onLocationChanged does.
     */
    public void setSiteLocation() {
        EOSiteMain siteMain = selectedSite();
        if (googleMap != null && siteMain != null && !isEmptyStr(siteMain.getSiteLatitude()) && !isEmptyStr(siteMain.getSiteLongitude())) {
            isSiteLocationEnable = true;
            LatLng siteLocation = new LatLng(siteMain.siteLatitude, siteMain.siteLongitude);
            MarkerOptions pointMarker = new MarkerOptions();
            pointMarker.position(siteLocation);
            pointMarker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
            googleMap.addMarker(pointMarker).showInfoWindow();

            // Colours follow inRange from the latest fix: green within the radius, red outside it.
            int fillColor = FNUIUtil.getColor(inRange ? R.color.map_circle_green : R.color.map_circle_red);
            int strokeColor = FNUIUtil.getColor(inRange ? com.calvolia.foundation.R.color.green_color : R.color.red_color);
            // The radius is in metres, the same unit distance returns, so the range check and the
            // circle agree.
            Circle circle = googleMap.addCircle(new CircleOptions()
                    .center(siteLocation)
                    .radius(siteMain.rangeRadius)
                    .strokeColor(strokeColor)
                    .fillColor(fillColor));
            circle.setStrokeColor(strokeColor);
            circle.setStrokeWidth(2.0f);
            // The camera jumps to the site only while following; moveCamera places it at once and
            // animateCamera then targets the same position.
            if (isLocationListenerEnabled) {
                CameraPosition cameraPosition = new CameraPosition.Builder().target(siteLocation).zoom(15).build();
                CameraUpdate camera = CameraUpdateFactory.newCameraPosition(cameraPosition);
                googleMap.moveCamera(camera);
                googleMap.animateCamera(camera);
                if (fnLocationListener != null) {
                    fnLocationListener.setPointingLocation(getAddress(siteLocation));
                    fnLocationListener.setLocationOnView(siteMain.siteLatitude, siteMain.siteLongitude);
                }
            }
        }
    }

    /**
     * Returns -1 before any fix, 0 when the site has geolocation disabled, otherwise straight-line
     * metres. A selected site is required once a fix exists.
     */
    public float distance() {
        if (currentLocation == null) return -1.0f;
        EOSiteMain siteMain = selectedSite();
        if (!siteMain.isGeoLocEnable()) {
            return 0.0f;
        }
        // The provider name is empty because distanceTo uses only the coordinates.
        Location siteLocation = new Location("");
        siteLocation.setLatitude(siteMain.siteLatitude);
        siteLocation.setLongitude(siteMain.siteLongitude);
        return currentLocation.distanceTo(siteLocation);
    }

    private void getCurrentLocation() {
        // Does nothing before the map is ready and the first fix has arrived.
        if (googleMap == null || currentLocation == null) return;

        LatLng currentLocationPoint = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

        CameraPosition cameraPosition = new CameraPosition.Builder().target(currentLocationPoint).zoom(15).build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        googleMap.moveCamera(cameraUpdate);
        googleMap.animateCamera(cameraUpdate);
        if (fnLocationListener != null) {
            fnLocationListener.setPointingLocation(getAddress(currentLocationPoint));
            fnLocationListener.setLocationOnView(currentLocationPoint.latitude, currentLocationPoint.longitude);
        }
        // Lets the next fix move the camera again.
        isLocationListenerEnabled = true;
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        // Fixes are dropped while the map is missing, the fragment is hidden or the current
        // activity is not FNMainActivity, and currentLocation is not updated then.
        if (isEmpty(googleMap) || !isVisible() || !(application().getActivity() instanceof FNMainActivity))
            return;

        currentLocation = location;
        // Clearing stops device markers piling up; it also removes the site overlays, which
        // setSiteLocation below adds again.
        googleMap.clear();

        LatLng currentLocationPoint = new LatLng(location.getLatitude(), location.getLongitude());
        EOSiteMain siteMain = selectedSite();
        if (willShowRangeMarker) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(currentLocationPoint);
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
            if (!isEmpty(siteMain) && siteMain.isGeoLocEnable()) {
                float distance = distance();
                // For example, a fix 80 m from a site with a 100 m radius gives 80 <= 100, so the
                // title is in range and the circle drawn below is green.
                inRange = distance <= siteMain.rangeRadius;
                markerOptions.title(FNStringUtil.getStringForID(inRange ? R.string.in_range : R.string.out_of_range));
            }
            googleMap.addMarker(markerOptions).showInfoWindow();
        }
        // Runs after inRange is updated so the circle colour matches this fix.
        setSiteLocation();

        if ((isLocationListenerEnabled) && !isPointedOnSiteLocation) {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(currentLocationPoint).zoom(15).build();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            googleMap.moveCamera(cameraUpdate);
            googleMap.animateCamera(cameraUpdate);

            // When a site is shown, setSiteLocation has already reported the site's address, so
            // the device position does not overwrite it.
            if (!isSiteLocationEnable && fnLocationListener != null) {
                fnLocationListener.setPointingLocation(getAddress(currentLocationPoint));
                fnLocationListener.setLocationOnView(location.getLatitude(), location.getLongitude());
            }
        }

        // Follow the user's location only while the camera stays on it
        googleMap.setOnCameraIdleListener(() -> {
            // Each fix installs a new listener, so the comparison below uses the latest fix point.
            CameraPosition cameraPosition = googleMap.getCameraPosition();
            LatLng pointedLocation = cameraPosition.target;
            String address = getAddress(pointedLocation);
            if (fnLocationListener != null) {
                fnLocationListener.setPointingLocation(address);
                fnLocationListener.setLocationOnView(pointedLocation.latitude, pointedLocation.longitude);
            }
            // LatLng equality is exact, so any pan away from the fix turns following off until the
            // button is pressed.
            isLocationListenerEnabled = currentLocationPoint.equals(pointedLocation);
        });
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    /**
     * True while any reference is missing: before the map loads, without permission, or after
     * onDestroyView.
     */
    public boolean isEmpty() {
        return locationManager == null || googleMap == null || mapFragment == null;

    }

    /**
     * Asks for at most one result and returns its first address line, or null when nothing matches
     * or an IOException occurs; callers pass that null on to the listener.
     */
    protected String getAddress(LatLng location) {
        Geocoder gcd = new Geocoder(getLifecycleActivity(), Locale.getDefault());
        String address = null;

        try {
            List<Address> addresses = gcd.getFromLocation(location.latitude, location.longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                address = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
        }
        return address;
    }

    @Override
    public void onDestroyView() {
        // Removing updates stops fixes after the view is gone, and nulling mapFragment makes a
        // pending getMapAsync callback return early.
        super.onDestroyView();
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(this);
            } catch (SecurityException ex) {
            }
            locationManager = null;
        }
        if (googleMap != null) {
            googleMap.clear();
            googleMap = null;
        }

        mapFragment = null;
    }

    public boolean isLocationServiceEnabled() {
        try {
            // Before Android P only the high-accuracy mode counts as enabled; later versions ask
            // LocationManager. Any exception yields false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                int locationMode =
                        Settings.Secure.getInt(application().getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
            } else {
                return locationManager != null && locationManager.isLocationEnabled();
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * setLocationOnView receives the targeted coordinates; setPointingLocation receives the
     * geocoded address, which may be null.
     */
    public interface FNLocationListener {
        void setLocationOnView(double latitude, double longitude);

        void setPointingLocation(String address);
    }
}
