/*
 * Builds and shows modal popups from the shared popup layout: an optional icon glyph, a title, a
 * description and a pair of buttons, each given either as resource ids or as plain strings.
 * showMessage and showPopupWithoutIcon both funnel into showPopup, which fills only the parts
 * whose ids are non-null. showPopup hides the button row unless both button labels are given. Each
 * button dismisses the dialog first and then calls the matching PopupListener method if a listener
 * was passed. Every method shows the dialog before returning it, so callers get a visible Dialog
 * they can dismiss later, for example to close a loading popup.
 */
package lib.elvavexAssets.customui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.TextView;

import com.elvavex.app.R;
import com.rey.material.widget.ProgressView;

public final class PopupDialog {

    /**
     * Shows only the description with no buttons, but passes isLoadingPopup as true. The result
     * has a running progress indicator, a white balloon and hidden icon and title.
     */
    public static Dialog showMessage(Context context, int text) {
        return showPopupWithoutIcon(context, null, text, null, null, true, null);
    }

    /**
     * A null parameter leaves the layout's default content for that part in place. Buttons need
     * both ids: if only one of them is non-null, the whole button container is hidden and the
     * listener is never called.
     */
    public static Dialog showPopup(Context context, Integer iconResId, Integer titleResId, Integer descriptionResId, Integer btnLeftResId, Integer btnRightResId, boolean isLoadingPopup, final PopupListener listener) {
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(R.layout.popup);
        if (iconResId != null) {
            TextView icon = (TextView) dialog.findViewById(R.id.popup_icon);
            // The icon view is a TextView, so the icon resource is read as text and shown as its
            // characters rather than as a drawable.
            icon.setText(context.getResources().getText(iconResId));
        }
        if (titleResId != null) {
            TextView title = (TextView) dialog.findViewById(R.id.popup_title);
            title.setText(titleResId);
        }
        if (descriptionResId != null) {
            TextView description = (TextView) dialog.findViewById(R.id.popup_description);
            description.setText(descriptionResId);
        }
        if (btnLeftResId != null && btnRightResId != null) {
            TextView leftButton = (TextView) dialog.findViewById(R.id.popup_leftButton);
            leftButton.setText(btnLeftResId);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before the callback means the listener sees the dialog already
                    // closed and may show another popup of its own.
                    dialog.dismiss();
                    if (listener != null) listener.onLeftButtonClick();
                }
            });
            TextView rightButton = (TextView) dialog.findViewById(R.id.popup_rightButton);
            rightButton.setText(btnRightResId);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) listener.onRightButtonClick();
                }
            });
        } else {
            dialog.findViewById(R.id.popup_buttonsContainer).setVisibility(View.GONE);
        }
        // Cancelling, for example with back, only dismisses the dialog, so a cancel never reaches
        // the PopupListener.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        if (isLoadingPopup) {
            final ProgressView progressView = (ProgressView) dialog.findViewById(R.id.popup_loadingProgress);
            progressView.setVisibility(View.VISIBLE);
            progressView.start();
            // mutate() gives this dialog its own copy of the balloon background before it is
            // recoloured, so other views built from the same drawable resource keep their colour.
            final LayerDrawable balloon = (LayerDrawable) dialog.findViewById(R.id.popup_balloon).getBackground().mutate();
            GradientDrawable shape = (GradientDrawable) balloon.findDrawableByLayerId(R.id.popupBg_balloon);
            shape.setColor(context.getResources().getColor(R.color.white));
            // Loading mode hides the icon and title even when ids were passed for them, leaving
            // the progress indicator and the description.
            dialog.findViewById(R.id.popup_icon).setVisibility(View.GONE);
            dialog.findViewById(R.id.popup_title).setVisibility(View.GONE);
        }
        dialog.show();
        return dialog;
    }

    public static Dialog showPopupWithoutIcon(Context context, Integer titleResId, Integer descriptionResId, Integer btnLeftResId, Integer btnRightResId, boolean isLoadingPopup, final PopupListener listener) {
        return showPopup(context, null, titleResId, descriptionResId, btnLeftResId, btnRightResId, isLoadingPopup, listener);
    }

    /**
     * String-based variant that always wires both buttons and always sets the title, so a null
     * title or button label just shows empty text. There is no loading mode here.
     */
    public static Dialog showTextPopup(Context context, Integer iconResId, String title, String description, String btnLeft, String btnRight, final PopupListener listener) {
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(R.layout.popup);
        if (iconResId != null) {
            TextView icon = (TextView) dialog.findViewById(R.id.popup_icon);
            icon.setText(context.getResources().getText(iconResId));
        }
        TextView titleText = (TextView) dialog.findViewById(R.id.popup_title);
        titleText.setText(title);
        // The description replaces the layout's text only when non-null.
        if (description != null) ((TextView) dialog.findViewById(R.id.popup_description)).setText(description);
        TextView leftButton = (TextView) dialog.findViewById(R.id.popup_leftButton);
        leftButton.setText(btnLeft);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) listener.onLeftButtonClick();
            }
        });
        TextView rightButton = (TextView) dialog.findViewById(R.id.popup_rightButton);
        rightButton.setText(btnRight);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) listener.onRightButtonClick();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
