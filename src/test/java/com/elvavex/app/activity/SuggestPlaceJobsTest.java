/*
 * End-to-end Robolectric tests of suggesting a new place and suggesting an edit to an existing
 * one, driven through the app's own screens. Each test first calls signedInMain, which stores
 * credentials, runs the splash and starts Main from the intent the splash produced. Activities the
 * app starts are only queued, so the tests pull each intent with awaitStarted and start it
 * themselves, and they pass activity results back by hand. Checks read toasts, the activity's
 * private request object through reflection, and server state fetched with read over
 * ServiceHelper.
 */
package com.elvavex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvavex.app.AppTest;
import com.elvavex.app.R;
import com.elvavex.app.ShadowPlayServices;
import com.elvavex.app.logic.core.SettingProvider;
import com.elvavex.app.logic.model.ContactInfo;
import com.elvavex.app.logic.model.LatLngPoint;
import com.elvavex.app.logic.model.PictureComment;
import com.elvavex.app.logic.model.SiteMenuResponse;
import com.elvavex.app.logic.model.SiteModel;
import com.elvavex.app.logic.model.SiteResponse;
import com.elvavex.app.logic.model.SuggestSiteRequest;
import com.elvavex.app.view.fragment.SuggestStepFourFragment;
import com.elvavex.app.webservice.ServiceHelper;
import com.google.android.gms.maps.model.LatLng;

import lib.elvavexAssets.customui.widget.FeatureLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Suggest a new place (drawer, map) with its photo step; suggest an edit from a place's detail screen. */
@Config(shadows = ShadowPlayServices.class)
public class SuggestPlaceJobsTest extends AppTest {

    /** Signs in as the app does (stored credentials; the splash gets the token, profile and caches); returns Main. */
    static MainActivity signedInMain(boolean guest) {
        // The guest path stores no credentials and leaves the guest state as it already is.
        Context app = RuntimeEnvironment.getApplication();
        if (!guest) {
            SettingProvider.getInstance(app).saveUser("ali", "secret1");
            SettingProvider.getInstance(app).setUserStateAsGuest(false);
        }
        // With the first run marked as done, the splash opens Main rather than the intro screen
        // that a first start opens.
        SettingProvider.getInstance(app).setIsFirstRun(false);
        // Location and external-storage permissions are granted to the application before any
        // screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(SplashActivity.class, new Intent());
        // The splash only queues the intent for Main, so the test has to start Main itself from
        // the captured intent.
        return start(MainActivity.class, awaitStarted(MainActivity.class));
    }

