package com.elvavex.app.activity;

import android.content.Context;
import android.content.Intent;

import com.elvavex.app.R;
import com.elvavex.app.logic.model.ProfileResponse;
import com.elvavex.app.util.Toaster;
import com.elvavex.app.webservice.ServiceHelper;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Activity to display user profile
 */
public class ProfileUserDetailActivity extends BaseProfileActivity {
    //------------------------ Public Methods ----------------------
    public static Intent createIntent(Context context, String userProfileId, boolean isLocalUser) {
        // The extra keys are plain strings, so the code that reads them must use the same
        // literals.
        Intent intent = new Intent(context, ProfileUserDetailActivity.class);
        intent.putExtra("USER_PROFILE_ID", userProfileId);
        intent.putExtra("IS_LOCAL_USER", isLocalUser);
        return intent;
    }

    //------------------------------ Override Methods -----------------------------

    @Override
    protected void fetchUserProfile(String userProfileId) {
        ServiceHelper.getInstance().getProfileInfo(userProfileId, new retrofit.Callback<ProfileResponse>() {
            @Override
            public void success(ProfileResponse profileResponse, Response response) {
                // The screen is updated only when both the response and its data are non-null.
                // Empty responses leave it unchanged; a failure shows an error message.
                if (profileResponse != null) {
                    if (profileResponse.data != null) {
                        serviceSuccess(profileResponse.data);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toaster.toast(ProfileUserDetailActivity.this, R.string.error_in_get_data);
            }
        });
    }

}
