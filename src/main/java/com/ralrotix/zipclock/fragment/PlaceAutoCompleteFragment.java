/*
 * Lets the user search for an address as they type and sends the chosen place back to the previous
 * screen. Each text change at or above a minimum length from the login response sends a filter
 * query. Results return through onPlaceSearchResult, which fills the list and switches between the
 * list and the empty-state view. Tapping a row fetches the place details and returns its address,
 * coordinates and a reload flag through reloadBackScreen. Back returns only an isBackScreen flag.
 */
package com.ralrotix.zipclock.fragment;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.activities.R;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNUIUtil;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.calvolia.foundation.GooglePlaceService;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;

public class PlaceAutoCompleteFragment extends HWFragment implements GooglePlaceService.IGooglePlaceCallback {

	private FNEditText searchView;
	private FNImageView clearIcon;
	private View listViewContainer;
	private LinearLayout noAddressView;

	@Override
	protected void loadView() {
		searchView = findViewById(R.id.autocomplete_places);
		listViewContainer = findViewById(R.id.listViewContainer);
		noAddressView = findViewById(R.id.noAdressLayout);
		clearIcon = findViewById(R.id.clear);
	}

	@Override
	protected void setClickListeners() {
		clearIcon.setOnClickListener(this);
		searchView.addTextChangedListener(searchTxtWatcher);
        // Hides the keyboard on done or enter; returning false leaves the event to default
        // handling.
        searchView.setOnEditorActionListener((textView, actionID, keyEvent) -> {
			if (isDoneOnEnter(keyEvent, actionID))
                FNUIUtil.hideSoftKeyboard(getHostActivity());
            return false;
		});
	}

	@Override
	protected void dataToView() {
		// The focus request is posted, so it runs on a later pass of the UI thread.
		searchView.post(() -> searchView.requestFocus());
		FNUIUtil.showKeyBoard(getLifecycleActivity(), searchView);

		// Starts with an empty list; search results replace it through setListViewAdapter.
		loadAltaListView(R.layout.place_autocomplete_row, new ArrayList(), false, false);
		setListViewDivider(0, 0);
	}

	@Override
	public void execute(View view) {
		if(view.getId() == R.id.clear) {
			// Clearing the text fires the watcher, which hides the clear icon and hides both the
			// list and the empty view.
			searchView.setText(null);
			FNUIUtil.showKeyBoard(getLifecycleActivity(), searchView);
		}
	}

	@Override
	public void createRow(View view, Object rowObj, int position) {
		final GooglePlaceService.GooglePlacesResult result = (GooglePlaceService.GooglePlacesResult) rowObj;
		final FNTextView address1 = view.findViewById(R.id.address_view1);
		final FNTextView address2 = view.findViewById(R.id.address_view2);
		final View rowDivider = view.findViewById(R.id.rowDivider);

		address1.setText(result.primaryAddress);
		address2.setText(result.secondaryAddress);
		// The last result gets no divider under it.
		rowDivider.setVisibility(result.isLastItem ? View.GONE : View.VISIBLE);
		view.setOnClickListener((FNOnClickListener) clickedView -> onPlaceClick(result.placeId));
	}

	public void onPlaceClick(String placeId) {
		GooglePlaceService.service().findPlace(placeId, res -> {
			final FetchPlaceResponse response = res.getResult();
			// With no response nothing happens and the screen stays open.
			if(response == null)
				return;

			final Place placeResp = response.getPlace();
			final Intent intent = new Intent();
			// The caller reads these extra keys.
			intent.putExtra("PlaceAddress", placeResp.getAddress());
			intent.putExtra("PlaceLatLng", placeResp.getLatLng());
			intent.putExtra("isReloadBackScreen", true);

			reloadBackScreen(intent);
		});
	}

	private final TextWatcher searchTxtWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			clearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			// With a minimum of 3, "ab" hides both views and "abc" starts a search; every further
			// keystroke sends a new query.
			if (s.length() >= loginResponse().charCountForPlaceSearch()) {
				GooglePlaceService.service().filter(s, PlaceAutoCompleteFragment.this);
			} else {
				listViewContainer.setVisibility(View.GONE);
				noAddressView.setVisibility(View.GONE);
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public boolean onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("isBackScreen", true);
		reloadBackScreen(intent);
		return false;
	}

	@Override
	public void onPlaceSearchResult(ArrayList<GooglePlaceService.GooglePlacesResult> result) {
		// Results that arrive after the text went below the minimum belong to an outdated query.
		if (searchView.length() < loginResponse().charCountForPlaceSearch())
			return;
		// A null or empty result shows the no-address view instead of the list.
		boolean isNotEmpty = !isEmpty(result);
		setListViewAdapter(R.layout.place_autocomplete_row, result);

		listViewContainer.setVisibility(isNotEmpty ? View.VISIBLE : View.GONE);
		noAddressView.setVisibility(isNotEmpty ? View.GONE : View.VISIBLE);
	}

	@Override
	protected int fragmentLayout() {
		return R.layout.place_auto_complete_fragment;
	}

	@Override
	public int getListViewResId() {
		return R.id.placeAutocompleteList;
	}

	@Override
	protected void setAccessibility() {

	}
}
