/*
 * Collects the address part of a place suggestion: free-text address plus a country, province and
 * city picked from three chained spinners whose lists come from asynchronous ServiceHelper calls.
 * Choosing a country loads its provinces, choosing a province loads its cities, and each load
 * hides the lower levels until its own answer arrives. Each response also tries to preselect the
 * value stored in placeDetails, or failing that in suggestSiteRequest. The save button and onPause
 * both copy the choices into the shared request's ContactInfo; the save button then returns the
 * request to SuggestPlaceActivity and navigates back.
 */
package com.elvavex.app.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.elvavex.app.R;
import com.elvavex.app.activity.SuggestPlaceActivity;
import com.elvavex.app.logic.model.CityModel;
import com.elvavex.app.logic.model.CityResponse;
import com.elvavex.app.logic.model.ContactInfo;
import com.elvavex.app.logic.model.Countries;
import com.elvavex.app.logic.model.CountriesResponseModel;
import com.elvavex.app.logic.model.DetailEntity;
import com.elvavex.app.logic.model.ProvinceModel;
import com.elvavex.app.logic.model.Provinces;
import com.elvavex.app.logic.model.SuggestSiteRequest;
import com.elvavex.app.util.CacheHelper;
import com.elvavex.app.view.adapter.CityAdapter;
import com.elvavex.app.view.adapter.CountryAdapter;
import com.elvavex.app.view.adapter.ProvinceAdapter;
import com.elvavex.app.webservice.ServiceHelper;

import java.util.ArrayList;
import java.util.List;

