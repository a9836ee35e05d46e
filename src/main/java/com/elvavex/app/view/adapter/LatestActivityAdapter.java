/*
 * Binds paged user-activity entries to list rows, each showing a text with the entity title
 * highlighted, a cover image with a spinner, a category icon and a converted date. Items live in
 * the items list inherited from PagingBaseAdapter. clear empties that list and notifies the view,
 * and getView recycles row views through a ViewHolder.
 */
package com.elvavex.app.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.elvavex.app.R;
import com.elvavex.app.logic.model.Activities;
import com.elvavex.app.util.CalendarTool;
import com.elvavex.app.util.ImageLoaderHelper;
import com.elvavex.app.util.TypefaceProvider;
import com.paging.listview.PagingBaseAdapter;
import com.rey.material.widget.ProgressView;

public class LatestActivityAdapter extends PagingBaseAdapter<Activities> {

    private final Context mContext;

    public LatestActivityAdapter(final Context context) {
        mContext = context;
    }

    /**
     * Skips clearing when items is null but still notifies, so the list redraws either way.
     */
    public void clear() {
        if(items != null)
            items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Activities getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final Activities row = getItem(i);

        final ViewHolder holder;
        if (convertView == null) {

            // Inflated against the parent without attaching, so the row's XML layout params apply.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_user_profile_latest_activity,viewGroup,false);

            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.img_user_profile_row_cover);
            holder.categoryImage = (ImageView)convertView.findViewById(R.id.img_user_profile_row_category);
            holder.title = (TextView) convertView.findViewById(R.id.txt_user_profile_latest_activity_title);
            holder.title.setTypeface(TypefaceProvider.getDefaultTypeFace(mContext));
            holder.loadingProgress  = (ProgressView) convertView.findViewById(R.id.loadingProgressView);
            holder.time = (TextView) convertView.findViewById(R.id.txt_user_profile_latest_activity_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null item leaves the recycled view exactly as it was.
        if (row != null) {
            if(!TextUtils.isEmpty(row.getDisplayText())
                    && !TextUtils.isEmpty(row.getTitle())){
                // Every occurrence of the title inside the display text is wrapped in a blue font
                // tag and parsed as HTML. For example, text "rated Park A" with title "Park A"
                // becomes "rated <font color='#0073DA'>Park A</font>". If either string is empty,
                // the display text is set as plain text.
                String html = "<font color='#0073DA'>"+row.getTitle()+"</font>";
                String txt = row.getDisplayText().replace(row.getTitle(), html);
                holder.title.setText(Html.fromHtml(txt));
            } else {
                holder.title.setText(row.getDisplayText());
            }

            if(!TextUtils.isEmpty(row.getImage())) {
                // The spinner runs while the image loads and stops in both the failure and the
                // success callback; returning false leaves drawing the image or the error drawable
                // to Glide.
                holder.loadingProgress.start();
                ImageLoaderHelper.displayImage(mContext, holder.cover, row.getImage(), R.drawable.empty_image, new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        holder.loadingProgress.stop();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemory, boolean isFirstResource) {
                        holder.loadingProgress.stop();
                        return false;
                    }
                });
            }else {
                // With no image URL, the splash logo stands in and the spinner is stopped in case
                // a recycled row left it running.
                holder.cover.setImageResource(R.drawable.splash_logo);
                holder.loadingProgress.stop();
            }
            if (!TextUtils.isEmpty(row.getIcon())){
                // Color.parseColor throws IllegalArgumentException for a colour code it cannot
                // parse.
                if (!TextUtils.isEmpty(row.getColorCode()))
                    holder.categoryImage.setBackgroundColor(Color.parseColor(row.getColorCode()));
                ImageLoaderHelper.displayImage(mContext,holder.categoryImage,row.getIcon());
            }
            if(!TextUtils.isEmpty(row.date)){

                // The date is read by fixed positions as yyyy-MM-dd, from characters 0–3, 5–6 and
                // 8–9. A shorter string throws StringIndexOutOfBoundsException and non-digits
                // throw NumberFormatException. The parts go to CalendarTool, whose getIranianDate
                // text is shown.
                int year=Integer.valueOf(row.date.substring(0,4));
                int month=Integer.valueOf(row.date.substring(5,7));
                int day=Integer.valueOf(row.date.substring(8,10));
                CalendarTool calendarTool=new CalendarTool(year,month,day);
                holder.time.setText(calendarTool.getIranianDate());
            } else {
                holder.time.setText("");
            }

        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView cover;
        ImageView categoryImage;
        TextView title;
        TextView time;
        ProgressView loadingProgress;
    }
}
