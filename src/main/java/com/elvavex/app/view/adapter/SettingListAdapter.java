/*
 * Lists the SettingItem enum constants as settings rows, each showing a title and an icon text
 * taken from the constant, with a count badge on two fixed positions. The guest flag is read once
 * from SettingProvider in the constructor and decides whether the last constant is shown. The
 * badge numbers come in through the setters and are drawn only when getView next runs for those
 * rows.
 */
package com.elvavex.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavex.app.R;
import com.elvavex.app.logic.SettingItem;
import com.elvavex.app.logic.core.SettingProvider;

import java.util.Arrays;
import java.util.List;

public class SettingListAdapter extends BaseAdapter {

    /**
     * Defaults to true, but the constructor always overwrites it; when true, the last enum
     * constant is left out of the visible count.
     */
    boolean guest =true;
    private final Context context;
    private int newsCount;
    private int notificationsCount;
    private List<SettingItem> items;


    public SettingListAdapter(Context context) {
        this.context = context;
        guest = SettingProvider.getInstance(context).isItGuest();
        // Rows follow enum declaration order, so positions 3 and 4 in getView are the fourth and
        // fifth constants.
        items= Arrays.asList(SettingItem.values());
    }

    @Override 
    public int getCount() {
        // For example, with six constants a guest sees five rows, positions 0 to 4, although
        // getItem can still return the sixth.
        return guest ? items.size()-1 :items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ItemViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.setting_list_row, viewGroup, false);
            viewHolder = new ItemViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.txt_setting_list_row_title);
            viewHolder.icon = (TextView) view.findViewById(R.id.txt_setting_list_row_icon);
            viewHolder.notifCount = (TextView) view.findViewById(R.id.notifications_count);
            view.setTag(viewHolder);
        } else
            viewHolder = (ItemViewHolder) view.getTag();

        viewHolder.title.setText(items.get(i).getTitle(context));
        viewHolder.icon.setText(items.get(i).getIcon(context));

        // Position 3 carries the notifications badge and position 4 the news badge; every other
        // row hides the badge, which matters because recycled rows keep whatever visibility was
        // last set on them.
        if (i==3) {
            if (notificationsCount > 0) {
                viewHolder.notifCount.setVisibility(View.VISIBLE);
                viewHolder.notifCount.setText(String.valueOf(notificationsCount));
            } else
                viewHolder.notifCount.setVisibility(View.GONE);

        }else if (i == 4) {
            if (newsCount > 0){
                viewHolder.notifCount.setVisibility(View.VISIBLE);
                viewHolder.notifCount.setText(String.valueOf(newsCount));
            }else
                viewHolder.notifCount.setVisibility(View.GONE);
        }else
            viewHolder.notifCount.setVisibility(View.GONE);

        return view;
    }

    public void setNewsCount(int newsCount) {
        this.newsCount = newsCount;
    }

    public void setNotificationsCount(int notificationsCount) {
        this.notificationsCount = notificationsCount;
    }


    private static class ItemViewHolder {
        TextView title;
        TextView icon;
        TextView notifCount;

    }

}
