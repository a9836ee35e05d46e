/*
 * Compound button that inflates a layout holding a label, an icon text, an optional sub text and
 * an image, and adds it as its only child. Constructors run init only outside the layout editor,
 * so in the editor the public child fields stay null. XML attributes can preset the label, icon
 * and color. The setters then change the children directly, and text color and size are applied to
 * the label and icon together.
 */
package com.elvavex.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavex.app.R;

public class CustomButton extends FrameLayout {

    public TextView textView;
    public TextView icon;
    public ImageView triangle;
    public TextView subText;

    public CustomButton(Context context) {
        super(context);
        if (!isInEditMode()) {
            init(null);
        }
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(attrs);
        }
    }

    public CustomButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            init(attrs);
        }
    }

    private void init(AttributeSet attrs) {

        // The layout is inflated without a parent and added only at the end of init, so its
        // children are looked up in the detached tree first.
        View rootView = inflate(getContext(), R.layout.custom_button, null);
        textView = (TextView) rootView.findViewById(R.id.customButton_text);
        subText = (TextView) rootView.findViewById(R.id.customButton_subText);
        icon = (TextView) rootView.findViewById(R.id.customButton_icon);
        triangle = (ImageView) rootView.findViewById(R.id.customButton_mosalas);

        // The sub text starts hidden and appears only once setSubText is called.
        subText.setVisibility(GONE);

        if (attrs != null) {
            // Attributes are read by their position in the CustomButton styleable. A missing color
            // falls back to white, and the TypedArray is recycled once it has been read.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomButton);
            textView.setText(a.getString(2));
            icon.setText(a.getString(3));
            this.setTextColor(a.getColor(1, Color.WHITE));
            a.recycle();
        }
        addView(rootView);
    }

    public void setIcon(String icon) {
        this.icon.setText(icon);
    }

    public void setIconVisibility(int visibility){
        this.icon.setVisibility(visibility);
    }

    public void setSubText(String subText) {
        this.subText.setText(subText);
        this.subText.setVisibility(VISIBLE);
    }

    public void setText(String text) {
        this.textView.setText(text);
    }

    public void setTextColor(int textColor) {
        this.textView.setTextColor(textColor);
        this.icon.setTextColor(textColor);
    }

    public void setTextSize(float size) {
        this.textView.setTextSize(size);
        this.icon.setTextSize(size);
    }

    public void setTriangleDrawable(Drawable drawable) {
        this.triangle.setImageDrawable(drawable);
    }

    /**
     * true shows the image, and false removes it from layout with GONE rather than INVISIBLE.
     */
    public void setTriangleVisibile(boolean visibility){
        if(visibility)
            this.triangle.setVisibility(VISIBLE);
        else
            this.triangle.setVisibility(GONE);
    }

}
