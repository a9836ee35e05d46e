/*
 * Runs a screen with three modes (login, registration and password recovery) that share one submit
 * button, whose action depends on isLoginState and isForgetState. Login requests a token and
 * stores it. After a signup, or when the response carries a UserID, it then fetches and stores the
 * profile and pulls site notifications into the local database before leaving. Registration
 * validates the input, signs up, then logs in with the new email and password, setting
 * isFirstTimeLogin so the chain ends at profile editing. The "popup" extra picks the exit: finish
 * with result 105, or start MainActivity in a fresh task.
 */
package com.elvavex.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.elvavex.app.R;
import com.elvavex.app.logic.core.SettingProvider;
import com.elvavex.app.logic.model.MessageResponse;
import com.elvavex.app.logic.model.ProfileResponse;
import com.elvavex.app.logic.model.SimpleResponse;
import com.elvavex.app.logic.model.TokenResponse;
import com.elvavex.app.logic.model.UserInfo;
import com.elvavex.app.util.AnimationHelper;
import com.elvavex.app.util.GeneralHelper;
import com.elvavex.app.util.Toaster;
import com.elvavex.app.util.TypefaceProvider;
import com.elvavex.app.util.Validator;
import com.elvavex.app.util.database.DatabaseHelper;
import com.elvavex.app.webservice.ServiceHelper;
import com.rey.material.widget.Button;

