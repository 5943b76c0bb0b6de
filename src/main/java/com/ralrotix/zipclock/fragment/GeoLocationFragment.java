/*
 * A page that lets a user turn geolocation on or off for the selected site, pick a radius and pin
 * a location on an embedded map. getRequest loads the site from the server, and
 * onServerCommunicationComplete copies it into selectedSite() and binds the views through
 * dataToView and loadData. The map loads asynchronously once location permission (request code
 * 504) is granted, and it reports positions back through setLocationOnView and
 * setPointingLocation. A place search returns through onActivityResult with code 101 and sets
 * flags that keep the switch on until the map applies the chosen place. Saving, or switching off,
 * posts an update whose result is written back into the selected site.
 */
package com.ralrotix.zipclock.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.helper.LoadMapTask;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCardView;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNOptionChooser;
import com.android.foundation.ui.component.FNTextSwitch;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNStringUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.calvolia.foundation.entity.EOSiteMain;
import com.calvolia.foundation.ui.base.HWFragment;

import java.lang.ref.WeakReference;

/**
 * Provide functionality to user to configure Geolocation feature
 */
public class GeoLocationFragment extends HWFragment implements ZCMapFragment.FNLocationListener, View.OnTouchListener {

    /**
     * Number of radius options offered by the picker; with steps of 10 they run from 10 to 200.
     */
    private static final int NUMBER_OF_VALUES = 20;
    /**
     * Radius shown and stored when the site has no positive rangeRadius.
     */
    private static final int PICKER_RANGE = 10;
    //UI fields
    private EOSiteMain eoSiteMain;
    /**
     * Built lazily by radiusArray() and reused afterwards.
     */
    private String[] radiusArray;
    public FNImageView customMarkerIcon;
    private FNCardView addressLayout;
    private FNButton cancelButton, saveButton;
    private LinearLayout enableGeoLocLayout, radiusLayout;
    private FNTextSwitch enableGeoLocation;
    private FNTextView rangeRadius, addressView;
    private FrameLayout mapLayout, addressLayoutView;
    //Map data fields
    private String longitudeValue, latitudeValue,address;
    private LatLng latLng;
    /**
     * Set from the place search result in onActivityResult. While either flag is true, the switch
     * listener ignores changes and dataToView shows the page as enabled; setLocationOnView,
     * updatePlaceLocationOnMap and onDestroyView clear them.
     */
    private boolean isReloadFromPlaceSearchFragment, isBackFromPlaceScreenFragment;
    /**
     * When true, toggling the switch only changes visibility and makes no server call.
     */
    boolean isDeviceLocationDisable;
    private ZCMapFragment mapFragment;
    private FNTextView noRecord;
    private LinearLayout footerLayout;
    public View mHelperView;
    public View verticalLine;
    private LinearLayout toggleOffView;
    /**
     * Per-event scale ratio from the pinch detector, read by onTouch right after the detector
     * handles an event.
     */
    private float scaleFactor = 1.0f;


    private FNTextSwitch.OnSwitchChangeListener onCheckedChangeListener = new FNTextSwitch.OnSwitchChangeListener() {
        @Override
        public void onCheckedChanged(boolean isChecked) {
            // Switch changes during a return from place search are ignored, so restoring the
            // checked state runs no checks and no saves.
            if(!isReloadFromPlaceSearchFragment && !isBackFromPlaceScreenFragment) {
                if (isChecked && !isValid()) {
                    // The listener is detached so that forcing the switch back off does not
                    // re-enter this callback.
                    enableGeoLocation.setOnSwitchChangeListener(null);
                    enableGeoLocation.setChecked(false);
                    enableGeoLocation.setOnSwitchChangeListener(onCheckedChangeListener);
                    showErrorIndicator(R.string.locationUnKnown);
                } else if (isChecked && !isMapPermissionGranted()) {
                    // Asks for permission and turns the switch off; unlike the branch above, the
                    // listener stays attached here.
                    checkMapAccess();
                    enableGeoLocation.setChecked(false);
                } else if (isChecked && !isEmpty(mapFragment) && !mapFragment.isLocationServiceEnabled()) {
                    // Location services are off, so the map is asked to check settings; the switch
                    // stays checked and nothing is saved.
                    mapFragment.checkLocationSetting();
                } else {
                    updateMapView(isChecked);
                    radiusLayout.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                    addressLayoutView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    mapLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    toggleOffView.setVisibility(currentUser().allowGeoLocPunch && !isChecked ? View.VISIBLE : View.GONE);
                    footerLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    // With device location disabled, only the views change.
                    if (isDeviceLocationDisable)
                        return;
                    // Switching off a site that is already enabled posts isGeoLocEnable false. Any
                    // other change only re-applies the page's site to the selected site and the
                    // marker, because switching on is saved only from the save button.
                    if (eoSiteMain.isGeoLocEnable() && !isChecked)
                        saveChanges(false, new FNView(enableGeoLocation));
                    else
                        updateSiteLocation(eoSiteMain);
                }
            }
        }
    };

