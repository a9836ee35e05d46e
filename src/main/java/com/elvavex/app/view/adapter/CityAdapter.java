/*
 * Shows a list of CityModel entries, each row displaying CityName in the default typeface, with
 * CityId as the row id. Rows are recycled through a ViewHolder kept in the view's tag. The
 * constructor rejects a null context or a null list.
 */
package com.elvavex.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavex.app.R;
import com.elvavex.app.logic.model.CityModel;
import com.elvavex.app.util.TypefaceProvider;

import java.util.List;

public class CityAdapter extends BaseAdapter {

    private static class ViewHolder {
        private TextView title;
    }

    private Context context;
    private List<CityModel> cities;
    private LayoutInflater inflater;

    public CityAdapter(Context context, List<CityModel> cities) {
        super();
        this.context = context;
        if (this.context == null)
            throw new RuntimeException("context muse be valid !");

        this.cities = cities;
        if (this.cities == null)
            throw new RuntimeException("provinces can not be null !");

        // The inflater is obtained once here and reused for every row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public CityModel getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns -1 when the lookup throws, such as for a position past the end, after printing
        // the stack trace.
        long res = -1;
        try {
            res = cities.get(position).CityId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The typeface is applied only on inflation because recycled rows keep it; the parent is
        // passed with attachToRoot false so the row gets the list's layout params without being
        // attached.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.simple_row, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.txt_title);
            holder.title.setTypeface(TypefaceProvider.getDefaultTypeFace(context));
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        holder.title.setText(cities.get(position).CityName);

        return convertView;
    }

}
