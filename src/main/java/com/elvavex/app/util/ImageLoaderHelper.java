package com.elvavex.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.rey.material.widget.ProgressView;

/**
 * Loads images from URLs with Glide. A companion view passed along (a default avatar, a
 * replacement icon or a progress view) is shown while loading and hidden once the image is in;
 * a progress view is hidden on failure too.
 */
public class ImageLoaderHelper {

    /**
     * Builds Glide's shared instance once, at application start.
     */
    public static void globalConfiguration(Context context) {
        Glide.get(context);
    }

    public static void displayImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void displayImage(Context context, ImageView imageView, String url, View companion) {
        Glide.with(context).load(url).listener(new CompanionListener(companion, null)).into(imageView);
    }

    /**
     * The placeholder is a drawable resource id shown until the image is in; it and the listener
     * may be null.
     */
    public static void displayImage(Context context, ImageView imageView, String url, Integer placeholder,
                                    RequestListener<String, GlideDrawable> listener) {
        DrawableRequestBuilder<String> request = Glide.with(context).load(url);
        if (placeholder != null) request = request.placeholder(placeholder);
        if (listener != null) request = request.listener(listener);
        request.into(imageView);
    }

    /**
     * Loads the image scaled to the given width in pixels, keeping its proportions.
     */
    public static void displayImageScaleTo(Context context, ImageView imageView, String url, int width) {
        Glide.with(context).load(url).override(width, Target.SIZE_ORIGINAL).into(imageView);
    }

    public static void displayCircleImage(Context context, ImageView imageView, String url) {
        circle(context, url).into(imageView);
    }

    public static void displayCircleImage(Context context, ImageView imageView, String url, View companion) {
        circle(context, url).listener(new CompanionListener(companion, null)).into(imageView);
    }

    public static void displayCircleImage(Context context, ImageView imageView, String url, ProgressView progressView, View defaultAvatar) {
        circle(context, url).listener(new CompanionListener(defaultAvatar, progressView)).into(imageView);
    }

    /**
     * Fetches the image as a Bitmap; the listener receives it in onResourceReady.
     */
    public static void downloadImage(Context context, String url, RequestListener<String, Bitmap> listener) {
        Glide.with(context).load(url).asBitmap().listener(listener).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            }
        });
    }

    private static DrawableRequestBuilder<String> circle(Context context, String url) {
        return Glide.with(context).load(url).bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool()));
    }

    private static class CompanionListener implements RequestListener<String, GlideDrawable> {

        private final View companion;
        private final View progress;

        CompanionListener(View companion, View progress) {
            this.companion = companion;
            this.progress = progress;
            if (companion != null) companion.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            if (progress != null) progress.setVisibility(View.GONE);
            if (companion instanceof ProgressView) companion.setVisibility(View.GONE);
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            if (progress != null) progress.setVisibility(View.GONE);
            if (companion != null) companion.setVisibility(View.GONE);
            return false;
        }
    }
}
