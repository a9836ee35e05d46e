/*
 * Shows the notifications stored by DatabaseHelper in a list, or a NoDataPage when there are none.
 * onCreateView binds the views, creates the helper, loads the stored last-seen id and then fills
 * the list. setUserVisibleHint refills the list each time the fragment becomes visible after that
 * first load. The inner adapter reads the fragment's shared list field and records a last-seen id
 * through the helper. Tapping a row opens NotificationActivity with that message as a serializable
 * extra.
 */
package com.elvavex.app.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elvavex.app.R;
import com.elvavex.app.activity.NotificationActivity;
import com.elvavex.app.logic.model.MessageResult;
import com.elvavex.app.util.database.DatabaseHelper;
import com.elvavex.app.view.NoDataPage;

import java.util.List;

import lib.elvavexAssets.customui.widget.IconTextView;
import lib.elvavexAssets.customui.widget.PersianTextView;

public class ElvavexNotificationFragment extends Fragment {
	private ListView listView;
	private NotificationAdapter notificationAdapter;
	private NoDataPage noDataPage;
	/**
	 * Created in onCreateView, so getNotifications and the adapter can only be used after the view
	 * exists.
	 */
	public DatabaseHelper databaseHelper;
	/**
	 * The adapter reads this field on every call rather than keeping its own copy, so replacing it
	 * here changes what the list shows.
	 */
	public List<MessageResult> list;

	/**
	 * Starts at 1 and is replaced in onCreateView by the stored id, unless getLastSeenId returns
	 * -1.
	 */
	private long lastID = 1;
	/**
	 * Keeps setUserVisibleHint from calling getNotifications before onCreateView has bound
	 * listView and noDataPage.
	 */
	private boolean firstRun = true;

	/**
	 * Reloads the list from the database and installs a fresh adapter on each call; an empty
	 * result swaps the list for the white no-data page.
	 */
	public void getNotifications() {
		list = databaseHelper.getAllElvavexNotifications();
		if (list.size() > 0) {
			notificationAdapter = new NotificationAdapter(getActivity());
			listView.setAdapter(notificationAdapter);
			noDataPage.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			noDataPage.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			noDataPage.setBackgroundColor(getResources().getColor(R.color.white));
		}

	}


	/**
	 * If the list is null or empty before the reload, the empty page is shown without reading the
	 * database; otherwise getNotifications reloads and already sets visibility before the adapter
	 * is notified.
	 */
	public void notifyList() {
		if (list != null && list.size() > 0) {
			getNotifications();
			if (list.size() > 0) {
				notificationAdapter.notifyDataSetChanged();
			} else {
				noDataPage.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				noDataPage.setBackgroundColor(getResources().getColor(R.color.white));
			}
		} else {
			noDataPage.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			noDataPage.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_elvavex_notification, container, false);
		listView = (ListView) view.findViewById(R.id.list);
		noDataPage = (NoDataPage) view.findViewById(R.id.noDataPage);
		noDataPage.hideButton();

		databaseHelper = new DatabaseHelper(getActivity());
		if (databaseHelper.getLastSeenId() != -1) {
			lastID = databaseHelper.getLastSeenId();
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), NotificationActivity.class);
				intent.putExtra("insertFromApp", true);
				Bundle bundle = new Bundle();
				// The position indexes the current shared list, which is the same list the adapter
				// is drawing.
				bundle.putSerializable("MESSAGE_DETAIL_OBJECT", list.get(position));
				intent.putExtras(bundle);
				startActivityForResult(intent, 1007);
			}
		});

		// Cleared before the first load so that later visibility changes trigger a reload.
		firstRun = false;
		getNotifications();

		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		super.setUserVisibleHint(isVisibleToUser);
		if (!firstRun && isVisibleToUser) {
			getNotifications();
		}
	}

	/**
	 * Non-static so it can read the fragment's list, lastID and databaseHelper directly.
	 */
	class NotificationAdapter extends BaseAdapter {

		private class ViewHolder {
			private PersianTextView title, date;
			private IconTextView icon;

		}

		Context context;
		private LayoutInflater inflater;

		public NotificationAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Appends to the shared list itself, so the fragment sees the new items too.
		 */
		public void addItems(List<MessageResult> newItems) {
			list.addAll(newItems);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public MessageResult getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return list.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when there is no recycled view; otherwise the holder stored in
			// the tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.notification_list_row, parent, false);
				holder.title = (PersianTextView) convertView.findViewById(R.id.notif_text);
				holder.date = (PersianTextView) convertView.findViewById(R.id.notif_date);
				holder.icon = (IconTextView) convertView.findViewById(R.id.notif_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// remembers the last shown notification as seen
			if (position + 1 == getCount()) {
				lastID = list.get(position).getId();
				databaseHelper.insertNotificationLastID(lastID);
			}

			holder.title.setText(list.get(position).getSubject());
			holder.date.setText(getResources().getString(R.string.notif_date_pre) + list.get(position).getSendDate());

			// Unread messages get the filled envelope icon, read ones the empty one.
			if (!list.get(position).isRead()) {
				holder.icon.setText(getResources().getString(R.string.icon_envelope_filled));
			} else {
				holder.icon.setText(getResources().getString(R.string.icon_envelope_empty));
			}

			return convertView;
		}
	}
}