import lib.elvavexAssets.customui.dialog.PopupDialog;
import lib.elvavexAssets.customui.dialog.PopupListener;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginRegisterActivity extends BaseActivity {
    /**
     * Extra key that onCreate reads to choose whether the screen opens on the login form (true,
     * also the default) or on the registration form.
     */
    private static final String IS_LOGIN_STATE = "IS_LOGIN_STATE";
    private final Context context = this;

    private Button submitButton;

    private Button loginTabBtn;
    private Button registerTabBtn;

    private View forgetLayout;
    private ViewGroup loginLayout;
    private ViewGroup registerLayout;

    private EditText userRegisterEditText;
    private EditText emailRegisterEditText;
    private EditText passRegisterEditText;
    private EditText userLoginEditText;
    private EditText passLoginEditText;
    private Button forgetEmailBtn;
    private EditText forgetEmailEditText;
    /**
     * Progress dialog shared by the recovery, login and signup calls; each call replaces it, and
     * each callback dismisses whichever dialog was stored last.
     */
    private Dialog uploadingDialog;
    /**
     * Together with isForgetState this encodes the mode: login is true/false, registration
     * false/false, recovery false/true; showForget, showLogin and showRegister keep these pairs in
     * step with the visible layout.
     */
    private boolean isLoginState = true;
    private boolean isForgetState = false;
    private Validator usernameValidator = new Validator();
    /**
     * Set only after a successful signup; it forces the profile fetch after login and makes
     * getUserMessages open profile editing instead of the normal exit, then it is cleared.
     */
    private boolean isFirstTimeLogin = false;
    /**
     * Taken from the "popup" extra, which createIntent does not set; when true, login ends by
     * returning result 105 to the caller instead of starting a new MainActivity task.
     */
    private boolean isPopup;

    /**
     * Builds the launch intent; the flag becomes isLoginState in onCreate, so false opens directly
     * on the registration tab with the forgot-password button hidden.
     */
    public static Intent createIntent(Context context, boolean isLoginState) {
        Intent intent = new Intent(context, LoginRegisterActivity.class);
        intent.putExtra(IS_LOGIN_STATE, isLoginState);
        return intent;
    }

    /**
     * Sends a password-recovery request; a 200 status in the body shows the success message, any
     * other status shows the server's own message, a null body only dismisses the dialog, and a
     * transport failure shows the generic error.
     */
    private void forgetPasswordService(final String email) {
        uploadingDialog = PopupDialog.showMessage(LoginRegisterActivity.this, R.string.regitering);
        uploadingDialog.show();
        ServiceHelper.getInstance().RecoveryPassword(email, new Callback<SimpleResponse>() {
            @Override
            public void success(SimpleResponse simpleResponse, Response response) {
                uploadingDialog.dismiss();
                if (simpleResponse != null) {
                    if (simpleResponse.meta.statusCode == 200) {
                        uploadingDialog.dismiss();
                        Toaster.toast(LoginRegisterActivity.this, R.string.recover_password_successfully_sent);
                    } else {
                        uploadingDialog.dismiss();
                        Toaster.toast(LoginRegisterActivity.this, simpleResponse.meta.getMessage());
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                uploadingDialog.dismiss();
                Toaster.toast(LoginRegisterActivity.this, R.string.error_happend);
            }
        });
    }


    /**
     * Second step of the login chain: stores the fetched profile in the local database, then
     * continues to getUserMessages; on failure it only shows an error and the screen stays open.
     */
    private void getProfile(final String UserID) {
        ServiceHelper.getInstance().getProfileInfo(UserID, new Callback<ProfileResponse>() {
            @Override
            public void success(ProfileResponse profileResponse, Response response) {
                DatabaseHelper dbh = new DatabaseHelper(LoginRegisterActivity.this);
                dbh.insertProfile(profileResponse.data);
                getUserMessages();
            }

            @Override
            public void failure(RetrofitError error) {
                Toaster.toast(LoginRegisterActivity.this, R.string.error_happend);
            }
        });
    }

    /**
     * Exit used when not shown as a popup; the clear-task flags start MainActivity as the only
     * activity in a new task, which removes this screen without a call to finish.
     */
    private void goToMainActivity() {
        SettingProvider sp = SettingProvider.getInstance(this);
        sp.setIsFirstRun(false);
        saveUserData();
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }

    private void hideForget() {
        isForgetState = false;
        forgetLayout.setVisibility(View.GONE);
    }

    /**
     * Binds views, applies the shared typeface, wires the listeners, then draws the initial tab
     * from isLoginState, so onCreate must read the extras before calling this.
     */
    private void initViews() {
        ImageView ibClose = (ImageView) findViewById(R.id.ib_login_register_close);
        loginTabBtn = (Button) findViewById(R.id.login_tab_btn);
        registerTabBtn = (Button) findViewById(R.id.register_tab_btn);
        submitButton = (Button) findViewById(R.id.btn_login_register_submit);

        loginLayout = (ViewGroup) findViewById(R.id.l_login_register_login);
        registerLayout = (ViewGroup) findViewById(R.id.l_login_register_register);
        forgetLayout = findViewById(R.id.l_login_register_forget);

        userRegisterEditText = (EditText) findViewById(R.id.et_login_register_register_user);
        emailRegisterEditText = (EditText) findViewById(R.id.et_login_register_register_mail);
        passRegisterEditText = (EditText) findViewById(R.id.et_login_register_register_pass);
        userLoginEditText = (EditText) findViewById(R.id.et_login_register_login_user);
        passLoginEditText = (EditText) findViewById(R.id.et_login_register_login_pass);

        forgetEmailBtn = (Button) findViewById(R.id.btn_forget_email);
        forgetEmailEditText = (EditText) findViewById(R.id.et_login_register_forget_email);
        forgetEmailEditText.setTypeface(TypefaceProvider.getDefaultTypeFace(context));

        Typeface typeface = TypefaceProvider.getDefaultTypeFace(context);
        submitButton.setTypeface(typeface);
        userRegisterEditText.setTypeface(typeface);
        emailRegisterEditText.setTypeface(typeface);
        passRegisterEditText.setTypeface(typeface);
        userLoginEditText.setTypeface(typeface);
        passLoginEditText.setTypeface(typeface);
        loginTabBtn.setTypeface(typeface);
        registerTabBtn.setTypeface(typeface);
        forgetEmailBtn.setTypeface(typeface);

        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GeneralHelper.isOnline(LoginRegisterActivity.this)) {
                    // The chain depends on its order: the third branch is reached whenever
                    // isForgetState is true, so recovery takes precedence over the other two
                    // modes.
                    if (isLoginState && !isForgetState) {
                        loginServiceSimple(userLoginEditText.getText().toString(), passLoginEditText.getText().toString());
                    } else if (!isLoginState && !isForgetState) {
                        // The email format is checked here, before isUsernamePasswordValid runs;
                        // an empty email already fails this pattern match and shows the format
                        // message.
                        if (isValidEmail(emailRegisterEditText.getText().toString())) {
                            registerServiceSimple(userRegisterEditText.getText().toString(), emailRegisterEditText.getText().toString(), passRegisterEditText.getText().toString());
                        } else {
                            Toaster.toast(LoginRegisterActivity.this, getResources().getString(R.string.wrong_format_email));
                        }
                    } else if (!TextUtils.isEmpty(forgetEmailEditText.getText().toString())) {

                        forgetPasswordService(forgetEmailEditText.getText().toString());
                    } else {
                        Toaster.toast(LoginRegisterActivity.this, R.string.please_enter_your_email_address);
                    }

                } else {
                    Toaster.toast(LoginRegisterActivity.this, getResources().getString(R.string.notOnlineDescription));
                }
            }
        });


        forgetEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while already in recovery mode, so showForget does not collapse and
                // expand the layouts a second time.
                if (!isForgetState) {
                    showForget();
                }
            }
        });
        registerTabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In recovery mode this tab also switches, because showRegister hides the recovery
                // layout as well.
                if (isLoginState || isForgetState) {
                    showRegister();
                }
            }
        });
        loginTabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoginState || isForgetState) {
                    showLogin();
                }
            }
        });

        // Initial layout, with no animation; registration mode hides the forgot-password button,
        // so recovery can be reached only from the login form.
        if (isLoginState) {
            loginLayout.setVisibility(View.VISIBLE);
            forgetEmailBtn.setVisibility(View.VISIBLE);
            submitButton.setText(R.string.loginElvavex);

            registerTabBtn.setSelected(false);
            loginTabBtn.setSelected(true);

            loginTabBtn.setTextColor(context.getResources().getColor(R.color.native_blue_dark_dark));
            registerTabBtn.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            registerLayout.setVisibility(View.VISIBLE);
            forgetEmailBtn.setVisibility(View.GONE);
            submitButton.setText(R.string.registerElvavex);

            registerTabBtn.setSelected(true);
            loginTabBtn.setSelected(false);

            loginTabBtn.setTextColor(context.getResources().getColor(R.color.white));
            registerTabBtn.setTextColor(context.getResources().getColor(R.color.native_blue_dark_dark));
        }
    }

    /**
     * Returns true only when every check passes, showing one toast for the first failure in this
     * order: empty email (when checkEmail is set), empty user or password, username under 4 chars,
     * password under 6, then the Validator's character rule. For example, "abcd" with "12345"
     * fails on the password length.
     */
    private boolean isUsernamePasswordValid(String userName, String email, String password, boolean checkEmail) {
        boolean valid = false;
        if (checkEmail && TextUtils.isEmpty(email)) {
            Toaster.toast(this, R.string.fill_all_fields);
        } else if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            Toaster.toast(this, R.string.fill_all_fields);
        } else {
            if (userName.length() < 4) {
                Toaster.toast(this, R.string.user_name_is_short);
            } else if (password.length() < 6) {
                Toaster.toast(LoginRegisterActivity.this, R.string.password_is_short);

            } else if (!usernameValidator.isUsernameValidate(userName)) {
                Toaster.toast(LoginRegisterActivity.this, R.string.user_name_contains_specific_character);
            } else {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Popup exit: saves the credentials, rebuilds the right drawer of MainActivity when
     * getInstance returns one, and returns result code 105 to the caller.
     */
    private void loginInApp() {
        saveUserData();
        if (MainActivity.getInstance() != null)
            MainActivity.getInstance().initRightDrawer();
        setResult(105);
        finish();
    }

    /**
     * Requests a token; if either field is empty it only shows a toast. Registration also calls
     * this, passing the email as the username.
     */
    private void loginServiceSimple(String userName, String password) {
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            uploadingDialog = PopupDialog.showMessage(LoginRegisterActivity.this, R.string.regitering);
            uploadingDialog.show();
            ServiceHelper.getInstance().getToken(userName, password, new Callback<TokenResponse>() {
                @Override
                public void success(TokenResponse tokenResponse, Response response) {
                    uploadingDialog.dismiss();
                    if (tokenResponse != null && tokenResponse.access_token != null) {
                        uploadingDialog.dismiss();
                        SettingProvider.saveToken(LoginRegisterActivity.this, tokenResponse.token_type, tokenResponse.access_token);
                        // The profile and notification steps run after a signup or when UserID is
                        // non-empty; otherwise the screen exits at once through the popup or
                        // MainActivity path.
                        if (isFirstTimeLogin || !tokenResponse.UserID.equals("")) {
                            getProfile(tokenResponse.UserID);
                        } else {
                            if (!isPopup) {
                                goToMainActivity();
                            } else {
                                loginInApp();
                            }
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    uploadingDialog.dismiss();
                    // A null response means no HTTP status arrived, as on a network failure;
                    // otherwise 401 and 500 get their own messages, and any other status, such as
                    // 400, is reported as a wrong username or password.
                    if (error.getResponse() == null) {
                        Toaster.toast(LoginRegisterActivity.this, R.string.error_happend);
                    } else {
                        int message;
                        switch (error.getResponse().getStatus()) {
                            case 401:
                                message = R.string.unauthorized;
                                break;
                            case 500:
                                message = R.string.have_error;
                                break;
                            default:
                                message = R.string.user_or_password_is_wrong;
                                break;
                        }
                        Toaster.toast(LoginRegisterActivity.this, message);
                    }
                }
            });
        } else {
            Toaster.toast(LoginRegisterActivity.this, R.string.edit_please_add_all_field);
        }
    }

    /**
     * Ends the first-login chain: saves the credentials, sets result 105 and opens profile editing
     * with the CompletingInformation flag; this activity is not finished here.
     */
    private void openEditProfile() {
        saveUserData();
        setResult(105);
        startActivity(new Intent(LoginRegisterActivity.this, EditProfileActivity.class).putExtra("CompletingInformation", true));
    }

    /**
     * Validates the input, signs up, and on a 200 status logs in with the new email and password;
     * a non-200 status shows the server message in a popup, and a transport failure only closes
     * the progress dialog.
     */
    private void registerServiceSimple(final String userName, final String email, final String password) {
        if (isUsernamePasswordValid(userName, email, password, true)) {
            uploadingDialog = PopupDialog.showMessage(LoginRegisterActivity.this, R.string.regitering);
            uploadingDialog.show();
            UserInfo userInfo = new UserInfo(userName, email, password);
            ServiceHelper.getInstance().Signup(userInfo, new Callback<SimpleResponse>() {
                @Override
                public void success(SimpleResponse simpleResponse, Response response) {
                    uploadingDialog.dismiss();
                    if (simpleResponse != null && simpleResponse.meta != null) {
                        if (simpleResponse.meta.statusCode == 200) {
                            // Must be set before loginServiceSimple, so that the token callback
                            // takes the profile path and getUserMessages ends in openEditProfile.
                            isFirstTimeLogin = true;
                            loginServiceSimple(email, password);
                        } else {
                            showWrongUserNameDialog(simpleResponse.meta.getMessage());
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    uploadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * Saves the credentials from whichever form isLoginState points to; after registration
     * isLoginState is false, so the registration username and password are the ones stored.
     */
    private void saveUserData() {
        String userName;
        String password;

        if (isLoginState) {
            userName = userLoginEditText.getText().toString();
            password = passLoginEditText.getText().toString();
        } else {
            userName = userRegisterEditText.getText().toString();
            password = passRegisterEditText.getText().toString();
        }

        SettingProvider.getInstance(this).setUserStateAsGuest(false);
        SettingProvider.getInstance(this).saveUser(userName, password);
    }

    /**
     * Switches from login to recovery mode: collapses the login form, shows the email field and
     * clears both tab highlights, since no tab matches this mode.
     */
    private void showForget() {
        AnimationHelper.collapse(loginLayout);
        AnimationHelper.expand(forgetLayout);
        submitButton.setText(R.string.recover_password);
        loginTabBtn.setSelected(false);
        registerTabBtn.setSelected(false);
        loginTabBtn.setTextColor(context.getResources().getColor(R.color.white));
        registerTabBtn.setTextColor(context.getResources().getColor(R.color.white));
        isLoginState = false;
        isForgetState = true;
    }

    /**
     * Shows the login form and restores the forgot-password button; the final hideForget also
     * hides the recovery layout when coming from recovery mode.
     */
    private void showLogin() {
        AnimationHelper.collapse(registerLayout);
        AnimationHelper.expand(loginLayout);
        forgetEmailBtn.setVisibility(View.VISIBLE);
        submitButton.setText(R.string.loginElvavex);
        registerTabBtn.setSelected(false);
        loginTabBtn.setSelected(true);
        loginTabBtn.setTextColor(context.getResources().getColor(R.color.native_blue_dark_dark));
        registerTabBtn.setTextColor(context.getResources().getColor(R.color.white));
        isLoginState = true;
        hideForget();
    }

    /**
     * Shows the registration form and hides the forgot-password button; the final hideForget hides
     * the recovery layout when coming from recovery mode.
     */
    private void showRegister() {
        AnimationHelper.collapse(loginLayout);
        AnimationHelper.expand(registerLayout);
        forgetEmailBtn.setVisibility(View.GONE);
        submitButton.setText(R.string.registerElvavex);
        registerTabBtn.setSelected(true);
        loginTabBtn.setSelected(false);
        loginTabBtn.setTextColor(context.getResources().getColor(R.color.white));
        registerTabBtn.setTextColor(context.getResources().getColor(R.color.native_blue_dark_dark));
        isLoginState = false;
        hideForget();
    }

    /**
     * Shows the server's signup error in a warning popup; its button callbacks all do nothing.
     */
    private void showWrongUserNameDialog(String message) {
        PopupDialog.showTextPopup(LoginRegisterActivity.this, R.string.icon_warning, "خطا", message, "بستن", "خب", new PopupListener() {

            @Override
            public void onRightButtonClick() {
            }

            @Override
            public void onLeftButtonClick() {
            }

            public void onCloseButtonClick() {
            }
        }).show();
    }

    /**
     * Pairs this exit animation with the slide-in set in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_back_to_bottom);
    }

    /**
     * Last step of the login chain: fetches site notifications after the stored last-seen id,
     * stores any that arrive, then chooses the exit.
     */
    public void getUserMessages() {
        final DatabaseHelper dbh = new DatabaseHelper(this);
        final long lastID = dbh.getLastSeenId();
        ServiceHelper.getInstance().getElvavexSiteNotification(lastID, 20, 0, new Callback<MessageResponse>() {
            @Override
            public void success(MessageResponse messageResponse, Response response) {
                if (messageResponse.meta.statusCode == 200) {
                    if (messageResponse.data.size() > 0) {
                        dbh.insertNewNotifications(messageResponse.data);
                        // A stored id of -1 takes the insert path and any other value takes the
                        // update path; in both cases the id of the first returned item is saved.
                        if (lastID == -1) {
                            dbh.insertNotificationLastID(messageResponse.data.get(0).getId());
                        } else {
                            dbh.updateNotificationLastID(messageResponse.data.get(0).getId());
                        }
                    }
                }

                // The exit runs even when the status is not 200 or the list is empty; after a
                // signup it goes to profile editing and clears the flag.
                if (isFirstTimeLogin) {
                    openEditProfile();
                    isFirstTimeLogin = false;
                } else {
                    if (!isPopup) {
                        goToMainActivity();
                    } else {
                        loginInApp();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed fetch skips profile editing even after a signup and leaves through the
                // normal exit.
                if (!isPopup) {
                    goToMainActivity();
                } else {
                    loginInApp();
                }
            }
        });
    }

    public boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry animation, reversed by the one in finish.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out);
        setContentView(R.layout.login_register_dialog);
        // Without extras the field defaults stay: login mode and not a popup.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isLoginState = extras.getBoolean(IS_LOGIN_STATE, true);
            isPopup = extras.getBoolean("popup", false);
        }

        initViews();


    }
}
