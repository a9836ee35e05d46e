/*
 * Lets the user pick a star rating and then either send it or cancel, and reports the choice to a
 * RatingDialogListener. The constructor keeps the starting rating and the listener. onCreate sets
 * up the window, puts baseRate into both the bar and the rate field, and wires up the buttons. The
 * bar's listener keeps rate current, and Send passes the latest value, so sending without touching
 * the bar returns baseRate.
 */
package com.elvavex.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.elvavex.app.R;
import com.elvavex.app.widget.ElvavexRatingBar;

public class RateDialog extends Dialog {

    ElvavexRatingBar ratingBar;
    TextView sendButton;
    TextView cancellButton;
    RatingDialogListener callback;
    /**
     * This is the starting rating, copied into rate each time onCreate runs.
     */
    int baseRate;
    int rate;

    public RateDialog(Context context, int baseRate, RatingDialogListener callback) {
        super(context);
        this.baseRate = baseRate;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rate_dialog_layout);

        // The window fills the width and fits its height to the content, and its transparent
        // background leaves only what the layout draws.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(R.color.transparent);

        ratingBar = (ElvavexRatingBar) findViewById(R.id.ratingBar);
        sendButton = (TextView) findViewById(R.id.popup_rightButton);
        cancellButton = (TextView) findViewById(R.id.popup_leftButton);

        ratingBar.setRating(baseRate);
        rate = baseRate;

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismiss. Both buttons call it without a null
                // check, so a listener must be supplied.
                callback.onSendClick(rate);
                dismiss();
            }
        });

        cancellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancellClick();
                dismiss();
            }
        });

        ratingBar.setListener(new ElvavexRatingBar.RatingListener() {
            @Override
            public void onRatePicked(ElvavexRatingBar ratingBar) {
                rate = ratingBar.getRating();
            }
        });
    }

    public interface RatingDialogListener {
        void onSendClick(int rate);

        void onCancellClick();
    }


}
