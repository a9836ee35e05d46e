/*
 * Collects the fields of a place suggestion, either a new place or an edit of an existing one, and
 * posts it to the web service. onCreate reads the place details and edit flag from saved state or
 * the launching intent, builds the toolbar and views, copies an existing place into the shared
 * SuggestSiteRequest through initSuggestion, and opens the map picker when a location was passed
 * in. Each form row gives that same request object to a step fragment, which is added over the
 * form and popped by the back key. Coordinates picked on the map return through onActivityResult
 * into the Latitude and Longitude fields. Saving checks name, location, address and group, sends
 * the request, and for a new place offers a picture step using the returned id.
 */
package com.elvavex.app.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.MapsInitializer;
import com.elvavex.app.R;
import com.elvavex.app.logic.core.LocationProvider;
import com.elvavex.app.logic.model.CategoryEntity;
import com.elvavex.app.logic.model.ContactInfo;
import com.elvavex.app.logic.model.DetailEntity;
import com.elvavex.app.logic.model.FeatureResponse;
import com.elvavex.app.logic.model.LatLngPoint;
import com.elvavex.app.logic.model.SuggestResponce;
import com.elvavex.app.logic.model.SuggestSiteRequest;
import com.elvavex.app.util.CacheHelper;
import com.elvavex.app.util.ImageLoaderHelper;
import com.elvavex.app.util.PermissionHandler;
import com.elvavex.app.util.Toaster;
import com.elvavex.app.view.fragment.SuggestStepAdditionalInformationFragment;
import com.elvavex.app.view.fragment.SuggestStepAddressFragment;
import com.elvavex.app.view.fragment.SuggestStepContactInfoFragment;
import com.elvavex.app.view.fragment.SuggestStepFeatureFragment;
import com.elvavex.app.view.fragment.SuggestStepFourFragment;
import com.elvavex.app.view.fragment.SuggestStepGroupFragment;
import com.elvavex.app.view.fragment.SuggestStepPriceFragment;
import com.elvavex.app.webservice.ServiceHelper;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lib.elvavexAssets.customui.dialog.PopupDialog;
import lib.elvavexAssets.customui.dialog.PopupListener;
import lib.elvavexAssets.customui.widget.Fonts;
import lib.elvavexAssets.customui.widget.IconTextView;
import lib.elvavexAssets.customui.widget.PersianEditText;
import lib.elvavexAssets.customui.widget.PersianTextView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The step fragments are created once per activity and held in fields, so every click on a row
 * shows the same instance again instead of a new one.
 */
public class SuggestPlaceActivity extends BaseActivity {
    public static final String IS_EDIT_PLACE_SITE_SUGGEST = "is_edit_place_site_suggestion";
    public static final String PLACE_DETAILS = "place_details_object";
    /**
     * Key used three ways: as an extra on the launching intent, as a key in the saved state, and
     * as the extra in the map picker's result data that onActivityResult reads.
     */
    public static final String PLACE_LOCATION = "place_location";
    /**
     * Static, so it outlives any single instance. While it is true, onResume finishes the
     * activity; it is set only through setIsFromMapFragment and this class never resets it.
     */
    public static boolean isFromMapFragment = false;
    /**
     * Used as the request code when starting the picker. onActivityResult compares it against the
     * result code, so the picker must also return this value as its result code.
     */
    public static final int RESULT_PICK_MAP = 108;
    PermissionHandler permissionHandler;

