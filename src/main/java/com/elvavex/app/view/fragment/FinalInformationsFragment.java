/*
 * Shows an entity's introduction, contact details, an optional event-days pager and a list of
 * features. The owner passes the data in through setDetailEntity and setType before the view is
 * built. Loading waits until the view exists and the fragment is visible. Whichever of
 * onCreateView and setUserVisibleHint first sees both conditions calls getContactInfo, and
 * firstCall limits this to one run. getContactInfo fills or hides each contact row, then calls
 * getFeatures to build text rows and an icon grid. EventDateAdapter shows event days three per
 * page, and IconsAdapter loads each feature icon through ImageLoaderHelper.
 */
package com.elvavex.app.view.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.elvavex.app.R;
import com.elvavex.app.logic.model.ContactInfo;
import com.elvavex.app.logic.model.DetailEntity;
import com.elvavex.app.logic.model.EventDates;
import com.elvavex.app.logic.model.EventModel;
import com.elvavex.app.logic.model.FeatureResponse;
import com.elvavex.app.util.ImageLoaderHelper;
import com.elvavex.app.util.IntentHelper;
import com.elvavex.app.util.Toaster;
import com.rey.material.widget.ProgressView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import lib.elvavexAssets.customui.widget.PersianTextView;

public class FinalInformationsFragment extends Fragment {
	private TextView email, mRemainingDay, introduction, twitterId, facebookId, googlePlusId, instagramId, website;
	private TextView fax;
	private LinearLayout phones_left_column, phones_right_column;
	private LinearLayout featuresLayout;
	private ViewPager pagerDayEvent;
	private EventDateAdapter eventDateAdapter;
	private DetailEntity detailEntity;
	private CirclePageIndicator mCalendarIndicator;
	private RelativeLayout parentDayEvent;
	private GridView iconsLayout;

