/*
 * Shows and edits the user's profile. On view creation it reads the stored profile from the local
 * database, fills the text fields, the gender buttons and three birthday spinners, and requests
 * the province list; that request's success then requests the cities of the stored province. The
 * province and city lists each get a placeholder at index 0, so spinner positions index straight
 * into the kept lists. Two boolean flags keep one province request and one city request in flight
 * at a time. Submitting builds a new UserModel from the views and sends it; on a 200 status it
 * rewrites the local profile row, and in completing mode it then moves to MainActivity.
 */
package com.elvavex.app.view.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvavex.app.R;
import com.elvavex.app.activity.EditProfileActivity;
import com.elvavex.app.activity.GalleryGridActivity;
import com.elvavex.app.activity.MainActivity;
import com.elvavex.app.logic.core.SettingProvider;
import com.elvavex.app.logic.model.CityModel;
import com.elvavex.app.logic.model.CityResponse;
import com.elvavex.app.logic.model.Countries;
import com.elvavex.app.logic.model.ProvinceModel;
import com.elvavex.app.logic.model.Provinces;
import com.elvavex.app.logic.model.SimpleResponse;
import com.elvavex.app.logic.model.UserModel;
import com.elvavex.app.util.CacheHelper;
import com.elvavex.app.util.CalendarTool;
import com.elvavex.app.util.ImageLoaderHelper;
import com.elvavex.app.util.PermissionHandler;
import com.elvavex.app.util.Toaster;
import com.elvavex.app.util.database.DatabaseHelper;
import com.elvavex.app.view.adapter.CityAdapter;
import com.elvavex.app.view.adapter.ProvinceAdapter;
import com.elvavex.app.view.dialog.AddPictureDialog;
import com.elvavex.app.webservice.ServiceHelper;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.List;

