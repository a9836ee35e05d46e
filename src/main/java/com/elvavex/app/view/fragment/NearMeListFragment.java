/*
 * Lists nearby sites and events through the base search list, using one search request that asks
 * for all item types. Before a first-page search, and on each resume, the GPS state is checked.
 * With GPS off, a full-screen notice with a settings button is laid over the list; with GPS on,
 * the current location and nearest-first sort are written into the request. When GPS comes back on
 * after being off, the list reloads from page one. A tap on a row opens the site or event detail
 * screen, carrying the action code set through setActionType.
 */
package com.elvavex.app.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvavex.app.R;
import com.elvavex.app.activity.EventDetailActivity;
import com.elvavex.app.activity.SiteDetailActivity;
import com.elvavex.app.logic.core.LocationProvider;
import com.elvavex.app.logic.model.LatLngPoint;
import com.elvavex.app.logic.model.MapSortType;
import com.elvavex.app.logic.model.RequestEntityType;
import com.elvavex.app.logic.model.SearchRequest;
import com.elvavex.app.logic.model.SearchResponse;
import com.elvavex.app.util.IntentHelper;
import com.elvavex.app.util.PermissionHandler;
import com.elvavex.app.view.NoDataPage;

public class NearMeListFragment extends BaseSearchListFragment
{
	/**
	 * Action codes passed to the detail activities so they open with that action; NO_ACTION opens
	 * the plain detail screen instead.
	 */
	public static final int ACTION_TAKE_PHOTO = 1;
	public static final int ACTION_CHECK_IN = 2;
	public static final int ACTION_COMMENT = 3;
	public static final int NO_ACTION = 4;

	private LocationProvider locationProvider;
	private NoDataPage gpsError;
	/**
	 * Set when a check finds GPS off; the next check that finds it on clears it and triggers a
	 * reload.
	 */
	private boolean gpsWasOff;
	PermissionHandler permissionHandler;

	/**
	 * Shared request the base class searches with, also returned by getSearchRequest; checkGps
	 * updates its location and sort in place.
	 */
	private SearchRequest searchRequest = new SearchRequest().setNeedItemType(RequestEntityType.ALL);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The row layout and flags are set before delegating to the base onCreateView, so they are
		// in place while it builds the view.
		setRowLayoutResId(R.layout.row_search_list_mini_item);
		locationProvider = LocationProvider.getInstance(getActivity().getApplicationContext());
		isVisibleHint = true;
		isNearMeFragment = true;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private boolean checkGps()
	{
		if (!locationProvider.isGpsOn())
		{
            gpsWasOff = true;
            // The notice is built once and kept; later checks only toggle its visibility.
            if (gpsError == null)
            {
                gpsError = new NoDataPage(getActivity());
                gpsError.setButtonText(getString(R.string.settings));
                gpsError.setText(R.string.gps_is_off);
                gpsError.showButton();
                gpsError.setOnBackClickListener(new NoDataPage.OnBackClickListener() {
                    @Override
                    public void onBackClick() {
                        //button press
                        IntentHelper.showGpsSettings(getActivity());
                    }
                });
                gpsError.setBackgroundColor(getResources().getColor(R.color.gray_light2));
                gpsError.getButton().setIconVisibility(View.GONE);
                gpsError.setAutoHide(false);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The cast assumes the fragment's root view is a RelativeLayout. With no view yet,
                // a toast asks the user to turn GPS on instead of showing the overlay.
                RelativeLayout view = (RelativeLayout)getView();
                if (view != null)
                    view.addView(gpsError, params);
                else
                    Toast.makeText(getActivity(), R.string.please_turn_on_your_gps, Toast.LENGTH_LONG).show();

            }
            gpsError.setVisibility(View.VISIBLE);
            return false;
		} else
		{
            if (gpsError != null)
                gpsError.setVisibility(View.GONE);
			// Each check that finds GPS on stores a fresh location in the request.
			LatLngPoint latLngPoint = new LatLngPoint(locationProvider.getLocation());
			searchRequest.setUserLocation(latLngPoint);
			searchRequest.setSortType(MapSortType.NEAR);
            // GPS was turned back on, for example after returning from settings in onResume, so
            // search again from the first page with the new location. The flag is cleared first, so
            // the nested performSearch→checkGps call does not recurse.
            if (gpsWasOff )
            {
                gpsWasOff = false;
                resetPerformSearch(true);
            }


		}

		return true;
	}

	// ========================================Action=================================================
	private int mSubActionType = -1;

	public void setActionType(int mSubActionType)
	{
		this.mSubActionType = mSubActionType;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		checkGps();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Items with a type other than "Site" or "Event" fall through every action switch and open
		// nothing.
		SearchResponse.Items item = adapter.getItem(position);

		switch (mSubActionType)
		{
			case ACTION_TAKE_PHOTO:
				takePhotoAction(item);
				break;
			case ACTION_CHECK_IN:
				checkInAction(item);
                break;
			case ACTION_COMMENT:
                commentAction(item);
                break;
			case NO_ACTION:
				NoActionJustShow(item);
				break;
		}
	}


	private void takePhotoAction(SearchResponse.Items item)
	{
		switch (item.getType())
		{
			case "Site":
				startActivity(SiteDetailActivity.createIntent(getActivity(), item.getId(), ACTION_TAKE_PHOTO));
				break;
			case "Event":
				startActivity(EventDetailActivity.createIntent(getActivity(), item.getId(), ACTION_TAKE_PHOTO));
				break;
		}
	}
	
	

	private void checkInAction(SearchResponse.Items item)
	{
		switch (item.getType())
		{
			case "Site":
				startActivity(SiteDetailActivity.createIntent(getActivity(), item.getId(), ACTION_CHECK_IN));
				break;
			case "Event":
				startActivity(EventDetailActivity.createIntent(getActivity(), item.getId(), ACTION_CHECK_IN));
				break;

		}
	}

    private void commentAction(SearchResponse.Items item)
    {
        switch (item.getType())
        {
            case "Site":
                startActivity(SiteDetailActivity.createIntent(getActivity(), item.getId(), ACTION_COMMENT));
                break;
            case "Event":
                startActivity(EventDetailActivity.createIntent(getActivity(), item.getId(), ACTION_COMMENT));
                break;

        }
    }
	
	
	private void NoActionJustShow(SearchResponse.Items item)
	{
		switch (item.getType())
		{
			case "Site":
				startActivity(SiteDetailActivity.createIntent(getActivity(), item.getId()));
				break;
			case "Event":
				startActivity(EventDetailActivity.createIntent(getActivity(), item.getId()));
				break;
		}
	}
	// =======================================End Action==============================================

	@Override
	public SearchRequest getSearchRequest() {
		return searchRequest;
	}


	@Override
	public void performSearch(SearchRequest searchRequest)
	{
		// Location and sort are refreshed only before page 1, so later pages are fetched with the
		// same location as the first and stay in the same order.
		if (page == 1)
			checkGps();
		super.performSearch(searchRequest);
	}

}
