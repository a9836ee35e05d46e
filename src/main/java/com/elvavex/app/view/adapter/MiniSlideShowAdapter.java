/*
 * Feeds a ViewPager with one page per picture, where each page loads the picture's large image
 * while a spinner runs, except the last position, which gets a blank layout instead. Every page,
 * the blank one included, opens GallerySlideShowActivity on click at its own index, passing the
 * whole picture list, the DetailEntity's title and ID, and the type string. The click handler
 * reads detailEntity and type only when the page is tapped. So setDetailEntity and setType must
 * have been called by then.
 */
package com.elvavex.app.view.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.elvavex.app.ElvavexApplication;
import com.elvavex.app.R;
import com.elvavex.app.activity.GallerySlideShowActivity;
import com.elvavex.app.logic.model.DetailEntity;
import com.elvavex.app.logic.model.PictureModel;
import com.elvavex.app.util.ImageLoaderHelper;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

public class MiniSlideShowAdapter extends PagerAdapter {
    private FragmentActivity activity;
    /**
     * Starts as an empty list so that getCount returns 0 when the constructor receives null; a
     * non-null list from the caller is stored by reference and used directly.
     */
    private List<PictureModel> pictures = new ArrayList<PictureModel>();
    private LayoutInflater inflater;
    private DetailEntity detailEntity;
    private String type;

    public MiniSlideShowAdapter(FragmentActivity activity, List<PictureModel> pictures) {
        // Fails fast because the activity is needed for the inflater here and for starting the
        // gallery on click.
        if (activity == null) throw new RuntimeException("context must be valid !");

        this.activity = activity;
        if (pictures != null)
            this.pictures = pictures;

        inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
    }



    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;

    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        View viewItem;
        // The final index is a placeholder page: with 5 pictures, positions 0 to 3 inflate
        // row_slide_show_mini and load an image, while position 4 inflates empty_image and loads
        // nothing.
        if (position == getCount() - 1) {
            viewItem = inflater.inflate(R.layout.empty_image, container, false);
        } else {
            viewItem = inflater.inflate(R.layout.row_slide_show_mini, container, false);
            final ImageView image = (ImageView) viewItem.findViewById(R.id.image);
            final ProgressView progressView = (ProgressView) viewItem.findViewById(R.id.imageUploadingProgress);
            // The spinner starts before the request, and both listener callbacks stop it.
            // Returning false from each callback leaves Glide to apply the loaded image or the
            // empty_image fallback itself.
            progressView.start();
            ImageLoaderHelper.displayImage(ElvavexApplication.getAppContext(), image, pictures.get(position).Picture.getLargeImageUrl(), R.drawable.empty_image,new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    progressView.stop();
                    return false;
                }
                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    progressView.stop();
                    return false;
                }

            });
        }

        viewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Position is captured from instantiateItem, so the gallery opens on the tapped
                // page; the numeric ID becomes a string by concatenation with "".
                activity.startActivity(GallerySlideShowActivity.createIntent(activity, position, true, true, detailEntity.getTitle(), detailEntity.getID() + "", type, "", pictures));
            }
        });
        // The page view itself is the key object, which isViewFromObject matches by identity and
        // destroyItem casts back to remove it.
        container.addView(viewItem);
        return viewItem;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setDetailEntity(DetailEntity detailEntity) {
        this.detailEntity = detailEntity;
    }

    public void setType(String type) {
        this.type = type;
    }
}