import lib.elvavexAssets.customui.dialog.PopupDialog;
import lib.elvavexAssets.customui.dialog.PopupListener;
import lib.elvavexAssets.customui.widget.FarsiRadioButton;
import lib.elvavexAssets.customui.widget.Fonts;
import lib.elvavexAssets.customui.widget.IconTextView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditProfileFragment extends Fragment {
    private PermissionHandler permissionHandler;
    private TextView userName;
    private FarsiRadioButton sexMan;
    private FarsiRadioButton sexWomen;
    private EditText firstName, lastName, address, cellPhoneNumber, phoneNumber;
    private IconTextView citySpinnerArrow, replaceIcon;
    private Button submit;
    private ImageView imageProfile;
    private AddPictureDialog addPictureDialog;
    private DatabaseHelper helper;
    /**
     * userModel is the profile read in onCreateView and drives the initial values, the user id and
     * the user name. user is reread in each onResume and supplies only the picture URL at submit.
     */
    private UserModel userModel, user;
    private Dialog uploadingDialog;
    /**
     * Rebuilt by fillUserProfile on each submit and, after a 200 response, written to the local
     * database.
     */
    private UserModel userProfile;
    /**
     * Server list with the placeholder at index 0, so it lines up with the province spinner; null
     * until the province request succeeds.
     */
    private List<Provinces> provinces;
    private Spinner province, city;
    private Spinner monthSpinner, daySpinner, yearSpinner;
    private Provinces selectedProvince;
    private Countries selectedCountry;
    private final String GENDER_MALE = "مرد";
    private final String GENDER_FEMALE = "زن";
    /**
     * First year offered; a year's spinner position is year minus BaseYear, so 1290 sits at 0 and
     * 1370 at 80.
     */
    private final int BaseYear = 1290;
    private boolean loadCityIsCalled = false, loadProvinceIsCalled = false;
    /**
     * Name of the province whose cities should be shown now. City responses are checked against
     * it, and selecting the placeholder sets it to null.
     */
    private String cityRequestProvince;
    private CacheHelper cacheHelper = new CacheHelper();
    /**
     * After a city response it holds the cities with the placeholder at index 0, matching the city
     * spinner positions.
     */
    private List<CityModel> citis = new ArrayList<CityModel>();
    /**
     * Read from the "CompletingInformation" argument. When set, the first name is not prefilled
     * and a successful save goes on to MainActivity.
     */
    private boolean isCompleting = false;

    /**
     * Selects the stored province by name and starts its city request; nothing happens when no
     * province is stored.
     */
    private void fillProvinceAndCity() {

        String provinceString = userModel.getProvinceRef();
        if (!TextUtils.isEmpty(provinceString)) {
            int pos = 0;
            // The search starts at 1 to skip the placeholder; when no name matches, pos stays 0
            // and the placeholder is selected.
            for (int i = 1; i < provinces.size(); i++) {
                if (provinces.get(i).ProvinceName.equals(provinceString)) {
                    pos = i;
                    break;
                }

            }
            province.setSelection(pos);

            loadCities(provinces.get(pos).ProvinceName);
        }
    }

    /**
     * Gathers the view values into a fresh userProfile for submitForm. It reads user, so it needs
     * onResume to have run first.
     */
    private void fillUserProfile() {
        userProfile = new UserModel();
        userProfile.setFirstName(firstName.getText().toString());
        userProfile.setLastName(lastName.getText().toString());

        // Neither button checked gives a null gender; otherwise a checked man button gives
        // GENDER_MALE and any other case GENDER_FEMALE.
        userProfile.setGender((sexMan.checked || sexWomen.checked) ? sexMan.checked ? GENDER_MALE : GENDER_FEMALE : null);

        // The spinner position maps straight into provinces because the adapter was built from the
        // same list, placeholder included. Before the lists load, the stored values are kept.
        userProfile.setProvinceRef(provinces != null ? provinces.get(province.getSelectedItemPosition()).ProvinceName : userModel.getProvinceRef());
        // The city id is sent as text, so CityId 42 becomes "42". While the city spinner has no
        // adapter its selected item is null and the stored reference is kept.
        userProfile.setCityRef(city.getSelectedItem() != null ? ((CityModel) city.getSelectedItem()).CityId + "" : userModel.getCityRef());

        userProfile.setAddress(address.getText().toString());
        userProfile.setCellphoneNumber(cellPhoneNumber.getText().toString());
        userProfile.setPhoneNumber(phoneNumber.getText().toString());
        // If any spinner's selection equals its literal hint text, the birthday is sent empty.
        // Otherwise the parts are joined with dashes: year 1370, month 5, day 12 give "1370-5-12".
        if (yearSpinner.getSelectedItem().equals("سال") || monthSpinner.getSelectedItem().equals("ماه") || daySpinner.getSelectedItem().equals("روز"))
            userProfile.setUserBirthDay("");
        else
            userProfile.setUserBirthDay(yearSpinner.getSelectedItem() + "-" + monthSpinner.getSelectedItem() + "-" + daySpinner.getSelectedItem());
        // Id and user name come from the stored profile, not from the views.
        userProfile.setUserId(userModel.getUserId());
        userProfile.setUserName(userModel.getUserName());
        userProfile.setPictureProfile(user.getPictureProfile());
    }

    /**
     * Records that the first run is over, then starts MainActivity with flags that clear the
     * activities already in the task.
     */
    private void goToMainActivity() {
        SettingProvider provider = SettingProvider.getInstance(getActivity());
        provider.setIsFirstRun(false);

        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Example: a request for province A is pending when B is chosen. cityRequestProvince becomes
     * B, but the flag blocks a second request. When A returns, its id no longer matches, so the
     * flag is cleared and B is requested.
     */
    private void loadCities(final String id) {

        // The flag allows one city request at a time; both success and failure clear it so a later
        // province change can request again. A province chosen meanwhile is requested once the
        // pending one returns.
        cityRequestProvince = id;
        if (!loadCityIsCalled) {
            loadCityIsCalled = true;

            // Both city views stay hidden while a request is pending and reappear only on a
            // success for the current province.
            city.setVisibility(View.GONE);
            citySpinnerArrow.setVisibility(View.GONE);

            ServiceHelper.getInstance().getCities(id, new Callback<CityResponse>() {
                @Override
                public void success(CityResponse cityResponse, Response response) {
                    // The response is for a province no longer wanted: drop it, clear the flag,
                    // and request the current province if one is set.
                    if (!TextUtils.equals(id, cityRequestProvince)) {
                        loadCityIsCalled = false;
                        if (cityRequestProvince != null)
                            loadCities(cityRequestProvince);
                        return;
                    }
                    if (cityResponse != null && isAdded()) {

                        city.setVisibility(View.VISIBLE);
                        citySpinnerArrow.setVisibility(View.VISIBLE);
                        citis = new ArrayList<>();

                        city.setVisibility(View.VISIBLE);
                        // getCitySpinnerArray inserts the placeholder into cityResponse.data
                        // itself, so citis below has the same positions as the spinner.
                        city.setAdapter(new CityAdapter(getActivity(), getCitySpinnerArray(cityResponse.data)));

                        citis = cityResponse.data;
                        int defCity = 0;
                        // The stored city reference must be numeric text, since parseInt throws
                        // otherwise. When no CityId matches, defCity stays 0, the placeholder.
                        if (!TextUtils.isEmpty(userModel.getCityRef())) {
                            int cityRef = Integer.parseInt(userModel.getCityRef());
                            city.setVisibility(View.VISIBLE);
                            for (int i = 0; i < citis.size(); i++) {
                                // Inside this loop the name city refers to the CityModel and hides
                                // the spinner field; after the loop, city.setSelection is on the
                                // spinner again.
                                CityModel city = citis.get(i);
                                if (city.CityId == cityRef) {
                                    defCity = i;
                                    break;
                                }
                            }
                        }
                        city.setSelection(defCity);
                    }
                    // Cleared even when the fragment is no longer added, so a later selection can
                    // request again.
                    loadCityIsCalled = false;
                }

                @Override
                public void failure(RetrofitError error) {
                    loadCityIsCalled = false;
                    // A failure for a province no longer wanted moves on to the current one; a
                    // failure for the current one only clears the flag.
                    if (!TextUtils.equals(id, cityRequestProvince) && cityRequestProvince != null)
                        loadCities(cityRequestProvince);
                }
            });

        }
    }

    /**
     * Fetches the provinces for the given id, fills the province spinner and selects the stored
     * province. Only after that does it install the selection listener.
     */
    private void loadProvinces(int id) {
        if (!loadProvinceIsCalled) {
            // This flag is cleared by the selection listener below and by failure.
            loadProvinceIsCalled = true;

            province.setVisibility(View.VISIBLE);
            city.setVisibility(View.GONE);

            ServiceHelper.getInstance().getProvincesOfCountry(id, new Callback<ProvinceModel>() {
                @Override
                public void success(ProvinceModel provinceModel, Response response) {
                    if (isAdded()) {

                        // provinceModel.data gets the placeholder at index 0 in place, so
                        // provinces below lines up with the spinner.
                        province.setAdapter(new ProvinceAdapter(getActivity(), getProvinceSpinnerArray(provinceModel.data)));

                        provinces = provinceModel.data;

                        // Runs before the listener is attached, so the stored province's cities
                        // are requested directly here.
                        fillProvinceAndCity();

                        province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                // Each selection first swaps in a city list holding only the
                                // placeholder, so the previous province's cities are not shown
                                // while new ones load.
                                city.setAdapter(new CityAdapter(getActivity(), getCitySpinnerArray(null)));
                                if (position > 0) {
                                    selectedProvince = (Provinces) adapterView.getSelectedItem();
                                    loadCities(selectedProvince.ProvinceName);
                                } else {
                                    selectedProvince = null;
                                    // Clearing the wanted province makes a still-pending city
                                    // response be dropped instead of shown.
                                    cityRequestProvince = null;
                                    city.setVisibility(View.GONE);
                                }
                                loadProvinceIsCalled = false;
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                                loadProvinceIsCalled = false;
                            }
                        });
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    loadProvinceIsCalled = false;
                    if (isAdded())
                        Toaster.toast(getActivity(), R.string.error);
                }
            });
        }


    }

    /**
     * With a drawable already in the image view it opens the gallery grid for the user's "profile"
     * pictures. Otherwise it shows the add-picture dialog held by the host, so the host must be an
     * EditProfileActivity or the cast throws.
     */
    private void openPictureDialog() {

        if (imageProfile.getDrawable() != null) {
            startActivity(GalleryGridActivity.createIntent(getActivity(), userModel.getUserName(), userModel.getUserId(), "profile", true));
        } else
            ((EditProfileActivity) getActivity()).addPictureDialog.show(getChildFragmentManager(), AddPictureDialog.class.getSimpleName());
    }

    /**
     * Hides the uploading dialog and shows an error popup whose left button resubmits the form.
     * That path calls submitForm directly, without showing the uploading dialog again.
     */
    private void showTryAgain() {
        if (uploadingDialog != null && uploadingDialog.isShowing())
            uploadingDialog.dismiss();

        PopupListener listener = new PopupListener() {
            public void onCloseButtonClick() {
            }

            @Override
            public void onLeftButtonClick() {
                EditProfileFragment.this.submitForm();
            }

            @Override
            public void onRightButtonClick() {
            }
        };
        PopupDialog.showPopupWithoutIcon(getActivity(), R.string.error, R.string.error_edit_profile, R.string.try_again, R.string.cancel, false, listener).show();
    }

    /**
     * Copies the stored profile into the views, skipping null or empty values so the views keep
     * their current text. In completing mode the first name is left blank.
     */
    public void fillViews() {
        if (userModel.getUserName() != null) {
            userName.setText("@" + userModel.getUserName());
        }

        if (userModel.getFirstName() != null && !isCompleting)
            firstName.setText(userModel.getFirstName());

        if (userModel.getLastName() != null)
            lastName.setText(userModel.getLastName());

        if (userModel.getAddress() != null)
            address.setText(userModel.getAddress());

        if (!TextUtils.isEmpty(userModel.getGender())) {
            // A stored value equal to one constant checks only that button; any other non-empty
            // value unchecks both.
            switch (userModel.getGender()) {
                case GENDER_FEMALE:
                    sexWomen.setIsChecked(true);
                    sexMan.setIsChecked(false);
                    break;
                case GENDER_MALE:
                    sexWomen.setIsChecked(false);
                    sexMan.setIsChecked(true);
                    break;
                default:
                    sexWomen.setIsChecked(false);
                    sexMan.setIsChecked(false);
            }
        } else {
            sexMan.setIsChecked(false);
            sexWomen.setIsChecked(false);
        }

        if (!TextUtils.isEmpty(userModel.getCellphoneNumber()))
            cellPhoneNumber.setText(userModel.getCellphoneNumber());

        if (!TextUtils.isEmpty(userModel.getPhoneNumber()))
            phoneNumber.setText(userModel.getPhoneNumber());

        if (!TextUtils.isEmpty(userModel.getPictureProfile())) {
            ImageLoaderHelper.displayCircleImage(getActivity(), imageProfile, userModel.getPictureProfile(), replaceIcon);
        }

        // The profile just shown is written back by deleting the local user and inserting
        // userModel again.
        helper.deleteUser();
        helper.insertProfile(userModel);
    }

    /**
     * Inserts a placeholder at index 0 of the given list and returns that same list, so the
     * caller's list changes too. A null argument gives a list holding only the placeholder.
     */
    public List<CityModel> getCitySpinnerArray(List<CityModel> models) {

        if (models == null)
            models = new ArrayList<>();
        final CityModel cityModel = new CityModel();
        cityModel.CityName = getString(com.elvavex.app.R.string.select_city);
        models.add(0, cityModel);
        return models;
    }

    /**
     * Same pattern as the city version, with a Countries placeholder whose name comes from the
     * select_province string.
     */
    public List<Countries> getCountriesSpinnerArray(List<Countries> models) {

        if (models == null)
            models = new ArrayList<>();
        final Countries countriesModel = new Countries();
        countriesModel.CountryName = getString(com.elvavex.app.R.string.select_province);
        models.add(0, countriesModel);
        return models;
    }

    /**
     * Same pattern; the placeholder sets only ProvinceNamePersian.
     */
    public List<Provinces> getProvinceSpinnerArray(List<Provinces> models) {

        if (models == null)
            models = new ArrayList<>();
        final Provinces provincesModel = new Provinces();
        provincesModel.ProvinceNamePersian = getString(com.elvavex.app.R.string.select_province);
        models.add(0, provincesModel);
        return models;
    }

    /**
     * Binds the views, applies the font to the text fields and the submit button, and hides the
     * city views until cities load.
     */
    public void initViews(View v) {
        permissionHandler = PermissionHandler.getInstance();
        userName = (TextView) v.findViewById(com.elvavex.app.R.id.userName);
        firstName = (EditText) v.findViewById(com.elvavex.app.R.id.first_name);
        lastName = (EditText) v.findViewById(com.elvavex.app.R.id.last_name);
        address = (EditText) v.findViewById(com.elvavex.app.R.id.address);
        cellPhoneNumber = (EditText) v.findViewById(com.elvavex.app.R.id.cellphone_number);
        phoneNumber = (EditText) v.findViewById(com.elvavex.app.R.id.phone_number);
        sexMan = (FarsiRadioButton) v.findViewById(com.elvavex.app.R.id.man);
        sexWomen = (FarsiRadioButton) v.findViewById(com.elvavex.app.R.id.women);
        province = (Spinner) v.findViewById(com.elvavex.app.R.id.province);
        city = (Spinner) v.findViewById(com.elvavex.app.R.id.city);
        imageProfile = (ImageView) v.findViewById(com.elvavex.app.R.id.profilePic);
        citySpinnerArrow = (IconTextView) v.findViewById(com.elvavex.app.R.id.spinner_city_arrow);
        replaceIcon = (IconTextView) v.findViewById(com.elvavex.app.R.id.replace_icon);
        city.setVisibility(View.GONE);
        citySpinnerArrow.setVisibility(View.GONE);
        yearSpinner = (Spinner) v.findViewById(com.elvavex.app.R.id.year);
        monthSpinner = (Spinner) v.findViewById(com.elvavex.app.R.id.month);
        daySpinner = (Spinner) v.findViewById(com.elvavex.app.R.id.day);
        submit = (Button) v.findViewById(com.elvavex.app.R.id.submit);
        // Fonts.load runs before each setTypeface, and the shared Fonts.typeface is read right
        // after it.
        Fonts.load(getActivity());
        firstName.setTypeface(Fonts.typeface);
        Fonts.load(getActivity());
        lastName.setTypeface(Fonts.typeface);
        Fonts.load(getActivity());
        address.setTypeface(Fonts.typeface);
        Fonts.load(getActivity());
        cellPhoneNumber.setTypeface(Fonts.typeface);
        Fonts.load(getActivity());
        phoneNumber.setTypeface(Fonts.typeface);
        Fonts.load(getActivity());
        submit.setTypeface(Fonts.typeface);

        // The uploading dialog is created once and hidden at once, so the submit click and the
        // response callbacks can show and dismiss it later.
        uploadingDialog = PopupDialog.showMessage(getActivity(), R.string.uploading_info);
        uploadingDialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(com.elvavex.app.R.layout.fragment_edit_profile, container, false);
        helper = new DatabaseHelper(getActivity());
        userModel = helper.getProfile();
        // getArguments must be non-null here; a missing key reads as false.
        isCompleting = getArguments().getBoolean("CompletingInformation");
        initViews(v);

        loadProvinces(1);

        int currentYear = new CalendarTool().getIranianYear();
        // The list holds BaseYear through the current year plus one hint slot. For 1400 the size
        // is 112: positions 0 to 110 hold 1290 to 1400, and position 111 becomes the hint.
        int yearSize = currentYear - BaseYear + 2;
        String[] years = new String[yearSize];
        for (int i = 0; i < yearSize; i++) {
            years[i] = String.valueOf(i + BaseYear);
        }
        years[yearSize - 1] = getResources().getString(com.elvavex.app.R.string.year);
        ArrayAdapter<String> adapterYear = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {
            @Override
            public int getCount() {
                // The hint entry is not counted, so it never appears in the dropdown, yet
                // setSelection(getCount()) can still select it.
                return super.getCount() - 1; // you don't display last item. It is used as hint.
            }

            @Override
            public View getView(final int l, View convertView, ViewGroup parent) {
                View mView = super.getView(l, convertView, parent);
                // When the closed spinner sits on the hint position, it shows empty text with the
                // hint string as its hint.
                if (l == getCount()) {
                    ((TextView) mView.findViewById(android.R.id.text1)).setText("");
                    ((TextView) mView.findViewById(android.R.id.text1)).setGravity(Gravity.CENTER);
                    Fonts.load(getActivity());
                    ((TextView) mView.findViewById(android.R.id.text1)).setTypeface(Fonts.typeface);
                    ((TextView) mView.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                }
                return mView;
            }

        };
        adapterYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterYear.addAll(years);

        // Days 1 to 31 take positions 0 to 30, and the hint takes 31.
        String[] daysOfMonth = new String[32];
        for (int i = 0; i < 31; i++) {
            daysOfMonth[i] = String.valueOf(i + 1);
        }
        daysOfMonth[31] = getResources().getString(com.elvavex.app.R.string.day);
        ArrayAdapter<String> adapterDaysOfMonth = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {
            @Override
            public int getCount() {
                return super.getCount() - 1; // you don't display last item. It is used as hint.
            }

            @Override
            public View getView(final int l, View convertView, ViewGroup parent) {
                View mView = super.getView(l, convertView, parent);
                if (l == getCount()) {
                    ((TextView) mView.findViewById(android.R.id.text1)).setText("");
                    ((TextView) mView.findViewById(android.R.id.text1)).setGravity(Gravity.CENTER);
                    Fonts.load(getActivity());
                    ((TextView) mView.findViewById(android.R.id.text1)).setTypeface(Fonts.typeface);
                    ((TextView) mView.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                }

                return mView;
            }
        };
        adapterDaysOfMonth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterDaysOfMonth.addAll(daysOfMonth);


        // Months 1 to 12 take positions 0 to 11, and the hint takes 12.
        String[] monthOfYear = new String[13];
        for (int i = 0; i < 12; i++) {
            monthOfYear[i] = String.valueOf(i + 1);
        }
        monthOfYear[12] = getResources().getString(com.elvavex.app.R.string.month);
        ArrayAdapter<String> adapterMonthOfYear = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item) {
            @Override
            public int getCount() {
                return super.getCount() - 1; // you don't display last item. It is used as hint.
            }

            @Override
            public View getView(final int l, View convertView, ViewGroup parent) {
                View mView = super.getView(l, convertView, parent);
                if (l == getCount()) {
                    ((TextView) mView.findViewById(android.R.id.text1)).setText("");
                    ((TextView) mView.findViewById(android.R.id.text1)).setGravity(Gravity.CENTER);
                    Fonts.load(getActivity());
                    ((TextView) mView.findViewById(android.R.id.text1)).setTypeface(Fonts.typeface);
                    ((TextView) mView.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                }

                return mView;
            }

        };
        adapterMonthOfYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterMonthOfYear.addAll(monthOfYear);
        yearSpinner.setAdapter(adapterYear);
        monthSpinner.setAdapter(adapterMonthOfYear);
        daySpinner.setAdapter(adapterDaysOfMonth);


        // Shared by both buttons. When one becomes checked, each button is set checked only if its
        // radio box is the one that changed, so at most one stays checked.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sexMan.setIsChecked(sexMan.getRadioBox() == buttonView);
                    sexWomen.setIsChecked(sexWomen.getRadioBox() == buttonView);
                }
            }
        };

        sexMan.getRadioBox().setOnCheckedChangeListener(onCheckedChangeListener);
        sexWomen.getRadioBox().setOnCheckedChangeListener(onCheckedChangeListener);

        imageProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for storage write permission. If it is already granted the picture flow
                // opens now; otherwise onRequestPermissionsResult opens it once the user grants
                // it.
                permissionHandler.requestForPermission(getContext(), getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                if (permissionHandler.hasPermission())
                    openPictureDialog();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before sending, and submitForm's callbacks dismiss it.
                uploadingDialog.show();
                EditProfileFragment.this.submitForm();
            }

        });

        // The birthday is expected as "year/month/day", the form submitForm saves. "1370/5/12"
        // selects year position 80, month position 4 and day position 11. Text without two slashes
        // makes the substring or parse call throw.
        String bDay = userModel.getUserBirthDay();
        if (bDay != null && !bDay.isEmpty()) {
            int year = Integer.parseInt(bDay.substring(0, bDay.indexOf("/")));
            int month = Integer.parseInt(bDay.substring(bDay.indexOf("/") + 1, bDay.lastIndexOf("/")));
            int day = Integer.parseInt(bDay.substring(bDay.lastIndexOf("/") + 1, bDay.length()));
            int pos = (year - BaseYear);
            // Only year > 0 is checked, not whether pos lies inside the year list.
            if (year > 0) {
                yearSpinner.setSelection(pos);
            }
            if (month > 0 && month < 13) {
                monthSpinner.setSelection(month - 1);
            }
            if (day > 0 && day < 32) {
                daySpinner.setSelection(day - 1);
            }
        } else {
            // With no stored birthday, each spinner selects its hint position, which equals its
            // getCount.
            yearSpinner.setSelection(adapterYear.getCount());
            monthSpinner.setSelection(adapterMonthOfYear.getCount());
            daySpinner.setSelection(adapterDaysOfMonth.getCount());
        }

        fillViews();

        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result to the handler, then opens the picture flow if permission now holds.
        permissionHandler.handlePermission(requestCode,permissions, grantResults,null);
        if (permissionHandler.hasPermission())
            openPictureDialog();
    }

    @Override
    public void onResume() {
        // The profile is reloaded on every resume, and the shown picture follows it; this user is
        // also where fillUserProfile takes the picture URL from.
        user = new DatabaseHelper(getActivity()).getProfile();
        // The check and the display both use the freshly loaded user.
        if (!TextUtils.isEmpty(user.getPictureProfile())) {
            ImageLoaderHelper.displayCircleImage(getActivity(), imageProfile, user.getPictureProfile(), replaceIcon);
        }
        super.onResume();
    }

    /**
     * Builds userProfile from the views and sends it. Callbacks give feedback by toast and keep
     * the local row in step only on a 200 status.
     */
    public void submitForm() {
        fillUserProfile();
        ServiceHelper.getInstance().setProfileInfo(userProfile, new Callback<SimpleResponse>() {
            @Override
            public void success(SimpleResponse simpleResponse, Response response) {
                // Only status 200 saves the submitted profile locally. A non-200 status with a
                // meta shows the not-updated toast.
                if (simpleResponse != null && simpleResponse.meta != null) {
                    if (simpleResponse.meta.statusCode == 200) {
                        if (isCompleting) {
                            Toaster.toast(getActivity(), R.string.profile_completing);
                            goToMainActivity();
                        } else {
                            Toaster.toast(getActivity(), R.string.profile_updated);
                        }

                        // The local row is replaced with what was sent, its birthday in the
                        // "year/month/day" form that the form reads back, so it matches the server
                        // after a successful save.
                        userProfile.setUserBirthDay(userProfile.getUserBirthDay().replace("-", "/"));
                        helper.deleteUser();
                        helper.insertProfile(userProfile);
                    } else {
                        Toaster.toast(getActivity(), R.string.profile_not_updated);
                    }
                } else if (
                        daySpinner.getSelectedItem().equals("31")
                                && monthSpinner.getSelectedItemPosition() > 5) {
                    Toaster.toast(getActivity(), "روز انتخاب شده درست نمیباشد");
                } else {
                    Toaster.toast(getActivity(), "خطا، دوباره امتحان کنید");
                }
                // Reached after every branch above, so the uploading dialog never outlives a
                // response.
                uploadingDialog.dismiss();
            }

            @Override
            public void failure(RetrofitError error) {

                uploadingDialog.dismiss();
                Toaster.toast(getActivity(), R.string.profile_not_updated);
                // After the toast, the retry popup offers to resubmit the same view values.
                showTryAgain();
            }
        });
    }
}
