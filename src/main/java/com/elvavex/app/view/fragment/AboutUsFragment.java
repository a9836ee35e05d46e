/*
 * Shows the about page: inflates its layout and fills two text views, one with the app name string
 * resource and one with the version text from ElvavexApplication.
 */
package com.elvavex.app.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavex.app.ElvavexApplication;
import com.elvavex.app.R;

/**
 * The about page: the app's name and version.
 */
public class AboutUsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        ((TextView) view.findViewById(R.id.about_us_app_name)).setText(R.string.app_name);
        ((TextView) view.findViewById(R.id.about_us_version)).setText(ElvavexApplication.getAppVersion());
        // The view is returned unattached, since inflate was told not to add it to container; the
        // fragment manager adds it.
        return view;
    }
}