import lib.elvavexAssets.customui.widget.Fonts;
import lib.elvavexAssets.customui.widget.IconTextView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SuggestStepAddressFragment extends Fragment {

    private Button saveButton;
    private EditText address;
    private Spinner countrySpinner;
    private Spinner provinceSpinner;
    private Spinner citySpinner;

    private IconTextView spinnerCityArrow;
    private IconTextView spinnerProvinceArrow;
    private List<Countries> countriesList;
    private List<Provinces> provincesList;
    private List<CityModel> cityList;
    private Countries selectedCountry;
    private Provinces selectedProvince;
    /**
     * City code taken from the ContactInfo on each save or pause and handed to
     * SuggestStepContactInfoFragment.
     */
    private String cityCod;
    /**
     * Optional existing place; when it has contact info, its values win over suggestSiteRequest
     * for every preselection.
     */
    private DetailEntity placeDetails;
    private CacheHelper cacheHelper = new CacheHelper();
    /**
     * Must be set before onPause or a save, since both dereference it without a null check.
     */
    private SuggestSiteRequest suggestSiteRequest;

    public void setSuggestSiteRequest(SuggestSiteRequest suggestSiteRequest) {
        this.suggestSiteRequest = suggestSiteRequest;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_suggest_address, container, false);
        initViews(root);
        // Only the address text is filled here; the spinners are preselected later, when their
        // service responses arrive.
        fillViews();
        return root;
    }

    public void fillViews() {
        if (placeDetails != null && placeDetails.getContactInfo() != null) {
            address.setText(placeDetails.getContactInfo().address);
        }
    }

    private void initViews(View root) {
        saveButton = (Button) root.findViewById(R.id.btn_save);
        address = (EditText) root.findViewById(R.id.placeAddress);
        spinnerCityArrow = (IconTextView) root.findViewById(R.id.spinner_city_arrow);
        spinnerProvinceArrow = (IconTextView) root.findViewById(R.id.provinceSpinnerArrow);
        // The arrows stay hidden until their spinner is shown with a loaded list.
        spinnerCityArrow.setVisibility(View.GONE);
        spinnerProvinceArrow.setVisibility(View.GONE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initRequest();
            }
        });
        initSpinners(root);
        initFont();
    }

    private void initFont() {
        Fonts.loadFonts(getActivity());
        saveButton.setTypeface(Fonts.typeface);
        address.setTypeface(Fonts.typeface);
    }

    private void initSpinners(View root) {
        countrySpinner = (Spinner) root.findViewById(R.id.country);
        // Shows a placeholder-only list at once, so the spinner is not empty while countries load.
        countrySpinner.setAdapter(new CountryAdapter(getActivity(), getCountriesSpinnerList(null)));
        ServiceHelper.getInstance().getCountries(new Callback<CountriesResponseModel>() {
            @Override
            public void success(final CountriesResponseModel countriesResponseModel, Response response) {
                // The response can arrive after the fragment is detached, when getActivity and
                // getString no longer work.
                if (!isAdded()) return;
                // getCountriesSpinnerList inserts the placeholder into countriesResponseModel.data
                // itself, so index i of data equals spinner position i in the loops below.
                countrySpinner.setAdapter(new CountryAdapter(getActivity(), getCountriesSpinnerList(countriesResponseModel.data)));
                countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is the placeholder, which clears the country and hides the
                        // province spinner.
                        if (position > 0) {
                            selectedCountry = (Countries) countrySpinner.getSelectedItem();
                            loadProvincesOfCountry(selectedCountry.CountryID);
                        } else {
                            selectedCountry = null;
                            provinceSpinner.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                suggestSiteRequest.getContactinfo();
                // The loop has no break, so if two countries share a name the last one is
                // selected. Setting the selection fires the listener above, which starts the
                // province load for that country.
                if (placeDetails != null && placeDetails.getContactInfo() != null && placeDetails.getContactInfo().countryName != null && !placeDetails.getContactInfo().countryName.equals("")) {
                    for (int i = 0; i < countriesResponseModel.data.size(); i++)
                        if (countriesResponseModel.data.get(i).CountryName.equals(placeDetails.getContactInfo().countryName)) {
                            countrySpinner.setSelection(i);
                        }
                } else {
                    // Only reached when placeDetails has no usable country name.
                    if (suggestSiteRequest != null && suggestSiteRequest.getContactinfo() != null && suggestSiteRequest.getContactinfo().countryName != null && !suggestSiteRequest.getContactinfo().countryName.equals(""))
                        for (int i = 0; i < countriesResponseModel.data.size(); i++)
                            if (countriesResponseModel.data.get(i).CountryName.equals(suggestSiteRequest.getContactinfo().countryName)) {
                                countrySpinner.setSelection(i);
                            }
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
        provinceSpinner = (Spinner) root.findViewById(R.id.province);
        // Province and city spinners start hidden and appear only once a country's data is loaded.
        provinceSpinner.setVisibility(View.GONE);
        citySpinner = (Spinner) root.findViewById(R.id.city);
        citySpinner.setVisibility(View.GONE);
    }

    private void loadProvincesOfCountry(final int countryId) {
        // Hides the lower levels and drops the old province and cities before the request, so a
        // country change leaves no stale choice.
        provinceSpinner.setVisibility(View.GONE);
        spinnerProvinceArrow.setVisibility(View.GONE);
        citySpinner.setVisibility(View.GONE);
        spinnerCityArrow.setVisibility(View.GONE);
        selectedProvince = null;
        cityList = null;
        ServiceHelper.getInstance().getProvincesOfCountry(countryId, new Callback<ProvinceModel>() {
            @Override
            public void success(ProvinceModel provinceModel, Response response) {
                if (!isAdded()) return;
                // A null list becomes empty, so the size checks and loops below run on zero items.
                if (provinceModel.data == null)
                    provinceModel.data = new ArrayList<Provinces>();
                provincesList = provinceModel.data;
                // Only country id 1 gets a visible province picker. For any other country, the
                // first returned province is taken without asking and its cities are loaded. An
                // empty list leaves the province unset.
                if (countryId != 1 && !provincesList.isEmpty()) {
                    selectedProvince = provincesList.get(0);
                    loadCitiesOfProvince(provincesList.get(0).ProvinceName);
                } else if (countryId == 1) {
                    provinceSpinner.setVisibility(View.VISIBLE);
                    spinnerProvinceArrow.setVisibility(View.VISIBLE);
                    // getProvinceSpinnerArray adds the placeholder to provinceModel.data, the same
                    // list as provincesList, shifting each real province up by one to match
                    // spinner positions.
                    provinceSpinner.setAdapter(new ProvinceAdapter(getActivity(), getProvinceSpinnerArray(provinceModel.data)));
                    provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if (position > 0) {
                                selectedProvince = (Provinces) provinceSpinner.getSelectedItem();
                                loadCitiesOfProvince(selectedProvince.ProvinceName);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
                // When placeDetails carries contact info, only its provinceRef is tried, even if
                // empty; suggestSiteRequest is consulted only without it.
                if (placeDetails != null && placeDetails.getContactInfo() != null) {
                    if (placeDetails.getContactInfo().provinceRef != null && !placeDetails.getContactInfo().provinceRef.equals(""))
                        for (int i = 0; i < provinceModel.data.size(); i++) {
                            // The placeholder has no ProvinceName (only ProvinceNamePersian is
                            // set), which the null check allows for.
                            if (provinceModel.data.get(i).ProvinceName != null && provinceModel.data.get(i).ProvinceName.equals(placeDetails.getContactInfo().provinceRef)) {
                                provinceSpinner.setSelection(i);
                            }
                        }
                } else {
                    if (suggestSiteRequest != null && suggestSiteRequest.getContactinfo() != null && suggestSiteRequest.getContactinfo().provinceRef != null)

                        if (suggestSiteRequest.getContactinfo().provinceRef != null && !suggestSiteRequest.getContactinfo().provinceRef.equals(""))
                            for (int i = 0; i < provinceModel.data.size(); i++) {
                                if (provinceModel.data.get(i).ProvinceName != null && provinceModel.data.get(i).ProvinceName.equals(suggestSiteRequest.getContactinfo().provinceRef)) {
                                    provinceSpinner.setSelection(i);
                                }
                            }
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }

    /**
     * @param provinceName for this province we want to load all cities
     */
    private void loadCitiesOfProvince(String provinceName) {
        // Hides the city picker until this province's list arrives.
        citySpinner.setVisibility(View.GONE);
        spinnerCityArrow.setVisibility(View.GONE);
        // Cities are requested by province name, not by an id.
        ServiceHelper.getInstance().getCitiesOfProvince(provinceName, new Callback<CityResponse>() {
            @Override
            public void success(final CityResponse cityResponse, Response response) {
                // A null response leaves the city spinner hidden; a failure does the same.
                if (cityResponse != null && isAdded()) {
                    cityList = getCitySpinnerArray(cityResponse.data);
                    citySpinner.setVisibility(View.VISIBLE);
                    spinnerCityArrow.setVisibility(View.VISIBLE);
                    citySpinner.setAdapter(new CityAdapter(getActivity(), cityList));
                    // cityList is the list that getCitySpinnerArray returns, with the placeholder
                    // at index 0, so spinner positions index cityList directly in initRequest and
                    // onPause.
                    // The first city whose name matches is selected. The placeholder at index 0
                    // holds the "select city" text, so it only matches if a stored name equals
                    // that text.
                    if (placeDetails != null && placeDetails.getContactInfo() != null)
                        for (int i = 0; i < cityList.size(); i++) {
                            if (cityList.get(i).CityName.equals(placeDetails.getContactInfo().cityName)) {
                                citySpinner.setSelection(i);
                                break;
                            }
                        }
                    else {
                        // The city-name null check lets a missing name skip the search instead of
                        // matching nothing.
                        if (suggestSiteRequest != null && suggestSiteRequest.getContactinfo() != null && suggestSiteRequest.getContactinfo().cityName != null)
                            for (int i = 0; i < cityList.size(); i++) {
                                if (cityList.get(i).CityName.equals(suggestSiteRequest.getContactinfo().cityName)) {
                                    citySpinner.setSelection(i);
                                    break;
                                }
                            }
                    }

                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }

    /**
     * Changes and returns the list it is given rather than a copy, and only a null list is
     * replaced. The label goes into ProvinceNamePersian, so ProvinceName stays unset on the
     * placeholder.
     */
    public List<Provinces> getProvinceSpinnerArray(List<Provinces> list) {
        if (list == null)
            list = new ArrayList<Provinces>();
        Provinces selectProvince = new Provinces();
        String selectProvinceTitle = getString(R.string.select_province);
        selectProvince.ProvinceNamePersian = selectProvinceTitle;
        list.add(0, selectProvince);
        return list;
    }

    /**
     * Same in-place insertion as the province helper, with the label stored as CityName so the
     * name match in loadCitiesOfProvince can compare it.
     */
    public List<CityModel> getCitySpinnerArray(List<CityModel> list) {
        if (list == null)
            list = new ArrayList<CityModel>();
        CityModel selectCity = new CityModel();
        selectCity.CityName = getString(R.string.select_city);
        list.add(0, selectCity);
        return list;
    }

    /**
     * In-place insertion again; a null argument gives a one-item list holding just the
     * placeholder.
     */
    public List<Countries> getCountriesSpinnerList(List<Countries> list) {
        if (list == null)
            list = new ArrayList<Countries>();
        Countries selectCountry = new Countries();
        selectCountry.CountryName = getString(R.string.select_country);
        list.add(0, selectCountry);
        return list;
    }

    public void setPlaceDetails(DetailEntity placeDetails) {
        this.placeDetails = placeDetails;
    }

    /**
     * Reuses the request's ContactInfo when present, so fields not written here keep their earlier
     * values.
     */
    public void initRequest() {
        ContactInfo contactInfo = suggestSiteRequest.getContactinfo();
        if (contactInfo == null)
            contactInfo = new ContactInfo();
        contactInfo.setAddress(address.getText().toString());
        if (selectedCountry != null) {
            try {
                // With a country but no province chosen, selectedProvince is null and reading its
                // name throws; the catch logs it, leaving the country id and name written and the
                // province and city fields unchanged.
                contactInfo.setCountryId("" + selectedCountry.CountryID);
                contactInfo.setCountryName(selectedCountry.CountryName);
                contactInfo.setProvinceRef(selectedProvince.ProvinceName);
                // Position 0 is the placeholder: with no city chosen the city fields are left as
                // they were.
                if (citySpinner.getSelectedItemPosition() > 0) {
                    contactInfo.setCityName(cityList.get(citySpinner.getSelectedItemPosition()).CityName);
                    contactInfo.setCityRef(cityList.get(citySpinner.getSelectedItemPosition()).CityId);
                    contactInfo.setCityCode(cityList.get(citySpinner.getSelectedItemPosition()).CityCode);
                }
            } catch (Exception e) {
                Log.d(getClass().getCanonicalName(), "City EditSuggestPlace exception");
            }
        }
        // Read after the update, so it holds the new city code, or the earlier one when no city
        // was picked.
        cityCod = contactInfo.cityCode;
        suggestSiteRequest.setContactinfo(contactInfo);
        finishThisStep();
    }

    private void finishThisStep() {
        // Passed through a static setter on the contact step, so that step sees the code without
        // holding this fragment.
        SuggestStepContactInfoFragment.setCityCod(cityCod);
        ((SuggestPlaceActivity) getActivity()).setSuggestSiteRequest(suggestSiteRequest);
        if (placeDetails != null)
            ((SuggestPlaceActivity) getActivity()).setPlaceDetails(placeDetails);
        // Leaving the step through the back action also runs onPause, which repeats the copy into
        // ContactInfo.
        getActivity().onBackPressed();
    }

    @Override
    public void onPause() {
        // Repeats the save logic so choices survive leaving the step by any route, without
        // navigating.
        ContactInfo contactInfo = suggestSiteRequest.getContactinfo();
        // Passes the cityCod held from the last save or pause, before this call recomputes it from
        // the ContactInfo.
        SuggestStepContactInfoFragment.setCityCod(cityCod);
        if (contactInfo == null)
            contactInfo = new ContactInfo();
        contactInfo.setAddress(address.getText().toString());
        if (selectedCountry != null) {
            try {
                contactInfo.setCountryId("" + selectedCountry.CountryID);
                contactInfo.setCountryName(selectedCountry.CountryName);
                contactInfo.setProvinceRef(selectedProvince.ProvinceName);
                if (citySpinner.getSelectedItemPosition() > 0) {
                    contactInfo.setCityName(cityList.get(citySpinner.getSelectedItemPosition()).CityName);
                    contactInfo.setCityRef(cityList.get(citySpinner.getSelectedItemPosition()).CityId);
                    contactInfo.setCityCode(cityList.get(citySpinner.getSelectedItemPosition()).CityCode);
                }
            } catch (Exception e) {
                Log.d(getClass().getCanonicalName(), "City EditSuggestPlace exception");
            }
        }
        cityCod = contactInfo.cityCode;
        suggestSiteRequest.setContactinfo(contactInfo);
        ((SuggestPlaceActivity) getActivity()).fillViews();
        super.onPause();
    }
}
