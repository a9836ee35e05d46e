package com.elvavex.app.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.elvavex.app.R;
import com.elvavex.app.activity.SuggestPlaceActivity;
import com.elvavex.app.logic.model.DetailEntity;
import com.elvavex.app.logic.model.SuggestSiteRequest;

import lib.elvavexAssets.customui.widget.Fonts;

/**
 * The review step of the suggest wizard. It edits the review on the shared request, prefilled
 * from the request, or from the place in edit mode while the request has none.
 * setSuggestSiteRequest must be called before it is shown.
 */
public class SuggestStepAdditionalInformationFragment extends Fragment {

    private EditText review;
    private Button saveButton;

    private SuggestSiteRequest suggestSiteRequest;
    private DetailEntity placeDetails;

    /**
     * Hands the request and details back to the activity and leaves through a back press, so
     * onPause then stores the review once more and refreshes the activity's rows.
     */
    private void finishThisStep() {
        ((SuggestPlaceActivity) getActivity()).setSuggestSiteRequest(suggestSiteRequest);
        ((SuggestPlaceActivity) getActivity()).setPlaceDetails(placeDetails);
        getActivity().onBackPressed();
    }

    private void initViews(View view) {
        review = (EditText) view.findViewById(R.id.suggest_additional_information_review);
        saveButton = (Button) view.findViewById(R.id.btn_save);
        Fonts.init(getActivity());
        review.setTypeface(Fonts.typeface);
        saveButton.setTypeface(Fonts.typeface);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                suggestSiteRequest.setReview(review.getText().toString());
                finishThisStep();
            }
        });
    }

    private void fillViews() {
        String text = suggestSiteRequest.getReview();
        if (TextUtils.isEmpty(text) && placeDetails != null) {
            text = placeDetails.getReview();
        }
        review.setText(text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_suggest_step_additional_information, container, false);
        initViews(view);
        fillViews();
        return view;
    }

    @Override
    public void onPause() {
        // Typed text is kept when leaving without saving, as in the other steps.
        suggestSiteRequest.setReview(review.getText().toString());
        ((SuggestPlaceActivity) getActivity()).fillViews();
        super.onPause();
    }

    public void setPlaceDetails(DetailEntity placeDetails) {
        this.placeDetails = placeDetails;
    }

    public void setSuggestSiteRequest(SuggestSiteRequest suggestSiteRequest) {
        this.suggestSiteRequest = suggestSiteRequest;
    }
}
