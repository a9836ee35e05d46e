/*
 * A checkbox with a clickable text label, inflated from farsi_checkbox and placed by its index
 * into a two-column grid inside a RelativeLayout parent. The public checked field, the inner
 * CheckBox and the optional OnChangeListener are kept in step. Clicking the label flips the box,
 * and the box's change callback then updates checked and notifies the listener. All sizes derive
 * from the totalWidth and totalHeight passed in, so the grid depends on the caller passing the
 * container's dimensions.
 */
package lib.elvavexAssets.customui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavex.app.R;
import com.rey.material.widget.CheckBox;

public final class FarsiCheckBox extends LinearLayout {
    private String text;
    private CheckBox checkBox;
    private int totalWidth, totalHeight, index;
    /**
     * Both defaults are overwritten in the constructor before they are used.
     */
    private int textWidth = 220;
    private int itemHeight = 80;
    private OnChangeListener listener;
    public boolean checked;

    public interface OnChangeListener {
        public void onChange(boolean isChecked);
    }

    public FarsiCheckBox(Context context, String text, int index, int totalWidth, int totalHeight) {
        super(context);
        this.text = text;
        checked = false;
        this.index = index;
        this.totalWidth = totalWidth;
        this.totalHeight = totalHeight;

        // textWidth is the horizontal offset of the second column: half the total width less 50
        // px.
        textWidth = (totalWidth) / 2 - 50;
        // The row pitch is a tenth of the total height less 10 dp, so about ten rows fill the
        // given height.
        itemHeight = totalHeight / (10) - this.dpToPixels(10);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = li.inflate(R.layout.farsi_checkbox, this, true);
        checkBox = (CheckBox) rootView.findViewById(R.id.icon);
        // The label is given a third of the total width less 20 dp.
        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
                totalWidth / 3 - this.dpToPixels(20),
                LayoutParams.WRAP_CONTENT);

        TextView textView = (TextView) rootView.findViewById(R.id.checktext);
        textView.setLayoutParams(textViewLayoutParams);
        textView.setText(this.text);

        // Fonts.loadFonts must run before persianFont is read; only the checkbox gets the typeface
        // here, not the label.
        Fonts.loadFonts(context);
        checkBox.setTypeface(Fonts.persianFont);
        // Flipping the box here also triggers the box's change listener, which sets checked and
        // calls the OnChangeListener; setIschecked then applies the same state again.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FarsiCheckBox.this.checkBox.isChecked()) {
                    FarsiCheckBox.this.checkBox.setChecked(false);
                    FarsiCheckBox.this.setIschecked(false);
                } else {
                    FarsiCheckBox.this.checkBox.setChecked(true);
                    FarsiCheckBox.this.setIschecked(true);
                }
            }
        });
        textView.setSelected(true);
        checkBox.setChecked(checked);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FarsiCheckBox.this.setIschecked(isChecked);
                if (listener != null) {
                    listener.onChange(isChecked);
                }
            }
        });
        //this way the checkboxes will properly align...
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        // Even indices sit in the right column with a right margin of 0, and odd ones sit one
        // column to the left with a right margin of textWidth. Both use the row index/2, rounded
        // down. Example with totalWidth 1080, totalHeight 1920 and density 2: textWidth is 490 and
        // itemHeight is 172, so index 3 gets row 1, top margin 182 and right margin 490.
        if (this.index % 2 == 0)
            params.setMargins(0, (this.index / 2) * itemHeight + 10, (int) textWidth * 0, 0);
        else
            params.setMargins(0, ((this.index - 1) / 2) * itemHeight + 10, (int) textWidth * 1, 0);

        // These are RelativeLayout params, so the margins and right alignment only apply when this
        // view is added to a RelativeLayout.
        rootView.setLayoutParams(params);

    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25, plus 0.5, which truncates to
     * 26.
     */
    private int dpToPixels(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5);
    }

    public final String getText() {
        return text;
    }

    /**
     * Sets both the field and the widget. If the widget's state changes, its change listener also
     * runs and notifies the OnChangeListener.
     */
    public final void setIschecked(boolean checked) {
        this.checked = checked;
        checkBox.setChecked(checked);
    }

    public final void setListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public final void setText(String text) {
        this.text = text;
    }
}
