/*
 * Runs a combined search screen: keyword text from the hosting MainActivity and the city/province
 * text typed in this fragment's SearchBox feed one shared SearchRequest. performSearch sends that
 * request through ServiceHelper, and the results fill a PagingListView eight items at a time. The
 * filter setters keep each filter both in a field and in the request, and the cancel button clears
 * both. onCreateView must run before any public setter or search call, because it creates the
 * request, the adapter and the views those methods use. The fields page, loadingMore and
 * callingRequest decide whether a search starts over at page 1 or appends the next page.
 */
package com.elvavex.app.view.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavex.app.R;
import com.elvavex.app.activity.DealDetailActivity;
import com.elvavex.app.activity.EventDetailActivity;
import com.elvavex.app.activity.MainActivity;
import com.elvavex.app.activity.SiteDetailActivity;
import com.elvavex.app.logic.core.LocationProvider;
import com.elvavex.app.logic.model.AutoComplateResponse;
import com.elvavex.app.logic.model.CityModel;
import com.elvavex.app.logic.model.Countries;
import com.elvavex.app.logic.model.LatLngPoint;
import com.elvavex.app.logic.model.Provinces;
import com.elvavex.app.logic.model.RequestEntityType;
import com.elvavex.app.logic.model.SearchFeature;
import com.elvavex.app.logic.model.SearchRequest;
import com.elvavex.app.logic.model.SearchResponse;
import com.elvavex.app.util.GeneralHelper;
import com.elvavex.app.util.PermissionHandler;
import com.elvavex.app.util.ViewUtils;
import com.elvavex.app.view.NoDataPage;
import com.elvavex.app.view.adapter.SearchListAdapter;
import com.elvavex.app.webservice.ServiceHelper;
import com.paging.listview.PagingListView;
import com.quinny898.library.persistentsearch.SearchBox;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchListFragment extends Fragment implements AdapterView.OnItemClickListener {


    /**
     * Items requested per page; with page p the offset becomes (p - 1) * 8, so page 3 starts at
     * item 16.
     */
    public final int PAGE_SIZE = 8;
    /**
     * Index into sortItems: 0 is the "choose" entry, and 5 is the "near" entry that makes
     * setSortType attach a user location.
     */
    private int sortType;
    /**
     * Region filters; null means no filter. Their setters copy them into searchRequest, and
     * searchKeyword copies them again before each keyword search.
     */
    private CityModel selectedCity;
    private Provinces selectedProvince;
    private Countries selectedCountry;
    private ProgressView horizontalProgressBar;
    private HorizontalScrollView horizontalScrollView;
    private TextView filterBy;
    private LinearLayout filtering;
    private RelativeLayout filtersHeader;
    private LocationProvider locationProvider;
    protected SearchListAdapter adapter;
    private NoDataPage mNoData;
    PermissionHandler permissionHandler;
    /**
     * Sort labels indexed by sortType; showFiltersHeader reads the current label from here.
     */
    private ArrayList<String> sortItems;
    /**
     * Feature filter copied into every request; getSearchFeature creates it when needed, and
     * cancel sets it back to null.
     */
    private SearchFeature searchFeature;

    public final static int Location_PERMISSION = 11;

    /**
     * Controls paging
     */
    private boolean loadingMore;
    /**
     * True while an executeSearch call is outstanding; the load-more callback sends no new request
     * while it is set.
     */
    private boolean callingRequest;
    private ProgressView loadingScreen;
    private SearchRequest searchRequest;
    /**
     * 1-based number of the next page to request; processResponse advances it after each answered
     * request while the fragment is attached.
     */
    private int page = 1;
    private PagingListView listView;
    public SearchBox searchCity;

    public String searchCityText;
    /**
     * Set to false when a city is submitted, so the term-change event that follows fetches no
     * suggestions; that event sets it back to true.
     */
    private boolean showSearchCitySuggestions = true;
    private boolean locationAccessGranted = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        permissionHandler = PermissionHandler.getInstance();
        final View view = inflater.inflate(R.layout.fragment_search, container, false);

        horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.filterContainer);
        filtering = (LinearLayout)  view.findViewById(R.id.filtering);

        filterBy = (TextView) view.findViewById(R.id.filterBy);
        final View cancel = view.findViewById(R.id.cancelFilterBtn);
        filtersHeader = (RelativeLayout) view.findViewById(R.id.filtersHeader);
        locationProvider = LocationProvider.getInstance(getActivity().getApplicationContext());
        mNoData = (NoDataPage) view.findViewById(R.id.noDataPage);
        // Default empty-result page with no button, a search icon and the no-items text;
        // searchKeyword may replace these with the offline message.
        mNoData.hideButton();
        mNoData.setIcon(R.string.icon_search);
        mNoData.setText(R.string.no_search_items);

        // The insertion order fixes the indices that match sortType values 0 to 5.
        sortItems = new ArrayList<>();
        sortItems.add(0, getResources().getString(R.string.chose_filter));
        sortItems.add(1, getResources().getString(R.string.favorite_filter));
        sortItems.add(2, getResources().getString(R.string.count_view));
        sortItems.add(3, getResources().getString(R.string.count_comment));
        sortItems.add(4, getResources().getString(R.string.rate_avarage));
        sortItems.add(5, getResources().getString(R.string.near));

        // Tapping the empty-result page reruns the search from page 1.
        mNoData.setOnBackClickListener(new NoDataPage.OnBackClickListener() {
            @Override
            public void onBackClick() {
                performSearch(true);
            }
        });


        // Cancel clears the filters here, the activity's feature and category selection, and the
        // matching request fields; the keyword stays in the request.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchFeature = null;
                ((MainActivity) getActivity()).resetSearchFeature();
                ((MainActivity) getActivity()).clearCategorySelection();
                selectedCity = null;
                selectedProvince = null;
                selectedCountry = null;
                sortType = 0;
                searchRequest.setSortType(sortType);
                searchRequest.setUserLocation(null);
                searchRequest.setProvinceName(null);
                searchRequest.setCityId(null);
                searchRequest.setCountryId(null);
                filtering.setVisibility(View.GONE);

                // Searches again only if the city box or the activity's keyword box has text;
                // otherwise it empties the list and stops paging, so no request is sent without
                // any terms.
                if (!TextUtils.isEmpty(searchCity.getSearchText()) || !TextUtils.isEmpty(MainActivity.getInstance().searchBox.getSearchText()))
                    performSearch(true);
                else {
                    listView.setHasMoreItems(false);
                    adapter.removeAllItems();
                }
            }
        });

        // One request object is reused for every search; it starts at offset 0 and asks for all
        // entity types.
        searchRequest = new SearchRequest();
        searchRequest.setOffset(0);
        searchRequest.setNeedItemType(RequestEntityType.ALL);
        listView = (PagingListView) view.findViewById(R.id.pagingListView);
        adapter = new SearchListAdapter(getActivity(), R.layout.row_search_list_mini_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        loadingScreen = (ProgressView) view.findViewById(R.id.loading_screen);
        // The full-screen loader stays stopped until a first-page search starts it.
        loadingScreen.stop();

        horizontalProgressBar = (ProgressView) view.findViewById(R.id.horizontalProgressBar);

        // The list calls this near its end; the callback marks the next search as an append and
        // skips it while a request is still in flight.
        listView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                loadingMore = true;
                if (!callingRequest) {
                    performSearch(false);
                }
            }
        });



        initSearchCity(view);

        return view;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openDetail(this, adapter.getItem(position));
    }

    /**
     * Picks the detail activity from the item's type string and passes the item id; any type other
     * than "Site", "Event" or "Deal" opens nothing. ShowMoreResultFragment also calls this method.
     */
    static void openDetail(Fragment fragment, SearchResponse.Items item) {
        if (item.type.equals("Site")) {
            fragment.startActivity(SiteDetailActivity.createIntent(fragment.getActivity(), item.id));
        } else if (item.type.equals("Event")) {
            fragment.startActivity(EventDetailActivity.createIntent(fragment.getActivity(), item.id));
        } else if (item.type.equals("Deal")) {
            fragment.startActivity(DealDetailActivity.createIntent(fragment.getActivity(), item.id));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

                // Hands the result to the shared PermissionHandler; neither callback changes this
                // fragment's state.
                permissionHandler.handlePermission(requestCode, permissions, grantResults, new PermissionHandler.HandlePermissionListener() {
                    @Override
                    public void Granted() {

                    }

                    @Override
                    public void Denied() {

                    }
                });

    }

    /**
     * A reset (resetFlag true, or no load-more pending) clears the list, returns to page 1 and
     * shows the loader; otherwise the next page is appended. The feature filter and the city text
     * are read again on every call.
     */
    public void performSearch(boolean resetFlag) {


        callingRequest = true;

        if (!loadingMore || resetFlag) {
            if (adapter.getCount() > 0)
                adapter.removeAllItems();
            page = 1;
            searchRequest.setOffset(0);
            loadingScreen.start();
            mNoData.setVisibility(View.GONE);
        }

        // getSearchFeature always returns an object, so the request always carries a feature
        // filter.
        searchRequest.setFeatureFilter(getSearchFeature());

        // The city box text is sent as the "near" term.
        searchRequest.setNear(searchCity.getSearchText());

        searchRequest.setLimit(PAGE_SIZE);
        // The offset follows from page: page 1 gives 0 and page 2 gives 8. In the reset case this
        // matches the 0 set above.
        searchRequest.setOffset((page - 1) * searchRequest.getLimit());

        // The thin bar shows only while a later page loads.
        if (page > 1) {
            horizontalProgressBar.start();
        }

        ServiceHelper.getInstance().executeSearch(searchRequest, new Callback<SearchResponse>() {
            @Override
            public void success(SearchResponse searchResponse, Response response) {
                // Clearing callingRequest lets the next load-more trigger send a request. A null
                // body only stops the indicators.
                callingRequest = false;
                if (searchResponse != null) {
                    callingRequest = false;
                    horizontalProgressBar.stop();
                    processResponse(searchResponse);
                }
                horizontalProgressBar.stop();
                loadingScreen.stop();
            }

            @Override
            public void failure(RetrofitError error) {
                callingRequest = false;
                horizontalProgressBar.stop();
                loadingScreen.stop();

                // A failed first page empties the list and shows the empty-result page; a failed
                // later page keeps the rows already shown. An IllegalStateException raised here is
                // printed and not rethrown.
                if (page == 1) {
                    try {
                        adapter.removeAllItems();
                        mNoData.setVisibility(View.VISIBLE);
                    } catch (IllegalStateException ise) {
                        ise.printStackTrace();
                    }
                }
            }
        });


    }


    private void processResponse(SearchResponse response) {

        // When the fragment is detached, nothing runs, page included, so a late response touches
        // no views.
        if (getActivity() != null) {
            loadingScreen.stop();

            if (response.data != null && response.data.searchItems != null && response.data.searchItems.size() > 0) {

                // A non-empty page is appended by the list, which is told that more items may
                // follow.
                listView.onFinishLoading(true, response.data.searchItems);

            } else {

                // An empty first page shows the empty-result page. An empty later page ends paging
                // and clears loadingMore, so the next performSearch call resets.
                if (page == 1) {
                    adapter.removeAllItems();
                    mNoData.setVisibility(View.VISIBLE);
                } else {
                    listView.setHasMoreItems(false);
                    loadingMore = false;
                }
            }

            // page advances even after an empty page; after the first answer it is 2, so the next
            // offset is 8.
            page++;
        }
    }

    public SearchRequest getSearchRequest() {
        return searchRequest;
    }



    /**
     * When offline, shows a no-internet page whose retry button calls this method again with the
     * same keyword; that listener replaces the rerun listener set in onCreateView. When online, it
     * stores the keyword, reapplies the region filters, runs a fresh search and hides the
     * keyboard.
     */
    public void searchKeyword(final String keyword) {
        if (!GeneralHelper.isOnline(getActivity())) {
            if (mNoData != null) {
                mNoData.setVisibility(View.VISIBLE);
                mNoData.setAutoHide(false);
                mNoData.setText(getString(R.string.no_internet));
                mNoData.setIcon(R.string.icon_warning);
                mNoData.setButtonText(getString(R.string.try_again));
                mNoData.showButton();
                mNoData.setOnBackClickListener(new NoDataPage.OnBackClickListener() {
                    @Override
                    public void onBackClick() {
                        searchKeyword(keyword);
                    }
                });
            }
        } else {
            mNoData.setVisibility(View.GONE);
            searchRequest.setKeyWord(keyword);
            if (selectedCountry != null) {
                searchRequest.setCountryId(selectedCountry.CountryID);
            }
            if (selectedCity != null) {
                searchRequest.setCityId(selectedCity.CityId);
            }
            if (selectedProvince != null) {
                searchRequest.setProvinceName(selectedProvince.ProvinceName);
            }

            // Clears any load-more state left from earlier paging before the fresh search.
            loadingMore = false;
            performSearch(true);
            ViewUtils.setKeyboardVisibility(getActivity(), false);
        }
    }

    /**
     * Only stores the keyword in the request; it starts no search.
     */
    public void setKeyword(String query) {
        searchRequest.setKeyWord(query);
    }

    /**
     * Takes effect at the next performSearch, which copies it into the request.
     */
    public void setSearchFeature(SearchFeature searchFeature) {
        this.searchFeature = searchFeature;
    }

    /**
     * Updates the request at once; the argument must not be null, because its id is read here.
     */
    public void setSelectedCity(CityModel selectedCity) {
        this.selectedCity = selectedCity;
        searchRequest.setCityId(selectedCity.CityId);
    }

    public void setSelectedProvince(Provinces selectedProvince) {
        this.selectedProvince = selectedProvince;
        searchRequest.setProvinceName(selectedProvince.ProvinceName);
    }

    public void setSelecterCountry(Countries countryModel) {
        this.selectedCountry = countryModel;
        searchRequest.setCountryId(selectedCountry.CountryID);
    }

    /**
     * Stores the sort type and sends it; for 5 ("near") it also attaches a user location. Other
     * sort types leave any earlier location in the request until cancel clears it.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
        searchRequest.setSortType(this.sortType);

        if (this.sortType == 5) {

            LatLngPoint userLocation = new LatLngPoint();

            // The permission is requested first; hasPermission then decides between the provider's
            // position and the fixed pair below.
            permissionHandler.requestForPermission(getContext(), getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION});

            if (permissionHandler.hasPermission()) {
                userLocation.setLatitude(locationProvider.getLocation().getLatitude());
                userLocation.setLongitude(locationProvider.getLocation().getLongitude());
            } else {

                // Fixed default coordinates
                userLocation.setLatitude(35.6892);
                userLocation.setLongitude(51.3890);
            }

            searchRequest.setUserLocation(userLocation);

        }

    }


    /**
     * There are three states. Shown and selected lists the filter parts plus the sort label and
     * scrolls to the right end. Shown but not selected shows the activity's group title. Any other
     * call hides both views.
     */
    public void showFiltersHeader(boolean show, boolean selected) {
        if (show && selected) {

            // sortItems.get needs sortType between 0 and 5.
            filterBy.setText(getSearchFeature().getFilterParts(getActivity(), selectedCountry, selectedProvince, selectedCity, sortItems.get(sortType)));
            // The scroll is posted so it runs after the new text is laid out and can reach the
            // true right end.
            horizontalScrollView.post(new Runnable() {
                @Override
                public void run() {
                    horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
                }
            });
            filtering.setVisibility(View.VISIBLE);
            filtersHeader.setVisibility(View.VISIBLE);

        } else if (show && !selected) {

            filterBy.setText(((MainActivity) getActivity()).getmGroupTitleHeader());
            filtering.setVisibility(View.VISIBLE);
            filtersHeader.setVisibility(View.VISIBLE);

        } else {

            filtering.setVisibility(View.GONE);
            filtersHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Created when first needed; after cancel sets it to null, the next call builds a new one.
     */
    private SearchFeature getSearchFeature() {
        if (searchFeature == null) {
            searchFeature = new SearchFeature();
        }

        return searchFeature;
    }

    private boolean getLocationPermission() {

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    Location_PERMISSION);
        } else {
            locationAccessGranted = true;
        }

        return locationAccessGranted;
    }

    private void initSearchCity(final View view) {


        searchCity = (SearchBox) view.findViewById(R.id.searchCity);
        searchCity.setHint(getString(R.string.city_or_province_name));
        searchCity.setLogoText(getString(R.string.city_or_province_name));
        searchCity.setLogoTextColor(Color.parseColor("#a8a8a8"));

        searchCity.getMaterialMenu().setVisibility(View.INVISIBLE);
        searchCity.setSearchListener(new SearchBox.SearchListener() {
            @Override
            public void onSearchOpened() {
            }

            public void onSearchCleared() {

            }

            @Override
            public void onSearchTermChanged() {
                // An emptied city box clears the suggestions and searches again with the
                // activity's keyword. An empty activity box only clears the request keyword.
                // Otherwise suggestions are fetched, unless this change follows a submit, in which
                // case the flag is just set back to true.
                if (TextUtils.isEmpty(searchCity.getSearchText())) {
                    searchCity.clearSearchable();
                    searchCity.updateResults();

                    searchKeyword(((MainActivity) getActivity()).searchText);

                } else if (TextUtils.isEmpty(((MainActivity) getActivity()).searchBox.getSearchText())) {
                    setKeyword(null);
                } else if (showSearchCitySuggestions) {

                    autoCompleteSearchCityService(searchCity.getSearchText());
                } else {
                    showSearchCitySuggestions = true;
                }
            }

            @Override
            public void onSearch(String searchTerm) {
                // A submit blocks the next suggestion fetch, keeps the term, closes the
                // suggestions and starts a fresh search; performSearch reads the city text from
                // the box.
                showSearchCitySuggestions = false;
                searchCityText = searchTerm;
                searchCity.clearSearchable();

                performSearch(true);
            }

            @Override
            public void onSearchClosed() {
            }
        });
    }

    private void autoCompleteSearchCityService(final String searchCityText) {

        ServiceHelper.getInstance().getCityAutoComplete(searchCityText, new Callback<AutoComplateResponse>() {
            @Override
            public void success(AutoComplateResponse autoCompleteResponse, Response response) {
                // The flag is checked again when the answer arrives, so a submit made while the
                // request was pending does not reopen suggestions. Each returned string becomes
                // one entry, and an empty or null reply clears the list. A failure leaves the
                // current suggestions unchanged.
                if (showSearchCitySuggestions && autoCompleteResponse != null && autoCompleteResponse.data != null && autoCompleteResponse.data.size() > 0) {


                    searchCity.clearSearchable();
                    for (String category : autoCompleteResponse.data) {
                        com.quinny898.library.persistentsearch.SearchResult searchItem = new com.quinny898.library.persistentsearch.SearchResult(category);
                        searchCity.addSearchable(searchItem);
                    }

                    searchCity.updateResults();
                } else {
                    searchCity.clearSearchable();
                    searchCity.updateResults();
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });


    }


}
