/*
 * Builds one input block for a feature from a list of value titles, choosing the widget by type.
 * Type 0 gives a grid of checkboxes, 1 a grid of radio buttons made to act as a single choice, 2 a
 * spinner and 4 a numeric field checked against the titles; other types get only the title. When
 * setFeature is true, each widget is prefilled by matching featureValueId between data and
 * response.features. Callers read the choice afterwards through the getters and the public valid
 * flag.
 */
package lib.elvavexAssets.customui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.elvavex.app.R;
import com.elvavex.app.logic.model.FeatureResponse;
import com.elvavex.app.logic.model.FeatureResult;
import com.elvavex.app.util.Toaster;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public final class FeatureLayout extends RelativeLayout {
    /**
     * Only type 4 ever changes this. It starts true, so the other types always report valid; for
     * type 4 it reflects the latest edit.
     */
    public boolean valid = true;
    private int screenWidth, screenHeight, type, spinnerSelection;
    private String text, editTextValue;
    private Spinner spinner;
    private boolean setFeature = false;
    private CompoundButton.OnCheckedChangeListener radioChangeListener;
    private List<FarsiRadioButton> radioButtons;
    private List<FarsiCheckBox> checkBoxes;
    FeatureResult result;
    FeatureResponse response;
    List<FeatureResult.Values> data;

    public FeatureLayout(Context context, int type, int screenWidth, int screenHeight, List<FeatureResult.Values> data, String text, boolean setFeature, FeatureResponse response, FeatureResult result) {
        super(context);
        this.type = type;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.data = data;
        this.result = result;
        this.text = text;
        this.setFeature = setFeature;
        this.response = response;
        init(context);
    }

    /**
     * The edit text and spinner start hidden; each type's branch shows what it needs, and types 2
     * and 4 hide option_group instead.
     */
    private void init(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.featurelayout, this, true);
        RelativeLayout option_group = (RelativeLayout) rootView.findViewById(R.id.option_group);
        rootView.findViewById(R.id.layout);
        PersianTextView title = (PersianTextView) rootView.findViewById(R.id.title);
        spinner = (Spinner) rootView.findViewById(R.id.spinner);
        EditText editText = (EditText) rootView.findViewById(R.id.editText);
        editText.setVisibility(View.GONE);
        spinner.setVisibility(View.GONE);
        title.setText(text);

        if (type == 0) {
            checkBoxes = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                final FarsiCheckBox checkBox = new FarsiCheckBox(
                        context,
                        data.get(i).getTitle(),
                        i,
                        screenWidth,
                        screenHeight
                );
                checkBoxes.add(checkBox);
                option_group.addView(checkBox);
                // Every box whose value id appears in response.features is checked, so several
                // boxes can start checked.
                if (setFeature) {
                        if(hasFeatureValue(data.get(i).featureValueId))
                            checkBox.setIschecked(true);
                }
            }
        } else if (type == 1) {
            radioButtons = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                final FarsiRadioButton radioButton = new FarsiRadioButton(
                        context,
                        data.get(i).getTitle(),
                        false,
                        i,
                        screenWidth,
                        screenHeight
                );
                radioButtons.add(radioButton);
                option_group.addView(radioButton);

                if (setFeature) {
                        if(hasFeatureValue(data.get(i).featureValueId)) radioButton.setIsChecked(true);
                }
            }
            // When one box becomes checked, every button is set to checked only if its box is the
            // one that fired. Unchecking the others calls this listener again with isChecked
            // false, and that call is ignored, so the updates don't recurse. Example: selecting
            // item 2 while item 0 is on sets item 0 to false and sets item 2 to true again.
            radioChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton radioButton, boolean isChecked) {
                    if (isChecked) {
                        for (int i = 0; i < radioButtons.size(); i++) {
                            radioButtons.get(i).setIsChecked(radioButtons.get(i).getRadioBox() == radioButton);
                        }
                    }
                }
            };
            // The listener is attached after the prefill loop, so prefilled states are not passed
            // through the single-choice rule.
            for (int i = 0; i < radioButtons.size(); i++) {
                radioButtons.get(i).getRadioBox().setOnCheckedChangeListener(radioChangeListener);
            }
        }

        if (type == 2) {
            List<CharSequence> strings = new ArrayList<>();
            // The spinner shows the first entry by default. When several data values appear in
            // response.features, the last matching index wins because the loop keeps overwriting
            // showHere.
            int showHere = 0;
            for (int i = 0; i < data.size(); i++) {

                    strings.add(data.get(i).getTitle());
                    if(setFeature){
                        for(int j=0;j<response.features.size();j++){
                        if(response.features.get(j).featureValueId==data.get(i).featureValueId){
                            showHere = i;}
                        }

                    }

            }
            ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<>(context, R.layout.row_span, strings);
            option_group.setVisibility(View.GONE);
            spinner.setAdapter(spinnerAdapter);
            spinner.setVisibility(View.VISIBLE);

            spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(Spinner parent, View view, int position, long id) {
                    // spinnerSelection changes only here or through setSpinnerSelected, and it
                    // stays 0 until one of them runs.
                    spinnerSelection = position;
                }
            });

            if (setFeature)
                spinner.setSelection(showHere);
        }

        if (type == 4) {
            if (setFeature) {
                // This prefill runs before the watcher is attached, so it is not validated and
                // sets editTextValue directly.
                for (int i = 0; i < data.size(); i++) {
                    // The break leaves only the inner loop, so with several matches the last
                    // matching data entry ends up in the field.
                    for (int j = 0; j < response.features.size(); j++) {
                        if (data.get(i).featureValueId == response.features.get(j).featureValueId) {
                            editText.setText(data.get(i).getTitle());
                            editTextValue = data.get(i).getTitle();
                            break;
                        }
                    }
                }
            }

            Fonts.loadFonts(getContext());
            editText.setTypeface(Fonts.persianFont);
            editText.setHint(getResources().getString(R.string.percent));
            editText.setHintTextColor(getResources().getColor(R.color.gray_medium2));
            // TYPE_CLASS_NUMBER limits the keyboard to digits; the range check itself is done by
            // the watcher against the titles.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setVisibility(View.VISIBLE);
            option_group.setVisibility(View.GONE);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    boolean contains;
                    // Non-empty text is valid only if it equals some title exactly as a string, so
                    // "05" does not match a title "5". Empty text counts as valid.
                    if (!s.toString().isEmpty()) {
                        contains = false;
                        for (int i = 0; i < data.size(); i++) {
                            String valueTitle = data.get(i).getTitle();
                            if (s.toString().equals(valueTitle)) {
                                contains = true;
                                break;
                            }
                        }
                        if (!contains) {
                            valid = false;
                            editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.invalid_feature_spinner));
                            // The message quotes the titles at index 1 and at the last index as
                            // the allowed range, so data must hold at least two entries when this
                            // line runs.
                            String toastMsg = context.getResources().getString(R.string.please_insert_num_between) + " " + data.get(1).getTitle() + " " + context.getResources().getString(R.string.please_insert_num_and) + " " + data.get(data.size() - 1).getTitle() + " " + context.getResources().getString(R.string.please_insert_num_insert);
                            Toaster.toast(context, toastMsg);
                        } else {
                            valid = true;
                            editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.feature_spinner));
                        }
                    } else {
                        valid = true;
                        editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.feature_spinner));
                    }
                    // The text is stored whether it passed or not, so readers should check valid
                    // before using getEditTextString.
                    editTextValue = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    /**
     * Returns the first index whose title equals the text, or -1 when none does; text must be
     * non-null.
     */
    public final int indexOfTitle(CharSequence text) {
        for (int i = 0; i < data.size(); i++) {
            String valueTitle = data.get(i).getTitle();
            if (text.toString().equals(valueTitle)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Linear scan of response.features by value id; response must be non-null whenever setFeature
     * is true.
     */
    private boolean hasFeatureValue(int featureId){

        for(int i =0;i<response.features.size();i++){
            if(response.features.get(i).featureValueId==featureId){
                return true;
            }
        }
        return false;
    }

    public final List<FarsiCheckBox> getCheckBoxes() {
        return checkBoxes;
    }

    public final List<FeatureResult.Values> getData() {
        return data;
    }

    /**
     * Empty until the field is prefilled or edited.
     */
    public final String getEditTextString() {
        return editTextValue != null ? editTextValue : "";
    }

    public final List<FarsiRadioButton> getRadioButtons() {
        return radioButtons;
    }

    public final FeatureResult getResult() {
        return result;
    }

    public final int getSpinnerSelected() {
        return spinnerSelection;
    }

    public final String getText() {
        return text;
    }

    public final int getType() {
        return type;
    }

    /**
     * These setters only store values. init already ran in the constructor, so the widgets built
     * there don't change.
     */
    public final void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public final void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public final void setSetFeature(boolean setFeature) {
        this.setFeature = setFeature;
    }

    public final void setSpinnerSelected(int spinnerSelected) {
        this.spinnerSelection = spinnerSelected;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setType(int type) {
        this.type = type;
    }
}
