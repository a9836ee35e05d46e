package com.elvavex.app.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavex.app.AppConfig;
import com.elvavex.app.R;
import com.elvavex.app.util.IntentHelper;
import com.elvavex.app.util.TypefaceProvider;
import com.rey.material.widget.Button;

/**
 * User can invite friends and share the app here.
 */
public class ProfileUserInviteFriendFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_invite_friend, container, false);

        Button btnShare = (Button) view.findViewById(R.id.invite_friend_btn_share);
        Button btnShareApp = (Button) view.findViewById(R.id.share_app_btn);

        // Both buttons are given the default typeface explicitly.
        btnShareApp.setTypeface(TypefaceProvider.getDefaultTypeFace(getActivity()));
        btnShare.setTypeface(TypefaceProvider.getDefaultTypeFace(getActivity()));

        // Only flavor values 2 and 1 lead to a store share. Any other value makes the click do
        // nothing.
        btnShareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // for bazaar flavor, we go to Bazaar and then share it
                // for google play flavor, we go to google play store and then share it
                if (AppConfig.getFlavor() == 2)
                    IntentHelper.shareAppOnBazaar(getActivity());
                else if (AppConfig.getFlavor() == 1)
                    IntentHelper.shareAppOnGooglePlay(getActivity());

            }
        });

        // Shares through social apps with the invitation key, whatever the flavor.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.shareOnSocialsWithInvitationKey(getActivity());
            }
        });


        return view;
    }
}
