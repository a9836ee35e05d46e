/*
 * Runs the startup sequence behind a splash screen of at least two seconds, then opens the intro
 * screen on first run or the main screen otherwise. onCreate starts an update check and a timer
 * together. Once the update check, or an update dialog the user dismisses, is done, getMainData
 * either goes online or falls back to cached categories. Online, it walks through token, profile,
 * provinces, categories and messages, and each step calls the next from its callback.
 * getHomeService and the timer share the splashTimePassed and serviceDone flags so that whichever
 * finishes second navigates. Most failures show a numbered retry dialog that restarts from
 * getMainData.
 */
package com.elvavex.app.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.elvavex.app.ElvavexApplication;
import com.elvavex.app.R;
import com.elvavex.app.logic.core.SettingProvider;
import com.elvavex.app.logic.model.CategoryResponse;
import com.elvavex.app.logic.model.MessageResponse;
import com.elvavex.app.logic.model.ProfileResponse;
import com.elvavex.app.logic.model.ProvinceModel;
import com.elvavex.app.logic.model.TokenResponse;
import com.elvavex.app.logic.model.UpdateResponse;
import com.elvavex.app.util.CacheHelper;
import com.elvavex.app.util.GeneralHelper;
import com.elvavex.app.util.IntentHelper;
import com.elvavex.app.util.Toaster;
import com.elvavex.app.util.database.DatabaseHelper;
import com.elvavex.app.view.dialog.ChooseDialog;
import com.elvavex.app.view.dialog.ShowDialog;
import com.elvavex.app.webservice.ServiceHelper;

import java.util.ArrayList;
import java.util.List;

