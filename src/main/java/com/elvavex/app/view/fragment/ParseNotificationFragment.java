/*
 * Shows notifications stored in the local database as a list, or a no-data page when there are
 * none. Each row is a list of strings: index 1 holds the text, index 2 the time in milliseconds
 * and index 3 a flag that picks the envelope icon. The list is read when the view is created and
 * read again each time the tab becomes visible after that. The parent also refreshes it through
 * notifyList.
 */
package com.elvavex.app.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elvavex.app.R;
import com.elvavex.app.util.DateUtil;
import com.elvavex.app.util.database.DatabaseHelper;
import com.elvavex.app.view.NoDataPage;

import java.util.ArrayList;

import lib.elvavexAssets.customui.widget.IconTextView;
import lib.elvavexAssets.customui.widget.PersianTextView;

public class ParseNotificationFragment extends Fragment {

    private ListView list;
    private NoDataPage noDataPage;
    /**
     * Rows from the database; null until onCreateView, which the parent checks before refreshing.
     */
    ArrayList<ArrayList<String>> notifList;
    private NotificationAdapter notificationAdapter;
    DatabaseHelper databaseHelper;
    /**
     * setUserVisibleHint can arrive before onCreateView, while the database helper and views are
     * still null; this flag keeps it from using them until the first view has been built.
     */
    private boolean firstRun = true;

    /**
     * An empty list shows the no-data page. Otherwise the list is shown again, and the adapter is
     * pointed at notifList and set on the list.
     */
    public void getNotifications() {
        if (notifList != null && notifList.size() == 0) {
            noDataPage.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            noDataPage.setBackgroundColor(getResources().getColor(R.color.white));

        } else {
            noDataPage.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            notificationAdapter.setList(notifList);
            list.setAdapter(notificationAdapter);
            list.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });
        }
    }

    public void notifyList() {
        // Only a list that already has rows is reloaded from the database; a null or empty list
        // goes straight to the no-data page without a read. Unlike getNotifications, this notifies
        // the adapter already on the list instead of setting it again.
        if (notifList != null && notifList.size() > 0) {
            notifList = databaseHelper.getAllNotification();
            if(notifList.size() > 0){
                notificationAdapter.setList(notifList);
                notificationAdapter.notifyDataSetChanged();
            }else {
                noDataPage.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
                noDataPage.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }else {
            noDataPage.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            noDataPage.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_parse_notification, container, false);

        list = (ListView) view.findViewById(R.id.list);
        noDataPage = (NoDataPage) view.findViewById(R.id.noDataPage);
        noDataPage.hideButton();

        // The adapter is built around an empty list, then notifList is replaced by the database
        // rows; getNotifications points the adapter at the new list before setting it on the view.
        databaseHelper = new DatabaseHelper(getActivity());
        notifList = new ArrayList<>();
        notificationAdapter = new NotificationAdapter(getActivity(), notifList);
        notifList = databaseHelper.getAllNotification();
        getNotifications();
        // Cleared only after the first load, so from then on visibility changes reload from the
        // database.
        firstRun = false;
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!firstRun) {
            // Becoming visible rereads all rows, which picks up notifications stored while another
            // tab was shown.
            if(isVisibleToUser){
                notifList = databaseHelper.getAllNotification();
                getNotifications();
            }
        }
    }

    public class NotificationAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        ArrayList<ArrayList<String>> list = new ArrayList<>();
        Context context;

        public NotificationAdapter(Context context, ArrayList<ArrayList<String>> list) {

            this.context = context;
            this.list = list;
            // The inflater comes from the context, so the adapter needs a non-null context.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public ArrayList<String> getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            // Row views are reused: the first inflation stores its child views in a holder tag,
            // and later reuses read them back.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.notification_list_row, parent, false);
                holder.title = (PersianTextView) convertView.findViewById(R.id.notif_text);
                holder.date = (PersianTextView) convertView.findViewById(R.id.notif_date);
                holder.icon = (IconTextView) convertView.findViewById(R.id.notif_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(list.get(position).get(1));
            // Index 2 must be a whole number of milliseconds, since Long.valueOf throws on
            // anything else; DateUtil turns it into a Persian date shown after the notif_date_pre
            // prefix.
            holder.date.setText(getResources().getString(R.string.notif_date_pre) + DateUtil.getPersianDateFromMillis(Long.valueOf(list.get(position).get(2))));

            // A flag of "0" shows the filled envelope and any other value the empty one; for
            // example, "1" gives the empty icon.
            if(list.get(position).get(3).equals("0")){
                holder.icon.setText(getResources().getString(R.string.icon_envelope_filled));
            }else {
                holder.icon.setText(getResources().getString(R.string.icon_envelope_empty));
            }


            return convertView;
        }

        private class ViewHolder {
            private PersianTextView title, date;
            private IconTextView icon;
        }

        public void setList(ArrayList<ArrayList<String>> list) {
            // Replaces the backing list without notifying; callers follow with
            // notifyDataSetChanged or setAdapter.
            this.list = list;
        }
    }

}