    public static final int Location_PERMISSION = 11;
    public SuggestStepAdditionalInformationFragment additionalInformationFragment = new SuggestStepAdditionalInformationFragment();
    public SuggestStepGroupFragment stepGroupFragment = new SuggestStepGroupFragment();
    public SuggestStepContactInfoFragment stepContactInfoFragment = new SuggestStepContactInfoFragment();
    public SuggestStepFeatureFragment stepFeatureFragment = new SuggestStepFeatureFragment();
    public SuggestStepAddressFragment stepLocationFragment = new SuggestStepAddressFragment();
    public SuggestStepPriceFragment stepPriceFragment = new SuggestStepPriceFragment();
    private boolean isEditSiteSuggestion = false;
    private PersianEditText placeNameEditTxt;
    private PersianTextView additionalInfo;
    private PersianTextView groupTxt;
    private PersianTextView addressTxt;
    private PersianTextView contactInfoTxt;
    private PersianTextView featureTxt;
    private PersianTextView priceTxt;
    private IconTextView mMapPin;
    private View mMapLayout;
    private View mGroupLayout;
    private View mAddressLayout;
    private boolean locationAccessGranted = false;
    /**
     * Point that centres the static map and is passed to the picker as its start position; it may
     * be null until initMap or the launching intent sets it.
     */
    private LatLngPoint userLocation;
    private DetailEntity placeDetails;
    /**
     * The same instance is passed to each step fragment and is the object sendSuggestSite posts,
     * unless setSuggestSiteRequest replaces it.
     */
    private SuggestSiteRequest suggestSiteRequest = new SuggestSiteRequest();
    private ArrayList<Integer> subCategoriesId;
    /**
     * Cached category tree used to turn sub-category ids into titles. The edit branch of fillViews
     * expects initSuggestion to have loaded it already.
     */
    private List<CategoryEntity> categories;
    private ImageView mMapStaticImage;
    private PersianTextView mMapHelpText;
    private HashMap<Integer, Boolean> mSubCategories = new HashMap<>();
    /**
     * Sub-category ids that sendSuggestSite writes into the request, replacing whatever list the
     * request held before.
     */
    private List<Integer> subCat = new ArrayList<>();
    /**
     * A value of 0 means no point has been chosen; isValidRequest requires both values to be
     * nonzero.
     */
    private double Latitude, Longitude;

