/*
 * Profile editing screen that pages between a change-password fragment and an edit-profile
 * fragment. When launched with the "CompletingInformation" extra set, it shows only the
 * edit-profile fragment. That flag, read once in onCreate, drives the page count, titles, close
 * button and back navigation. Picture changes arrive through onActivityResult as a camera file, a
 * gallery Uri or a CropActivity result. uploadPicture sends the file, then submitProfilePic posts
 * the stored profile with the returned temporary path, and uploadingDialog stays open across both
 * steps.
 */
package com.elvavex.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.elvavex.app.R;
import com.elvavex.app.logic.core.SettingProvider;
import com.elvavex.app.logic.model.SimpleResponse;
import com.elvavex.app.logic.model.UploadResponse;
import com.elvavex.app.logic.model.UserModel;
import com.elvavex.app.util.PermissionHandler;
import com.elvavex.app.util.StringUtils;
import com.elvavex.app.util.Toaster;
import com.elvavex.app.util.ViewUtils;
import com.elvavex.app.util.database.DatabaseHelper;
import com.elvavex.app.view.dialog.AddPictureDialog;
import com.elvavex.app.view.fragment.ChangePasswordFragment;
import com.elvavex.app.view.fragment.EditProfileFragment;
import com.elvavex.app.webservice.ServiceHelper;

import java.io.File;

