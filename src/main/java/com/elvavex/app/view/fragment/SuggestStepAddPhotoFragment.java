/*
 * Step fragment without a layout: onCreateView returns whatever the base Fragment returns, which
 * is null, so the step shows no view.
 */
package com.elvavex.app.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SuggestStepAddPhotoFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }
}
