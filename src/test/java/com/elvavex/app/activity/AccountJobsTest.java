/*
 * Drives account flows end to end through the app's real screens against the test server from
 * AppTest: first start to the intro, login, guest use with the login popup, sign-up with profile
 * completion and picture upload, profile editing, password change, sign-out, the offline intro and
 * form validation. The static helpers chain screens: intro() runs the splash and follows it to the
 * intro, follow checks the class of the next started intent and starts it, and loginScreen, main,
 * ownProfile and editProfile each build on the one before. Each test therefore begins from a first
 * start. Outcomes are checked through toasts, dialogs, stored settings, the local database and
 * direct server reads with serverGet.
 */
package com.elvavex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvavex.app.AppTest;
import com.elvavex.app.ElvavexErrorDictionary;
import com.elvavex.app.R;
import com.elvavex.app.logic.core.SettingProvider;
import com.elvavex.app.logic.SettingItem;
import com.elvavex.app.util.database.DatabaseHelper;
import com.elvavex.app.view.fragment.ChangePasswordFragment;
import com.elvavex.app.view.fragment.EditProfileFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AccountJobsTest extends AppTest {

    /**
     * The app-wide SettingProvider, read for user name, password, guest and first-run flags.
     */
    static SettingProvider settings() {
        return SettingProvider.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs the launcher chain of a first start up to the intro (guest token, caches), and opens the intro. */
    static IntroActivity intro() {
        // An empty intent starts the splash as a launcher would.
        start(SplashActivity.class, new Intent());
        return follow(IntroActivity.class);
    }

    /** Waits for the next activity of the app's own that it starts (not the host's, like a permission request). */
    static Intent nextOwn() {
        // A one-slot array lets the wait condition keep the intent it found. Each poll takes the
        // next started intent, and those without a component, such as implicit requests to the
        // host, are passed over and dropped.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null && next[0].getComponent() != null);
        return next[0];
    }

    /** Starts the next activity of the app's own, after checking its class. */
    static <T extends Activity> T follow(Class<T> type) {
        Intent next = nextOwn();
        // Fails if the app opened a different screen than the one expected.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    static LoginRegisterActivity loginScreen() {
        click(intro(), R.id.btn_intro_login);
        return follow(LoginRegisterActivity.class);
    }

    static void login(LoginRegisterActivity login, String user, String pass) {
        type(login, R.id.et_login_register_login_user, user);
        type(login, R.id.et_login_register_login_pass, pass);
        click(login, R.id.btn_login_register_submit);
    }

    static MainActivity main(String user, String pass) {
        login(loginScreen(), user, pass);
        MainActivity main = follow(MainActivity.class);
        // Lets the main screen's loading after login finish before the caller inspects it.
        settle(300);
        return main;
    }

    /**
     * Assumes a dialog is showing; its left button is the one these tests use to confirm.
     */
    static void confirmPopup() {
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.popup_leftButton).performClick();
        settle(100);
    }

    /**
     * Returns the view from the first attached fragment of the given type; throws AssertionError
     * when no such fragment is attached.
     */
    static View view(FragmentActivity activity, Class<? extends Fragment> type, int id) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView().findViewById(id);
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void type(FragmentActivity a, Class<? extends Fragment> f, int id, String text) {
        ((TextView) view(a, f, id)).setText(text);
    }

    /** A next read of the server's state with the app's stored token. */
    static String serverGet(String path) throws Exception {
        // Sends the token the app has stored as the Authorization header and returns the body as
        // UTF-8. A non-success status makes getInputStream throw, so a failed read surfaces as an
        // exception.
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl() + path).openConnection();
        c.setRequestProperty("Authorization", SettingProvider.getValidToken(RuntimeEnvironment.getApplication()));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String profileName(Activity main) {
        return ((TextView) main.findViewById(R.id.profileName)).getText().toString();
    }

    /** Log in from the intro; the main screen opens for the user, with the profile stored. */
    @Test
    public void loginFromIntroOpensMainAsUser() {
        MainActivity main = main("ali", "secret1");
        assertEquals("ali", settings().getUserName());
        assertFalse(settings().isItGuest() || settings().isFirstRun());
        assertEquals("علی رضایی", profileName(main));
    }

    /** A guest from the intro; a guarded action opens the login popup, which returns 105 and refreshes the drawer. */
    @Test
    public void guestThenLoginPopupFromGuardedAction() {
        IntroActivity intro = intro();
        click(intro, R.id.btn_login_as_guest);
        MainActivity main = follow(MainActivity.class);
        // Choosing guest finishes the intro, so back from main does not return to it.
        assertTrue(intro.isFinishing());
        assertFalse(settings().isFirstRun());
        assertTrue(settings().isItGuest());
        assertEquals(string(R.string.guest_user), profileName(main));
        // As a guest, tapping the profile header gives a toast and opens the login screen flagged
        // as a popup instead of the profile.
        click(main, R.id.ParentHeader);
        settle(300);
        assertEquals(string(R.string.you_should_be_login_to_go_into_your_profile), lastToast());
        Intent popupIntent = nextOwn();
        assertTrue(popupIntent.getBooleanExtra("popup", false));
        LoginRegisterActivity popup = start(LoginRegisterActivity.class, popupIntent);
        login(popup, "sara", "secret2");
        waitFor(popup::isFinishing);
        // The popup ends with result code 105 after a successful login.
        assertEquals(105, shadowOf(popup).getResultCode());
        // Drains the intents started meanwhile and asserts none opens an app screen: the popup
        // only returns.
        for (Intent i; (i = nextStarted()) != null; ) assertNull(i.getComponent());
        // Robolectric does not carry a finished activity's result to its caller, so the 105 result
        // is delivered by hand; main then shows the new user.
        shadowOf(main).receiveResult(popupIntent, 105, null);
        assertEquals("سارا احمدی", profileName(main));
    }

    /** Signs up from the intro's register button, which shows the register form alone; returns the profile completion screen. */
    static EditProfileActivity signUp(String user, String mail, String pass) {
        click(intro(), R.id.btn_intro_register);
        LoginRegisterActivity reg = follow(LoginRegisterActivity.class);
        // From the intro's register button the login section is hidden, leaving only the register
        // form.
        assertEquals(View.GONE, reg.findViewById(R.id.l_login_register_login).getVisibility());
        type(reg, R.id.et_login_register_register_user, user);
        type(reg, R.id.et_login_register_register_mail, mail);
        type(reg, R.id.et_login_register_register_pass, pass);
        click(reg, R.id.btn_login_register_submit);
        EditProfileActivity edit = follow(EditProfileActivity.class);
        settle(500);
        return edit;
    }

    /** Sign up from the intro's register button: the app logs in, then the profile completion leads to main. */
    @Test
    public void signUpLogsInAndCompletesProfile() throws Exception {
        EditProfileActivity edit = signUp("nima_1", "nima@mail.example", "secret9");
        assertFalse(settings().isItGuest());
        // Profile picture on this screen: no picture yet, so a tap asks for storage, then offers camera or gallery; the picked image is uploaded
        click(edit, R.id.profilePic);
        // With no picture yet, the first tap asks for write storage permission before anything
        // else.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(edit).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is made in the shadow and then reported through the callback with the same
        // request code, as the system would.
        edit.onRequestPermissionsResult(shadowOf(edit).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        settle(100);
        ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("AddPictureDialog")).getDialog().findViewById(R.id.btnGallery).performClick();
        // The gallery button starts a chooser for result; the test answers it with a generated
        // green image.
        Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(ProfilePictureJobsTest.pickedImage(Color.GREEN)));
        waitFor(() -> string(R.string.add_picture_successfully).equals(lastToast()));
        type(edit, R.id.first_name, "Nima");
        type(edit, R.id.last_name, "Karimi");
        click(edit, R.id.submit);
        MainActivity main = follow(MainActivity.class);
        assertEquals("Your profile has been saved", lastToast());
        assertEquals("Nima Karimi", profileName(main));
        String profile = serverGet("/api/v2/Profile");
        // The server JSON must hold these three fields adjacent and in this order.
        assertTrue(profile.contains("\"userName\":\"nima_1\",\"firstName\":\"Nima\",\"lastName\":\"Karimi\""));
        // The stored picture path shows the upload reached the server.
        assertTrue(profile.contains("/images/uploads/"));
    }

    /** A new user who leaves the names empty closes the completion screen and gets the main screen, at the next start too. */
    @Test
    public void signUpWithoutNamesOpensMain() {
        click(signUp("mina", "mina@mail.example", "secret8"), R.id.toolbar_main_close_icon);
        assertEquals("mina", profileName(follow(MainActivity.class)));
        // A second start through the splash goes straight to main, not the intro, with the user
        // still shown.
        start(SplashActivity.class, new Intent());
        assertEquals("mina", profileName(follow(MainActivity.class)));
    }

    static ProfileUserDetailActivity ownProfile(String user, String pass) {
        click(main(user, pass), R.id.ParentHeader);
        ProfileUserDetailActivity profile = follow(ProfileUserDetailActivity.class);
        settle(300);
        return profile;
    }

    static EditProfileActivity editProfile(ProfileUserDetailActivity profile) {
        click(profile, R.id.btn_settings);
        EditProfileActivity edit = follow(EditProfileActivity.class);
        settle(500);
        return edit;
    }

    static void select(FragmentActivity edit, int spinnerId, int position) {
        ((Spinner) view(edit, EditProfileFragment.class, spinnerId)).setSelection(position);
        // Gives a selection listener time to react, such as the city list reloading after a
        // province change.
        settle(300);
    }

    /** The edit screen shows the stored profile; changed names, gender, province, city, address, phones and birthday reach the server. */
    @Test
    public void editProfileFromOwnProfile() throws Exception {
        ProfileUserDetailActivity profile = ownProfile("ali", "secret1");
        EditProfileActivity edit = editProfile(profile);
        Spinner province = (Spinner) view(edit, EditProfileFragment.class, R.id.province);
        Spinner city = (Spinner) view(edit, EditProfileFragment.class, R.id.city);
        assertEquals("علی", ((TextView) view(edit, EditProfileFragment.class, R.id.first_name)).getText().toString());
        // The stored profile selects position 1 in both the province and the city spinner.
        assertEquals(1, province.getSelectedItemPosition());
        assertEquals(1, city.getSelectedItemPosition());
        assertEquals("1370", ((Spinner) view(edit, EditProfileFragment.class, R.id.year)).getSelectedItem());

        type(edit, EditProfileFragment.class, R.id.first_name, "Ali");
        type(edit, EditProfileFragment.class, R.id.last_name, "Rahimi");
        // The gender option reacts to a click on its inner radioText view.
        view(edit, EditProfileFragment.class, R.id.women).findViewById(R.id.radioText).performClick();
        select(edit, R.id.province, 2);
        // Changing the province reloads the city list, which for position 2 must reach three
        // entries before a city can be picked.
        waitFor(() -> city.getAdapter().getCount() == 3);
        select(edit, R.id.city, 2);
        type(edit, EditProfileFragment.class, R.id.address, "Kashan, Bagh-e Fin");
        type(edit, EditProfileFragment.class, R.id.cellphone_number, "09131112233");
        type(edit, EditProfileFragment.class, R.id.phone_number, "03155554444");
        // Year position 75, month position 2 and day position 19 are expected to be saved as
        // "1365/3/20": month and day are stored as position plus one.
        select(edit, R.id.year, 75);
        select(edit, R.id.month, 2);
        select(edit, R.id.day, 19);
        view(edit, EditProfileFragment.class, R.id.submit).performClick();
        waitFor(() -> string(R.string.profile_updated).equals(lastToast()));
        // Closing and reopening the edit screen shows the saved year, read back from the stored
        // profile.
        click(edit, R.id.toolbar_main_close_icon);
        assertEquals("1365", ((Spinner) view(editProfile(profile), EditProfileFragment.class, R.id.year)).getSelectedItem());
        String saved = serverGet("/api/v2/Profile");
        // The province is sent by name and the city as "4" for the city picked at position 2.
        for (String field : new String[]{"\"firstName\":\"Ali\"", "\"lastName\":\"Rahimi\"", "\"gender\":\"زن\"", "\"provinceRef\":\"Esfahan\"",
                "\"cityRef\":\"4\"", "\"address\":\"Kashan, Bagh-e Fin\"", "\"cellphoneNumber\":\"09131112233\"", "\"phoneNumber\":\"03155554444\"",
                "\"userBirthDay\":\"1365/3/20\""})
            assertTrue(field + " in " + saved, saved.contains(field));
    }

    static void changePassword(FragmentActivity edit, String old, String pass, String confirm) {
        type(edit, ChangePasswordFragment.class, R.id.old_password, old);
        type(edit, ChangePasswordFragment.class, R.id.new_password, pass);
        type(edit, ChangePasswordFragment.class, R.id.confirm_new_password, confirm);
        view(edit, ChangePasswordFragment.class, R.id.submit).performClick();
    }

    /** Change the password on the first tab; each empty or wrong value gets its message; the new one logs in. */
    @Test
    public void changePassword() throws Exception {
        EditProfileActivity edit = editProfile(ownProfile("sara", "secret2"));
        ((ViewGroup) ((ViewGroup) edit.findViewById(R.id.tabIndicator)).getChildAt(0)).getChildAt(0).performClick();
        settle(300);
        // An empty new password is rejected locally, so the toast is there at once without a wait.
        changePassword(edit, "secret2", "", "");
        assertEquals(string(R.string.edit_please_add_all_field), lastToast());
        changePassword(edit, "secret2", "newpass1", "newpass2");
        assertEquals(string(R.string.edit_new_password_and_confirmation_password_be_the_same), lastToast());
        // A wrong old password is only detected by the server, so the toast is awaited.
        changePassword(edit, "wrong", "newpass1", "newpass1");
        waitFor(() -> string(R.string.edit_old_pass_not_valid).equals(lastToast()));
        changePassword(edit, "secret2", "newpass1", "newpass1");
        waitFor(() -> string(R.string.edit_change_pass_ok).equals(lastToast()));
        // After a successful change the stored password is replaced too.
        assertEquals("newpass1", settings().getUserPassword());
        // Posts a password grant straight to /Authorize; status 200 shows the server accepts the
        // new password.
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl() + "/Authorize").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("grant_type=password&username=sara&password=newpass1".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    /** Sign out from the own profile, then (logged in again) from the drawer: each confirmed, clears the user and opens the intro. */
    @Test
    public void signOutFromProfileAndDrawer() {
        MainActivity main = main("reza", "secret3");
        click(main, R.id.ParentHeader);
        ProfileUserDetailActivity profile = follow(ProfileUserDetailActivity.class);
        settle(300);
        click(profile, R.id.btn_logout);
        // Sign-out asks first; confirming clears the user and opens the intro.
        confirmPopup();
        click(follow(IntroActivity.class), R.id.btn_intro_login);
        // After sign-out from the profile the app is back in first-run state and the local profile
        // has no user id.
        assertTrue(settings().isFirstRun());
        assertNull(new DatabaseHelper(main).getProfile().getUserId());
        login(follow(LoginRegisterActivity.class), "ali", "secret1");
        main = follow(MainActivity.class);
        ListView drawer = main.findViewById(R.id.lv_main_right_drawer);
        // The last drawer item must be sign out; performItemClick is given no view, only the
        // position and id.
        int pos = drawer.getAdapter().getCount() - 1;
        assertEquals(SettingItem.SIGNOUT, drawer.getAdapter().getItem(pos));
        drawer.performItemClick(null, pos, pos);
        confirmPopup();
        follow(IntroActivity.class);
        // Sign-out from the drawer leaves the app as a guest with no stored user name.
        assertTrue(settings().isItGuest());
        assertNull(settings().getUserName());
        assertNull(new DatabaseHelper(main).getProfile().getUserId());
    }

    /** Offline, the intro's buttons only toast; back asks before leaving. */
    @Test
    public void introOfflineAndBack() {
        IntroActivity intro = intro();
        ConnectivityManager cm = (ConnectivityManager) intro.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(intro, R.id.btn_login_as_guest);
        assertEquals(string(R.string.notOnlineDescription), lastToast());
        click(intro, R.id.btn_intro_login);
        // The login button uses its own offline message; guest and register share the general one.
        assertEquals(string(R.string.force_online_login_btn), lastToast());
        click(intro, R.id.btn_intro_register);
        assertEquals(string(R.string.notOnlineDescription), lastToast());
        // Offline, none of the three buttons starts a screen or changes the first-run state.
        assertNull(nextStarted());
        assertTrue(settings().isFirstRun());
        // Back asks before leaving; confirming finishes the intro.
        intro.onBackPressed();
        confirmPopup();
        assertTrue(intro.isFinishing());
    }

    /** The login, register and recovery forms: each empty or wrong value gets the message the code names, a login the server can't answer says so; recovery sends the mail. */
    @Test
    public void loginRegisterAndRecoveryChecks() {
        LoginRegisterActivity screen = loginScreen();
        // An empty password is caught locally with an immediate toast; a wrong one needs the
        // server, hence the wait.
        login(screen, "ali", "");
        assertEquals(string(R.string.edit_please_add_all_field), lastToast());
        login(screen, "ali", "wrongpass");
        waitFor(() -> string(R.string.user_or_password_is_wrong).equals(lastToast()));
        BrowseJobsTest.serverDown(() -> {
            login(screen, "ali", "secret1");
            waitFor(() -> string(R.string.error_happend).equals(lastToast()));
        });
        // After the failed login the progress dialog is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(screen, R.id.register_tab_btn);
        // Each row is user, mail, password and expected toast, and breaks one rule: mail format,
        // empty user, empty password, a three-letter user, a five-character password, or a user
        // containing a hyphen.
        String[][] cases = {
                {"nima_1", "nima-at-mail", "secret9", string(R.string.wrong_format_email)},
                {"", "nima@mail.example", "secret9", string(R.string.fill_all_fields)},
                {"nima_1", "nima@mail.example", "", string(R.string.fill_all_fields)},
                {"nim", "nima@mail.example", "secret9", string(R.string.user_name_is_short)},
                {"nima_1", "nima@mail.example", "12345", string(R.string.password_is_short)},
                {"nima-1", "nima@mail.example", "secret9", string(R.string.user_name_contains_specific_character)}};
        for (String[] c : cases) {
            type(screen, R.id.et_login_register_register_user, c[0]);
            type(screen, R.id.et_login_register_register_mail, c[1]);
            type(screen, R.id.et_login_register_register_pass, c[2]);
            click(screen, R.id.btn_login_register_submit);
            // The message names the failing row by its three inputs.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], lastToast());
        }
        type(screen, R.id.et_login_register_register_user, "sara");
        type(screen, R.id.et_login_register_register_pass, "secret9");
        click(screen, R.id.btn_login_register_submit);
        waitFor(() -> ElvavexErrorDictionary.getTranslatedMessage("DuplicateUserName").equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.popup_description)).getText().toString()));
        ShadowDialog.getLatestDialog().dismiss();

        click(screen, R.id.login_tab_btn);
        click(screen, R.id.btn_forget_email);
        // An empty recovery address is rejected locally; an unknown one gets the server's
        // translated error.
        click(screen, R.id.btn_login_register_submit);
        assertEquals(string(R.string.please_enter_your_email_address), lastToast());
        type(screen, R.id.et_login_register_forget_email, "nobody@example.com");
        click(screen, R.id.btn_login_register_submit);
        waitFor(() -> ElvavexErrorDictionary.getTranslatedMessage("Email Not Found").equals(lastToast()));
        type(screen, R.id.et_login_register_forget_email, "sara@example.com");
        click(screen, R.id.btn_login_register_submit);
        waitFor(() -> string(R.string.recover_password_successfully_sent).equals(lastToast()));
        // Going offline last shows the recovery form checks the network before sending.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(screen, R.id.btn_login_register_submit);
        assertEquals(string(R.string.notOnlineDescription), lastToast());
        // None of these checks logged anyone in.
        assertTrue(settings().isItGuest());
    }

    /** Profile picture on the completion screen: an upload that fails closes the uploading message and says so. */
    @Test
    public void profilePictureUploadFails() throws Exception {
        // The permission is granted beforehand, so the picture tap goes straight to the picture
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditProfileActivity edit = signUp("nima_1", "nima@mail.example", "secret9");
        click(edit, R.id.profilePic);
        settle(100);
        edit.addPictureDialog.getDialog().findViewById(R.id.btnGallery).performClick();
        Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
        Intent picked = new Intent().setData(ProfilePictureJobsTest.pickedImage(Color.GREEN));
        BrowseJobsTest.serverDown(() -> {
            // The picked image is delivered while the server is down, so its upload fails.
            shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, picked);
            waitFor(() -> string(R.string.add_picture_unsuccessfully).equals(lastToast()));
        });
        // The uploading message is closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Edit profile when the province list failed to load: the error is shown, and a save keeps the stored province and city. */
    @Test
    public void editProfileWithoutProvinceList() throws Exception {
        ProfileUserDetailActivity profile = ownProfile("ali", "secret1");
        EditProfileActivity[] edit = new EditProfileActivity[1];
        // The edit screen is opened while the server is down, so the province list fails to load;
        // the array carries the screen out of the lambda.
        BrowseJobsTest.serverDown(() -> edit[0] = editProfile(profile));
        assertEquals(string(R.string.error), lastToast());
        type(edit[0], EditProfileFragment.class, R.id.first_name, "Ali");
        view(edit[0], EditProfileFragment.class, R.id.submit).performClick();
        waitFor(() -> string(R.string.profile_updated).equals(lastToast()));
        String saved = serverGet("/api/v2/Profile");
        // The save still succeeds and keeps the stored province and city from the profile.
        for (String field : new String[]{"\"firstName\":\"Ali\"", "\"provinceRef\":\"Tehran\"", "\"cityRef\":\"1\""})
            assertTrue(field + " in " + saved, saved.contains(field));
    }
}
