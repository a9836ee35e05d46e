/*
 * Profile screen with a collapsing header above a pager of four tabs, shared by subclasses that
 * supply fetchUserProfile. onCreate takes the user id and the other-user flag from saved state or
 * intent extras and builds the views. For another user's id it asks the subclass to fetch the
 * profile; otherwise it renders the stored local profile straight away through serviceSuccess.
 * serviceSuccess builds the tab adapter, which also computes the header sizes, then fills in
 * names, pictures and toolbar buttons. After that, scroll events from the visible tab move the
 * header, fade in the toolbar and are passed on to the other tabs.
 */
package com.elvavex.app.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.elvavex.app.ElvavexApplication;
import com.elvavex.app.R;
import com.elvavex.app.logic.core.SettingProvider;
import com.elvavex.app.logic.model.PictureComment;
import com.elvavex.app.logic.model.UserModel;
import com.elvavex.app.util.AnimationHelper;
import com.elvavex.app.util.ImageLoaderHelper;
import com.elvavex.app.util.ScrollListener;
import com.elvavex.app.util.Toaster;
import com.elvavex.app.util.database.DatabaseHelper;
import com.elvavex.app.view.dialog.FollowDialog;
import com.elvavex.app.view.fragment.ProfileUserCommentsFragment;
import com.elvavex.app.view.fragment.ProfileUserLatestActivitiesFragment;
import com.elvavex.app.view.fragment.ProfileUserPatooghFragment;
import com.elvavex.app.view.fragment.ProfileUserPicturesFragment;
import com.elvavex.app.view.fragment.ScrollHolderFragment;
import com.nineoldandroids.view.ViewHelper;
import com.rey.material.widget.FloatingActionButton;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

import lib.elvavexAssets.customui.dialog.PopupDialog;
import lib.elvavexAssets.customui.dialog.PopupListener;
import lib.elvavexAssets.customui.widget.Fonts;
import lib.elvavexAssets.customui.widget.PersianTextView;

public abstract class BaseProfileActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		ScrollListener {

	/**
	 * A true value under this key marks the profile as another user's: onCreate reads it into
	 * isOtherUser, and onSaveInstanceState writes it back from there.
	 */
	public static final String EXTRA_IS_LOCAL_USER = "IS_LOCAL_USER";
	public static final String EXTRA_USER_PROFILE_ID = "USER_PROFILE_ID";
	/**
	 * Passed as the gallery type when the own profile picture is tapped.
	 */
	public static final String TYPE_PROFILE = "profile";
	public static final String TYPE_USER = "User";

	/**
	 * Pins value into [min, max]; e.g. clamp(1.4, 0, 1) gives 1 and clamp(-0.2, 0, 1) gives 0.
	 * onScroll uses it to keep the collapse ratio within 0..1.
	 */
	public static float clamp(final float value, final float min, final float max) {
		return Math.max(Math.min(value, max), min);
	}

	/**
	 * Eases the collapse ratio before it sets toolbar opacity, so the fade is slow near fully
	 * expanded and near fully collapsed.
	 */
	private AccelerateDecelerateInterpolator interpolator =
			new AccelerateDecelerateInterpolator();

	private View mHeader;

	/**
	 * Expanded header height in pixels, set in the FragmentsAdapter constructor. getScrollY adds
	 * it to the list offset, and scrollFragments scales it by the remaining ratio.
	 */
	private int mHeaderHeight;

	/**
	 * Most negative translation of the header, also set by the adapter constructor and 0 until
	 * serviceSuccess has run. Its size is the expanded height less the tab strip and status/action
	 * bar heights, so those stay on screen when the header is fully collapsed.
	 */
	private int mMinHeaderTranslation;

	private ViewPager mViewPager;

	private FragmentsAdapter mViewPagerAdapter;

	private PagerSlidingTabStrip mIndicatorTabs;

