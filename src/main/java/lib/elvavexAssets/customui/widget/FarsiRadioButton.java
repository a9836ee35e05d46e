/*
 * A radio button with a text label inflated from farsi_radiobutton, built either in code with a
 * grid index and container size or from XML attributes. Unless it is right-aligned, init positions
 * it in the same two-column grid as FarsiCheckBox. It registers no change listener of its own;
 * callers group buttons through the inner RadioButton returned by getRadioBox. setIsChecked keeps
 * the public checked field and the widget in step.
 */
package lib.elvavexAssets.customui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavex.app.R;
import com.rey.material.widget.RadioButton;

public class FarsiRadioButton extends LinearLayout {
    public boolean checked;
    private int totalWidth, totalHeight, index;
    private boolean rightAligned;
    private int textWidth = 220;
    private int itemHeight = 80;
    private String text;
    private RadioButton radioBox;

    /**
     * Code-built buttons never set rightAligned, so they always receive grid layout params.
     */
    public FarsiRadioButton(Context context, String text, boolean checked, int index, int totalWidth, int totalHeight) {
        super(context);
        this.checked = checked;
        this.text = text;
        this.index = index;
        this.totalWidth = totalWidth;
        this.totalHeight = totalHeight;
        init(context);
    }

    public FarsiRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Styleable index 2 is the text, 0 is checked and 1 is right-aligned; both booleans
        // default to false.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FarsiRadioButton);
        text = a.getString(2);
        checked = a.getBoolean(0, false);
        rightAligned = a.getBoolean(1, false);
        a.recycle();

        // In the layout editor init is skipped, so radioBox stays null and getRadioBox returns
        // null.
        if (isInEditMode()) return;
        init(context);
    }

    /**
     * This constructor reads no attributes, so init runs with the field defaults: no text,
     * unchecked, not right-aligned, and index and sizes of zero.
     */
    public FarsiRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.farsi_radiobutton, this, true);

        TextView textView = (TextView) rootView.findViewById(R.id.radioText);
        radioBox = (RadioButton) rootView.findViewById(R.id.radioIcon);
        Fonts.loadFonts(context);

        textView.setTypeface(Fonts.persianFont);
        radioBox.setChecked(checked);
        textView.setText(text);
        // A label click toggles the box, and setIsChecked then stores whatever state the box ended
        // up in.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                radioBox.setChecked(!radioBox.isChecked());
                setIsChecked(radioBox.isChecked());
            }
        });

        if(!rightAligned){
            //to properly align the radio items...
            textWidth = (totalWidth) / 2 - 50;
            // Same row pitch as FarsiCheckBox: a tenth of the height less 10 dp, rounded to
            // pixels.
            itemHeight = totalHeight / (10) - (int) (10 * getContext().getResources().getDisplayMetrics().density + 0.5);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            // Example: index 4 goes to row 2 with top margin 2*itemHeight+10 and right margin 0;
            // index 5 goes to the same row with right margin textWidth.
            if (index % 2 == 0)
                params.setMargins(0, (index / 2) * itemHeight + 10, (int) textWidth * 0, 0);
            else
                params.setMargins(0, ((index - 1) / 2) * itemHeight + 10, (int) textWidth * 1, 0);
            rootView.setLayoutParams(params);

        }   //for right aligned radiobuttons the default layout params are kept.
    }

    public RadioButton getRadioBox() {
        return radioBox;
    }

    /**
     * Any change listener a caller set on the radio box also fires when this call changes its
     * state.
     */
    public void setIsChecked(boolean checked) {
        this.checked = checked;
        radioBox.setChecked(checked);
    }


}
