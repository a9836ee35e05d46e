/*
 * Shows a configurable popup with an optional icon, title, description, a pair of buttons and a
 * loading indicator. The caller sets everything through one of the setResIds overloads before the
 * view is created. onCreateView reads those fields once and fills in or hides each part. A button
 * click closes the dialog and then passes the event to the PopupListener, while onStart sizes the
 * window and clears its background.
 */
package com.elvavex.app.view.dialog;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.elvavex.app.R;
import lib.elvavexAssets.customui.dialog.PopupListener;

public class ShowDialog extends DialogFragment {

    /**
     * This is a text resource id shown in the icon view. The shorter setResIds overload never
     * touches it, so it stays null unless the longer overload set it.
     */
    private Integer mIcon;
    private Integer mTitleResId;
    private Integer mDescriptionResId;
    private Integer mLeftButtonTextResId;
    private Integer mRightButtonTextResId;
    private boolean mShowLoadingProgress;
    private boolean mShowCloseButton;

    private PopupListener mListener;

    public void setResIds(Integer icon, Integer title, Integer description, Integer leftButton, Integer rightButton,
                          boolean showCloseButton, boolean showLoadingProgress, PopupListener listener) {
        mIcon = icon;
        mTitleResId = title;
        mDescriptionResId = description;
        mLeftButtonTextResId = leftButton;
        mRightButtonTextResId = rightButton;
        mShowCloseButton = showCloseButton;
        mShowLoadingProgress = showLoadingProgress;
        mListener = listener;
    }

    /**
     * It takes the same settings as the other overload except the icon.
     */
    public void setResIds(Integer title, Integer description, Integer leftButton, Integer rightButton,
                          boolean showCloseButton, boolean showLoadingProgress, PopupListener listener) {
        mTitleResId = title;
        mDescriptionResId = description;
        mLeftButtonTextResId = leftButton;
        mRightButtonTextResId = rightButton;
        mShowCloseButton = showCloseButton;
        mShowLoadingProgress = showLoadingProgress;
        mListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // By this point the fragment's dialog already exists, so its window attributes can take
        // the animation style for showing and hiding.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogFragmentAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // A window feature has to be requested before the dialog's content is set, which is
            // why this happens while the view is being created.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View rootView = inflater.inflate(R.layout.dialog_show_dialog, container, false);

        if (mIcon != null) {
            TextView titleView = ((TextView) rootView.findViewById(R.id.popup_icon));
            titleView.setText(getResources().getText(mIcon));
        }

        if (mTitleResId != null) {
            TextView titleView = ((TextView) rootView.findViewById(R.id.popup_title));
            titleView.setText(mTitleResId);
        }

        if (mDescriptionResId != null) {
            TextView descriptionView = ((TextView) rootView.findViewById(R.id.popup_description));
            descriptionView.setText(mDescriptionResId);
        }

        // The buttons appear only as a pair. If either text id is null, the whole buttons
        // container is hidden and neither click listener is set.
        if (mRightButtonTextResId != null && mLeftButtonTextResId != null) {
            TextView leftButtonView = ((TextView) rootView.findViewById(R.id.popup_leftButton));
            leftButtonView.setText(mLeftButtonTextResId);
            leftButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes first and then the listener runs; a null listener is
                    // skipped.
                    dismiss();
                    if (mListener != null) {
                        mListener.onLeftButtonClick();
                    }
                }
            });

            TextView rightButtonView = ((TextView) rootView.findViewById(R.id.popup_rightButton));
            rightButtonView.setText(mRightButtonTextResId);
            rightButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (mListener != null) {
                        mListener.onRightButtonClick();
                    }
                }
            });
        } else {
            rootView.findViewById(R.id.popup_buttonsContainer).setVisibility(View.GONE);
        }

        // Loading mode hides the icon and the title even when their ids were given, and turns the
        // balloon background white.
        if (mShowLoadingProgress) {
            rootView.findViewById(R.id.popup_loadingProgress).setVisibility(View.VISIBLE);
            LayerDrawable balloon = (LayerDrawable) rootView.findViewById(R.id.popup_balloon).getBackground().mutate();
            GradientDrawable bg = (GradientDrawable) balloon.findDrawableByLayerId(R.id.popupBg_balloon);
            // This recolours only this view's mutated copy of the drawable, not the shared
            // background resource.
            bg.setColor(getActivity().getResources().getColor(R.color.white));

            rootView.findViewById(R.id.popup_icon).setVisibility(View.GONE);
            rootView.findViewById(R.id.popup_title).setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // MATCH_PARENT in both directions makes the window cover the screen, and
            // ColorDrawable(0) is fully transparent, so only the layout's own content shows.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }
}
