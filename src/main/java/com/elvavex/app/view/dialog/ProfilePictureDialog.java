/*
 * Shows one image, loaded from a URL, in a title-less transparent dialog that closes on a touch
 * outside it. The caller must set the URL with setImageUrl before the fragment builds its view,
 * because onCreateView reads it only once.
 */
package com.elvavex.app.view.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvavex.app.R;
import com.elvavex.app.util.ImageLoaderHelper;
import com.rey.material.widget.ProgressView;

public class ProfilePictureDialog extends DialogFragment {

    private String imageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.CustomDialog_Transparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);

        final View rootView = inflater.inflate(R.layout.dialog_profile_picture, container, false);

        ImageView profilePic = (ImageView) rootView.findViewById(R.id.profilePic);
        ProgressView progressView = (ProgressView) rootView.findViewById(R.id.profileProgress);

        // The gray circle goes in first as a placeholder, and ImageLoaderHelper then gets the URL
        // together with the progress view.
        profilePic.setImageDrawable(getResources().getDrawable(R.drawable.circle_gray));
        ImageLoaderHelper.displayCircleImage(getActivity(), profilePic, imageUrl, progressView);

        return rootView;
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }
}