	/**
	 * Stored local profile, reloaded on each onResume and used only to refresh the own-profile
	 * header.
	 */
	private UserModel user;
	/**
	 * Profile on display: the stored profile from onCreate, or the model handed to serviceSuccess.
	 * The tabs, the toolbar and the click handlers read it directly, so they rely on it having
	 * been set.
	 */
	private UserModel userProfile;
	private String userID;

	/**
	 * True only while another user's profile is shown. onCreate resets it to false when the
	 * requested id equals the local profile's id.
	 */
	private boolean isOtherUser = false;
	/**
	 * False for guest sessions; updateToolbar hides the follow button when it is false.
	 */
	private boolean isUserLogin = false;

	private Toolbar toolbar;
	private TextView title;
	private PersianTextView profileName;
	private TextView profileLink;
	private TextView followerListIcon;
	private TextView scoreIcon;
	private TextView btnFollow;
	private View loadingScreen;
	private ProgressView loadingProgressView;
	private ImageView profileImage;
	private ImageView smallImageProfile;
	private FrameLayout mSmallProfilePic;
	private RelativeLayout scrollUp;
	private FloatingActionButton scrollUpButton;
	/**
	 * Tracks whether the scroll-to-top button is shown, so fadeIn and fadeOut run only when the
	 * state changes.
	 */
	private boolean scrollUpIsViewing = false;
	private TextView notification;

	/**
	 * Opens FollowDialog for the shown user with the request type chosen by the follow button. Any
	 * accept result flips the local follow flag and the button icon, whatever isAccepted and
	 * isNotified say. A network error only shows a toast, and a non-accept result does nothing.
	 */
	private void followDialog(final String requestType) {
		final FollowDialog d = new FollowDialog();
		d.setId(userID);
		d.setCurrentUserFollowThis(userProfile.isCurentUserFollowThis());
		d.setRequestType(requestType);
		final FragmentManager fm = getSupportFragmentManager();
		d.setOnDialogResultListener(new FollowDialog.OnDialogResultListener() {
			@Override
			public void onAcceptResult(final boolean isAccepted, final boolean isNotified) {
				if (!userProfile.isCurentUserFollowThis()) {
					btnFollow.setText(R.string.icon_user_times);
					userProfile.setCurentUserFollowThis(true);
				}
				else {
					btnFollow.setText(R.string.icon_user_plus);
					userProfile.setCurentUserFollowThis(false);
				}

			}

			@Override
			public void onNotAcceptResult() {

			}

			@Override
			public void onRetrofitError() {
			    Toaster.toast(ElvavexApplication.getAppContext(), R.string.error_happend);
			}
		});
		d.show(fm, "showFollowDialog");
	}

	/**
	 * The activity acts only on onScroll from its tabs; this and scrollOtherContents are left
	 * empty.
	 */
	@Override
	public void adjustScroll(final int scrollHeight) {

	}

	/**
	 * Loads another user's profile by id. It is called from onCreate only when that id differs
	 * from the local profile's, and the loading screen stays up until serviceSuccess receives a
	 * non-null model.
	 */
	protected abstract void fetchUserProfile(String userId);

	/**
	 * Estimates the list's scroll offset from its first visible child, assuming rows of equal
	 * height, then adds mHeaderHeight. For example, position 2, row height 100, child top -30 and
	 * header 300 give 30 + 200 + 300 = 530. An empty list gives 0, and negative results are raised
	 * to 0.
	 */
	public int getScrollY(final AbsListView absListView) {
		final View c = absListView.getChildAt(0);
		if (c == null) { return 0; }

		final int firstVisiblePosition = absListView.getFirstVisiblePosition();
		final int top = c.getTop();

		final int scrollY = -top + firstVisiblePosition * c.getHeight() + mHeaderHeight;
		return scrollY >= 0 ? scrollY : 0;
	}