    /**
     * Double taps are consumed unless the map is fetching the current location; onTouch then zooms
     * in one step.
     */
    private final GestureDetector simpleGestureDetector = new GestureDetector(FNApplicationHelper.application().getContext(),
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return !mapFragment.isGetCurrentLocation;
                }
            });

    /**
     * Tracks the pinch scale factor used to zoom the map
     */
    private final ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(FNApplicationHelper.application().getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(final ScaleGestureDetector detector) {
            // The factor is the ratio since the previous event, for example 1.1 when the fingers
            // have spread 10% since then.
            scaleFactor = detector.getScaleFactor();
            return true;
        }
    });

    @Override
    protected int fragmentLayout() {
        return R.layout.geo_location;
    }

    @Override
    protected void loadView() {
        enableGeoLocation = findViewById(R.id.enableGeoLocation);
        radiusLayout = findViewById(R.id.radiusLayout);
        rangeRadius = findViewById(R.id.rangeRaduis);
        addressView = findViewById(R.id.address_view);
        addressLayout = findViewById(R.id.addressLayout);
        verticalLine = findViewById(R.id.mapLineView);
        customMarkerIcon = findViewById(R.id.custom_location_marker);
        mHelperView = findViewById(R.id.helperView);
        mapLayout = findViewById(R.id.mapLayout);
        addressLayoutView = findViewById(R.id.addressLayoutView);
        toggleOffView = findViewById(R.id.disableMapLayout);
        footerLayout = findViewById(R.id.footerLayout);
        noRecord = findViewById(com.calvolia.foundation.R.id.noRecord);
        enableGeoLocLayout = findViewById(R.id.enableGeoLocLayout);
        cancelButton = findViewById(R.id.cancelButton);
        saveButton = findViewById(R.id.submitButton);
        checkMapAccess();
    }

    @Override
    protected void setClickListeners() {
        rangeRadius.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        mHelperView.setOnTouchListener(this);
    }

    @Override
    protected void setAccessibility() {
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * Bind data to its respective view
     */
    @Override
    protected void dataToView() {
        saveButton.setText(R.string.save_location);
        // Before the server response arrives, the selected site is shown instead.
        EOSiteMain eoSiteMain = isEmpty(this.eoSiteMain)?selectedSite():this.eoSiteMain;
        // A return from place search forces the enabled layout, whatever the site's stored flag.
        boolean  isGeoLocationEnable = isReloadFromPlaceSearchFragment  || isBackFromPlaceScreenFragment || eoSiteMain.isGeoLocEnable();
        boolean allowGeoLocPunch = currentUser().allowGeoLocPunch;
        loadData(isGeoLocationEnable, eoSiteMain);
        // The map and address appear only when the user may use geolocation punching and the
        // feature is on; otherwise noRecord is shown, if the user lacks that permission.
        mapLayout.setVisibility(!allowGeoLocPunch || !isGeoLocationEnable?View.GONE:View.VISIBLE);
        noRecord.setVisibility(allowGeoLocPunch?View.GONE:View.VISIBLE);
        radiusLayout.setVisibility(isGeoLocationEnable?View.VISIBLE:View.INVISIBLE);
        enableGeoLocLayout.setVisibility(allowGeoLocPunch?View.VISIBLE:View.GONE);
        addressLayoutView.setVisibility(!allowGeoLocPunch|| !isGeoLocationEnable?View.GONE:View.VISIBLE);
    }

    @Override
    public FNHttpRequest getRequest() {
        // Page-load request for the selected site's EOSiteMain; the result arrives in
        // onServerCommunicationComplete.
        FNHttpRequest request = FNHttpUtil.initPostRequest("FNPageLoadBean_entityData",new FNView("PAGE_LOAD", "PAGE_LOAD"),application().actionURLs("FNPageLoadBean_entityData"));
        request.addToQueryParamHash("headerID",selectedSite().primaryKey);
        request.addToQueryParamHash("entityName","EOSiteMain");
        request.addToQueryParamHash("serialID","EOSiteMain_Serial_001");
        request.setResultEntityType(EOSiteMain.class);
        return request;
    }

    @Override
    public void onServerCommunicationComplete(FNHttpResponse response) {
        // The user flag is updated before dataToView because dataToView reads allowGeoLocPunch.
        eoSiteMain = response.resultObject();
        updateSiteLocation(eoSiteMain);
        currentUser().allowGeoLocPunch = eoSiteMain.eoCustomer_allowGeoLocPunch;
        dataToView();
    }

    /**
     * Copies coordinates, radius and the enable flag into selectedSite(). The marker is redrawn
     * only when the map is loaded and both coordinates are non-empty; a null site does nothing.
     */
    private void updateSiteLocation(EOSiteMain eoSiteMain) {
        if(isEmpty(eoSiteMain))return;
        EOSiteMain site = selectedSite();
        site.siteLatitude = eoSiteMain.siteLatitude;
        site.siteLongitude = eoSiteMain.siteLongitude;
        site.rangeRadius = eoSiteMain.rangeRadius;
        site.isGeoLocEnable = eoSiteMain.isGeoLocEnable();

        if(!isEmpty(mapFragment) && !isEmptyStr(eoSiteMain.getSiteLatitude()) && !isEmptyStr(eoSiteMain.getSiteLongitude())) {
            // Redraws the marker by enabling the location listener, clearing the old site location
            // and setting the new one.
            mapFragment.isLocationListenerEnabled = true;
            mapFragment.clearSiteLocation();
            mapFragment.setSiteLocation();
            mapFragment.isPointedOnSiteLocation = true;
        }
    }

    /**
     * Bind switch state, radius and site coordinates
     */
    private void loadData(boolean isGeoLocationEnable, EOSiteMain eoSiteMain) {
        // The listener is detached while binding so the programmatic check runs no validation or
        // save. It is reattached only after the server site has loaded, so before that, toggling
        // the switch triggers nothing.
        enableGeoLocation.setOnSwitchChangeListener(null);
        enableGeoLocation.setChecked(isGeoLocationEnable);
        if(!isEmpty(this.eoSiteMain)) {
            enableGeoLocation.setOnSwitchChangeListener(onCheckedChangeListener);
        }
        toggleOffView.setVisibility(!isGeoLocationEnable && currentUser().allowGeoLocPunch?View.VISIBLE:View.GONE);
        footerLayout.setVisibility(!isGeoLocationEnable?View.GONE:View.VISIBLE);
        // For example, a rangeRadius of 0 shows 10. The tag holds the numeric radius that
        // saveChanges sends.
        rangeRadius.setText(String.valueOf(eoSiteMain.rangeRadius > 0?eoSiteMain.rangeRadius:PICKER_RANGE));
        rangeRadius.setTag(eoSiteMain.rangeRadius > 0?eoSiteMain.rangeRadius:PICKER_RANGE);
        latitudeValue = eoSiteMain.getSiteLatitude();
        longitudeValue = eoSiteMain.getSiteLongitude();
    }

    /**
     * Request map location permission
     */
    private void checkMapAccess() {
        // Runs on every view load; the grant arrives in permissionGranted with the same code 504.
        getHostActivity().requestPermission(504);
    }

    /**
     * do task according to permission granted
     *
     * @param requestCode request code
     */
    @Override
    public void permissionGranted(int requestCode) {
        switch (requestCode){
            case 504:
                loadMap();
                // Re-applies the checked state so the switch stays on after a place search return,
                // now that permission exists.
                enableGeoLocation.setChecked(isReloadFromPlaceSearchFragment || isBackFromPlaceScreenFragment || enableGeoLocation.isChecked());
                break;
        }
    }

    /**
     * do task after permission is denied
     *
     * @param requestCode request code
     */
    @Override
    public void permissionDenied(int requestCode) {
        // Without permission the feature is shown as off, for any request code.
        enableGeoLocation.setChecked(false);
    }

    /**
     * Load map
     */
    private void loadMap() {
        // Loads only when there is no usable map fragment. The task gets the host activity and a
        // weak reference to this page, and it places the map in R.id.mapLayout; onPostExecute then
        // registers this page as the location listener and hides the range marker.
        if(mapFragment == null || mapFragment.isEmpty()) {
            new LoadMapTask() {
                @Override
                protected void onPostExecute(ZCMapFragment zcMapFragment) {
                    super.onPostExecute(zcMapFragment);
                    mapFragment = zcMapFragment;
                    mapFragment.fnLocationListener = GeoLocationFragment.this;
                    mapFragment.willShowRangeMarker = false;
                }

                @Override
                public int mapLayout() {
                    return R.id.mapLayout;
                }
            }.execute(getHostActivity(), new WeakReference(this));
        }
    }

    /**
     * update place location on map
     */
    private void updatePlaceLocationOnMap() {
        // With no place chosen, nothing changes. Otherwise the camera centres on the place at zoom
        // level 15.
        if(!isEmpty(latLng)){
            latitudeValue = String.valueOf(latLng.latitude);
            longitudeValue = String.valueOf(latLng.longitude);
            CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(15).build();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            // If the map is not ready, it is loaded instead. The reload flag is cleared either
            // way, so later location callbacks do not move the camera again.
            if(!isEmpty(mapFragment) && !isEmpty(mapFragment.googleMap)) {
                mapFragment.googleMap.moveCamera(cameraUpdate);
                mapFragment.isLocationListenerEnabled = false;
            }else {
          		loadMap();
            }
            isReloadFromPlaceSearchFragment = false;
            addressView.setText(address);
        }
    }

    /**
     * Set location on view
     * @param lat lat
     * @param lng lng
     */
    @Override
    public void setLocationOnView(double lat, double lng) {
        // Stores the position the map reports. After a place search, updatePlaceLocationOnMap
        // replaces it with the chosen place's coordinates.
        latitudeValue = String.valueOf(lat);
        longitudeValue = String.valueOf(lng);

        if(!isEmpty(mapFragment)) {
            mapFragment.isLocationListenerEnabled = false;
        }
        isBackFromPlaceScreenFragment = false;
        if(isReloadFromPlaceSearchFragment) {
            updatePlaceLocationOnMap();
        }
    }

    /**
     * Set address on top of map
     * @param address address
     */
    @Override
    public void setPointingLocation(String address) {
        // A null or empty address shows the "searching" text.
        addressView.setText(isNonEmptyStr(address)?address:FNStringUtil.getStringForID(R.string.searching));
    }

    /**
     * Show radius picker
     */
    private void showRadiusPopUp() {
        new FNOptionChooser(getLifecycleActivity(),radiusArray(), getTextFromView(rangeRadius), FNStringUtil.getStringForID(R.string.select_radius),true) {
            @Override
            public void onConfirmation(){
                rangeRadius.setText(getDisplayValue());
                // The tag is (index + 1) * 10, so picking index 4 ("50") stores 50, matching the
                // values from radiusArray.
                rangeRadius.setTag((getValue() + 1) * 10);
                dismiss();
            }
        }.show();
    }

    /**
     * Populate values for radius dialog
     * @return String Array
     */
    private String[] radiusArray(){
        // Produces 20 strings, "10" through "200", in steps of 10.
        if(this.radiusArray == null) {
            radiusArray = new String[NUMBER_OF_VALUES];
            for (int i = 0; i < radiusArray.length; i++) {
                radiusArray[i] = String.valueOf((i + 1) * 10);
            }
        }
        return radiusArray;
    }

    /**
     * handle view action
     * @param view action view
     */
    @Override
    public void execute(View view) {
        // A single click handler that dispatches by view id to the radius picker, the save
        // confirmation or the place search.
        if(view.getId() == R.id.rangeRaduis){
            showRadiusPopUp();
        } else  if(view.getId() == R.id.submitButton){
            showLocationConfirmationPopUp();
        } else if(view.getId() == R.id.addressLayout){
            showPlaceAutoCompleteFragment();
        }
    }

    /**
     * Open PlaceAutoCompleteFragment for google place search
     */
    private void showPlaceAutoCompleteFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.site_loc));
        updateFragment(new PlaceAutoCompleteFragment(),bundle);
    }
    /**
     * Get data from sub fragment
     * @param requestCode request code
     * @param resultCode resultCode
     * @param data data from sub fragment
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 101 is handled. A null intent is passed to super, and any other code
        // is ignored.
        if(requestCode == 101) {
            if (data != null) {
                isBackFromPlaceScreenFragment = data.getBooleanExtra("isBackScreen", false);
                isReloadFromPlaceSearchFragment = data.getBooleanExtra("isReloadBackScreen", false);
                latLng = data.getParcelableExtra("PlaceLatLng");
                address = data.getStringExtra("PlaceAddress");
                // The place is applied from setLocationOnView once the map reports a location. The
                // map is loaded when this page's view is made again (permissionGranted).
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Show location confirmation popup before save location
     */
    private void showLocationConfirmationPopUp() {
           // The save proceeds only after confirmation, and it always saves with the feature
           // enabled.
           FNAlertDialog alertDialog = new FNAlertDialog(getContext(), true,false ) {
            @Override
            public void onConfirmation() {
               saveChanges(true, new FNView("submitButton", "FNButton"));
            }
        };
        alertDialog.show(R.string.save_your_store_location);
    }

    /**
     * Returns false only when the selected site is enabled but either coordinate is empty; a
     * disabled site always passes.
     */
    private boolean isValid() {
        boolean geoLocationEnable = selectedSite().isGeoLocEnable();
        boolean isLocationNotAvailable = isEmptyStr(latitudeValue) || isEmptyStr(longitudeValue);
        return !geoLocationEnable || !isLocationNotAvailable;
    }

    /**
     * Send site location settings to server and update the selected site with the result
     * @param isSave true for save location
     */
    private void saveChanges(final boolean isSave, FNView fnView){
        // isSave also serves as the isGeoLocEnable value. Coordinates and radius are sent only
        // when saving, so switching off sends just the flag.
        FNHttpRequest request = FNHttpUtil.initPostRequest("EOSiteMain_updateObject",fnView,application().actionURLs("EOSiteMain_updateObject"));
        request.addToQueryParamHash("headerID",selectedSite().primaryKey);
        request.setResultEntityType(EOSiteMain.class);
        if(!isEmptyStr(latitudeValue) && isSave)
            request.addToObjectHash("siteLatitude",latitudeValue);
        if(!isEmptyStr(longitudeValue) && isSave)
            request.addToObjectHash("siteLongitude",longitudeValue);
        // The radius is sent from the tag, an integer, not from the displayed text.
        if(rangeRadius != null && !isEmptyView(rangeRadius) && isSave)
            request.addToObjectHash("rangeRadius",rangeRadius.getTag());

        request.addToObjectHash("isGeoLocEnable",isSave);

        startHttpWorker((req, response) -> {
            // The server result becomes the page's site, is written back into the selected site
            // and redraws the site marker.
            if (!isEmpty(response.resultObject()))
                eoSiteMain = response.resultObject();
            // A null result reaches updateSiteLocation, which then returns without changes.
            updateSiteLocation((EOSiteMain)response.resultObject());
        },request);
    }

    /**
     * Check location permission granted or not
     * @return true if granted
     */
    private boolean isMapPermissionGranted() {
        return ContextCompat.checkSelfPermission(FNApplicationHelper.application().getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the flags and drops the map so the next view creation starts fresh and loadMap
        // creates a new map.
        isReloadFromPlaceSearchFragment = isBackFromPlaceScreenFragment = false;
        mapFragment = null;
    }

    /**
     * Forward double tap, drag and pinch gestures to the map
     * @param view View
     * @param event MotionEvent
     * @return boolean
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // With no map loaded, the touch is not consumed.
        if(isEmpty(mapFragment) || isEmpty(mapFragment.googleMap))return false;
        if (simpleGestureDetector.onTouchEvent(event)) {
            mapFragment.googleMap.animateCamera(CameraUpdateFactory.zoomIn());
        } else if (event.getPointerCount() == 1) {
            mapFragment.getView().dispatchTouchEvent(event);
        } else if (scaleGestureDetector.onTouchEvent(event)) {
            CameraPosition currentCamPos = mapFragment.googleMap.getCameraPosition();
            float currentZoom = currentCamPos.zoom;
            float newZoom = currentZoom * scaleFactor;
            // Zoom is dampened: at zoom 10 with a factor of 1.1, newZoom is 11 and the increment
            // is 0.2.
            float scaledIncrement = (newZoom - currentZoom) / 5;
            CameraUpdate cu = CameraUpdateFactory.zoomBy(scaledIncrement);
            mapFragment.googleMap.moveCamera(cu);
        }
        // Once a map exists, every event is consumed, even when no branch acted on it.
        return true;
    }

    /**
     * Applies the checked or unchecked visibility to the radius, address, map, toggle-off and
     * footer views.
     */
    private void updateMapView(boolean isChecked) {
        radiusLayout.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        addressLayoutView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        mapLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        toggleOffView.setVisibility(currentUser().allowGeoLocPunch && !isChecked ? View.VISIBLE : View.GONE);
        footerLayout.setVisibility(!isChecked ? View.GONE : View.VISIBLE);
    }
}
