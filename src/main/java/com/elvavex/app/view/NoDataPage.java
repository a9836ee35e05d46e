/*
 * Empty-state panel that inflates a layout with an icon text, a title and a CustomButton, and adds
 * it as its only child. A click on the button first notifies the registered OnBackClickListener
 * and then hides the whole panel while autoHide is true, which is the default. Setters change the
 * title, icon, button text and button visibility, and the background color goes to the inflated
 * layout rather than this frame. Construction in the layout editor skips init, which leaves the
 * children null.
 */
package com.elvavex.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvavex.app.R;

public class NoDataPage extends FrameLayout {

    public static final int TEXT_LENGHT_LIMIT = 100;

    private TextView icon;
    private TextView title;
    private CustomButton button;

    /**
     * True by default, so a button click hides the panel unless setAutoHide(false) is called.
     */
    private boolean autoHide = true;

    private View rootLayout;

    private OnBackClickListener onBackClickListener;

    public NoDataPage(Context context) {
        super(context);
        if (!isInEditMode()) {
            init(null);
        }
    }

    public NoDataPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(attrs);
        }
    }

    public NoDataPage(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            init(attrs);
        }
    }

    private void init(AttributeSet attrs) {
        rootLayout = inflate(getContext(), R.layout.component_no_data_page, null);
        title = (TextView) rootLayout.findViewById(R.id.customNoDataPage_title);
        button = (CustomButton) rootLayout.findViewById(R.id.customNoDataPage_button);
        icon = (TextView) rootLayout.findViewById(R.id.customNoDataPage_icon);



        if (attrs != null) {

            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomNoDataPage);
            String text = a.getString(0);
            // A missing title attribute keeps the layout's own title text, but the button text is
            // set even when its attribute is absent.
            if(text != null) {
                title.setText(text);
            }
            button.setText(a.getString(1));
            a.recycle();
        }

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the panel hides, and a null listener is skipped, so the
                // button still hides the panel when no listener is set.
                if (onBackClickListener != null)
                    onBackClickListener.onBackClick();

                if (autoHide)
                    setVisibility(GONE);
            }
        });
        addView(rootLayout);
    }

    public CustomButton getButton() {
        return button;
    }

    public void hideButton() {
        button.setVisibility(GONE);
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }


    /**
     * Overridden so the color lands on the inflated child rather than this frame. It needs init to
     * have run first.
     */
    @Override
    public void setBackgroundColor(int color) {
        rootLayout.setBackgroundColor(color);
    }

    public void setBackgroundColorWhite() {
        rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
    }

    public void setButtonText(String text) {
        button.setText(text);
    }

    public void setIcon(int resourceId) {
        icon.setText(resourceId);
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        onBackClickListener = listener;
    }

    public void setText(int resourceId) {
        title.setText(resourceId);
    }

    public void setText(String text) {
        title.setText(text);
    }

    public void showButton() {
        button.setVisibility(VISIBLE);
    }

    public interface OnBackClickListener {
        void onBackClick();
    }

}
