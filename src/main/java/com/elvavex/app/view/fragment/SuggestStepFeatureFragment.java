/*
 * Shows the feature widgets for a suggested place, loaded from the server, and writes the chosen
 * feature value ids into a SuggestSiteRequest before leaving the step. setPlaceDetails and
 * setSuggestSiteRequest must be called before the view is built, because onCreateView seeds
 * mFeatureSelected from the place's existing features. onCreateView shows a loading overlay,
 * measures the screen and starts the feature request 300 ms later. The response builds a
 * ListWidgetsAdapter, whose widgets fillValues reads on every scroll and on save. Save runs
 * initRequest, which merges old and new selections, stores them on the request, hands it to the
 * hosting SuggestPlaceActivity and closes the step by pressing back.
 */
package com.elvavex.app.view.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvavex.app.R;
import com.elvavex.app.activity.SuggestPlaceActivity;
import com.elvavex.app.logic.model.DetailEntity;
import com.elvavex.app.logic.model.FeatureGetResponse;
import com.elvavex.app.logic.model.FeatureResponse;
import com.elvavex.app.logic.model.SuggestSiteRequest;
import com.elvavex.app.util.Toaster;
import com.elvavex.app.view.adapter.ListWidgetsAdapter;
import com.elvavex.app.webservice.ServiceHelper;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.elvavexAssets.customui.widget.FeatureLayout;
import lib.elvavexAssets.customui.widget.Fonts;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SuggestStepFeatureFragment extends Fragment {

    private LinearLayout featureList;

    /**
     * Set to true in getFeatureList when placeDetails is non-null and never reset; passed to the
     * adapter.
     */
    private boolean hasSet;
    private Context mContext;

    private ListWidgetsAdapter mFeatureAdapter;
    private FeatureLayout featureWidget;
    private ListView listOfFeature;

    private ProgressView loadingScreenProgress;
    private View loadingScreen;

    private Button saveButton;

    /**
     * Display size in pixels from initMeasure, passed to the adapter in processResponse.
     */
    private int screenWidth, screenHeight;

    private DetailEntity placeDetails;
    /**
     * Feature value ids read from the widgets; cleared and rebuilt by every fillValues call.
     */
    private List<Integer> featureValues = new ArrayList<>();
    /**
     * Feature entries built alongside featureValues; they become the feature list of placeDetails.
     */
    private List<FeatureResponse.Feature> featurs = new ArrayList<>();
    private SuggestSiteRequest suggestSiteRequest;
    /**
     * Maps a feature value id to whether it is sent. onCreateView seeds it with the place's
     * existing ids set to true, and initRequest updates it.
     */
    private HashMap<Integer, Boolean> mFeatureSelected = new HashMap<>();
    int count = 0;
    /**
     * Used only to delay the first feature request.
     */
    private Handler mHandler = new Handler();

    /**
     * Called only from processResponse, so the scroll and save listeners are attached only after
     * mFeatureAdapter exists.
     */
    private void createView() {
        listOfFeature.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Runs on every scroll event. Each run re-reads all widgets and rebuilds
                // featureValues and featurs, then hands placeDetails back to the adapter.
                fillValues();
                // Hands back the same placeDetails object, whose feature list fillValues has just
                // replaced.
                mFeatureAdapter.setPlaceDetails(placeDetails);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initRequest();
            }
        });
    }


    /**
     * The host activity must be a SuggestPlaceActivity, or the cast throws. The request is handed
     * over before the back press closes this step.
     */
    private void finishThisStep() {
        SuggestPlaceActivity s = (SuggestPlaceActivity) getActivity();
        s.setSuggestSiteRequest(suggestSiteRequest);
        getActivity().onBackPressed();
    }

    /**
     * Both branches yield the display size in pixels: the older getWidth/getHeight below API 13,
     * and getSize from API 13 on.
     */
    private void initMeasure() {

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            screenWidth = display.getWidth();  // deprecated
            screenHeight = display.getHeight();  // deprecated
        } else {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        }
    }

    private void initViews(View rootView) {
        // initFont reads mContext, so initViews must run before it.
        mContext = getActivity();
        loadingScreen = rootView.findViewById(R.id.loading_screen);
        listOfFeature = (ListView) rootView.findViewById(R.id.listFeatures);
        loadingScreenProgress = (ProgressView) rootView.findViewById(R.id.loading_screen_progress);
        // The overlay stays up until processResponse or the failure path hides it.
        loadingScreen.setVisibility(View.VISIBLE);
        loadingScreenProgress.start();
        saveButton = (Button) rootView.findViewById(R.id.btn_save);
        featureList = (LinearLayout) rootView.findViewById(R.id.feature_list);

    }


    /**
     * Needs screenWidth, screenHeight and hasSet already set; initMeasure runs in onCreateView and
     * hasSet is set before the request is sent.
     */
    private void processResponse(FeatureGetResponse getResponse) {
        mFeatureAdapter = new ListWidgetsAdapter(getActivity(), hasSet, placeDetails, getResponse.data, screenHeight, screenWidth);
        listOfFeature.setAdapter(mFeatureAdapter);
        createView();
        loadingScreenProgress.stop();
        loadingScreen.setVisibility(View.GONE);
    }

    /**
     * Reads selections by widget type: 0 checkboxes and 1 radio groups (every checked entry), 2
     * spinner (exactly one value at the selected index), 4 text matched to a value by its title.
     * Other types are ignored. The lists are cleared and rebuilt on each call, and featurs replaces
     * the feature list of placeDetails.
     */
    public void fillValues() {
        featureValues.clear();
        featurs.clear();
        for (FeatureLayout featureWidget : mFeatureAdapter.getFeatureWidgetList()) {

            // Each checked box adds the value at the same index in getData, so boxes and data must
            // line up index for index.
            if (featureWidget.getType() == 0) {
                for (int i = 0; i < featureWidget.getCheckBoxes().size(); i++) {
                    if (featureWidget.getCheckBoxes().get(i).checked) {
                        featureValues.add(featureWidget.getData().get(i).getFeatureValueId());
                        featurs.add(new FeatureResponse.Feature(featureWidget.getResult().getFeatureId(), featureWidget.getData().get(i).getFeatureValueId(), featureWidget.getResult().title, null, ""));
                    }
                }
            } else if (featureWidget.getType() == 1) {
                for (int i = 0; i < featureWidget.getRadioButtons().size(); i++) {
                    if (featureWidget.getRadioButtons().get(i).checked) {
                        featureValues.add(featureWidget.getData().get(i).getFeatureValueId());
                        featurs.add(new FeatureResponse.Feature(featureWidget.getResult().getFeatureId(), featureWidget.getData().get(i).getFeatureValueId(), featureWidget.getResult().title, null, ""));
                    }
                }
            } else if (featureWidget.getType() == 2) {
                // A spinner always adds exactly one value, the data entry at the selected index.
                featureValues.add(featureWidget.getData().get(featureWidget.getSpinnerSelected()).getFeatureValueId());
                featurs.add(new FeatureResponse.Feature(featureWidget.getResult().getFeatureId(), featureWidget.getData().get(featureWidget.getSpinnerSelected()).getFeatureValueId(), featureWidget.getResult().title, null, ""));
            } else if (featureWidget.getType() == 4) {
                if (!featureWidget.getEditTextString().isEmpty() || !featureWidget.getEditTextString().equals("")) {
                    if (featureWidget.valid) {
                        // indexOfTitle turns the typed text into an index in getData, whose value
                        // id is added.
                        featureValues.add(featureWidget.getData().get(featureWidget.indexOfTitle(featureWidget.getEditTextString())).getFeatureValueId());
                        featurs.add(new FeatureResponse.Feature(featureWidget.getResult().getFeatureId(), featureWidget.getData().get(featureWidget.indexOfTitle(featureWidget.getEditTextString())).getFeatureValueId(), featureWidget.getResult().title, null, ""));
                    } else {
                        // Because fillValues runs on every scroll event, an invalid entry can
                        // raise this toast again on each scroll.
                        Toaster.toast(getActivity(), getResources().getString(R.string.wrong_right_service));
                    }

                }
            }
        }

        // Requires placeDetails and its getFeatures() to be non-null.
        placeDetails.getFeatures().setFeatures(featurs);
    }

    /**
     * If the call fails, or succeeds with a null body, the overlay is hidden but no adapter is
     * built, so the save button gets no listener.
     */
    public void getFeatureList() {
        if (placeDetails != null) {
            hasSet = true;
        }
        ServiceHelper.getInstance().getFeature(new Callback<FeatureGetResponse>() {
            @Override
            public void failure(RetrofitError error) {

                loadingScreenProgress.stop();
                loadingScreen.setVisibility(View.GONE);
            }

            @Override
            public void success(FeatureGetResponse featureGetResponse, Response response) {
                if (featureGetResponse != null) {
                    processResponse(featureGetResponse);
                } else {
                    loadingScreenProgress.stop();
                    loadingScreen.setVisibility(View.GONE);
                    return;
                }
            }
        });

    }

    /**
     * Returns the values of the first feature whose title matches, or null when none matches or
     * the list is empty. TextUtils.equals also treats two null titles as equal. For example, with
     * titles "A" and "B" and title "B", it returns the second feature's values.
     */
    public List<String> indexOfFeatureList(List<FeatureResponse.Feature> features, String title) {

        List<String> compare = null;
        for (int i = 0; i < features.size(); i++) {
            if (TextUtils.equals(features.get(i).title, title)) {
                compare = features.get(i).values;
                return compare;
            }
        }
        return compare;
    }

    public void initFont() {

        Fonts.setup(mContext);
        // Needs mContext, which initViews sets.
        saveButton.setTypeface(Fonts.typeface);
    }

    /**
     * fillValues runs first. The values of the loaded widgets are then unmarked in mFeatureSelected,
     * which already holds the place's existing ids, and the selected ids are merged back in. The
     * map keys drop duplicates, so each id is sent once, in HashMap
     * order rather than selection order.
     */
    public void initRequest() {
        fillValues();
        // Example: the place had ids 3 and 9, the widgets load 3, 4 and 5, and the user checks 4.
        // The seed gives {3:true, 9:true}, this loop gives {3:false, 4:false, 5:false, 9:true},
        // the merge sets 4 to true, and x holds 4 and 9. Id 9 is kept because no widget shows it.
        for (FeatureLayout widget : mFeatureAdapter.getFeatureWidgetList()) {
            for (int j = 0; j < widget.getData().size(); j++) {
                mFeatureSelected.put(widget.getData().get(j).getFeatureValueId(), false);
            }
        }
        for (Integer i:featureValues) {
            mFeatureSelected.put(i,true);

        }
        List<Integer> x = new ArrayList<>();
        for (Map.Entry<Integer, Boolean> entry : mFeatureSelected.entrySet()) {
            if (entry.getValue()) {
                x.add(entry.getKey());
            }
        }

        suggestSiteRequest.setFeatureValues(x);
        finishThisStep();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_suggest_feature, container, false);
        initViews(rootView);


        // Assumes placeDetails and its feature list are non-null, that is, setPlaceDetails was
        // called first.
        for (int i = 0; i < placeDetails.getFeatures().features.size(); i++) {
            mFeatureSelected.put(placeDetails.getFeatures().features.get(i).featureValueId, true);

        }
        initMeasure();
        initFont();
        // The feature request starts 300 ms after the view is built.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getFeatureList();
            }
        }, 300);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public void setPlaceDetails(DetailEntity placeDetails) {
        this.placeDetails = placeDetails;
    }

    public void setSuggestSiteRequest(SuggestSiteRequest suggestSiteRequest) {
        this.suggestSiteRequest = suggestSiteRequest;
    }

}
