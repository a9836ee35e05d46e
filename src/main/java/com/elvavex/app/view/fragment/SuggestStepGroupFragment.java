/*
 * Lets the user pick a main category from a spinner and tick its subcategories, then hands the
 * picks to the hosting SuggestPlaceActivity. Picking a spinner item rebuilds one checkbox per
 * subcategory. Each tick updates three parallel records: titles in listOfCat, ids in
 * selectedSubCategory and checkbox views in subSelectedCategory. The save button and onPause both
 * turn the ids marked true into the request's subcategory list; save also leaves the step through
 * onBackPressed. setSuggestSiteRequest must be called before save or pause, because both
 * dereference the request without a null check.
 */
package com.elvavex.app.view.fragment;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.elvavex.app.R;
import com.elvavex.app.activity.SuggestPlaceActivity;
import com.elvavex.app.logic.model.CategoryEntity;
import com.elvavex.app.logic.model.DetailEntity;
import com.elvavex.app.logic.model.SubCategoryEntity;
import com.elvavex.app.logic.model.SuggestSiteRequest;
import com.elvavex.app.util.CacheHelper;
import com.elvavex.app.util.TypefaceProvider;
import com.elvavex.app.view.adapter.CategorySpinnerAdapter;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lib.elvavexAssets.customui.widget.FarsiCheckBox;
import lib.elvavexAssets.customui.widget.PersianTextView;

/**
 * interface to suggest the category of suggesting place
 */
public class SuggestStepGroupFragment extends Fragment {

    /**
     * Its item positions index categories, because the adapter is built from that same list.
     */
    private Spinner categorySpinner;
    /**
     * Index of the category holding a selected subcategory; -1 means none has been found yet.
     */
    public int mainCategoryPos = -1;
    private RelativeLayout check_group;
    /**
     * Checkbox views currently ticked; isInSubSelected matches them by text, not by identity.
     */
    private List<FarsiCheckBox> subSelectedCategory = new ArrayList<>();
    /**
     * Titles of ticked subcategories in tick order; the category text shown to the user is rebuilt
     * from this list.
     */
    private List<String> listOfCat = new ArrayList<>();
    private PersianTextView categoryList;
    /**
     * Reused list handed to the request; it is cleared only in onPause.
     */
    private List<Integer> subCat = new ArrayList<>();
    private SuggestSiteRequest suggestSiteRequest;
    private DetailEntity placeDetails;
    /**
     * Filled by calculateMeasure and passed to every FarsiCheckBox built in the spinner listener.
     */
    private int screenHeight, screenWidth;
    /**
     * Subcategory id to ticked state; unticking stores false instead of removing the key.
     */
    public HashMap<Integer, Boolean> selectedSubCategory = new HashMap<>();
    private Button saveButton;
    /**
     * Subcategories of the spinner's current category; checkbox listeners index it at click time
     * by their captured position.
     */
    private List<SubCategoryEntity> subCategoryEntities;
    private List<CategoryEntity> categories;
    private PersianTextView categoryTitle;
    private CacheHelper cacheHelper = new CacheHelper();