	/**
	 * The toolbar background, title and small avatar start fully transparent; interpolate fades
	 * them in as the header collapses.
	 */
	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.profile_toolbar);
		setSupportActionBar(toolbar);
		toolbar.getBackground().setAlpha(0);
		title = (TextView) toolbar.findViewById(R.id.title);
		title.setAlpha(0);
		mSmallProfilePic = (FrameLayout) toolbar.findViewById(R.id.profilePicLayout);
		mSmallProfilePic.setAlpha(0);
		smallImageProfile = (ImageView) toolbar.findViewById(R.id.profilePic);

	}

	/**
	 * The loading screen stays visible until serviceSuccess hides it, and the scroll-to-top button
	 * stays hidden until onScroll reveals it.
	 */
	private void initViews() {
		loadingScreen = findViewById(R.id.loading_screen);
		loadingScreen.setVisibility(View.VISIBLE);
		loadingProgressView = (ProgressView) findViewById(R.id.loading_screen_progress);
		loadingProgressView.start();

		mIndicatorTabs = (PagerSlidingTabStrip) findViewById(R.id.tabIndicator);
		mViewPager = (ViewPager) findViewById(R.id.fragmentsPager);
		mViewPager.setOnPageChangeListener(this);
		// keep all four tabs in memory
		mViewPager.setOffscreenPageLimit(4);
		mIndicatorTabs.setTabPaddingLeftRight(0);

		scrollUp = (RelativeLayout) findViewById(R.id.scroll_up);
		scrollUpButton = (FloatingActionButton) findViewById(R.id.floating);
		scrollUp.setVisibility(View.GONE);
		scrollUpIsViewing = false;
		profileName = (PersianTextView) findViewById(R.id.profileName);
		profileLink = (TextView) findViewById(R.id.profileLink);
		followerListIcon = (TextView) findViewById(R.id.followerListIcon);
		scoreIcon = (TextView) findViewById(R.id.scoreIcon);
		scoreIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				startActivity(ProfileScoreActivity.createIntent(BaseProfileActivity.this,
						userProfile.getUserId()));
			}
		});
		profileImage = (ImageView) findViewById(R.id.profilePic);
		// For another user, opens a one-picture slideshow of their main profile picture, but only
		// once an image has been drawn into the view. For the own profile, opens the grid gallery
		// of profile pictures.
		profileImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (isOtherUser) {
					userProfile.getPictureProfile();
					final Drawable drawable = profileImage.getDrawable();
					if (drawable != null) {
						final List<PictureComment> comments = new ArrayList<PictureComment>();
						final PictureComment comment = new PictureComment(
								userProfile.getMainProfilePicture());
						comments.add(comment);
						final Intent intent =
								GallerySlideShowActivity.createIntent(BaseProfileActivity.this, 0,
										false, true, false, false, comments.get(0).getPictures());
						startActivity(intent);
					}
				}
				else {
					BaseProfileActivity.this.startActivity(GalleryGridActivity.createIntent(
							BaseProfileActivity.this, userProfile.getFirstName(),
							userProfile.getUserId(), TYPE_PROFILE, isOtherUser ? false : true));
				}
			}
		});
	}

	/**
	 * Maps an eased fraction from 0 to 1 onto toolbar opacity. The background alpha runs from 0 to
	 * 255 (0.5 gives 127), and the title and small avatar get the fraction itself as their alpha.
	 */
	private void interpolate(final float fraction) {
		toolbar.getBackground().setAlpha((int) (255f * fraction));
		title.setAlpha(fraction);
		mSmallProfilePic.setAlpha(fraction);
	}

	private void openEditProfile() {
		startActivity(new Intent(this, EditProfileActivity.class).putExtra(
				"CompletingInformation", false));
	}

	private void openFollowListsTabActivity() {
		BaseProfileActivity.this.startActivity(ProfileUserFriendTabsActivity.createIntent(
				BaseProfileActivity.this, userProfile));
	}

	/**
	 * Reloads the stored profile into userProfile before opening the notification tabs, then
	 * resets the badge text to 0.
	 */
	private void openNotifications() {
		DatabaseHelper db = new DatabaseHelper(BaseProfileActivity.this);
		userProfile = db.getProfile();
		BaseProfileActivity.this.startActivity(ProfileNotificationsTabsActivity.createIntent(
				BaseProfileActivity.this, userProfile));
		notification.setText("0");
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out);
		setContentView(R.layout.activity_profile);
		isUserLogin = !(SettingProvider.getInstance(this).isItGuest());
		final UserModel profile = new DatabaseHelper(this).getProfile();
		// Saved state takes precedence over intent extras, so a recreated activity shows the same
		// profile it showed before.
		if (savedInstanceState != null) {
			isOtherUser = savedInstanceState.getBoolean(EXTRA_IS_LOCAL_USER, false);
			userID = savedInstanceState.getString(EXTRA_USER_PROFILE_ID);
		}
		else {
			isOtherUser = getIntent().getBooleanExtra(EXTRA_IS_LOCAL_USER, false);
			userID = getIntent().getStringExtra(EXTRA_USER_PROFILE_ID);
		}
		// The views must exist before either branch runs, because serviceSuccess writes into them.
		initToolbar();
		initViews();
		// The profile is fetched remotely only for another user's id. Otherwise the stored profile
		// is rendered at once, and the flag is cleared so the toolbar shows own-profile buttons.
		// When the flag is set, userID must be non-null, because equals is called on it.
		if (userProfile == null && isOtherUser && !userID.equals(profile.getUserId())) {
			fetchUserProfile(userID);
		}
		else {
			isOtherUser = false;
			userProfile = profile;
			serviceSuccess(userProfile);
		}
	}

	@Override
	public void onPageScrollStateChanged(final int i) {

	}

	@Override
	public void onPageScrolled(final int i, final float v, final int i2) {

	}

	@Override
	public void onPageSelected(final int i) {

	}

	@Override
	protected void onResume() {
		// For the own profile, the avatar and name are refreshed from the database each time the
		// screen returns, so changes stored while away show up.
		user = new DatabaseHelper(this).getProfile();
		if (!isOtherUser) {
			ImageLoaderHelper.displayCircleImage(ElvavexApplication.getAppContext(), profileImage,
						user.getPictureProfile(), findViewById(R.id.replace_icon));
		    ImageLoaderHelper.displayCircleImage(ElvavexApplication.getAppContext(),
					smallImageProfile, user.getPictureProfile());
					
			// The name is the first name plus " " and the last name, skipping null parts. It falls
			// back to the username when the result is empty, e.g. first "Ana" with a null last
			// name gives "Ana", and both null give the username.
			String name = "";
			if (user.getFirstName() != null) {
				name += user.getFirstName();
			}
			if (user.getLastName() != null) {
				name += (" " + user.getLastName());
			}
			if (name.equals("")) {
				name = user.getUserName();
			}
			profileName.setText(name);
			title.setText(name);
			if (!TextUtils.isEmpty(user.getUserName())) {
				profileLink.setText(user.getUserName());
			}
		}
		super.onResume();
	}

	/**
	 * Writes back the two values that onCreate reads first on recreation.
	 */
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		outState.putBoolean(EXTRA_IS_LOCAL_USER, isOtherUser);
		outState.putString(EXTRA_USER_PROFILE_ID, userID);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount, final int pagePosition) {

		// Only the tab currently shown drives the header; scroll events from the other tabs are
		// ignored.
		if (mViewPager.getCurrentItem() == pagePosition) {
			final int scrollY = getScrollY(view);
			// Translation is -scrollY, bounded below by mMinHeaderTranslation, and the ratio is
			// how far the header has collapsed. For example, a minimum of -172 and scrollY 86 give
			// translation -86 and ratio 0.5; any scrollY of 172 or more gives ratio 1.
			final float headerTranslation = Math.max(-scrollY, mMinHeaderTranslation);
			ViewHelper.setTranslationY(mHeader, headerTranslation);
			final float ratio =
					clamp(ViewHelper.getTranslationY(mHeader) / mMinHeaderTranslation, 0.0f, 1.0f);
			interpolate(interpolator.getInterpolation(ratio));
			// At full collapse the scroll-to-top button fades in, and below it the button fades
			// out.
			if (ratio >= 1) {
				if (!scrollUpIsViewing) {
					AnimationHelper.fadeIn(scrollUp);
					scrollUpIsViewing = true;
					// The click listener is bound again on each reveal, so it scrolls the list
					// that was scrolling at that moment.
					scrollUpButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							view.smoothScrollToPosition(0);
						}
					});
				}
			}
			else if (scrollUpIsViewing) {
				scrollUpIsViewing = false;
				AnimationHelper.fadeOut(scrollUp);
			}
			// Passes the translation and ratio on so every tab can line up with the header.
			mViewPagerAdapter.scrollFragments(pagePosition, (int) headerTranslation, ratio);
		}
	}

	@Override
	public void scrollOtherContents(final int scroll) {

	}

	/**
	 * Renders a loaded profile; a null model changes nothing and leaves the loading screen up.
	 * Building FragmentsAdapter here also sets the header sizes, so onScroll only works correctly
	 * after this has run.
	 */
	protected void serviceSuccess(final UserModel model) {
		if (model != null) {
			userProfile = model;
				mViewPagerAdapter = new FragmentsAdapter(getSupportFragmentManager());
				mViewPager.setAdapter(mViewPagerAdapter);
	
				mIndicatorTabs.setViewPager(mViewPager);
				// Assumes the strip's first child is a LinearLayout holding one TextView per tab.
				// Each tab is given equal weight and the app font.
				LinearLayout linearLayout = (LinearLayout)mIndicatorTabs.getChildAt(0);
				for (int i=0; i < linearLayout.getChildCount(); i++) {
				    TextView tabsTextView = (TextView)linearLayout.getChildAt(i);
					android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
					tabsTextView.setLayoutParams(params);
				    // set font
					Fonts.SetFonts(this);
					tabsTextView.setTypeface(Fonts.typeface);
				}
				// go to latest activities
				mViewPager.setCurrentItem(3);

			String name = "";
			if (userProfile.getFirstName() != null) {
				name += userProfile.getFirstName();
			}
			if (userProfile.getLastName() != null) {
				name += (" " + userProfile.getLastName());
			}
			if (name.equals("")) {
				name = userProfile.getUserName();
			}
			profileName.setText(name);
			title.setText(name);
			if (!TextUtils.isEmpty(userProfile.getUserName())) {
				profileLink.setText(userProfile.getUserName());
			}
			followerListIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					openFollowListsTabActivity();
				}
			});
	
			// The own profile uses its stored picture field. Another user's profile, or an own
			// profile with no picture, falls back to the large URL of the main profile picture;
			// when neither exists, no image is loaded.
			if (!TextUtils.isEmpty(userProfile.getPictureProfile()) && !isOtherUser) {
			    ImageLoaderHelper.displayCircleImage(ElvavexApplication.getAppContext(), profileImage,
						userProfile.getPictureProfile(), findViewById(R.id.replace_icon));
		        ImageLoaderHelper.displayCircleImage(ElvavexApplication.getAppContext(),
						smallImageProfile, userProfile.getPictureProfile());
								
			}
			else if (userProfile.getMainProfilePicture() != null && !TextUtils.isEmpty(userProfile.getMainProfilePicture().getLargeImageUrl())){
			    ImageLoaderHelper.displayCircleImage(ElvavexApplication.getAppContext(), profileImage,
						userProfile.getMainProfilePicture().getLargeImageUrl(), findViewById(R.id.replace_icon));
		        ImageLoaderHelper.displayCircleImage(ElvavexApplication.getAppContext(),
						smallImageProfile, userProfile.getMainProfilePicture().getLargeImageUrl());
			}
			// Must follow the assignment to userProfile, because the follow button reads its
			// follow flag.
			updateToolbar();
			loadingProgressView.stop();
			loadingScreen.setVisibility(View.GONE);
		}
	}

	/**
	 * Confirming with the left button signs out, deletes the stored user and starts IntroActivity
	 * in a cleared new task, so no earlier screen stays on the back stack. The other buttons do
	 * nothing.
	 */
	private void showLogoutDialog() {
		final PopupListener li = new PopupListener() {
			public void onCloseButtonClick() {
			}

			@Override
			public void onLeftButtonClick() {
			    SettingProvider.getInstance(BaseProfileActivity.this).signOut();
				new DatabaseHelper(BaseProfileActivity.this).deleteUser();
				final Intent intro =
						new Intent(ElvavexApplication.getAppContext(), IntroActivity.class);
				intro.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intro);
				finish();
			}

			@Override
			public void onRightButtonClick() {
			}
		};
		PopupDialog.showPopupWithoutIcon(BaseProfileActivity.this, R.string.exit_title, R.string.exit_profile,
				R.string.yes, R.string.no, false, li);
	}

	/**
	 * For the own profile, shows a logout button and uses the settings button to open profile
	 * editing. For another user, hides logout and turns the settings slot into a follow toggle.
	 * The toggle is hidden for guests and shows a plus icon when the user is not followed and a
	 * times icon when they are.
	 */
	private void updateToolbar() {
		TextView btnLogout = (TextView) toolbar.findViewById(R.id.btn_logout);
		if (isOtherUser) {
			btnLogout.setVisibility(View.GONE);
		}
		else {
			btnLogout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					showLogoutDialog();
				}
			});
		}


		if (!isOtherUser) {
			TextView btnAddOrEdit = (TextView) toolbar.findViewById(R.id.btn_settings);
			btnAddOrEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					openEditProfile();
				}
			});
		}
		else {
			// btnFollow is assigned only here, so the callback in followDialog depends on this
			// branch having run.
			btnFollow = (TextView) toolbar.findViewById(R.id.btn_settings);
			if (!isUserLogin) {
				btnFollow.setVisibility(View.GONE);
			}
			else {
				if (!userProfile.isCurentUserFollowThis()) {
					btnFollow.setText(R.string.icon_user_plus);
				}
				else {
					btnFollow.setText(R.string.icon_user_times);
				}
				// A tap animates the icon and opens followDialog with "follow" or "followee",
				// depending on the current follow flag.
				btnFollow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						if (!userProfile.isCurentUserFollowThis()) {
							AnimationHelper.changeIconAnim(btnFollow,
									getString(R.string.icon_user_plus));
							followDialog("follow");
						}
						else {
							AnimationHelper.changeIconAnim(btnFollow,
									getString(R.string.icon_user_times));
							followDialog("followee");
						}
					}
				});
			}
		}
	}

	/**
	 * Supplies the four profile tabs and keeps each created fragment by its position, so header
	 * scrolling can be pushed to all of them. Its constructor also sets the enclosing activity's
	 * header view and sizes, so it must be built before any onScroll.
	 */
	public class FragmentsAdapter extends FragmentPagerAdapter {
		/**
		 * Created fragments keyed by page position, filled in by getItem.
		 */
		private android.support.v4.util.SparseArrayCompat<ScrollListener> mScrollTabHolders;
		/**
		 * Set to the activity by the constructor and attached to each fragment created afterwards;
		 * this is how tab scrolls reach onScroll.
		 */
		private ScrollListener mListener;

		// FIXME should be changed after adding new fragments
		public static final int TOTAL_FRAGMENTS = 4;

		/**
		 * The order must match the positions 0 to 3 in getItem.
		 */
		private final String[] mTabsTitles = new String[] {
				getString(R.string.profile_tab_patoogh),
				getString(R.string.profile_tab_comments),
				getString(R.string.profile_tab_pictures),
				getString(R.string.profile_tab_latest_activity) };

		public FragmentsAdapter(final FragmentManager fm) {
			super(fm);
			setTabHolderScrollingContent(BaseProfileActivity.this);
			mHeader = findViewById(R.id.headerLayout);
			mHeaderHeight =
					getResources().getDimensionPixelSize(R.dimen.toolbar_expanded_height);
			// For example, an expanded height of 300 px, tabs of 48 and bars of 80 give -172. The
			// header may move up 172 px, leaving 128 px for the tabs and bars.
			mMinHeaderTranslation =
					-mHeaderHeight
							+ getResources().getDimensionPixelSize(R.dimen.tab_indicator_height)
							+ getResources().getDimensionPixelSize(
									R.dimen.statusbar_plus_action_bar_height);
			mScrollTabHolders = new android.support.v4.util.SparseArrayCompat<ScrollListener>();
		}

		private String getString(final int resId) {
			return getResources().getString(resId);
		}

		@Override
		public int getCount() {
			return TOTAL_FRAGMENTS;
		}

		/**
		 * Positions 1 to 3 map to comments, pictures and latest activities, and 0 or any other
		 * value gives the patoogh tab. Each fragment gets its position and the scroll listener, so
		 * its scroll events arrive with the matching pagePosition. userProfile is read at the
		 * moment the fragment is created.
		 */
		@Override
		public Fragment getItem(final int pos) {
			ScrollHolderFragment ft;
			switch (pos) {
				case 1:
					ft =
							new ProfileUserCommentsFragment()
									.setUserProfile(BaseProfileActivity.this.userProfile);
					break;
				case 2:
					ft =
							new ProfileUserPicturesFragment()
									.setUserProfile(BaseProfileActivity.this.userProfile);
					break;
				case 3:
					ft =
							new ProfileUserLatestActivitiesFragment().setUserProfile(
									BaseProfileActivity.this.userProfile, true);
					break;
				case 0:
				default:
					ft =
							new ProfileUserPatooghFragment()
									.setUserProfile(BaseProfileActivity.this.userProfile);
					break;
			}
			ft.setPosition(pos);
			mScrollTabHolders.put(pos, ft);
			if (mListener != null) {
				ft.setScrollListener(mListener);
			}

			return ft;
		}

		/**
		 * A position outside 0..3 throws ArrayIndexOutOfBoundsException.
		 */
		@Override
		public CharSequence getPageTitle(final int position) {
			return mTabsTitles[position];
		}

		public android.support.v4.util.SparseArrayCompat<ScrollListener> getScrollHolders() {
			return mScrollTabHolders;
		}

		/**
		 * Every holder gets the header height still visible, (1 - ratio) * mHeaderHeight; for
		 * example, ratio 0.25 with 300 px gives 225. Every tab except the scrolling one also gets
		 * adjustScroll with the header translation. The holders are read by index 0..3 through
		 * valueAt, so all four tabs are expected to exist already.
		 */
		public void scrollFragments(final int position, final int mScrollY, final float ratio) {
			for (int i = 0; i < TOTAL_FRAGMENTS; i++) {
				final ScrollListener currentHolder = mScrollTabHolders.valueAt(i);
				currentHolder.scrollOtherContents((int) ((1.0f - ratio) * mHeaderHeight));
				if (position != i) {
					currentHolder.adjustScroll(mScrollY);
				}
			}
		}

		/**
		 * Only fragments that getItem creates after this call receive the listener.
		 */
		public void setTabHolderScrollingContent(final ScrollListener listener) {
			mListener = listener;
		}
	}
}