    /** Waits for the app to start the given activity; other started intents are passed over. */
    static Intent awaitStarted(Class<?> type) {
        // The one-element array lets the lambda store the intent it polled. Each poll consumes one
        // queued intent, so intents for other activities are dropped, not kept for later.
        Intent[] next = new Intent[1];
        // The null-component check skips implicit intents, such as a browser ACTION_VIEW, which
        // name no class.
        waitFor(() -> (next[0] = nextStarted()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(type.getName()));
        return next[0];
    }

    /**
     * The 300 ms settle after the click lets fragment changes and posted work finish before the
     * next check.
     */
    static void step(Activity a, int id) {
        click(a, id);
        settle(300);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Changing a spinner can trigger dependent loading, such as a country's provinces. The 500 ms
     * settle gives that time to arrive before the next selection.
     */
    static void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        settle(500);
    }

    /** A read through the app's own web calls (the server's state). */
    static <T> T read(Consumer<Callback<T>> call) {
        // got[0] receives either the success value or the RetrofitError. A failure therefore shows
        // up as a ClassCastException where the caller assigns the result, not as an endless wait.
        // A success with a null body leaves got[0] null, so the wait goes on.
        Object[] got = new Object[1];
        call.accept(new Callback<T>() {
            public void success(T t, Response response) {
                got[0] = t;
            }

            public void failure(RetrofitError error) {
                got[0] = error;
            }
        });
        waitFor(() -> got[0] != null);
        @SuppressWarnings("unchecked") T t = (T) got[0];
        return t;
    }

    /** The popup the app shows last (PopupDialog). */
    static Dialog popup() {
        // Returns the latest showing dialog, whatever its content. Callers check its title or
        // buttons themselves.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Adds a picture on the photo step through the app's dialog and the gallery's answer. */
    static void pickImage(FragmentActivity a, String name) throws Exception {
        // The order matters: open the add-picture dialog, tap gallery, write the file, then answer
        // the pending request for a result.
        step(a, R.id.add_picture_button);
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("AddPictureDialog")).getDialog()
                .findViewById(R.id.btnGallery).performClick();
        // The three-byte file only gives the picked Uri something to point at. It is not a real
        // image.
        File f = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        // getNextStartedActivityForResult consumes the gallery request. The reply is RESULT_OK
        // with the file's Uri, as a gallery would send it.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(f)));
        settle(100);
    }

    /** Suggest a place from the drawer: every step filled, validation, POST /Site, then two photos for the new place. */
    @Test
    public void suggestNewPlaceFromDrawerThenAddPhotos() throws Exception {
        // Drawer row 2 is the suggest item.
        MainActivity main = signedInMain(false);
        ((ListView) main.findViewById(R.id.lv_main_right_drawer)).performItemClick(null, 2, 2); // SUGGEST
        SuggestPlaceActivity suggest = start(SuggestPlaceActivity.class, awaitStarted(SuggestPlaceActivity.class));

        // isValidRequest: nothing filled yet
        step(suggest, R.id.saveChange);
        // A save with nothing filled is refused by a toast.
        assertEquals(string(R.string.fill_all_necessary_options), lastToast());

        type(suggest, R.id.editTextPlaceName, "Cafe Test");
        step(suggest, R.id.additionalInformationLayout);
        type(suggest, R.id.suggest_additional_information_review, "Quiet, good coffee");
        step(suggest, R.id.btn_save);
        assertEquals("Quiet, good coffee", text(suggest, R.id.tv_dynamic_text_additional_info));

        step(suggest, R.id.groupLayout);
        // Category 1 has the two subcategories 201 and 202. The check at 427 compares them as a
        // set, so their order does not matter.
        select(suggest, R.id.categories, 1); // cafe: 201, 202
        ViewGroup boxes = suggest.findViewById(R.id.check_group);
        boxes.getChildAt(0).findViewById(R.id.icon).performClick();
        boxes.getChildAt(1).findViewById(R.id.icon).performClick();
        step(suggest, R.id.btn_save);
        // Counting space-separated words assumes each subcategory name is one word. Two ticked
        // boxes give 2.
        assertEquals(2, text(suggest, R.id.tv_dynamic_text_group).trim().split(" ").length);

        // name and group alone are not enough: address and point still missing
        step(suggest, R.id.saveChange);
        assertEquals(string(R.string.fill_all_necessary_options), lastToast());

        step(suggest, R.id.addressLayout);
        select(suggest, R.id.country, 1);
        // Province 2 with city 2 is the pick that the server later reports as cityRef 4.
        select(suggest, R.id.province, 2); // Esfahan
        select(suggest, R.id.city, 2); // Kashan
        type(suggest, R.id.placeAddress, "Main street");
        step(suggest, R.id.btn_save);

        step(suggest, R.id.contactInfoLayout);
        step(suggest, R.id.addbutton);
        // Adding while the phone field is empty gives the empty_tell toast and adds nothing.
        assertEquals(string(R.string.empty_tell), lastToast());
        for (String phone : new String[]{"11112222", "33334444"}) {
            type(suggest, R.id.priceAddToList, phone);
            step(suggest, R.id.addbutton);
        }
        type(suggest, R.id.instagramUrl, "instagram.example/cafe");
        step(suggest, R.id.btn_save);
        // An address without a scheme is refused. This toast is compared with a literal string,
        // not a string resource.
        assertEquals("آدرس اینستاگرام را به صورت کامل وارد کنید", lastToast());
        type(suggest, R.id.instagramUrl, ""); // a place without an Instagram page
        step(suggest, R.id.btn_save);
        // A successful save removes the contact form, so its field is no longer in the view
        // hierarchy.
        assertNull(suggest.findViewById(R.id.instagramUrl)); // the step is done

        step(suggest, R.id.googleMap);
        SelectLocationActivity picker = start(SelectLocationActivity.class, awaitStarted(SelectLocationActivity.class));
        // onMapClick is called directly in place of a real tap on the map.
        picker.onMapClick(new LatLng(33.98, 51.43)); // the user's tap on the map
        click(picker, R.id.select_location_confirm);
        // Results do not pass between activities in the test, so the picker's result code and data
        // are handed to the suggest screen by hand.
        shadowOf(suggest).receiveResult(shadowOf(suggest).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle(300);

        // With name, group, address and point all set, saving posts the place. A popup then asks
        // whether to add pictures.
        step(suggest, R.id.saveChange);
        Dialog ask = popup();
        assertEquals(string(R.string.addPictureDialogTitle), ((TextView) ask.findViewById(R.id.popup_title)).getText().toString());
        ask.findViewById(R.id.popup_rightButton).performClick(); // yes: add pictures
        settle(300);
        // The photo step fragment holds the id of the place just created, and that id is used for
        // the server reads below.
        int id = ((SuggestStepFourFragment) suggest.getSupportFragmentManager().findFragmentById(R.id.frameContainerPlace)).getSiteID();

        SiteResponse detail = read(cb -> ServiceHelper.getInstance().getSiteDetail(id, 0, 0, cb));
        SiteModel site = detail.data;
        assertEquals("Cafe Test", site.getTitle());
        assertEquals("Quiet, good coffee", site.getReview());
        assertEquals(new HashSet<>(Arrays.asList(201, 202)), new HashSet<>(site.getSubCategories()));
        ContactInfo contact = site.getContactInfo();
        assertEquals("Main street", contact.address);
        assertEquals(4, contact.cityRef);
        // The phones come back newest first: "33334444" was added second but is listed first.
        assertEquals(Arrays.asList("33334444", "11112222"), contact.PhoneNumbers);
        // The stored latitude must match the tapped 33.98 to within 1e-6.
        assertEquals(33.98, site.getGeoLocation().getLatitude(), 1e-6);

        // Sending with no picture chosen is refused by a toast.
        step(suggest, R.id.send_image);
        assertEquals(string(R.string.add_please_select_image), lastToast());
        pickImage(suggest, "a.png");
        pickImage(suggest, "b.png");
        step(suggest, R.id.send_image);
        // After both uploads finish, the screen closes itself. The server then holds exactly two
        // photos for the place.
        waitFor(suggest::isFinishing);
        assertTrue(ShadowToast.showedToast(string(R.string.image_uploaded)));
        PictureComment photos = read(cb -> ServiceHelper.getInstance().getPhotos("Site", "" + id, 15, 0, cb));
        assertEquals(2, photos.data.size());
    }

    /** The address step: a new country drops the last one's province and city; a province without a picked city saves no city;
     *  leaving the form before the countries come changes nothing. */
    @Test
    public void suggestAddressKeepsOnlyWhatWasPicked() {
        MainActivity main = signedInMain(false);
        ((ListView) main.findViewById(R.id.lv_main_right_drawer)).performItemClick(null, 2, 2); // SUGGEST
        SuggestPlaceActivity suggest = start(SuggestPlaceActivity.class, awaitStarted(SuggestPlaceActivity.class));
        step(suggest, R.id.addressLayout);
        // Choosing Turkey selects its only province and loads its cities. Switching back to Iran
        // must drop them both.
        select(suggest, R.id.country, 2); // Turkey: its one province is taken and its cities load
        select(suggest, R.id.country, 1); // Iran, no province picked
        step(suggest, R.id.btn_save);
        // The request is read from the activity's private field, so the check covers what would
        // actually be sent.
        SuggestSiteRequest request = (SuggestSiteRequest) DetailJobsTest.field(suggest, SuggestPlaceActivity.class, "suggestSiteRequest");
        assertEquals("ایران", request.getContactinfo().countryName);
        assertNull(request.getContactinfo().provinceRef);

        step(suggest, R.id.addressLayout);
        select(suggest, R.id.province, 1); // Tehran, no city picked
        step(suggest, R.id.btn_save);
        // Here provinceRef holds the province name, and no city is stored because none was picked.
        assertEquals("Tehran", request.getContactinfo().provinceRef);
        assertNull(request.getContactinfo().cityName);

        // click, not step: the countries request starts, and the screen is destroyed before any
        // answer arrives.
        click(suggest, R.id.addressLayout);
        suggest.getSupportFragmentManager().executePendingTransactions(); // the step asks for the countries
        destroy(suggest);
        // No assertion follows. The test passes only if the late answer to a destroyed screen
        // raises no exception.
        settle(500);
    }

    static SiteDetailActivity placeDetail(int id) {
        SiteDetailActivity detail = start(SiteDetailActivity.class, SiteDetailActivity.createIntent(RuntimeEnvironment.getApplication(), id));
        // A non-empty title shows that the place's details have loaded.
        waitFor(() -> text(detail, R.id.txt_title).length() > 0);
        return detail;
    }

    /** The edit screen comes prefilled; features (a wrong numeric value) and prices are sent with the edit. */
    @Test
    public void suggestEditFromPlaceDetail() {
        signedInMain(false);
        step(placeDetail(1), R.id.btn_edit_suggestion);
        SuggestPlaceActivity suggest = start(SuggestPlaceActivity.class, awaitStarted(SuggestPlaceActivity.class));
        // The edit form is prefilled from place 1's name, group and address.
        assertEquals("رستوران شب‌های تهران", text(suggest, R.id.editTextPlaceName));
        assertEquals("غذای ایرانی", text(suggest, R.id.tv_dynamic_text_group).trim());
        assertTrue(text(suggest, R.id.tv_dynamic_text_address).startsWith("تهران"));

        step(suggest, R.id.featureLayout);
        waitFor(() -> ((ListView) suggest.findViewById(R.id.listFeatures)).getChildCount() > 0);
        ListView features = suggest.findViewById(R.id.listFeatures);
        // Scrolling to row 3 makes the service-charge percent field the last visible child. That
        // depends on the screen height in the test.
        features.setSelection(3); // the service-charge percent field (more than 30 values: a number field)
        settle(200);
        View percent = features.getChildAt(features.getChildCount() - 1);
        ((TextView) percent.findViewById(R.id.editText)).setText("45");
        assertTrue(lastToast().startsWith(string(R.string.please_insert_num_between)));
        step(suggest, R.id.btn_save);
        assertEquals(string(R.string.wrong_right_service), lastToast());

        step(suggest, R.id.priceLayout);
        // The price list is loaded before new items are added, so the test waits for the loading
        // screen to disappear.
        waitFor(() -> suggest.findViewById(R.id.loading_screen).getVisibility() == View.GONE);
        step(suggest, R.id.addbutton);
        assertEquals(string(R.string.empty_field), lastToast());
        type(suggest, R.id.titleAddToList, "Tea");
        type(suggest, R.id.priceAddToList, "20000");
        step(suggest, R.id.addbutton);
        step(suggest, R.id.btn_save);

        step(suggest, R.id.saveChange);
        waitFor(suggest::isFinishing);
        assertEquals(string(R.string.edit_place_is_add_successfully), lastToast());
        SiteMenuResponse menu = read(cb -> ServiceHelper.getInstance().getSiteMenu(1, cb));
        // The menu grows from three items to four, with the new "Tea" item first.
        assertEquals(4, menu.data.size()); // the place's three items and the new one
        assertEquals("Tea", menu.data.get(0).title);
        assertEquals("20000", menu.data.get(0).cost);
    }

    /** Guests are refused (toast and login) from the drawer and the detail screen; an edit needs a connection. */
    @Test
    public void guestOrOfflineIsRefused() {
        // As a guest, choosing suggest from the drawer is refused by a toast and the login screen
        // opens.
        MainActivity main = signedInMain(true);
        ((ListView) main.findViewById(R.id.lv_main_right_drawer)).performItemClick(null, 2, 2);
        assertEquals(string(R.string.you_should_be_login_to_add_new_place), lastToast());
        assertNotNull(awaitStarted(LoginRegisterActivity.class));

        SiteDetailActivity detail = placeDetail(1);
        step(detail, R.id.btn_edit_suggestion);
        assertEquals(string(R.string.you_should_be_login_to_add_edit_place), lastToast());
        assertNotNull(awaitStarted(LoginRegisterActivity.class));

        // A null active network makes the device offline for the edit check.
        shadowOf((ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        step(detail, R.id.btn_edit_suggestion);
        assertEquals(string(R.string.you_should_online_for_see_suggest_place), lastToast());
    }

    /** Suggest a place from the map: the form opens the point picker at the map's centre; the picked point fills the map row. */
    @Test
    public void suggestFromMapOpensPickerAtItsCentre() {
        MainActivity main = signedInMain(false);
        ((ViewPager) main.findViewById(R.id.fragmentsPager)).setCurrentItem(MainActivity.POSITION_MAP, false);
        settle(500);
        step(main, R.id.suggestNewPlaceLayout);
        Intent form = awaitStarted(SuggestPlaceActivity.class);
        // Main passes the map's centre to the form as a serialized point.
        LatLngPoint centre = (LatLngPoint) form.getSerializableExtra(SuggestPlaceActivity.PLACE_LOCATION);
        assertNotNull(centre);
        SuggestPlaceActivity suggest = start(SuggestPlaceActivity.class, form);
        // Given a location, the form itself starts the point picker for a result.
        Intent pick = shadowOf(suggest).getNextStartedActivityForResult().intent;
        assertEquals(SelectLocationActivity.class.getName(), pick.getComponent().getClassName());
        SelectLocationActivity picker = start(SelectLocationActivity.class, pick);
        // The picker opens with the centre already marked, so confirming needs no tap.
        click(picker, R.id.select_location_confirm); // the centre is already marked
        shadowOf(suggest).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle(300);
        // Once a point is set, the pin is shown and the help text is hidden.
        assertEquals(View.VISIBLE, suggest.findViewById(R.id.map_pin).getVisibility());
        assertEquals(View.GONE, suggest.findViewById(R.id.maphelpText).getVisibility());
    }

    /** A feature row drawn anew after scrolling is the one read on save, so a changed price level replaces the old one. */
    @Test
    public void suggestEditChangesPriceLevelAfterScrolling() {
        signedInMain(false);
        step(placeDetail(1), R.id.btn_edit_suggestion);
        SuggestPlaceActivity suggest = start(SuggestPlaceActivity.class, awaitStarted(SuggestPlaceActivity.class));
        step(suggest, R.id.featureLayout);
        ListView features = suggest.findViewById(R.id.listFeatures);
        waitFor(() -> features.getChildCount() > 0);
        // Scrolling down and back up redraws the price-level row. The save must read the new row,
        // not a stale one.
        features.setSelection(3); // down to the service-charge field and back up
        settle(200);
        features.setSelection(0);
        settle(200);
        FeatureLayout price = (FeatureLayout) ((ViewGroup) features.getChildAt(0).findViewById(R.id.feature_list)).getChildAt(0);
        // Radio index 2 stands for level 3 in place of the stored 2. The request must then hold 3
        // and no longer 2.
        price.getRadioButtons().get(2).findViewById(R.id.radioText).performClick(); // expensive (3) instead of normal (2)
        step(suggest, R.id.btn_save);
        SuggestSiteRequest request = (SuggestSiteRequest) DetailJobsTest.field(suggest, SuggestPlaceActivity.class, "suggestSiteRequest");
        assertTrue(request.getFeatureValues().contains(3));
        assertFalse(request.getFeatureValues().contains(2));
    }
}