    /**
     * fragment's view creator method
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_suggest_group, container, false);
        // Must be loaded before initView, since the spinner adapter and listener read categories.
        categories = cacheHelper.loadCategoryResponse().getCategories();
        calculateMeasure();

        // Views must be bound before fillViews, which writes to the spinner and text views.
        initView(view);

        // Any exception from fillViews is printed and swallowed, so the view is still returned.
        try {
            fillViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * calculate the measure of current screen
     */
    private void calculateMeasure() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        // Below API 13 the display's own width and height getters are used; newer levels read both
        // into a Point.
        if (Build.VERSION.SDK_INT < 13) {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        } else {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        }
    }

    /**
     * this method will pass the request to the activity and finish this step
     */
    private void finishThisStep() {
        ((SuggestPlaceActivity) getActivity()).setSuggestSiteRequest(suggestSiteRequest);
        ((SuggestPlaceActivity) getActivity()).setPlaceDetails(placeDetails);
        // Runs after the request and details are stored on the activity, so the activity holds
        // them when this step closes.
        getActivity().onBackPressed();
    }

    /**
     * Restores the spinner position and the selected-category text from placeDetails, or redraws
     * the text from listOfCat when there are no details.
     */
    public void fillViews() {
        int counter = 0;
        if (placeDetails != null && placeDetails.getSubCategories() != null) {
            // counter follows the category index, and the break only leaves the innermost loop, so
            // the last category containing any of the place's ids wins. Example: ids found in
            // categories 1 and 3 give mainCategoryPos 3.
            for (CategoryEntity c : categories) {
                for (SubCategoryEntity s : c.getSubCategories()) {
                    for (Integer i : placeDetails.getSubCategories()) {
                        if (s.getId() == i) {
                            mainCategoryPos = counter;
                            break;
                        }
                    }
                }
                counter++;
            }
        }
        // With no place details this passes the current mainCategoryPos, which is -1 on a first
        // run.
        categorySpinner.setSelection(mainCategoryPos);

        if (placeDetails != null && placeDetails.getSubCategories() != null) {
            // Details are seeded into listOfCat only once; after that the ticks already recorded
            // take priority.
            if (listOfCat.size() == 0) {
                for (int i = 0; i < categories.size(); i++) {
                    for (int k = 0; k < categories.get(i).getSubCategories().size(); k++) {
                        for (int j = 0; j < placeDetails.getSubCategories().size(); j++) {
                            if (categories.get(i).getSubCategories().get(k).getId() ==
                                    placeDetails.getSubCategories().get(j)) {
                                selectedSubCategory.put(categories.get(i).getSubCategories().get(k).getId(), true);
                                listOfCat.add(categories.get(i).getSubCategories().get(k).getTitle());
                                // This branch appends each title as " title/ " to whatever text is
                                // already shown and does not change visibility.
                                categoryList.setText(categoryList.getText().toString() + " " + categories.get(i).getSubCategories().get(k).getTitle() + "/ ");
                            }
                        }
                    }
                }
            } else {
                categoryList.setVisibility(View.VISIBLE);
                categoryTitle.setVisibility(View.VISIBLE);
                categoryList.setText("");
                for (int i = 0; i < listOfCat.size(); i++) {
                    categoryList.setText(categoryList.getText().toString() + listOfCat.get(i) + " | ");
                }
            }
        } else {
            // Same rebuild as refreshCatText's non-empty branch, but the views stay visible even
            // when listOfCat is empty.
            categoryList.setVisibility(View.VISIBLE);
            categoryTitle.setVisibility(View.VISIBLE);
            categoryList.setText("");
            for (int i = 0; i < listOfCat.size(); i++) {
                categoryList.setText(categoryList.getText().toString() + listOfCat.get(i) + " | ");
            }
        }
    }


    /**
     * make new sites request
     */
    public void initRequest() {
        // Only entries marked true are appended. Unticked ones stay in the map as false. subCat is
        // cleared only on pause, so ids added earlier remain ahead of these.
        for (HashMap.Entry<Integer, Boolean> entry : selectedSubCategory.entrySet()) {
            if (entry.getValue()) {
                subCat.add(entry.getKey());
            }
        }

        suggestSiteRequest.setSubCategories(subCat);
        // With no ticks the main subcategory keeps its earlier value.
        if (subCat.size() != 0) {
            suggestSiteRequest.setMainSubcategory(subCat.get(0));
        }

        // Called only after the request is updated, so the activity receives the new
        // subcategories.
        finishThisStep();

    }

    /**
     * initialize components
     *
     * @param view
     */
    public void initView(View view) {
        check_group = (RelativeLayout) view.findViewById(R.id.check_group);
        categorySpinner = (Spinner) view.findViewById(R.id.categories);
        categoryList = (PersianTextView) view.findViewById(R.id.categoryList);
        categoryTitle = (PersianTextView) view.findViewById(R.id.categoryTitle);

        saveButton = (Button) view.findViewById(R.id.btn_save);
        saveButton.setTypeface(TypefaceProvider.getDefaultTypeFace(getActivity()));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initRequest();
            }
        });
        // Selecting an item replaces every checkbox in check_group with checkboxes for that
        // category's subcategories.
        categorySpinner.setAdapter(new CategorySpinnerAdapter(getActivity(), categories));
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                subCategoryEntities = categories.get(position).getSubCategories();
                check_group.removeAllViews();
                // One animation instance is shared by all the checkboxes built in this pass.
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                //create a checkbox for each sub category and add it to the check_group view group
                for (int i = 0; i < subCategoryEntities.size(); i++) {
                    // Captured as final so the anonymous listener can index subCategoryEntities.
                    final int pos = i;

                    final FarsiCheckBox checkBox = new FarsiCheckBox(getActivity(), subCategoryEntities.get(i).getTitle(), i, screenWidth, screenHeight);
                    checkBox.setAnimation(animation);
                    // The first branch seeds ticks from the place's ids while listOfCat is still
                    // empty; later passes match by title against listOfCat.
                    if (placeDetails != null) {
                        if (listOfCat.size() == 0) {
                            for (int j = 0; j < placeDetails.getSubCategories().size(); j++) {
                                if (subCategoryEntities.get(i).getId() == placeDetails.getSubCategories().get(j)) {
                                    checkBox.setIschecked(true);
                                    mainCategoryPos = position;
                                    subSelectedCategory.add(checkBox);
                                    selectedSubCategory.put(subCategoryEntities.get(i).getId(), true);
                                } else {
                                    checkBox.setIschecked(false);
                                }
                            }
                        } else {
                            // Cleared for each subcategory, so afterwards the list holds only
                            // checkboxes for the title being built.
                            subSelectedCategory.clear();
                            for (int j = 0; j < listOfCat.size(); j++) {
                                if (subCategoryEntities.get(i).getTitle().equals(listOfCat.get(j))) {
                                    checkBox.setIschecked(true);
                                    mainCategoryPos = position;
                                    subSelectedCategory.add(checkBox);
                                } else {
                                    checkBox.setIschecked(false);
                                }

                            }
                        }
                    } else if (listOfCat.size() != 0) {
                        subSelectedCategory.clear();
                        for (int j = 0; j < listOfCat.size(); j++) {
                            if (subCategoryEntities.get(i).getTitle().equals(listOfCat.get(j))) {
                                checkBox.setIschecked(true);
                                mainCategoryPos = position;
                                subSelectedCategory.add(checkBox);
                            } else {
                                checkBox.setIschecked(false);
                            }
                        }
                    }

                    // This final check sets the visible state and overrides the setIschecked calls
                    // in the loops above. In the details-seeding branch the list is not cleared,
                    // so a matching title from an earlier pass also ticks the box.
                    if (isInSubSelected(subCategoryEntities.get(i).getTitle())) {
                        checkBox.setIschecked(true);
                    } else {
                        checkBox.setIschecked(false);
                    }
                    checkBox.setListener(new FarsiCheckBox.OnChangeListener() {
                        public void onChange(boolean status) {
                            // A tick adds its title, its id as true and its view. An untick
                            // removes the view and the first equal title, and stores the id as
                            // false.
                            if (status) {
                                listOfCat.add(subCategoryEntities.get(pos).getTitle());
                                selectedSubCategory.put(subCategoryEntities.get(pos).getId(), true);
                                subSelectedCategory.add(checkBox);
                            } else {
                                subSelectedCategory.remove(checkBox);
                                listOfCat.remove(subCategoryEntities.get(pos).getTitle());
                                selectedSubCategory.put(subCategoryEntities.get(pos).getId(), false);
                            }
                            refreshCatText();
                        }
                    });
                    check_group.addView(checkBox);
                }
                // Redraws the text once the rebuild finishes, and hides it when listOfCat is
                // empty.
                refreshCatText();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Linear scan by checkbox text, so two subcategories with the same title count as one
     * selection.
     */
    public boolean isInSubSelected(String title) {
        for (FarsiCheckBox c : subSelectedCategory) {
            if (c.getText().equals(title)) {
                return true;
            }
        }
        return false;
    }

    /**
     * save selected categories to the activity and refresh the activity's views
     */
    @Override
    public void onPause() {
        // Same collection as in initRequest, into a cleared subCat, so a pause after save does not
        // add the ticked ids twice.
        subCat.clear();
        for (HashMap.Entry<Integer, Boolean> entry : selectedSubCategory.entrySet()) {
            if (entry.getValue()) {
                subCat.add(entry.getKey());
            }
        }
        // The ids come in the HashMap's iteration order, so the main subcategory is the first
        // ticked id that the map yields, not the first one ticked.
        suggestSiteRequest.setSubCategories(subCat);
        if (subCat.size() != 0) {
            suggestSiteRequest.setMainSubcategory(subCat.get(0));
        }
        ((SuggestPlaceActivity) getActivity()).setSuggestSiteRequest(suggestSiteRequest);
        ((SuggestPlaceActivity) getActivity()).setPlaceDetails(placeDetails);
        ((SuggestPlaceActivity) getActivity()).fillViews();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Moves the spinner back to the category found holding a selection; at -1 it is left
        // alone.
        if (mainCategoryPos != -1) {
            categorySpinner.setSelection(mainCategoryPos);
        }
        super.onResume();
    }

    /**
     * Must be called before save or pause.
     */
    public void setSuggestSiteRequest(SuggestSiteRequest suggestSiteRequest) {
        this.suggestSiteRequest = suggestSiteRequest;

    }

    /**
     * May be null; the details-based branches then fall back to listOfCat alone.
     */
    public void setPlaceDetails(DetailEntity place) {
        this.placeDetails = place;
    }

    /**
     * refresh selected category text
     */
    public void refreshCatText() {

        // Empty hides both the heading and the list. Otherwise titles are joined with " | ", so
        // ["A", "B"] becomes "A | B | ".
        if (listOfCat.size() == 0) {
            categoryList.setVisibility(View.GONE);
            categoryTitle.setVisibility(View.GONE);
        } else {
            categoryList.setVisibility(View.VISIBLE);
            categoryTitle.setVisibility(View.VISIBLE);
            categoryList.setText("");
            for (int i = 0; i < listOfCat.size(); i++) {
                categoryList.setText(categoryList.getText().toString() + listOfCat.get(i) + " | ");
            }
        }

    }
}