import lib.elvavexAssets.customui.dialog.PopupDialog;
import lib.elvavexAssets.customui.dialog.PopupListener;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashActivity extends BaseActivity {
    /**
     * Minimum splash duration in milliseconds, used by the timer in onCreate.
     */
    public static final int SPLASH_TIME = 2000;

    private Handler handler = new Handler();
    /**
     * Rendezvous flags between the timer and the service chain; each side sets its flag only when
     * the other has not finished yet.
     */
    private boolean splashTimePassed, serviceDone;
    private CacheHelper cacheHelper = new CacheHelper();
    /**
     * Set by checkUpdate just before an update dialog opens, so that showDownloadList can read the
     * download links.
     */
    UpdateResponse updateResponse;

    private void CheckDataFromCache() {
        // Offline path: cached categories are enough to open the main screen in offline mode;
        // without them the user is asked to connect.
        if (cacheHelper.loadCategoryResponse() == null) {
            ForceConnectToInternet();
        } else {
            goIntroActivity(true);
            finish();
        }
    }

    private void ForceConnectToInternet() {
        ShowDialog showDialog = new ShowDialog();
        // The left button retries the whole sequence from getMainData; the right one finishes this
        // activity.
        showDialog.setResIds(R.string.error, R.string.no_internet_first_time, R.string.try_again, R.string.exit_title, false, false, new PopupListener() {
            public void onCloseButtonClick() {

            }

            @Override
            public void onLeftButtonClick() {
                getMainData();
            }

            @Override
            public void onRightButtonClick() {
                finish();
            }
        });
        showDialog.show(this.getSupportFragmentManager(), "SplashActivityShowConnectToInternet");
    }

    private void cancelUpdate() {
        finish();
    }

    private void checkTokenAccess() {
        // Guests request a token with empty credentials; signed-in users resend their stored name
        // and password.
        if (SettingProvider.getInstance(this).isItGuest()) {
            SettingProvider.getInstance(SplashActivity.this).setUserStateAsGuest(true);
            getToken("", "");
        } else {
            getToken(SettingProvider.getInstance(this).getUserName(), SettingProvider.getInstance(this).getUserPassword());
        }
    }

    private void checkUpdate() {
        String packageName = getApplicationContext().getPackageName();
        ServiceHelper.getInstance().checkUpdate(packageName, new Callback<UpdateResponse>() {

            @Override
            public void failure(RetrofitError error) {
                getMainData();
            }

            @Override
            public void success(UpdateResponse notificationResponse, Response response) {
                if (notificationResponse == null) {
                    getMainData();
                } else {

                    // Values stay 0 when parsing fails. For example, if the server strings are not
                    // numbers, a local 12 is compared against 0 and 0, so no dialog appears and
                    // startup continues.
                    int localVersion = 0;
                    int dataVersion = 0;
                    int dataMinVersion = 0;

                    try {
                        localVersion = ElvavexApplication.getAppVersionCode();
                        dataVersion = Integer.valueOf(notificationResponse.getDataVersionCode());
                        dataMinVersion = Integer.valueOf(notificationResponse.getDataMinimumVersionCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Example: local 12, minimum 10, latest 15 gives the optional dialog; local 8
                    // against minimum 10 forces the update; local 15 or higher goes straight on.
                    if (localVersion < dataMinVersion) {
                        SplashActivity.this.updateResponse = notificationResponse;
                        showUpdateDialog(true);
                    } else if (localVersion < dataVersion) {
                        SplashActivity.this.updateResponse = notificationResponse;
                        showUpdateDialog(false);
                    } else
                        getMainData();
                }
            }
        });

    }

    private void getHomeService() {

        // Called when the service chain is done. It navigates now if the two seconds have passed,
        // and otherwise leaves navigation to the timer. For example, a chain ending at 800 ms sets
        // serviceDone and the timer navigates at 2000 ms, while a chain ending at 3000 ms
        // navigates here at once.
        if (splashTimePassed) {
            goIntroActivity(false);
        } else
            serviceDone = true;

    }

    private void getMainData() {

        if (GeneralHelper.isOnline(this)) {
            checkTokenAccess();
        } else {
            // Waits 500 ms before checking the cache, which then either opens the main screen
            // offline or shows the connect dialog.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CheckDataFromCache();
                }
            }, 500);
        }
    }

    private void getProfile(String userId) {
        ServiceHelper.getInstance().getProfileInfo(userId, new Callback<ProfileResponse>() {
            @Override
            public void failure(RetrofitError error) {
                showTryAgain(5);
            }

            @Override
            public void success(ProfileResponse profileResponse, Response response) {
                DatabaseHelper db = new DatabaseHelper(SplashActivity.this);
                // The fetched profile is written to the local database before the chain moves on
                // to provinces.
                db.insertProfile(profileResponse.data);
                loadProvinces();
            }
        });


    }

    private void getToken(String userName, String password) {
        ServiceHelper.getInstance().getToken(userName, password, new Callback<TokenResponse>() {
            @Override
            public void failure(RetrofitError error) {
                if (GeneralHelper.isOnline(SplashActivity.this)) {
                    // A 400 response is read as rejected credentials. A signed-in user is signed
                    // out and the token is requested again as a guest, while a guest gets error 4.
                    // Any other online failure gives error 5.
                    if (error.getLocalizedMessage().contentEquals("400 Bad Request")) {
                        if (!SettingProvider.getInstance(SplashActivity.this).isItGuest()) {
                            SettingProvider.getInstance(SplashActivity.this).signOut();
                            getToken("", "");
                        } else showTryAgain(4);
                    } else showTryAgain(5);
                } else {
                    // An offline failure does not stop startup; the chain continues into provinces
                    // and categories, which also carry on when offline.
                    loadProvinces();
                }
            }

            @Override
            public void success(TokenResponse tokenResponse, Response response) {
                // A response without an access token is failure 5. An empty UserID skips the
                // profile step.
                if (tokenResponse.access_token != null) {
                    SettingProvider.saveToken(SplashActivity.this, tokenResponse.token_type, tokenResponse.access_token);
                    if (tokenResponse.UserID.equals(""))
                        loadProvinces();
                    else getProfile(tokenResponse.UserID);

                } else showTryAgain(5);
            }
        });
    }

    private void goIntroActivity(boolean offline) {
        // First run always goes to IntroActivity and drops the offline flag; otherwise
        // MainActivity gets the extra only when offline. Both paths finish the splash.
        if (SettingProvider.getInstance(this).isFirstRun()) {
            startActivity(new Intent(this, IntroActivity.class));
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            if (offline)
                intent.putExtra("offline", true);
            startActivity(intent);
            finish();
        }
    }


    private void loadCategories() {
        // The network is asked only when no categories are cached. Either way the chain then
        // branches on guest state, and guests skip the messages step.
        if (cacheHelper.loadCategoryResponse() == null) {
            ServiceHelper.getInstance().getCategories(new Callback<CategoryResponse>() {
                @Override
                public void failure(RetrofitError error) {
                    Log.e("LoadCat", "res Fail");
                    // An online failure is error 3; an offline failure continues without
                    // categories.
                    if (GeneralHelper.isOnline(SplashActivity.this))
                        showTryAgain(3);
                    else {
                        if (SettingProvider.getInstance(SplashActivity.this).isItGuest())
                            getHomeService();
                        else
                            getUserMessages();
                    }
                }

                @Override
                public void success(CategoryResponse categoryResponse, Response response) {

                    if (categoryResponse != null) {
                        cacheHelper.cacheCategoryResponse(categoryResponse);
                        if (SettingProvider.getInstance(SplashActivity.this).isItGuest())
                            getHomeService();
                        else
                            getUserMessages();
                    } else {
                        // A success with an empty body is error 2.
                        showTryAgain(2);
                    }
                }
            });
        } else {
            if (SettingProvider.getInstance(this).isItGuest())
                getHomeService();
            else
                getUserMessages();
        }
    }

    private void loadProvinces() {
        // Provinces are fetched only when not cached. A null body is not cached but the chain
        // still goes on, and an offline failure continues too; only an online failure shows error
        // 1.
        if (cacheHelper.loadProvinces() == null) {
            ServiceHelper.getInstance().getProvinces(new Callback<ProvinceModel>() {
                @Override
                public void failure(RetrofitError error) {
                    if (GeneralHelper.isOnline(SplashActivity.this))
                        showTryAgain(1);
                    else
                        loadCategories();
                }

                @Override
                public void success(ProvinceModel provinceResponse, Response response) {
                    if (provinceResponse != null)
                        cacheHelper.cacheProvinceResponse(provinceResponse.data);
                    loadCategories();
                }
            });
        } else {
            loadCategories();
        }

    }

    private void showDownloadList(final boolean isItForceUpdate) {
        List<String> titles = new ArrayList<>();
        // Titles are added in link order, so a clicked position indexes the same link in
        // getDownloadLinks.
        for (UpdateResponse.DownloadLink dl : updateResponse.data.getDownloadLinks())
            titles.add(dl.title);

        new ChooseDialog()
                .setTitles(titles)
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                        try {
                            IntentHelper.showUrl(SplashActivity.this, updateResponse.data.getDownloadLinks().get(position).url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the list finishes the activity for a forced update but
                        // resumes startup for an optional one.
                        if (isItForceUpdate)
                            cancelUpdate();
                        else
                            getMainData();
                    }
                })
                .show(getSupportFragmentManager(), ChooseDialog.class.getSimpleName());
    }

    private void showTryAgain(int error_code) {
        try {
            // Toasts a fixed message followed by the numeric code, then offers a retry. Codes: 1
            // provinces, 2 empty categories, 3 categories, 4 guest token rejected, 5 token or
            // profile failures.
            Toaster.toast(this, "\u062e\u0637\u0627\u06cc \u0634\u0645\u0627\u0631\u0647 " + error_code);
            ShowDialog showDialog = new ShowDialog();
            showDialog.setResIds(R.string.error, R.string.problem_server, R.string.try_again, R.string.exit_title, false, false, new PopupListener() {
                public void onCloseButtonClick() {

                }

                @Override
                public void onLeftButtonClick() {
                    getMainData();
                }

                @Override
                public void onRightButtonClick() {
                    finish();
                }
            });
            // Any exception while showing the toast or the dialog is caught and ignored, so no
            // dialog appears.
            showDialog.show(this.getSupportFragmentManager(), "SplashActivityShowTryAgain");
        } catch (Exception e) {

        }
    }


    private void showUpdateDialog(final boolean isItForceUpdate) {
        // Forced: the update button opens the download list, while exit or cancelling the dialog
        // finishes the activity. Optional: cancel or dismissing the dialog continues with
        // getMainData.
        if (isItForceUpdate) {
            Dialog dialog = PopupDialog.showPopupWithoutIcon(this, R.string.update_title, R.string.update_desc_force,
                    R.string.update, R.string.exit_title, false, new PopupListener() {
                public void onCloseButtonClick() {

                }

                @Override
                public void onLeftButtonClick() {
                    showDownloadList(isItForceUpdate);
                }

                @Override
                public void onRightButtonClick() {
                    cancelUpdate();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelUpdate();
                }
            });
            dialog.show();
        } else {
            Dialog dialog = PopupDialog.showPopupWithoutIcon(this, R.string.update_title, R.string.update_desc,
                    R.string.update, R.string.cancel, false, new PopupListener() {
                public void onCloseButtonClick() {

                }

                @Override
                public void onLeftButtonClick() {
                    showDownloadList(isItForceUpdate);
                }

                @Override
                public void onRightButtonClick() {
                    getMainData();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getMainData();
                }
            });
            dialog.show();
        }
    }

    public void getUserMessages() {
        final DatabaseHelper helper = new DatabaseHelper(SplashActivity.this);
        // A lastid of -1 means no stored marker exists yet, so the first stored batch inserts one
        // instead of updating it.
        final long lastid = helper.getLastSeenId();
        ServiceHelper.getInstance().getElvavexSiteNotification(lastid, 20, 0, new Callback<MessageResponse>() {
            @Override
            public void failure(RetrofitError error) {
                Log.e("Test", "get messages failed " + error.getBody());
                getHomeService();
            }

            @Override
            public void success(MessageResponse response, Response response2) {
                // New notifications are stored only on status 200 with at least one item, and the
                // first item's id becomes the new marker. Whether the call succeeds or fails, the
                // chain ends in getHomeService.
                if (response.meta.statusCode == 200 && response.data.size() > 0) {
                    helper.insertNewNotifications(response.data);
                    if (lastid == -1)
                        helper.insertNotificationLastID(response.data.get(0).getId());
                    else helper.updateNotificationLastID(response.data.get(0).getId());
                }
                getHomeService();

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        checkUpdate();
        // Runs alongside the service chain: if the chain already finished it navigates, otherwise
        // it records that the splash time is over.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (serviceDone)
                    goIntroActivity(false);
                else
                    splashTimePassed = true;
            }
        }, SPLASH_TIME);
    }

}