    /**
     * Returns true only when Play services report SUCCESS. Otherwise it shows the update dialog
     * and returns false, so onResume skips the map setup.
     */
    private boolean checkGooglePlayService() {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
            showUpdateGooglePlayServiceDialog();
            return false;
        }
        return true;
    }

    /**
     * DetailEntity is read back with getSerializableExtra in onCreate. No PLACE_LOCATION extra is
     * added here, so an activity started this way begins with userLocation null, and popupMap does
     * not open the picker.
     */
    public static Intent createEditSiteIntent(Context context, DetailEntity detailEntity, boolean isEditSiteSuggestion) {
        Intent intent = new Intent(context, SuggestPlaceActivity.class);
        intent.putExtra(PLACE_DETAILS, detailEntity);
        intent.putExtra(IS_EDIT_PLACE_SITE_SUGGEST, isEditSiteSuggestion);
        return intent;
    }

    private void hideKeyboard() {
        // Only hide the keyboard when a view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Draws the static map image, but only if the location permission is already granted at the
     * time of the call. When both stored coordinates are nonzero it centres on them and shows the
     * pin. Otherwise it centres on the device location and shows the help text. For example,
     * Latitude 35.7 and Longitude 51.4 give center=35.7,51.4 at zoom 15 and 400x200 pixels. With
     * Latitude 0 and Longitude 51.4, the && test fails and the device location is used instead.
     */
    private void initMap() {
        // The permission is requested on every call. Its answer arrives in
        // onRequestPermissionsResult, whose Granted branch calls initMap again so the map is drawn
        // once access is given.
        permissionHandler.requestForPermission(this, this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION});
        if (permissionHandler.hasPermission()) {
            String mapURL = "";
            if (Longitude != 0 && Latitude != 0) {
                mMapHelpText.setVisibility(View.GONE);
                mMapPin.setVisibility(View.VISIBLE);
                mapURL = "http://maps.google.com/maps/api/staticmap?center=" + Latitude + "," + Longitude +
                        "&zoom=15&size=400x200&sensor=false";
                userLocation = new LatLngPoint(Latitude, Longitude);
            } else {
                mMapHelpText.setVisibility(View.VISIBLE);
                mMapPin.setVisibility(View.GONE);
                LocationProvider locationProvider = LocationProvider.getInstance(this);
                // The device position overwrites userLocation, so it also becomes the picker's
                // start point on the next map tap.
                userLocation = new LatLngPoint(locationProvider.getLocation());
                mapURL = "http://maps.google.com/maps/api/staticmap?center=" + userLocation.getLatitude() + "," + userLocation.getLongitude() +
                        "&zoom=15&size=400x200&sensor=false";
            }
            ImageLoaderHelper.displayImage(this, mMapStaticImage, mapURL);
        }
    }

    /**
     * Both toolbar buttons run onBackPressed, so either one closes an open step or, when no step
     * is open, the activity. The title is replaced only in edit mode; otherwise the layout's own
     * text stays.
     */
    private void initToolbar() {
        super.setSupportActionBar((Toolbar) findViewById(R.id.mainToolbar));
        IconTextView closeBtn = (IconTextView) findViewById(R.id.toolbar_main_close_icon);
        IconTextView backBtn = (IconTextView) findViewById(R.id.toolbar_main_backward);
        PersianTextView title = (PersianTextView) findViewById(R.id.toolbar_main_title);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (isEditSiteSuggestion)
            title.setText(getResources().getString(R.string.edit_suggest_title));
    }

    /**
     * Must run after setContentView and after isEditSiteSuggestion is set, because the final block
     * hides rows depending on the mode. initSuggestion and fillViews then write into the views
     * bound here.
     */
    private void initViews() {
        mGroupLayout = findViewById(R.id.groupLayout);
        mAddressLayout = findViewById(R.id.addressLayout);
        placeNameEditTxt = (PersianEditText) findViewById(R.id.editTextPlaceName);
        additionalInfo = (PersianTextView) findViewById(R.id.tv_dynamic_text_additional_info);
        groupTxt = (PersianTextView) findViewById(R.id.tv_dynamic_text_group);
        addressTxt = (PersianTextView) findViewById(R.id.tv_dynamic_text_address);
        contactInfoTxt = (PersianTextView) findViewById(R.id.tv_dynamic_text_contact_info);
        featureTxt = (PersianTextView) findViewById(R.id.tv_dynamic_text_feature);
        priceTxt = (PersianTextView) findViewById(R.id.tv_dynamic_text_price);

        mMapLayout = findViewById(R.id.map_layout);
        mMapStaticImage = (ImageView) findViewById(R.id.googleMap);
        mMapHelpText = (PersianTextView) findViewById(R.id.maphelpText);
        mMapPin = (IconTextView) findViewById(R.id.map_pin);
        RelativeLayout additionalInformationLayout = (RelativeLayout) findViewById(R.id.additionalInformationLayout);
        RelativeLayout contactInfoLayout = (RelativeLayout) findViewById(R.id.contactInfoLayout);
        RelativeLayout featureLayout = (RelativeLayout) findViewById(R.id.featureLayout);
        RelativeLayout priceLayout = (RelativeLayout) findViewById(R.id.priceLayout);
        Button saveChangeBtn = (Button) findViewById(R.id.saveChange);
        Fonts.init(this);
        saveChangeBtn.setTypeface(Fonts.typeface);

        saveChangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSuggestSite();
            }
        });

        // Every row listener follows the same order. In edit mode it first hands the fragment the
        // place details, then sets the toolbar title with a back arrow, then passes the shared
        // request, then shows the fragment through replaceFragment and hides the keyboard.
        additionalInformationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditSiteSuggestion)
                    additionalInformationFragment.setPlaceDetails(placeDetails);
                updateToolbar(R.string.additionalInformation, true);
                additionalInformationFragment.setSuggestSiteRequest(suggestSiteRequest);
                replaceFragment(additionalInformationFragment, null);
                hideKeyboard();
            }
        });

        mGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditSiteSuggestion) {
                    stepGroupFragment.setPlaceDetails(placeDetails);
                }
                updateToolbar(R.string.Group, true);
                stepGroupFragment.setSuggestSiteRequest(suggestSiteRequest);
                replaceFragment(stepGroupFragment, null);
                hideKeyboard();
            }
        });

        mAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditSiteSuggestion) {
                    stepLocationFragment.setPlaceDetails(placeDetails);
                }
                updateToolbar(R.string.Address, true);
                stepLocationFragment.setSuggestSiteRequest(suggestSiteRequest);
                replaceFragment(stepLocationFragment, null);
                hideKeyboard();
            }
        });

        contactInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditSiteSuggestion) {
                    stepContactInfoFragment.setPlaceDetails(placeDetails);
                }
                updateToolbar(R.string.ConnectInfo, true);
                stepContactInfoFragment.setSuggestSiteRequest(suggestSiteRequest);
                replaceFragment(stepContactInfoFragment, null);
                hideKeyboard();
            }
        });

        featureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditSiteSuggestion) {
                    stepFeatureFragment.setPlaceDetails(placeDetails);
                }
                updateToolbar(R.string.Facilities, true);
                stepFeatureFragment.setSuggestSiteRequest(suggestSiteRequest);
                replaceFragment(stepFeatureFragment, null);
                hideKeyboard();
            }
        });

        priceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditSiteSuggestion) {
                    stepPriceFragment.setPlaceDetails(placeDetails);
                }
                updateToolbar(R.string.PriceList, true);
                stepPriceFragment.setSuggestSiteRequest(suggestSiteRequest);
                replaceFragment(stepPriceFragment, null);
                hideKeyboard();
            }
        });

        // If no location is known yet, initMap tries to set one. It does so only when the
        // permission is already granted; otherwise the picker is started with null.
        mMapStaticImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userLocation == null) {
                    initMap();
                }
                // Marks this picker launch as coming from a tap on the form's map. popupMap and a
                // successful send set the same flag back to false.
                SelectLocationActivity.setisFromSuggest(true);
                startActivityForResult(SelectLocationActivity.createIntent(SuggestPlaceActivity.this, userLocation), RESULT_PICK_MAP);
            }
        });

        // For a new suggestion the price and feature rows and their separator lines are hidden.
        // sendSuggestSite also clears menu items and feature values in that mode.
        if (!isEditSiteSuggestion) {
            findViewById(R.id.line6).setVisibility(View.GONE);
            findViewById(R.id.line7).setVisibility(View.GONE);
            priceLayout.setVisibility(View.GONE);
            featureLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called at the end of onCreate. It acts only when a location came from the intent or saved
     * state: it stores that point in Latitude and Longitude and opens the picker straight away.
     */
    private void popupMap() {
        if (userLocation != null) {
            updateLocation(userLocation);

            SelectLocationActivity.setisFromSuggest(false);
            if (userLocation == null)
                initMap();
            startActivityForResult(SelectLocationActivity.createIntent(SuggestPlaceActivity.this, userLocation), RESULT_PICK_MAP);
        }
    }

    /**
     * Every check in isValidRequest runs before anything is sent. On failure only a toast appears
     * and the highlighted fields show what is missing.
     */
    private void sendSuggestSite() {
        if (!isValidRequest()) {
            Toaster.toast(this, R.string.fill_all_necessary_options);
        } else {
            if (!isEditSiteSuggestion) {
                suggestSiteRequest.setMenuItems(null);
                suggestSiteRequest.setFeatureValues(null);
            }
            // In this branch isValidRequest has already required both values to be nonzero, so the
            // picked point always replaces any coordinates that initSuggestion copied from the
            // place.
            if (Latitude != 0 || Longitude != 0) {
                suggestSiteRequest.setLatitude(Latitude);
                suggestSiteRequest.setLongitude(Longitude);
            }

            // A null review is sent as an empty string.
            if (suggestSiteRequest.getReview() == null) {
                suggestSiteRequest.setReview("");
            }

            // The title comes from the edit text. The sub-category list becomes subCat, which only
            // initSuggestion and setSuggestSiteRequest fill.
            suggestSiteRequest.setTitle(placeNameEditTxt.getText().toString());
            suggestSiteRequest.setSubCategories(subCat);

            // The waiting dialog stays up for the whole request, and every branch of the callback
            // dismisses it.
            final Dialog wattingDialog = PopupDialog.showMessage(this, R.string.sending);
            wattingDialog.show();
            ServiceHelper.getInstance().suggestSite(suggestSiteRequest, new Callback<SuggestResponce>() {
                @Override
                public void success(final SuggestResponce suggestResponce, final Response response) {
                    if (suggestResponce != null && suggestResponce.meta != null) {
                        // A 401 status inside meta means the user must log in. The dialog closes,
                        // and the activity stays open so the user can retry.
                        if (suggestResponce.meta.statusCode == 401) {
                            Toaster.toast(SuggestPlaceActivity.this, getString(R.string.add_login), Toast.LENGTH_LONG);
                            wattingDialog.dismiss();
                        } else {
                            // After a non-401 response, the contact step's static city code and
                            // the picker's static flag are reset, so the next suggestion starts
                            // from those defaults.
                            SuggestStepContactInfoFragment.setCityCod("021");
                            SelectLocationActivity.setisFromSuggest(false);
                            wattingDialog.dismiss();
                            if (isEditSiteSuggestion) {
                                Toaster.toast(SuggestPlaceActivity.this, R.string.edit_place_is_add_successfully);
                                finish();
                            } else {
                                // The left and close handlers both show the success toast and
                                // finish. The right handler keeps the activity open and passes the
                                // response's data as the new site id to addPictureStep.
                                PopupDialog.showPopup(SuggestPlaceActivity.this, R.string.icon_question, R.string.addPictureDialogTitle,
                                        R.string.readyAddPicturesToPlaceMessage, R.string.no,
                                        R.string.yes, false, new PopupListener() {
                                            @Override
                                            public void onLeftButtonClick() {
                                                Toaster.toast(SuggestPlaceActivity.this, getString(R.string.add_successfully), Toast.LENGTH_LONG);
                                                finish();
                                            }

                                            @Override
                                            public void onRightButtonClick() {
                                                addPictureStep(suggestResponce.data);
                                            }

                                            public void onCloseButtonClick() {
                                                Toaster.toast(SuggestPlaceActivity.this, getString(R.string.add_successfully), Toast.LENGTH_LONG);
                                                finish();
                                            }
                                        });
                            }
                        }
                    } else {
                        // A null response or a missing meta is treated as a generic error.
                        Toaster.toast(SuggestPlaceActivity.this, getString(R.string.error_happend_try_later));
                        wattingDialog.dismiss();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Toaster.toast(SuggestPlaceActivity.this, getString(R.string.error_happend_try_later));
                    wattingDialog.dismiss();
                }
            });
        }
    }

    public static void setIsFromMapFragment(boolean isFromMapFragment) {
        SuggestPlaceActivity.isFromMapFragment = isFromMapFragment;
    }

    /**
     * The left button opens the Play services page through a market URI. If no app can handle it,
     * the ActivityNotFoundException is caught and a toast is shown. The other two buttons do
     * nothing, so the map image stays undrawn.
     */
    private void showUpdateGooglePlayServiceDialog() {
        PopupDialog.showPopupWithoutIcon(this, R.string.update_play_services_title,
                R.string.update_play_services_desc, R.string.ok,
                R.string.cancel, false, new PopupListener() {
                    @Override
                    public void onLeftButtonClick() {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
                        } catch (ActivityNotFoundException anfe) {
                            Toaster.toast(SuggestPlaceActivity.this, R.string.no_market_installed, Toast.LENGTH_LONG);
                            anfe.printStackTrace();
                        }
                    }

                    @Override
                    public void onRightButtonClick() {

                    }

                    public void onCloseButtonClick() {

                    }
                }).show();
    }

    /**
     * A null point is ignored, so earlier coordinates are kept.
     */
    private void updateLocation(final LatLngPoint latLngPoint) {
        if (latLngPoint != null) {
            Latitude = latLngPoint.getLatitude();
            Longitude = latLngPoint.getLongitude();
        }
    }

    /**
     * The picture fragment is added without a back-stack entry, so onBackPressed cannot pop it.
     * With no step open, the back key leaves the activity. The four animations are enter, exit,
     * pop-enter and pop-exit.
     */
    public void addPictureStep(int siteID) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        SuggestStepFourFragment suggestStepFourFragment = new SuggestStepFourFragment();
        suggestStepFourFragment.setSiteID(siteID);
        transaction.setCustomAnimations(R.anim.in_from_left, R.anim.out_from_left, R.anim.in_from_right, R.anim.out_from_left);
        transaction.add(R.id.frameContainerPlace, suggestStepFourFragment);
        transaction.commit();
    }

    /**
     * Writes the summary text under each row, from the existing place in edit mode or from the
     * request otherwise. Group titles follow the order of the category cache, not the order of the
     * id list. For example, cache sub-categories 3 "Cafe" and 7 "Bakery" with ids [7, 3] give
     * "Cafe Bakery " with a trailing space.
     */
    public void fillViews() {
        String groups = "";
        if (placeDetails != null) {
            if (!TextUtils.isEmpty(placeDetails.getTitle())) {
                placeNameEditTxt.setText(placeDetails.getTitle());
            }
            // The place's own review wins; the request's review is shown only when the place has
            // none.
            if (!TextUtils.isEmpty(placeDetails.getReview())) {
                additionalInfo.setText(placeDetails.getReview());
                additionalInfo.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(suggestSiteRequest.getReview())) {
                additionalInfo.setText(suggestSiteRequest.getReview());
                additionalInfo.setVisibility(View.VISIBLE);
            }
            if (placeDetails.getSubCategories() != null) {
                for (int i = 0; i < categories.size(); i++) {
                    for (int j = 0; j < categories.get(i).getSubCategories().size(); j++) {
                        for (int k = 0; k < placeDetails.getSubCategories().size(); k++) {
                            if (categories.get(i).getSubCategories().get(j).getId() == placeDetails.getSubCategories().get(k)) {
                                groups += categories.get(i).getSubCategories().get(j).getTitle() + " ";
                            }
                        }
                    }
                }
            }

            if (!TextUtils.isEmpty(groups)) {
                groupTxt.setText(groups);
                groupTxt.setVisibility(View.VISIBLE);
            }

            if (placeDetails.getContactInfo() != null) {
                ContactInfo contactInfo = placeDetails.getContactInfo();
                if (contactInfo != null) {
                    if (contactInfo.address != null) {
                        addressTxt.setText(contactInfo.address);
                        addressTxt.setVisibility(View.VISIBLE);
                    }
                    // Only the first phone number is shown.
                    if (contactInfo.PhoneNumbers != null && contactInfo.PhoneNumbers.size() > 0) {
                        contactInfoTxt.setText(contactInfo.PhoneNumbers.get(0));
                    }
                }
            }

            // Copying the place's point into Latitude and Longitude lets validation pass and lets
            // initMap centre on it.
            if (placeDetails.getGeoLocation() != null) {
                updateLocation(placeDetails.getGeoLocation());
            }
        } else {
            if (!TextUtils.isEmpty(suggestSiteRequest.getReview())) {
                additionalInfo.setText(suggestSiteRequest.getReview());
                additionalInfo.setVisibility(View.VISIBLE);
            }
            // In the new-suggestion branch the category tree is reloaded from the cache on every
            // call.
            categories = new CacheHelper().loadCategoryResponse().getCategories();
            groups = "";
            if (suggestSiteRequest.getSubCategories() != null) {
                for (int i = 0; i < categories.size(); i++) {
                    for (int j = 0; j < categories.get(i).getSubCategories().size(); j++) {
                        for (int k = 0; k < suggestSiteRequest.getSubCategories().size(); k++) {
                            if (categories.get(i).getSubCategories().get(j).getId() == suggestSiteRequest.getSubCategories().get(k)) {
                                groups = groups + categories.get(i).getSubCategories().get(j).getTitle() + " ";
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(groups)) {
                    groupTxt.setText(groups);
                    groupTxt.setVisibility(View.VISIBLE);
                }
            }

            ContactInfo contactInfo = suggestSiteRequest.getContactinfo();
            if (contactInfo != null) {
                if (contactInfo.address != null) {
                    addressTxt.setText(contactInfo.address);
                    addressTxt.setVisibility(View.VISIBLE);
                }
                if (contactInfo.PhoneNumbers != null && contactInfo.PhoneNumbers.size() > 0) {
                    contactInfoTxt.setText(contactInfo.PhoneNumbers.get(0));
                }
            }
        }
    }

    /**
     * Does anything only in edit mode, that is when placeDetails is set. It copies the place's id,
     * titles, reviews, contact info, coordinates and feature value ids into the request. It also
     * keeps those sub-category ids that match an id in the cached tree, and then refreshes the
     * views through fillViews.
     */
    public void initSuggestion() {
        if (placeDetails != null) {
            suggestSiteRequest.setId(placeDetails.getID());
            suggestSiteRequest.setTitle(placeDetails.getTitle());
            suggestSiteRequest.setTitleEn(placeDetails.getTitleEn());
            suggestSiteRequest.setReview(placeDetails.getReview());
            suggestSiteRequest.setReviewEn(placeDetails.getReviewEn());
            categories = new CacheHelper().loadCategoryResponse().getCategories();
            // A fresh list replaces subCat, so a later send carries exactly the matched ids.
            subCat = new ArrayList<Integer>();
            if (placeDetails.getSubCategories() != null) {
                for (int i = 0; i < categories.size(); i++) {
                    for (int j = 0; j < categories.get(i).getSubCategories().size(); j++) {
                        for (int k = 0; k < placeDetails.getSubCategories().size(); k++) {
                            if (categories.get(i).getSubCategories().get(j).getId() == placeDetails.getSubCategories().get(k)) {
                                subCat.add(categories.get(i).getSubCategories().get(j).getId());
                            }
                        }
                    }
                }
                suggestSiteRequest.setSubCategories(subCat);
            }

            if (placeDetails.getContactInfo() != null) {
                ContactInfo contactInfo = placeDetails.getContactInfo();
                if (contactInfo == null) {
                    contactInfo = new ContactInfo();
                }
                suggestSiteRequest.setContactinfo(contactInfo);
            }

            if (placeDetails.getGeoLocation() != null) {
                if (placeDetails.getGeoLocation() != null) {
                    suggestSiteRequest.setLatitude(placeDetails.getGeoLocation().getLatitude());
                    suggestSiteRequest.setLongitude(placeDetails.getGeoLocation().getLongitude());
                }
            }

            // Only the featureValueId of each feature is sent; a null features list yields an
            // empty list.
            if (placeDetails.getFeatures() != null) {
                List<Integer> featureIDs = new ArrayList<Integer>();
                if (placeDetails.getFeatures() != null && placeDetails.getFeatures().features != null) {
                    for (FeatureResponse.Feature feature : placeDetails.getFeatures().features) {
                        featureIDs.add(feature.featureValueId);
                    }
                }
                suggestSiteRequest.setFeatureValues(featureIDs);
            }
            fillViews();
        }
    }

    /**
     * Checks every field instead of stopping at the first failure, so all invalid fields get the
     * error background at once and valid ones are reset to white. A coordinate of exactly 0 counts
     * as not chosen. The address needs non-empty text and a nonzero cityRef, and the group needs
     * at least one sub-category id in the request.
     */
    public boolean isValidRequest() {
        boolean flag = true;
        if (TextUtils.isEmpty(placeNameEditTxt.getText().toString())) {
            placeNameEditTxt.setBackgroundDrawable(getResources().getDrawable(R.drawable.invalid_feature_spinner));
            flag = false;
        } else {
            placeNameEditTxt.setBackgroundColor(Color.WHITE);
        }

        if (Latitude != 0 && Longitude != 0) {
            mMapLayout.setBackgroundColor(Color.WHITE);
        } else {
            mMapLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.invalid_feature_spinner));
            flag = false;
        }

        ContactInfo contactInfo = suggestSiteRequest.getContactinfo();
        if (contactInfo != null && !TextUtils.isEmpty(contactInfo.address) && contactInfo.cityRef != 0 ) {
            mAddressLayout.setBackgroundColor(Color.WHITE);
        } else {
            mAddressLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.invalid_feature_spinner));
            flag = false;
        }

        List<Integer> subCategories = suggestSiteRequest.getSubCategories();
        if (subCategories != null && subCategories.size() != 0) {
            mGroupLayout.setBackgroundColor(Color.WHITE);
        } else {
            mGroupLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.invalid_feature_spinner));
            flag = false;
        }

        return flag;
    }

    /**
     * Only the result code is checked, not the request code. The local userLocation shadows the
     * field; initMap then rebuilds the field from the new Latitude and Longitude when both are
     * nonzero.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_PICK_MAP && data != null) {
            LatLngPoint userLocation = (LatLngPoint) data.getSerializableExtra(PLACE_LOCATION);
            updateLocation(userLocation);
            initMap();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Popping with a null name and INCLUSIVE removes every step entry at once, so back always
     * returns to the form rather than to an earlier step. With no entries, the default handling
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentmanager = getSupportFragmentManager();
        if (fragmentmanager.getBackStackEntryCount() > 0) {
            fragmentmanager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            updateToolbar(0, false);
            hideKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Order matters here. The edit flag must be read before initToolbar and initViews, and the
     * views must exist before initSuggestion fills them. When there is no saved state, the
     * launching intent must carry extras, because getExtras is used directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggest_place_activity);
        permissionHandler = PermissionHandler.getInstance();
        if (savedInstanceState != null) {
            placeDetails = (DetailEntity) savedInstanceState.getSerializable(PLACE_DETAILS);
            isEditSiteSuggestion = savedInstanceState.getBoolean(IS_EDIT_PLACE_SITE_SUGGEST);
            userLocation = (LatLngPoint) savedInstanceState.getSerializable(PLACE_LOCATION);
        } else {
            isEditSiteSuggestion = getIntent().getExtras().getBoolean(IS_EDIT_PLACE_SITE_SUGGEST);
            placeDetails = (DetailEntity) getIntent().getSerializableExtra(PLACE_DETAILS);
            userLocation = (LatLngPoint) getIntent().getSerializableExtra(PLACE_LOCATION);
        }
        initToolbar();
        initViews();
        initSuggestion();
        popupMap();
    }

    /**
     * The place details and the mode flag are saved here and read back by onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(PLACE_DETAILS, placeDetails);
        outState.putBoolean(IS_EDIT_PLACE_SITE_SUGGEST, isEditSiteSuggestion);
    }

    /**
     * If access is denied, every button of the failure dialog runs onBackPressed. If it is
     * granted, the map is drawn.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHandler.handlePermission(requestCode, permissions, grantResults, new PermissionHandler.HandlePermissionListener() {
            @Override
            public void Denied() {
                permissionHandler.showFailedDialog(SuggestPlaceActivity.this, new PopupListener() {
                    @Override
                    public void onLeftButtonClick() {
                        onBackPressed();
                    }

                    @Override
                    public void onRightButtonClick() {
                        onBackPressed();
                    }

                    public void onCloseButtonClick() {
                        onBackPressed();
                    }
                });
            }

            @Override
            public void Granted() {
                initMap();
            }
        });
    }

    /**
     * When the static flag is set, the activity finishes. When Play services are available, the
     * Maps library is initialized and the static map drawn; any exception is only printed.
     */
    @Override
    public void onResume() {
        if (isFromMapFragment) {
            finish();
        }
        if (checkGooglePlayService()) {
            try {
                MapsInitializer.initialize(this);
                initMap();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onResume();
    }

    /**
     * The back-stack name is the fragment's class name. popBackStackImmediate with flag 0 pops
     * everything above an existing entry of that name and leaves that entry on top, returning
     * true, so nothing is added. For example, with stack [Group, Address], opening Group again
     * pops Address. Only when no entry matches is the fragment added and pushed; arguments are
     * applied only in that case.
     */
    public void replaceFragment(Fragment fragment, Bundle data) {
        String backStateName = fragment.getClass().getName();
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (!fragmentManager.popBackStackImmediate(backStateName, 0) && fragmentManager.findFragmentByTag(backStateName) == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.in_from_left, R.anim.out_from_left, R.anim.in_from_right, R.anim.out_from_left);
            ft.add(R.id.frameContainerPlace, fragment);
            ft.addToBackStack(backStateName);
            ft.commit();
            if (data != null) {
                fragment.setArguments(data);
            }
        }
    }

    /**
     * Only stores the value; the views change only when initSuggestion or fillViews run
     * afterwards.
     */
    public void setPlaceDetails(DetailEntity placeDetails) {
        this.placeDetails = placeDetails;
    }

    /**
     * Replaces the shared request and merges its sub-category ids into subCat, removing duplicates
     * through a HashSet. For example, subCat [4] plus request [4, 9] gives [4, 4, 9], then {4, 9}.
     * The result is the union in set order, and ids already in subCat are kept.
     */
    public void setSuggestSiteRequest(SuggestSiteRequest suggestSiteRequest) {
        this.suggestSiteRequest = suggestSiteRequest;
        if (suggestSiteRequest.getSubCategories() != null) {
            subCat.addAll(suggestSiteRequest.getSubCategories());
            Set<Integer> set = new HashSet<Integer>(subCat);
            subCat.clear();
            subCat.addAll(set);
        }
    }

    /**
     * With showBackBtn true it shows the back arrow and the given title. With false it shows the
     * close icon and the mode's default title and ignores the title argument, which is why
     * onBackPressed passes 0.
     */
    public void updateToolbar(int title, boolean showBackBtn) {
        PersianTextView textView = (PersianTextView) findViewById(R.id.toolbar_main_title);
        if (showBackBtn) {
            findViewById(R.id.toolbar_main_close_icon).setVisibility(View.GONE);
            findViewById(R.id.toolbar_main_backward).setVisibility(View.VISIBLE);
            textView.setText(title);
        } else {
            findViewById(R.id.toolbar_main_close_icon).setVisibility(View.VISIBLE);
            findViewById(R.id.toolbar_main_backward).setVisibility(View.GONE);
            if (isEditSiteSuggestion)
                textView.setText(R.string.edit_suggest_title);
            else
                textView.setText(R.string.edit_suggest);
        }

    }
}
