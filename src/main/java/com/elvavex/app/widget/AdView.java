/*
 * Rotates banners in a strip. show() and onAttachedToWindow post the rotate runnable, which
 * fetches the next banner, displays it and reposts itself every ten seconds; hide() and detaching
 * remove it. The shown flag decides whether a fetched banner is displayed. showCalled records that
 * a caller took control, so attaching no longer auto-shows. currentBanner is what a tap opens.
 */
package com.elvavex.app.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvavex.app.activity.MainActivity;
import com.elvavex.app.logic.model.BannerItem;
import com.elvavex.app.util.ImageLoaderHelper;
import com.elvavex.app.webservice.AdManager;

/**
 * Banner strip for the app's own banners, which AdManager loads from the server. While shown it
 * takes the next banner from AdManager every ROTATE_INTERVAL ms, one at a time; a tap opens the
 * banner's navigateUrl. It stays hidden while AdManager has no banner.
 */
public class AdView extends FrameLayout {

    private static final long ROTATE_INTERVAL = 10000;

    private ImageView bannerImage;
    private BannerItem currentBanner;
    private MainActivity mainActivity;
    /**
     * When true, the strip shows by itself once attached; when false it waits for show().
     */
    private boolean showOnFirstLoad = true;
    private boolean shown = false;
    private boolean showCalled = false;

    /**
     * Reposts itself even when no banner came, so the strip appears on a later pass once AdManager
     * has one.
     */
    private final Runnable rotate = new Runnable() {
        @Override
        public void run() {
            showNextBanner();
            postDelayed(this, ROTATE_INTERVAL);
        }
    };

    public AdView(Context context) {
        super(context);
        init(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        bannerImage = new ImageView(context);
        bannerImage.setAdjustViewBounds(true);
        bannerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(bannerImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBanner();
            }
        });
        // Starts gone, taking no space; only showNextBanner makes it visible.
        setVisibility(View.GONE);
    }

    /**
     * The activity that opens a tapped banner's link.
     */
    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setShowOnFirstLoad(boolean showOnFirstLoad) {
        this.showOnFirstLoad = showOnFirstLoad;
    }

    public void show() {
        showCalled = true;
        shown = true;
        // Removing first keeps a second show() from running two rotation loops at once; post shows
        // a banner on the next looper pass instead of after ten seconds.
        removeCallbacks(rotate);
        post(rotate);
    }

    public void hide() {
        showCalled = true;
        shown = false;
        removeCallbacks(rotate);
        setVisibility(View.GONE);
    }

    private void showNextBanner() {
        BannerItem banner = AdManager.getNextAd();
        // Hidden, or no banner to show: the current image, currentBanner and visibility stay as
        // they are.
        if (!shown || banner == null) {
            return;
        }
        currentBanner = banner;
        setVisibility(View.VISIBLE);
        ImageLoaderHelper.displayImage(getContext(), bannerImage, banner.imageUrl);
    }

    private void openBanner() {
        if (currentBanner == null || TextUtils.isEmpty(currentBanner.navigateUrl)) {
            return;
        }
        // Falls back to the view's own context when no activity was set.
        Context context = mainActivity != null ? mainActivity : getContext();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentBanner.navigateUrl)));
        } catch (ActivityNotFoundException e) {
            // No app handles the link, so the tap only logs the exception.
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first attach auto-shows unless show() or hide() already ran; a later re-attach
        // restarts rotation only while shown, since detaching removed the runnable.
        if (showOnFirstLoad && !showCalled) {
            show();
        } else if (shown) {
            removeCallbacks(rotate);
            post(rotate);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops rotation while off the window; onAttachedToWindow restarts it.
        removeCallbacks(rotate);
        super.onDetachedFromWindow();
    }
}