	private ImageView mLineTopOfPager, mSeperatorLine;
	private View emailLayout, websiteLayout, phoneLayout, faxLayout;
	private View mInstagramLayout, mGooglePlusLayout, mFacebookLayout, mTwitterLayout;
	private String type;
	private ProgressView loadingScreen;
	/**
	 * Limits getContactInfo to one run; phone and feature rows are appended with addView, so a
	 * second run would add duplicate rows.
	 */
	private boolean firstCall = true;
	/**
	 * Only ever set to true, so once visible it stays true for later view recreation.
	 */
	private boolean isVisibleHint;
	/**
	 * Holds how many leading event days lack the "curent" status.
	 */
	private int count = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_final_informations, container, false);
		initViews(view);
		// Handles a visibility hint that arrived before the view existed.
		if (isVisibleHint) {
			if (firstCall) {
				firstCall = false;
				getContactInfo();
			}
		}
		return view;
	}

	/**
	 * When detailEntity is set, type must be non-null because it is compared with equals. The
	 * spinner is stopped on every path, even with no entity.
	 */
	private void getContactInfo() {
		if (detailEntity != null) {
			// For "Event" the entity is cast to EventModel to reach its dates.
			if (type.equals("Event")) {
				mSeperatorLine.setVisibility(View.GONE);
				mCalendarIndicator.setVisibility(View.VISIBLE);
				mRemainingDay.setVisibility(View.VISIBLE);
				pagerDayEvent.setVisibility(View.VISIBLE);
				List<EventDates> eventDates = ((EventModel) detailEntity).getEventDates();
				// Three or fewer days fit on one page, so the indicator is hidden but still keeps
				// its space.
				if (eventDates.size() <= 3) {
					mCalendarIndicator.setVisibility(View.INVISIBLE);
				}
				// counts the days before the current one
				for (int i = 0; i < eventDates.size(); i++) {
					if (!eventDates.get(i).getStatus().equals("curent")) {
						count++;
					} else {
						break;
					}

				}
				eventDateAdapter = new EventDateAdapter(getActivity(), eventDates);
				pagerDayEvent.setAdapter(eventDateAdapter);
				mCalendarIndicator.setViewPager(pagerDayEvent);
				// Setting the limit to the page count keeps every page alive instead of recreating
				// pages while swiping.
				pagerDayEvent.setOffscreenPageLimit(eventDateAdapter.getCount());
			} else {
				mLineTopOfPager.setVisibility(View.GONE);
			}
			final ContactInfo contactInfo = detailEntity.getContactInfo();
			if (contactInfo != null) {
				mSeperatorLine.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(contactInfo.Email)) {
					email.setText(contactInfo.Email);
					email.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							IntentHelper.sendEmail(getActivity(), contactInfo.Email);
						}
					});
				} else {
					emailLayout.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(contactInfo.webUrl)) {
					website.setText(contactInfo.webUrl);
				} else {
					websiteLayout.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(contactInfo.instagramUrl)) {
					instagramId.setText(contactInfo.instagramUrl);
				} else {
					mInstagramLayout.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(contactInfo.googlePlusUrl)) {
					googlePlusId.setText(contactInfo.googlePlusUrl);
				} else {
					mGooglePlusLayout.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(contactInfo.facebookUri)) {
					facebookId.setText(contactInfo.facebookUri);
				} else {
					mFacebookLayout.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(contactInfo.twitterUrl)) {
					twitterId.setText(contactInfo.twitterUrl);
				} else {
					mTwitterLayout.setVisibility(View.GONE);
				}
				// Even indexes go to the left column and odd indexes to the right, so 0 and 2 land
				// left and 1 and 3 land right.
				if (contactInfo.PhoneNumbers != null && contactInfo.PhoneNumbers.size() > 0) {
					for (int i = 0; i < contactInfo.PhoneNumbers.size(); i++) {
						String phone = contactInfo.PhoneNumbers.get(i);
						PersianTextView txt = new PersianTextView(getActivity());
						txt.setBackgroundResource(R.drawable.simple_selector);
						txt.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.global_padding));
						txt.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Dials the text of the clicked view, which is the phone string
								// set below.
								IntentHelper.dialNumber(getActivity(), ((TextView) v).getText().toString());
							}
						});
						txt.setText(phone);
						if (i % 2 == 0) {
							phones_left_column.addView(txt);
						} else {
							phones_right_column.addView(txt);
						}
					}
				} else {
					phoneLayout.setVisibility(View.GONE);
				}
				// The city code is prefixed only when the fax does not already start with it. With
				// code "21", fax "2155" stays unchanged and fax "55" becomes "2155".
				if (!TextUtils.isEmpty(contactInfo.fax)) {
					String fax = contactInfo.fax;
					String contain = "";
					if (!TextUtils.isEmpty(contactInfo.cityCode)) {
						contain = contactInfo.cityCode;
					}
					if (fax.startsWith(contain)) {
						this.fax.setText(contactInfo.fax);
					} else {
						this.fax.setText(contain + fax);
					}

				} else {
					faxLayout.setVisibility(View.GONE);
				}
			}
			getFeatures();
		}
		loadingScreen.stop();
	}

	/**
	 * Every feature gets a text row, but only features whose iconUrl is non-empty and not the
	 * literal "null" also go into the icon grid.
	 */
	private void getFeatures() {
		if (detailEntity != null) {
			FeatureResponse features = detailEntity.getFeatures();
			if (features != null && features.features != null && features.features.size() > 0) {
				featuresLayout.setVisibility(View.VISIBLE);
				final List<FeatureResponse.Feature> iconsItems = new ArrayList<>();
				for (int i = 0; i < features.features.size(); i++) {
					// An exception in one feature is printed and the loop moves on to the next
					// feature.
					try {
						final FeatureResponse.Feature item = features.features.get(i);

						if (!TextUtils.isEmpty(item.iconUrl)) {
							if (!item.iconUrl.equals("null")) {
								iconsItems.add(item);
							}
						}

						View view = LayoutInflater.from(getActivity()).inflate(R.layout.row_feature, null);
						featuresLayout.addView(view);

						TextView featureValues = (TextView) view.findViewById(R.id.featureValues);

						StringBuffer values = new StringBuffer();
						for (String value : item.values) {
							values.append(value + "،" + " ");
						}
						// Removes the trailing separator and space. For example, values a and b
						// build "a، b، ", which becomes "a، b". An empty values list leaves
						// nothing to remove, so the row shows the title only.
						if (values.length() > 0) {
							values.delete(values.length() - 2, values.length());
						}
						featureValues.setText(item.title + ": " + values.toString().trim());
						// Odd rows are made transparent, and even rows keep the row layout's own
						// background, which alternates the shading.
						if (i % 2 != 0) {
							view.setBackgroundColor(getResources().getColor(R.color.transparent));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				iconsLayout.setAdapter(new IconsAdapter(iconsItems));
				// Clicks index iconsItems, the same list the grid adapter draws from, so positions
				// match.
				iconsLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						FeatureResponse.Feature feature = iconsItems.get(position);
						Toaster.toast(getActivity(), feature.title);
					}
				});
			}
		}
	}

	/**
	 * Binds every view and fills the introduction from the entity's review. The spinner runs until
	 * getContactInfo stops it.
	 */
	private void initViews(View view) {
		loadingScreen = (ProgressView) view.findViewById(R.id.loading_screen);
		loadingScreen.stop();

		introduction = (TextView) view.findViewById(R.id.introduction);
		if (detailEntity != null) {
			final String review = detailEntity.getReview();
			if (!TextUtils.isEmpty(review)) {
				introduction.setText(detailEntity.getReview());
			}
		}
		email = (TextView) view.findViewById(R.id.email);
		mRemainingDay = (TextView) view.findViewById(R.id.remainingDay);
		phones_left_column = (LinearLayout) view.findViewById(R.id.phones_left_column);
		phones_right_column = (LinearLayout) view.findViewById(R.id.phones_right_column);
		website = (TextView) view.findViewById(R.id.website);
		instagramId = (TextView) view.findViewById(R.id.instagram);
		googlePlusId = (TextView) view.findViewById(R.id.googlePlus);
		facebookId = (TextView) view.findViewById(R.id.facebook);
		twitterId = (TextView) view.findViewById(R.id.twitter);
		emailLayout = (View) view.findViewById(R.id.emailLayout);
		websiteLayout = (View) view.findViewById(R.id.websiteLayout);
		mInstagramLayout = (View) view.findViewById(R.id.instagramLayout);
		mGooglePlusLayout = (View) view.findViewById(R.id.googlePlusLayout);
		mFacebookLayout = (View) view.findViewById(R.id.facebookLayout);
		mTwitterLayout = (View) view.findViewById(R.id.twitterLayout);
		phoneLayout = (View) view.findViewById(R.id.phoneLayout);
		pagerDayEvent = (ViewPager) view.findViewById(R.id.daysPager);
		mLineTopOfPager = (ImageView) view.findViewById(R.id.lineTopFoPager);
		mSeperatorLine = (ImageView) view.findViewById(R.id.seperatorLine);
		mCalendarIndicator = (CirclePageIndicator) view.findViewById(R.id.calendarIndicator);
		faxLayout = (View) view.findViewById(R.id.faxLayout);
		fax = (TextView) view.findViewById(R.id.fax);
		iconsLayout = (GridView) view.findViewById(R.id.iconsLayout);
		featuresLayout = (LinearLayout) view.findViewById(R.id.featuresLayout);

		loadingScreen.start();
	}

	/**
	 * Must be called before the view is created or shown, since loading happens only once.
	 */
	public void setDetailEntity(DetailEntity detailEntity) {
		this.detailEntity = detailEntity;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			isVisibleHint = true;
			if (firstCall) {
				// Only loads if onCreateView has already bound the views; otherwise onCreateView
				// loads later because isVisibleHint is now true.
				if (getView() != null) {
					firstCall = false;
					getContactInfo();
				}
			}
		}
	}

	public class EventDateAdapter extends PagerAdapter {
		List<EventDates> day;
		Context mContext;
		LayoutInflater mLayoutInflater;

		public EventDateAdapter(Context mContext, List<EventDates> days) {
			super();
			this.day = days;
			this.mContext = mContext;
			mLayoutInflater = LayoutInflater.from(this.mContext);
		}

		// three days per page
		@Override
		public int getCount() {
			// Rounds up: 6 days give 2 pages and 7 days give 3.
			if (day.size() % 3 == 0) {
				return day.size() / 3;
			} else {
				return (day.size() / 3) + 1;
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Assumes the inflated page root is a LinearLayout, as does destroyItem.
			return view == ((LinearLayout) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			final View view = mLayoutInflater.inflate(R.layout.eventday_adapter, container, false);

			final View eventDayItem1 = view.findViewById(R.id.eventDayItem1);
			final View eventDayItem2 = view.findViewById(R.id.eventDayItem2);
			final View eventDayItem3 = view.findViewById(R.id.eventDayItem3);

			// The first slot always has a day because the page count rounds up. The other two
			// slots may run past the list, and get then throws. For 7 days, page 2 covers indexes
			// 6, 7 and 8, so slots 7 and 8 are hidden.
			eventDay((position * 3), eventDayItem1);
			try {
				eventDay(((position * 3) + 1), eventDayItem2);
			} catch (Exception e) {
				eventDayItem2.setVisibility(View.INVISIBLE);
			}
			try {
				eventDay(((position * 3) + 2), eventDayItem3);
			} catch (Exception e) {
				eventDayItem3.setVisibility(View.INVISIBLE);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(((LinearLayout) object));
		}

		/**
		 * Reads the day before touching any view, so an out-of-range pos throws before the slot
		 * changes. An unrecognized status keeps the layout's default background and sets no click
		 * listener.
		 */
		public void eventDay(final int pos, final View view) {
			String state;
			state = day.get(pos).getStatus();
			final PersianTextView days = (PersianTextView) view.findViewById(R.id.days);
			PersianTextView daysNumber = (PersianTextView) view.findViewById(R.id.daysNumber);
			PersianTextView month = (PersianTextView) view.findViewById(R.id.month);
			switch (state) {
				case "past":
					days.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dark_gray_normal));
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Toaster.toast(getActivity(), R.string.past_event_day, 3);
						}
					});
					break;
				case "curent":
					days.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_google));
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Toaster.toast(getActivity(), R.string.today, 3);
						}
					});
					break;
				case "future":
					days.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_login_register_submit));
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Toaster.toast(getActivity(), R.string.future_event_day, 3);
						}
					});
					break;
			}
			days.setText(day.get(pos).getDayOfWeek());
			daysNumber.setText(day.get(pos).getDay());
			month.setText(day.get(pos).getMonthName());
		}

	}

	public class IconsAdapter extends BaseAdapter {

		private List<FeatureResponse.Feature> items;

		public IconsAdapter(List<FeatureResponse.Feature> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public FeatureResponse.Feature getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Every item reports id 0, so clicks are resolved by position.
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			final FeatureResponse.Feature item = getItem(i);

			final ImageView image = new ImageView(getActivity());
			int iconSize = getResources().getDimensionPixelSize(R.dimen.feature_icon_size);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, iconSize);
			image.setLayoutParams(params);
			ImageLoaderHelper.downloadImage(getActivity(), item.iconUrl, new RequestListener<String, Bitmap>() {
				@Override
				public boolean onException(Exception e, String s, Target<Bitmap> jTarget, boolean b) {
					return false;
				}

				@Override
				public boolean onResourceReady(Bitmap bitmap, String s, Target<Bitmap> jTarget, boolean b, boolean b2) {
					image.setImageBitmap(bitmap);
					return false;
				}
			});
			return image;
		}
	}


}