import lib.elvavexAssets.customui.dialog.PopupDialog;
import lib.elvavexAssets.customui.dialog.PopupListener;
import lib.elvavexAssets.customui.widget.IconTextView;
import lib.elvavexAssets.customui.widget.Fonts;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditProfileActivity extends BaseActivity {

    private ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
    private EditProfileFragment editProfileFragment = new EditProfileFragment();
    /**
     * One Bundle reused as the arguments of editProfileFragment. Its "CompletingInformation" value
     * is overwritten each time the adapter hands that fragment out.
     */
    public Bundle bundle = new Bundle();
    private Toolbar toolbar;
    private TextView title;
    /**
     * Camera output file, used only when imageUri is null.
     */
    private File imageFile;
    private PermissionHandler permissionHandler;
    private Dialog uploadingDialog;
    /**
     * Gallery or crop result. When set, it takes priority over imageFile in uploadPicture.
     */
    private Uri imageUri;
    private IconTextView closeIcon;
    private FragmentAdapter adapter;
    public AddPictureDialog addPictureDialog;
    /**
     * Set from the launch extra. True means first-time profile completion, where the screen has
     * one page and leaving goes straight to MainActivity.
     */
    private boolean completingInformation;


    /**
     * Signs the user out in settings and deletes the locally stored user record.
     */
    private void clearUserData() {
        SettingProvider.getInstance(this).signOut();
        new DatabaseHelper(this).deleteUser();

    }


    /**
     * Hides the search and setting icons and shows the close icon. The close icon is looked up on
     * the activity, not on the toolbar.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.mainToolbar);
        setSupportActionBar(toolbar);
        title = (TextView) toolbar.findViewById(R.id.toolbar_main_title);
        TextView searchIcon = (TextView) toolbar.findViewById(R.id.toolbar_main_search_icon);
        TextView settingIcon = (TextView) toolbar.findViewById(R.id.toolbar_main_setting_icon);
        searchIcon.setVisibility(View.GONE);
        closeIcon = (IconTextView) findViewById(R.id.toolbar_main_close_icon);
        settingIcon.setVisibility(View.GONE);
        closeIcon.setVisibility(View.VISIBLE);
    }

    private void openPictureDialog() {
        addPictureDialog.show(getSupportFragmentManager(), AddPictureDialog.class.getSimpleName());
    }


    /**
     * Only the left (yes) button acts: it marks the first run done, leaves guest state and
     * restarts MainActivity on a cleared task. The other buttons do nothing here.
     */
    private void showExitDialog() {
        PopupListener listener = new PopupListener() {
            @Override
            public void onLeftButtonClick() {
                SettingProvider.getInstance(EditProfileActivity.this).setIsFirstRun(false);
                SettingProvider.getInstance(EditProfileActivity.this).setUserStateAsGuest(false);
                Intent mainActivityIntent = new Intent(EditProfileActivity.this, MainActivity.class);
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainActivityIntent);
                finish();
            }

            @Override
            public void onRightButtonClick() {
            }

            public void onCloseButtonClick() {
            }
        };
        PopupDialog.showPopupWithoutIcon(this, R.string.exit_title, R.string.exit_description,
                R.string.yes, R.string.no, false, listener);
    }

    private void submitPicture(String url) {
        submitProfilePic(url);
    }

    /**
     * Copies each field of the stored profile into a fresh UserModel, so the server receives the
     * full profile along with the new picture path. uploadPicture must have shown uploadingDialog
     * first, because both callbacks dismiss it.
     */
    private void submitProfilePic(String url) {
        DatabaseHelper db = new DatabaseHelper(this);
        UserModel userModel = db.getProfile();
        UserModel pic = new UserModel();
        pic.setFirstName(userModel.getFirstName());
        pic.setLastName(userModel.getLastName());
        pic.setAddress(userModel.getAddress());
        pic.setPhoneNumber(userModel.getPhoneNumber());
        pic.setCellphoneNumber(userModel.getCellphoneNumber());
        pic.setCityRef(userModel.getCityRef());
        pic.setGender(userModel.getGender());
        pic.setUserId(userModel.getUserId());
        pic.setProvinceRef(userModel.getProvinceRef());
        pic.setUploadedPicturePath(url);
        ServiceHelper.getInstance().setProfileInfo(pic, new Callback<SimpleResponse>() {
            @Override
            public void failure(RetrofitError error) {
                Toaster.toast(EditProfileActivity.this, R.string.add_picture_unsuccessfully);
                uploadingDialog.dismiss();
            }

            @Override
            public void success(SimpleResponse response, Response rawResponse) {
                try {
                    // Success needs a body with meta and status code 200. Anything else, including
                    // an exception while checking, shows the failure toast.
                    if (response != null && response.meta != null && response.meta.statusCode == 200) {
                        Toaster.toast(EditProfileActivity.this, R.string.add_picture_successfully);
                    } else {
                        Toaster.toast(EditProfileActivity.this, R.string.add_picture_unsuccessfully);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toaster.toast(EditProfileActivity.this, R.string.add_picture_unsuccessfully);
                }
                uploadingDialog.dismiss();
            }
        });
    }

    /**
     * Chooses the source file: a Uri is resolved and compressed through ViewUtils, otherwise the
     * camera file is sent as it is.
     */
    private void uploadPicture() {
        File imageResized = null;
        if (imageUri != null) {
            File imageOriginal = new File(StringUtils.getPath(this, imageUri));
            imageResized = ViewUtils.compressImage(this, imageUri);

        } else {
            imageResized = imageFile;
        }
        // If the file does not exist, no dialog is shown and no request is made.
        if (imageResized.exists()) {
            uploadingDialog = PopupDialog.showMessage(this, R.string.uploading_image);
            uploadingDialog.show();
            ServiceHelper.getInstance().upload(imageResized, new Callback<UploadResponse>() {
                @Override
                public void failure(RetrofitError error) {
                    uploadingDialog.dismiss();
                    Toaster.toast(EditProfileActivity.this, R.string.add_picture_unsuccessfully);
                }

                @Override
                public void success(UploadResponse response, Response rawResponse) {
                    // The dialog stays open through the second request, and submitProfilePic
                    // dismisses it.
                    submitPicture(response.data.tempUploadPath);
                }
            });
        }
    }

    /**
     * Every finish, including those from the close icon and back navigation, plays the fade and
     * slide-down exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_back_to_bottom);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 7 is the camera path and 8 the gallery path. The resultCode switch below
        // still runs after this one, except when code 8 arrives with no data and returns early.
        switch (requestCode) {
            case 7:
                imageFile = addPictureDialog.getImageFile();
                // Cleared so that uploadPicture uses the camera file instead of a Uri left over
                // from an earlier pick.
                imageUri = null;
                uploadPicture();
                break;
            case 8:
                if (data != null) {
                    imageUri = data.getData();
                    uploadPicture();
                } else
                    return;
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;

        }


        // CROP_SUCCESS comes from CropActivity, whose result extra is a MediaStore URL string, so
        // it is parsed back into a Uri before uploading.
        switch (resultCode) {
            case CropActivity.CROP_SUCCESS:
                if (data != null && data.getStringExtra(CropActivity.IMAGE_URI) != null) {
                    imageUri = Uri.parse(data.getStringExtra(CropActivity.IMAGE_URI));
                    uploadPicture();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In completion mode, back does the same as the exit dialog's yes: it clears the first-run
        // and guest flags and replaces the task with MainActivity.
        if (completingInformation) {
            SettingProvider.getInstance(this).setIsFirstRun(false);
            SettingProvider.getInstance(this).setUserStateAsGuest(false);
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else
            super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHandler = PermissionHandler.getInstance();
        // The enter animation is set before the layout is inflated.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out);
        setContentView(R.layout.activity_edit_profile);
        completingInformation = getIntent().getBooleanExtra("CompletingInformation", false);
        // initToolbar must run before title and closeIcon are used below.
        initToolbar();
        final ViewPager pager = (ViewPager) findViewById(R.id.fragmentsPager);

        PagerSlidingTabStrip tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabIndicator);
        adapter = new FragmentAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        tabsStrip.setViewPager(pager);
        // Completion mode has one page at index 0 and hides the tab strip, and close goes through
        // onBackPressed so it also reaches MainActivity. Normal mode opens on index 1, the edit
        // tab, and close just finishes.
        if (completingInformation) {
            pager.setCurrentItem(0);
            title.setText(getString(R.string.edit_tab_completing));
            tabsStrip.setVisibility(View.GONE);
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            pager.setCurrentItem(1);
            title.setText(getString(R.string.edit_profile));
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // The strip's first child holds one TextView per tab. Each gets weight 1 so the tabs split
        // the width equally, and the custom font is applied to each.
        LinearLayout tabsContainer = (LinearLayout) tabsStrip.getChildAt(0);

        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tabsTitle = (TextView) tabsContainer.getChildAt(i);
            tabsTitle.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1.0f));
            Fonts.init(this);
            tabsTitle.setTypeface(Fonts.typeface);
        }

        // Created last. Code 7 in onActivityResult reads this dialog's image file, so it must
        // exist before a camera result arrives.
        addPictureDialog = new AddPictureDialog();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // The picture dialog opens only once the handler reports that the permission is granted.
        permissionHandler.handlePermission(requestCode, permissions, grantResults, null);
        if (permissionHandler.hasPermission())
            openPictureDialog();

    }


    public class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // One page in completion mode; otherwise change-password at 0 and edit-profile at 1.
            return completingInformation ? 1 : 2;
        }

        @Override
        public Fragment getItem(int position) {
            // In completion mode every position returns the edit-profile fragment with the flag
            // set to true.
            if (completingInformation) {
                bundle.putBoolean("CompletingInformation", true);
                editProfileFragment.setArguments(bundle);
                return editProfileFragment;
            }
            switch (position) {
                case 0:
                    return changePasswordFragment;
                case 1:
                    bundle.putBoolean("CompletingInformation", false);
                    editProfileFragment.setArguments(bundle);
                    return editProfileFragment;
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so a page keeps its fragment for as long as its index stays the
            // same.
            return position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same layout as getItem, and unknown positions fall back to the
            // default title.
            if (completingInformation) {
                return getResources().getString(R.string.edit_tab_completing);
            }
            switch (position) {
                case 0:
                    return getResources().getString(R.string.edit_tab_change_pass);
                case 1:
                    return getResources().getString(R.string.edit_tab_edit);

            }
            return super.getPageTitle(position);
        }
    }
}
