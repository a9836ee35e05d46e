/*
 * Compact empty-state panel that inflates a layout with a title and two icon texts, one left and
 * one right, and adds it as its only child. There is no button: a tap on the inflated layout
 * notifies the OnBackClickListener and then hides the panel while autoHide is true, which is the
 * default. Setters fill the title and icons from strings or resource ids. init is skipped in the
 * layout editor.
 */
package com.elvavex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvavex.app.R;

public class NoDataPageSmall extends FrameLayout {

    public static final int TEXT_LENGHT_LIMIT = 100;

    private TextView iconLeft;
    private TextView iconRight;
    private TextView title;

    private boolean autoHide = true;

    private View rootLayout;

    private OnBackClickListener onBackClickListener;

    public NoDataPageSmall(Context context) {
        super(context);
        if (!isInEditMode()) {
            init(null);
        }
    }

    public NoDataPageSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(attrs);
        }
    }

    public NoDataPageSmall(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            init(attrs);
        }
    }

    private void init(AttributeSet attrs) {
        rootLayout = inflate(getContext(), R.layout.component_no_data_page_small, null);
        title = (TextView) rootLayout.findViewById(R.id.customNoDataPageSmall_title);
        iconLeft = (TextView) rootLayout.findViewById(R.id.customNoDataPageSmall_icon_left);
        iconRight = (TextView) rootLayout.findViewById(R.id.customNoDataPageSmall_icon_right);

        // The listener is set on the inflated child, so taps within that child's area trigger it.
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first and the panel hides after. With no listener set, a tap
                // still hides the panel when autoHide is true.
                if (onBackClickListener != null)
                    onBackClickListener.onBackClick();

                if (autoHide)
                    setVisibility(GONE);
            }
        });
        addView(rootLayout);
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }


    /**
     * The color applies to the inflated layout, not this frame.
     */
    @Override
    public void setBackgroundColor(int color) {
        rootLayout.setBackgroundColor(color);
    }

    public void setIconLeft(int resourceId) {
        iconLeft.setText(resourceId);
    }

    public void setIconRight(int resourceId) {
        iconRight.setText(resourceId);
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

    public interface OnBackClickListener {
        void onBackClick();
    }

}
