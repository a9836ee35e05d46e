/*
 * Main screen that pages between five content fragments, hosts a search box, an arc menu and two
 * drawers, and keeps the filter state shared by them. Footer clicks and pager swipes both reach
 * selectTab, which points activeFragment at the page's fragment, clears the filter widgets and
 * pushes the chosen location, sort and feature filters into that fragment's SearchRequest. Overlay
 * screens (search, near-me, favorites, about, notifications) go into the searchFragment container,
 * each with a boolean flag that onBackPressed unwinds in a fixed order. onCreate must run
 * initToolbar, initViews and initFooter in that order, since each uses views the one before it
 * found.
 */
package com.elvavex.app.activity;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.elvavex.app.AppConfig;
import com.elvavex.app.ElvavexApplication;
import com.elvavex.app.R;
import com.elvavex.app.logic.SettingItem;
import com.elvavex.app.logic.core.LocationProvider;
import com.elvavex.app.logic.core.SettingProvider;
import com.elvavex.app.logic.model.AutoComplateResponse;
import com.elvavex.app.logic.model.CategoryEntity;
import com.elvavex.app.logic.model.CategoryResponse;
import com.elvavex.app.logic.model.CityModel;
import com.elvavex.app.logic.model.CityResponse;
import com.elvavex.app.logic.model.Countries;
import com.elvavex.app.logic.model.CountriesResponseModel;
import com.elvavex.app.logic.model.LatLngPoint;
import com.elvavex.app.logic.model.ProvinceModel;
import com.elvavex.app.logic.model.Provinces;
import com.elvavex.app.logic.model.RequestEntityType;
import com.elvavex.app.logic.model.SearchFeature;
import com.elvavex.app.logic.model.SearchRequest;
import com.elvavex.app.logic.model.SubCategoryEntity;
import com.elvavex.app.logic.model.UserModel;
import com.elvavex.app.util.ArcMenu.FloatingActionMenu;
import com.elvavex.app.util.ArcMenu.SubActionButton;
import com.elvavex.app.util.CacheHelper;
import com.elvavex.app.util.GeneralHelper;
import com.elvavex.app.util.ImageLoaderHelper;
import com.elvavex.app.util.IntentHelper;
import com.elvavex.app.util.PackageUtil;
import com.elvavex.app.util.PermissionHandler;
import com.elvavex.app.util.RippleView;
import com.elvavex.app.util.SharedPreferencesHelper;
import com.elvavex.app.util.Toaster;
import com.elvavex.app.util.TypefaceProvider;
import com.elvavex.app.util.database.DatabaseHelper;
import com.elvavex.app.view.adapter.CategoryListAdapter;
import com.elvavex.app.view.adapter.CityAdapter;
import com.elvavex.app.view.adapter.CountryAdapter;
import com.elvavex.app.view.adapter.ProvinceAdapter;
import com.elvavex.app.view.adapter.SettingListAdapter;
import com.elvavex.app.view.adapter.SortAdapter;
import com.elvavex.app.view.fragment.AboutUsFragment;
import com.elvavex.app.view.fragment.DealListFragment;
import com.elvavex.app.view.fragment.EventListFragment;
import com.elvavex.app.view.fragment.FavoriteFragment;
import com.elvavex.app.view.fragment.ElvavexMapFragment;
import com.elvavex.app.view.fragment.HomeFragment;
import com.elvavex.app.view.fragment.NearMeListFragment;
import com.elvavex.app.view.fragment.NotificationListFragments;
import com.elvavex.app.view.fragment.SearchListFragment;
import com.elvavex.app.view.fragment.SearchableFragment;
import com.elvavex.app.view.fragment.SiteListFragment;
import com.elvavex.app.webservice.AdManager;
import com.elvavex.app.webservice.ServiceHelper;
import com.elvavex.app.widget.AdView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.quinny898.library.persistentsearch.SearchBox;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.codetail.animation.ReverseInterpolator;
import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.util.ArrayList;
import java.util.List;

import lib.elvavexAssets.customui.dialog.PopupDialog;
import lib.elvavexAssets.customui.dialog.PopupListener;
import lib.elvavexAssets.customui.widget.IconTextView;
import lib.elvavexAssets.customui.widget.PersianTextView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Listens to its own drawer so it can collapse category groups on close, refresh the profile
 * header on open and close the arc menu as soon as a drawer starts to slide.
 */
public class MainActivity extends BaseActivity implements DrawerLayout.DrawerListener {


    /**
     * Page count returned by the pager adapter; every POSITION_ value below must stay under it.
     */
    private static final int TOTAL_FRAGMENTS = 5;
    /**
     * Pager indexes shared by the footer, the adapter, updateTitle and selectTab;
     * updateCategoriesListView and enableNavIcon use the same numbers as bare literals, so
     * renumbering has to touch those too.
     */
    public static final int POSITION_MAP = 0;
    public static final int POSITION_DEAL = 1;
    public static final int POSITION_EVENT = 2;
    public static final int POSITION_SITE = 3;
    public static final int POSITION_HOME = 4;
    /**
     * Intent extra key; when true, onCreate forces selectTab on the current page and opens the
     * favorites overlay instead of paging to home.
     */
    public static final String OFFLINE_OPEN = "offline";

    /**
     * Preference key set to true from the rate popup's right button; onCreate schedules the rate
     * dialog only while it is still false.
     */
    private final String USER_RATE_FLAG = "USER_RATE_FLAG";
    private final Context context = this;
    public SearchBox searchBox;
    /**
     * Overlay flags read by onBackPressed and onResume; each show/remove method pair sets and
     * clears its own flag.
     */
    private boolean searchFragmentIsUp = false;
    private boolean nearMeFragmentIsUp = false;
    private boolean aboutUsIsUp = false;
    private boolean notificationListFragmentIsUp = false;
    private ExpandableListView categoryList;
    private CategoryListAdapter categoryAdapter;
    private ListView rightDrawer;
    private LinearLayout leftDrawer;
    private View filterContainer;
    private TextView searchIcon;
    private Spinner countriesSpinner;
    private Spinner provincesSpinner;
    private Spinner citiesSpinner;
    private Spinner sortingSpinner;
    private CheckBox posCheckBox;
    private Button searchFilterButton;
    private CheckBox easyParkingCheckBox;
    private CheckBox accessPublicTransformersCheckBox;
    private CheckBox deliveryInPlaceCheckBox;
    private CheckBox internetCheckBox;
    private CheckBox parkingCheckBox;
    private CheckBox reserveCheckBox;
    private CheckBox kidPlaceCheckBox;
    private CategoryListAdapter.CategorySelectListener categorySelectListener;
    private List<CategoryEntity> categories;
    public Button cancelFilterButton;
    private SettingListAdapter settingListAdapter;
    private RangeBar priceLevelRangeSeekBar;
    public DrawerLayout drawerLayout;
    private TextView title;
    /**
     * Fragment whose SearchRequest receives filters and category picks; set by selectTab and
     * replaced by the pager adapter when the fragment manager hands back a restored instance.
     */
    private SearchableFragment activeFragment;
    private LinearLayout rightDrawrHolder;
    private ViewPager fragmentsPager;
    private View dismissLayout;
    private DatabaseHelper databaseHelper;
    /**
     * Last term submitted through the search box's onSearch callback.
     */
    public String searchText;
    /**
     * Created lazily by getSearchFeature the first time a feature checkbox or the price bar
     * changes, and set back to null by resetSearchFeature, so null means no feature filter was
     * touched.
     */
    private SearchFeature searchFeature;
    /**
     * Set in onCreate and cleared when that activity is destroyed. It holds the most recently
     * created activity, and is null before the first onCreate.
     */
    private static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * At most one of these two is non-null after a pick: setCategory clears the subcategory and
     * setSubCategory clears the category.
     */
    private Integer selectedCategory;
    private Integer selectedSubCategory;
    public IconTextView filterIcon;
    private RelativeLayout filtersHeader;
    /**
     * Current filter choices from the left drawer; null means the spinner is on its placeholder
     * row.
     */
    private List<Provinces> provinces;
    private Provinces selectedProvince;
    private CityModel selectedCity;
    private Countries selectedCountry;
    private TextView settingsIcon;
    public IconTextView closeIcon;
    private EventListFragment eventListFragment;
    private SiteListFragment siteListFragment;
    private SearchListFragment searchListFragment;
    private NearMeListFragment nearMeListFragment;
    private AboutUsFragment aboutUsFragment;
    private FavoriteFragment favoriteFragment;
    private NotificationListFragments notificationListFragments;
    private CacheHelper cacheHelper;
    /**
     * Tab positions whose request carries drawer filters or a category pick; when selectTab
     * returns to a listed position it resets and reruns that request, then drops one entry. A
     * position can appear more than once because every pick appends it.
     */
    private List<Integer> filteredFragmentsPosition;
    private List<Integer> categorizedFragmentsPosition;
    /**
     * Null until the first selectTab, except that initViews presets it to POSITION_MAP when the
     * device is offline.
     */
    private Integer lastSelectedTab;
    /**
     * Tracks the last right-drawer entry so selectSettingItem can remove the about or favorites
     * overlay when another entry is chosen.
     */
    private SettingItem lastSelectedSettingItem;
    /**
     * When false, the next non-empty term change fetches no suggestions and only turns this back
     * on; onSearch clears it so setting the submitted text does not reopen suggestions.
     */
    private boolean showSearchSuggestions;
    /**
     * True while the arc menu is expanded; set by the menu state listener and checked by the
     * footer and back handling.
     */
    private boolean floatingMenuIsOpen;
    private View mapButton;
    private View siteButton;
    private View dealButton;
    private View eventButton;
    private View centerButton;
    /**
     * Arc menu attached to the footer center button; its three sub-buttons open the near-me
     * overlay with different action types.
     */
    private FloatingActionMenu centerButton3State;
    private View centerButtonIcon;
    private boolean favoriteFragmentIsUP;
    /**
     * Category text shown first in the filters header, e.g. the "all categories of" label plus the
     * category title after a group pick.
     */
    private String mGroupTitleHeader;
    /**
     * Sort labels indexed by sortType; showFiltersHeader reads the label at sortType, so the value
     * must stay between 0 and 5.
     */
    public ArrayList<String> sortItems;
    /**
     * 0 means no sort; 1 to 4 go into the request unchanged and 5 also adds the user's current
     * location.
     */
    public int sortType;
    private Toolbar toolbar;
    private AdView adView;

    /**
     * Static, so once a check sees the permission granted it stays true for the process;
     * checkGPSPermission never sets it back to false.
     */
    private static boolean IsPermissionGranted = false;
    /**
     * Request code passed to requestPermissions for fine location.
     */
    public static final int MAP_PERMISSION = 11;
    public ElvavexMapFragment mapFragment;
    private HomeFragment homeFragment;
    private DealListFragment dealListFragment;
    private CustomFragmentPagerAdapter fragmentPagerAdapter;
    private LocationProvider locationProvider;
    private SegmentedGroup segmentedGroup;
    private PermissionHandler permissionHandler;

    /**
     * Builds every fragment up front so the fields are non-null before onCreate; the pager adapter
     * may later swap the five page fragments for instances the fragment manager restored.
     */
    public MainActivity() {
        searchFragmentIsUp = false;
        nearMeFragmentIsUp = false;
        aboutUsIsUp = false;
        notificationListFragmentIsUp = false;
        this.homeFragment = new HomeFragment();
        this.mapFragment = new ElvavexMapFragment();
        this.dealListFragment = new DealListFragment();
        this.eventListFragment = new EventListFragment();
        this.siteListFragment = new SiteListFragment();
        this.searchListFragment = new SearchListFragment();
        this.nearMeListFragment = new NearMeListFragment();
        this.aboutUsFragment = new AboutUsFragment();
        this.favoriteFragment = new FavoriteFragment();
        this.notificationListFragments = new NotificationListFragments();
        this.cacheHelper = new CacheHelper();
        this.filteredFragmentsPosition = new ArrayList<>();
        this.categorizedFragmentsPosition = new ArrayList<>();
        this.lastSelectedSettingItem = SettingItem.HOME;
        showSearchSuggestions = false;
        floatingMenuIsOpen = false;
        favoriteFragmentIsUP = false;
        mGroupTitleHeader = "";
        sortType = 0;
    }

    /**
     * Starts tracking when GPS is already on, otherwise only prompts the user to open GPS
     * settings; in both cases it then asks the application-context provider for a location.
     */
    private void EnableGPS() {
        LocationProvider istance = LocationProvider.getInstance(this);
        //if not open open GPS
        if (istance.isGpsOn()) {
            istance.initLocationTracker(false);
        } else {
            showTurnGpsDialog();
        }
        //get current Location
        istance = LocationProvider.getInstance(ElvavexApplication.getAppContext());
        istance.getLocation();

    }

    /**
     * When the permission is missing it only fires the request and returns the flag as it was,
     * since the answer arrives later in onRequestPermissionsResult; that callback does not touch
     * the flag, so a click handler sees true only on a later call where checkSelfPermission
     * already passes.
     */
    private boolean checkGPSPermission() {

        if (ContextCompat.checkSelfPermission(MainActivity.this, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{permission.ACCESS_FINE_LOCATION},
                    MAP_PERMISSION);

        } else {
            IsPermissionGranted = true;
        }

        return IsPermissionGranted;
    }

    /**
     * Signs out through SettingProvider and deletes the stored user row, leaving the app with no
     * profile before IntroActivity starts.
     */
    private void clearUserData() {
        SettingProvider.getInstance(this).signOut();

        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        databaseHelper.deleteUser();
    }

    /**
     * Undoes openSearch: unlocks the right-hand drawer (mode 0 on gravity 5) that openSearch
     * locked, resets the search box text and suggestions, and lets the next term change fetch
     * suggestions again.
     */
    private void closeSearch() {
        drawerLayout.setDrawerLockMode(0, 5);
        searchFragmentIsUp = false;
        searchBox.setSearchString(null);
        searchBox.clearSearchable();
        showSearchSuggestions = true;
        searchBox.updateResults();

        // hide the search box with a reversed circular reveal
        Display display = getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        FrameLayout m_root = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
        RelativeLayout search_root = (RelativeLayout) searchBox.findViewById(R.id.search_root);
        display.getSize(outPoint);
        float fpixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, searchBox.getResources().getDisplayMetrics());
        SupportAnimator animator =
                ViewAnimationUtils.createCircularReveal(search_root, m_root.getLeft() + m_root.getRight(), m_root.getTop(), 0, (int) Math.max(m_root.getWidth() * 1.5, fpixels));
        animator.setInterpolator(new ReverseInterpolator());
        animator.setDuration(500);
        animator.start();
        animator.addListener(new SupportAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                // The box is only hidden once the shrinking circle has finished, so the animation
                // stays visible.
                searchBox.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel() {

            }

            @Override
            public void onAnimationRepeat() {

            }
        });
        searchBox.setLogoText("");

        // The removed search fragment is replaced by a fresh instance so the next openSearch adds
        // a new fragment, and the category list goes back to the one for the tab that was active
        // before the search opened.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(searchListFragment);
        transaction.commit();
        searchListFragment = new SearchListFragment();
        enableNavIcon();
        updateCategoriesListView(lastSelectedTab);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    /**
     * Lazily creates the feature filter so checkbox and price-bar listeners always have an object
     * to write to; this is also why any such change makes searchFeature non-null.
     */
    private SearchFeature getSearchFeature() {
        if (this.searchFeature == null) {
            this.searchFeature = new SearchFeature();
        }
        return this.searchFeature;
    }

    /**
     * Finds the footer buttons, builds the arc menu and its overlay behaviour, wires tab clicks,
     * then initialises both drawers, which relies on initViews having found the drawer views
     * first.
     */
    private void initFooter() {
        mapButton = findViewById(R.id.ib_main_footer_map);
        siteButton = findViewById(R.id.ib_main_footer_site);
        dealButton = findViewById(R.id.ib_main_footer_deal);
        eventButton = findViewById(R.id.ib_main_footer_event);
        centerButton = findViewById(R.id.ib_main_footer_center_btn);
        centerButtonIcon = findViewById(R.id.ib_main_footer_center_btn_icon);

        SubActionButton.Builder builder = new SubActionButton.Builder(this);
        builder.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Opens near-me with action type 3 without a permission check.
        View.OnClickListener commentsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNearMeFragment(3);
            }
        };

        // Action types 1 and 4 need fine location; if the permission request is still pending the
        // overlay does not open until a later tap.
        View.OnClickListener addListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkGPSPermission();
                if (IsPermissionGranted)
                    showNearMeFragment(1);
            }
        };
        // Action type 2 also needs a logged-in user; guests get a toast and the login screen
        // instead.
        View.OnClickListener eatListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkGPSPermission();
                if (IsPermissionGranted) {
                    if (!SettingProvider.getInstance(MainActivity.this).isItGuest()) {
                        showNearMeFragment(2);
                    } else {
                        Toaster.toast(MainActivity.this, R.string.you_should_be_login_to_use_this_service);
                        GeneralHelper.showLogin(MainActivity.this);
                    }
                }
            }
        };
        View.OnClickListener nearListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkGPSPermission();
                if (IsPermissionGranted)
                    showNearMeFragment(4);
            }
        };


        // Fans three sub-buttons from -45 to -135 degrees, i.e. across the space above the center
        // button, in the order near, add, comments.
        centerButton3State = new FloatingActionMenu.Builder(this)
                .setStartAngle(-45)
                .setEndAngle(-135)
                .setRadius(getResources().getDimensionPixelSize(R.dimen.action_menu_radius))
                .addSubActionView(builder.setContentView(getFloatingView(R.color.sub_action_btn_green,
                        R.string.icon_check_circle,
                        R.string.floating_menu_near,
                        R.drawable.circle_background_green,
                        nearListener)).build())
                .addSubActionView(builder.setContentView(getFloatingView(R.color.sub_action_btn_orange,
                        R.string.icon_camera,
                        R.string.floating_menu_add,
                        R.drawable.circle_background_orange,
                        addListener)).build())
                .addSubActionView(builder.setContentView(getFloatingView(R.color.sub_action_btn_purple,
                        R.string.icon_comments,
                        R.string.floating_menu_com,
                        R.drawable.circle_background_purple,
                        commentsListener)).build())
                .attachTo(centerButton)
                .setSystemOverlay(false).build();

        //overlay
        dismissLayout = findViewById(R.id.dismiss_layout);
        // Tapping the dimmed overlay closes the menu and hides the overlay.
        dismissLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.centerButton3State.close(true);
                MainActivity.this.dismissLayout.setVisibility(View.GONE);
            }
        });

        // Opening fades the overlay in and turns the center icon by 45 degrees, closing reverses
        // both; while near-me is shown the open branch is skipped because near-me already uses the
        // overlay as a backdrop.
        centerButton3State.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuClosed(FloatingActionMenu menu) {
                floatingMenuIsOpen = false;
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(dismissLayout, "alpha", 1f, 0);
                objectAnimator.setDuration(700);
                objectAnimator.start();
                MainActivity.this.dismissLayout.setVisibility(View.GONE);
                ObjectAnimator.ofFloat(centerButtonIcon, "rotation", 45f, 0f).setDuration(300).start();
            }

            @Override
            public void onMenuOpened(FloatingActionMenu menu) {
                if (!nearMeFragmentIsUp) {
                    floatingMenuIsOpen = true;
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(dismissLayout, "alpha", 0, 1f);
                    objectAnimator.setDuration(300);
                    MainActivity.this.dismissLayout.setVisibility(View.VISIBLE);
                    objectAnimator.start();
                    ObjectAnimator.ofFloat(centerButtonIcon, "rotation", 0f, 45f).setDuration(300).start();
                }
            }
        });

        // Shared by the four tab buttons: near-me is always removed first, an open arc menu is
        // only closed (the tap does not switch tabs), otherwise the pager scrolls to the tab and
        // its onPageSelected callback runs selectTab.
        View.OnClickListener footerListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nearMeFragmentIsUp) {
                    removeNearMeFragment();
                }
                if (floatingMenuIsOpen) {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(dismissLayout, "alpha", 1f, 0);
                    objectAnimator.setDuration(700);
                    objectAnimator.start();

                    ObjectAnimator.ofFloat(centerButtonIcon, "rotation", 45f, 0f).setDuration(300).start();

                    centerButton3State.close(true);
                } else {
                    switch (v.getId()) {
                        case R.id.ib_main_footer_map:
                            fragmentsPager.setCurrentItem(POSITION_MAP, true);
                            break;
                        case R.id.ib_main_footer_deal:
                            fragmentsPager.setCurrentItem(POSITION_DEAL, true);
                            break;
                        case R.id.ib_main_footer_event:
                            fragmentsPager.setCurrentItem(POSITION_EVENT, true);
                            break;
                        case R.id.ib_main_footer_site:
                            fragmentsPager.setCurrentItem(POSITION_SITE, true);
                            break;
                    }
                }
            }
        };

        mapButton.setOnClickListener(footerListener);
        siteButton.setOnClickListener(footerListener);
        dealButton.setOnClickListener(footerListener);
        eventButton.setOnClickListener(footerListener);

        initRightDrawer();
        initLeftDrawer();

    }

    /**
     * Runs from onCreate and again from every onResume, so it re-finds the toolbar views, re-binds
     * every listener and always hides closeIcon; callers that need the close icon must reapply
     * refiningToolbar afterwards.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.mainToolbar);
        closeIcon = (IconTextView) findViewById(R.id.toolbar_main_close_icon);
        filterIcon = (IconTextView) findViewById(R.id.toolbar_main_filter_icon);
        closeIcon.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The filter icon simply toggles the left drawer.
        filterIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (drawerLayout.isDrawerOpen(Gravity.START))
                    drawerLayout.closeDrawer(Gravity.START);
                else drawerLayout.openDrawer(Gravity.START);
            }
        });
        // Ignored while the left drawer is locked closed; if the right drawer is open it is closed
        // and the left one opened, and if the left one is already open it is closed instead.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.getDrawerLockMode(leftDrawer) != drawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                    if (drawerLayout.isDrawerOpen(Gravity.END))
                        drawerLayout.closeDrawer(Gravity.END);
                    else if (drawerLayout.isDrawerOpen(Gravity.START)) {
                        drawerLayout.closeDrawer(Gravity.START);
                        return;
                    }

                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });

        //-----Replace ActionBar-----//
        this.setTitle("");
        title = (TextView) toolbar.findViewById(R.id.toolbar_main_title);
        title.setSelected(true);
        searchIcon = (TextView) toolbar.findViewById(R.id.toolbar_main_search_icon);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        settingsIcon = (TextView) toolbar.findViewById(R.id.toolbar_main_setting_icon);
        // Mirror of the navigation handler: an open left drawer is closed and the right one
        // opened, and an open right drawer is just closed.
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (drawerLayout.isDrawerOpen(Gravity.START))
                    drawerLayout.closeDrawer(Gravity.START);
                else if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END);
                    return;
                }

                drawerLayout.openDrawer(Gravity.END);
            }
        });

        this.searchBox = (SearchBox) findViewById(R.id.searchBox);
        searchBox.setLogoTextColor(Color.parseColor("#a8a8a8"));
        searchBox.setHint(getString(R.string.searchBarText));
        searchBox.setSearchListener(new SearchBox.SearchListener() {

            // While searching the search box's menu button turns into a filter icon that toggles
            // the left drawer.
            @Override
            public void onSearchOpened() {
                searchBox.getMaterialMenu().setText(R.string.icon_filter);
                searchBox.getMaterialMenu().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (drawerLayout.isDrawerOpen(Gravity.START))
                            drawerLayout.closeDrawer(Gravity.START);
                        else
                            drawerLayout.openDrawer(Gravity.START);
                    }
                });
            }

            @Override
            public void onSearchClosed() {

            }

            // Empty text clears suggestions and reruns the search with the fragment's
            // searchCityText; non-empty text fetches suggestions only when the flag allows it.
            @Override
            public void onSearchTermChanged() {
                // React to the search term changing
                if (TextUtils.isEmpty(searchBox.getSearchText())) {
                    searchBox.clearSearchable();
                    searchBox.updateResults();
                    searchListFragment.searchKeyword(searchListFragment.searchCityText);
                } else if (showSearchSuggestions) {
                    // Suggestions load asynchronously, so the callback checks
                    // showSearchSuggestions again in case a search was submitted meanwhile; an
                    // empty or null result list clears the suggestions.
                    ServiceHelper.getInstance().getKeywordAutoComplete(searchBox.getSearchText(), new Callback<AutoComplateResponse>() {
                        @Override
                        public void failure(RetrofitError error) {
                            Log.d("AutoComplete in Search", "Failed");
                        }

                        @Override
                        public void success(AutoComplateResponse autoComplateResponse, Response response) {
                            if (showSearchSuggestions && (autoComplateResponse.data != null) && autoComplateResponse.data.size() > 0) {
                                searchBox.clearSearchable();
                                for (String s : autoComplateResponse.data) {
                                    com.quinny898.library.persistentsearch.SearchResult search = new com.quinny898.library.persistentsearch.SearchResult(s);
                                    searchBox.addSearchable(search);
                                }
                                searchBox.updateResults();
                            } else {
                                searchBox.clearSearchable();
                                searchBox.updateResults();
                            }
                        }
                    });
                    // The keyword is handed to the fragment at once, without waiting for the
                    // suggestion reply.
                    searchListFragment.setKeyword(searchBox.getSearchText());
                } else showSearchSuggestions = true;

            }

            public void onSearchCleared() {

            }

            // A submit records the term, suppresses the next suggestion fetch, clears suggestions,
            // runs the search and reports the term through sendSearchEvent.
            @Override
            public void onSearch(String searchTerm) {
                searchText = searchTerm;
                showSearchSuggestions = false;
                searchBox.clearSearchable();
                searchListFragment.searchKeyword(searchTerm);
                ElvavexApplication.sendSearchEvent(searchTerm);
            }

        });
        searchBox.setMenuListener(new SearchBox.MenuListener() {
            @Override
            public void onMenuClick() {
                searchBox.getMaterialMenu().setText(R.string.icon_filter);
            }

        });

        // Returning false from onCreateActionMode cancels the text-selection action mode, so no
        // copy or paste bar appears in the search field.
        searchBox.getSearch().setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
    }

    /**
     * Finds the pager, drawer and header views and binds the pager adapter; every page selection
     * goes through selectTab without forcing.
     */
    private void initViews() {

        // Offline start presets the last tab to the map page, which makes a later selectTab of
        // that same page a no-op unless forced.
        if (!GeneralHelper.isOnline(this)) lastSelectedTab = POSITION_MAP;

        this.fragmentsPager = (ViewPager) findViewById(R.id.fragmentsPager);
        adView = (AdView) findViewById(R.id.bitch);
        adView.setMainActivity(this);
        // The ad view is told it belongs to this activity and stays hidden on its first load;
        // selectTab then shows or hides it per tab.
        adView.setShowOnFirstLoad(false);
        fragmentPagerAdapter = new CustomFragmentPagerAdapter(getSupportFragmentManager());
        this.fragmentsPager.setAdapter(fragmentPagerAdapter);
        this.fragmentsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position, false);
            }
        });

        drawerLayout = (DrawerLayout) findViewById(R.id.dl_main);
        rightDrawrHolder = (LinearLayout) findViewById(R.id.rightDrawerlayout);
        rightDrawer = (ListView) findViewById(R.id.lv_main_right_drawer);
        leftDrawer = (LinearLayout) findViewById(R.id.ll_main_left_drawer);
        segmentedGroup = (SegmentedGroup) leftDrawer.findViewById(R.id.sg_left_menu_header);

        categoryList = (ExpandableListView) leftDrawer.findViewById(R.id.list_group);
        filterContainer = leftDrawer.findViewById(R.id.filters_container);
        categoryList.setGroupIndicator(null);

        // The activity itself receives drawer open, close and slide events.
        drawerLayout.setDrawerListener(this);

        this.filtersHeader = (RelativeLayout) this.findViewById(R.id.filtersHeader);

        // The header's cancel button clicks the drawer's cancel button so both run the same reset;
        // cancelFilterButton is assigned later in initLeftDrawer, before any click can arrive.
        filtersHeader.findViewById(R.id.cancelFilterBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelFilterButton.performClick();
            }
        });
    }

    /**
     * On success the city spinner gets the server list behind a placeholder row at index 0; on
     * failure it keeps whatever adapter it had.
     */
    private void loadCities(String provinceName) {
        ServiceHelper.getInstance().getCities(provinceName, new Callback<CityResponse>() {
            @Override
            public void failure(RetrofitError error) {

            }

            @Override
            public void success(CityResponse cityResponse, Response response) {
                if (cityResponse != null) {
                    citiesSpinner.setAdapter(new CityAdapter(MainActivity.this, getCitySpinnerArray(cityResponse.data)));
                }
            }
        });
    }

    /**
     * For country id 1 the province spinner is shown and filled; for any other id the first
     * returned province's name is used to load cities directly, so no province choice is offered.
     */
    private void loadProvices(final int countryID) {
        ServiceHelper.getInstance().getProvincesOfCountry(countryID, new Callback<ProvinceModel>() {
            @Override
            public void failure(RetrofitError error) {

            }

            @Override
            public void success(ProvinceModel provinceModel, Response response) {
                if (provinceModel != null) {
                    if (countryID == 1) {
                        provincesSpinner.setVisibility(View.VISIBLE);
                        provincesSpinner.setAdapter(new ProvinceAdapter(MainActivity.this, getProvinceSpinnerArray(provinceModel.data)));
                    } else loadCities(provinceModel.data.get(0).ProvinceName);
                }
            }
        });
    }

    /**
     * Shows the filter panel in place of the category list; the two panels share the left drawer.
     */
    private void onFilterSelected() {
        filterContainer.setVisibility(View.VISIBLE);
        categoryList.setVisibility(View.GONE);
    }

    private void onGroupSelected() {
        filterContainer.setVisibility(View.GONE);
        categoryList.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the full category list, adds the search fragment into the overlay container and locks
     * the right drawer closed (mode 1 on gravity 5) until closeSearch unlocks it.
     */
    private void openSearch() {
        categoryAdapter = new CategoryListAdapter(context, categories);
        categoryAdapter.setCategorySelectListener(categorySelectListener);
        categoryList.setAdapter(categoryAdapter);
        CategoryListCollapsing(true);
        searchFragmentIsUp = true;

        // -1 matches no case in updateCategoriesListView, so the full list set just above stays in
        // place.
        updateCategoriesListView(-1);

        searchBox.setVisibility(View.VISIBLE);

        final View search = findViewById(R.id.search);
        if (search != null) {
            FrameLayout decorView = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
            // The reveal runs only when the search view exists and no view tagged searchBox is in
            // the content frame.
            if (decorView.findViewWithTag("searchBox") == null) {

                int[] location = new int[2];
                search.getLocationInWindow(location);

                Display display = getWindowManager().getDefaultDisplay();
                Point outPoint = new Point();
                FrameLayout m_root = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
                RelativeLayout search_root = (RelativeLayout) searchBox.findViewById(R.id.search_root);
                display.getSize(outPoint);

                float fpixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, searchBox.getResources().getDisplayMetrics());

                // Final radius is the larger of the root width and 96dp, e.g. max(1080, 288) =
                // 1080px on a 1080px screen at density 3; it grows from the top-right corner.
                int radio = (int) Math.max(m_root.getWidth(), fpixels);

                // reveal the search box with a circular animation
                SupportAnimator animator =
                        ViewAnimationUtils.createCircularReveal(search_root, m_root.getLeft() + m_root.getRight(), m_root.getTop(), 0, radio);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(500);
                animator.addListener(new SupportAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart() {
                        // Focus goes to the text field as soon as the reveal starts.
                        searchBox.getSearch().requestFocus();
                    }

                    @Override
                    public void onAnimationEnd() {

                    }

                    @Override
                    public void onAnimationCancel() {

                    }

                    @Override
                    public void onAnimationRepeat() {

                    }
                });
                animator.start();
            }
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.searchFragment, searchListFragment);
        drawerLayout.setDrawerLockMode(1, 5);
        transaction.commit();
    }

    /**
     * Drops the favorites overlay, keeps a fresh instance for next time, restores the tab title
     * when a tab was ever selected and unlocks every drawer.
     */
    private void removeFavoriteFragment() {
        favoriteFragmentIsUP = false;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.disallowAddToBackStack();
        transaction.remove(favoriteFragment);
        transaction.commit();
        favoriteFragment = new FavoriteFragment();
        if (lastSelectedTab != null) {
            updateTitle(lastSelectedTab);
        }
        drawerLayout.setDrawerLockMode(0);
    }

    /**
     * Reverses showNearMeFragment: the overlay becomes clickable again for the arc menu, both
     * drawers unlock and the toolbar gets its normal icons back.
     */
    private void removeNearMeFragment() {
        nearMeFragmentIsUp = false;
        dismissLayout.setVisibility(View.GONE);
        dismissLayout.setClickable(true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.disallowAddToBackStack();
        transaction.remove(nearMeListFragment);
        transaction.commit();
        updateTitle(lastSelectedTab);
        drawerLayout.setDrawerLockMode(0, leftDrawer);
        drawerLayout.setDrawerLockMode(0, rightDrawrHolder);
        backRefiningToolbar();
    }

    /**
     * Before handling the new entry, an about or favorites overlay left by the previous entry is
     * removed, so choosing another entry never stacks them.
     */
    private void selectSettingItem(SettingItem settingItem, boolean fromNotification) {
        if (settingItem != SettingItem.ABOUT && lastSelectedSettingItem == SettingItem.ABOUT) {
            removeAboutUsFragment();
        }
        if (settingItem != SettingItem.FAVORITE && lastSelectedSettingItem == SettingItem.FAVORITE) {
            removeFavoriteFragment();
        }
        lastSelectedSettingItem = settingItem;
        switch (settingItem) {
            case HOME:
                fragmentsPager.setCurrentItem(POSITION_HOME, true);
                break;
            case FRIENDS:
                showFriendsTabActivity();
                break;
            case NEWS:
                showNewsActivity();
                break;
            case FAVORITE:
                showFavoriteFragment();
                break;
            case NOTIFICATION:
                showNotificationListFragment();
                break;
            case SUGGEST:
                showSuggestPlaceFragment(null);
                break;
            case VOTE:
                // Flavor 2 and other flavors open different store intents for voting.
                if (AppConfig.getFlavor() == 2) {
                    IntentHelper.voteForAppInBazaar(MainActivity.this);
                } else {
                    IntentHelper.voteForGooglePlay(MainActivity.this);
                }
                break;
            case ABOUT:
                showAboutUsFragment();
                break;
            case SIGNOUT:
                showExitDialog(true);
                break;
            case SUGGEST_TO_FRIENDS:
                IntentHelper.shareAppOnBazaar(MainActivity.this);
                break;
            case MORE:
                // In flavor 2 a deep link pinned to the store package is used when that package is
                // installed, otherwise the developer page opens in the browser.
                if (AppConfig.getFlavor() == 2) {
                    if (PackageUtil.isPackageExisted(MainActivity.this, "com.farsitel.bazaar")) {
                        Intent bazaarIntent = new Intent(Intent.ACTION_VIEW);
                        bazaarIntent.setData(Uri.parse("bazaar://collection?slug=by_author&aid=sample_developer"));
                        bazaarIntent.setPackage("com.farsitel.bazaar");
                        startActivity(bazaarIntent);
                    } else {
                        IntentHelper.showUrl(MainActivity.this, "https://cafebazaar.ir/developer/sample_developer/?l=fa");
                    }
                } else {
                    IntentHelper.showGooglePlayElvavex(MainActivity.this);
                }
                break;
        }
    }

    /**
     * Replaces whatever sits in the overlay container, locks all drawers closed and switches the
     * toolbar to its close-icon form.
     */
    private void showAboutUsFragment() {
        aboutUsIsUp = true;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.disallowAddToBackStack();
        transaction.replace(R.id.searchFragment, aboutUsFragment, AboutUsFragment.class.getSimpleName());
        transaction.commit();
        setToolbarTitle(R.string.title_about_us);
        drawerLayout.setDrawerLockMode(1);
        refiningToolbar();
    }

    /**
     * The left button confirms: with isSignOut it clears the user and starts IntroActivity, and in
     * both cases the activity finishes; the right and close buttons just dismiss.
     */
    private void showExitDialog(final boolean isSignOut) {
        int message = isSignOut ? R.string.exit_profile : R.string.exit_description;
        PopupListener listener = new PopupListener() {
            public void onCloseButtonClick() {

            }

            @Override
            public void onLeftButtonClick() {
                if (isSignOut) {
                    clearUserData();
                    Intent intent = new Intent(MainActivity.this, IntroActivity.class);
                    startActivity(intent);
                }
                MainActivity.this.finish();
            }

            @Override
            public void onRightButtonClick() {

            }
        };
        PopupDialog.showPopupWithoutIcon(this, R.string.exit_title, message, R.string.yes, R.string.no, false, listener);
    }

    /**
     * Guests get a toast and the login screen; logged-in users get the overlay with only the left
     * drawer locked, so the settings drawer stays usable.
     */
    private void showFavoriteFragment() {
        if (!SettingProvider.getInstance(this).isItGuest()) {
            favoriteFragmentIsUP = true;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.disallowAddToBackStack();
            transaction.replace(R.id.searchFragment, favoriteFragment, FavoriteFragment.class.getSimpleName());
            transaction.commit();
            setToolbarTitle(R.string.favorites);
            drawerLayout.setDrawerLockMode(1, leftDrawer);
        } else {
            Toaster.toast(this, R.string.you_should_be_login_to_see_favorite_list);
            GeneralHelper.showLogin(this);
        }
    }

    /**
     * Three cases: a filter search shows location and sort parts; a category pick shows
     * mGroupTitleHeader, followed by the location and sort parts only when a country is chosen;
     * anything else hides the header and, on the map page, clears the map's city and deal flags.
     */
    private void showFiltersHeader(boolean filterApplied, boolean search) {

        if (filterApplied && search) {

            final HorizontalScrollView parametersHolder = (HorizontalScrollView) findViewById(R.id.filterContainer);
            ((TextView) this.filtersHeader.findViewById(R.id.filterBy)).setText(getSearchFeature().getFilterParts(this, selectedCountry, selectedProvince, selectedCity, sortItems.get(sortType)));
            // The scroll is posted so it runs after the new text is laid out, leaving the end of
            // the text in view.
            parametersHolder.post(new Runnable() {
                @Override
                public void run() {
                    parametersHolder.fullScroll(View.FOCUS_RIGHT);
                }
            });
            this.filtersHeader.setVisibility(View.VISIBLE);

        } else if (filterApplied && !search) {
            final HorizontalScrollView parametersHolder = (HorizontalScrollView) findViewById(R.id.filterContainer);
            TextView filterBy = ((TextView) this.filtersHeader.findViewById(R.id.filterBy));
            if (selectedCountry != null) {
                filterBy.setText(mGroupTitleHeader + "," + getSearchFeature().getFilterParts(this, selectedCountry, selectedProvince, selectedCity, sortItems.get(sortType)));
            } else {
                filterBy.setText(mGroupTitleHeader);
            }
            parametersHolder.post(new Runnable() {
                @Override
                public void run() {
                    parametersHolder.fullScroll(View.FOCUS_RIGHT);
                }
            });
            this.filtersHeader.setVisibility(View.VISIBLE);

        } else {
            this.filtersHeader.setVisibility(View.GONE);
            if (fragmentsPager.getCurrentItem() == POSITION_MAP) {
                getInstance().mapFragment.setIsSearchWithCity(false);
                getInstance().mapFragment.setIsDeal(false);
            }
        }
    }


    /**
     * Guests are sent to login; for others the drawers close and the friends activity starts 250
     * ms later with the stored profile.
     */
    private void showFriendsTabActivity() {
        if (!SettingProvider.getInstance(this).isItGuest()) {
            drawerLayout.closeDrawers();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    UserModel profile = databaseHelper.getProfile();
                    startActivity(ProfileUserFriendTabsActivity.createIntent(MainActivity.this, profile));

                }
            }, 250);

        } else {
            Toaster.toast(this, R.string.you_should_be_login_to_use_this_service);
            GeneralHelper.showLogin(this);
        }
    }

    /**
     * The overlay is shown but made non-clickable behind the sliding fragment, the action type
     * tells the fragment which list to show, and all drawers are locked closed.
     */
    private void showNearMeFragment(int currentTab) {
        nearMeFragmentIsUp = true;
        dismissLayout.setVisibility(View.VISIBLE);
        dismissLayout.setClickable(false);

        nearMeListFragment.setActionType(currentTab);

        centerButton3State.close(true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_back_to_bottom,
                R.anim.slide_in_from_bottom, R.anim.slide_out_back_to_bottom);
        transaction.replace(R.id.searchFragment, nearMeListFragment, NearMeListFragment.class.getSimpleName());
        transaction.commit();
        setToolbarTitle(R.string.title_near_me);
        refiningToolbar();
        drawerLayout.setDrawerLockMode(1);
    }

    /**
     * Same flow as the friends screen but starts the notifications tab activity with the stored
     * profile.
     */
    private void showNewsActivity() {
        if (!SettingProvider.getInstance(this).isItGuest()) {
            drawerLayout.closeDrawers();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UserModel profile = databaseHelper.getProfile();
                    startActivity(ProfileNotificationsTabsActivity.createIntent(MainActivity.this, profile));
                }
            }, 250);
        } else {
            Toaster.toast(this, R.string.you_should_be_login_to_use_this_service);
            GeneralHelper.showLogin(this);
        }
    }

    /**
     * Replaces the overlay container with the notification list, locks all drawers and shows the
     * close icon.
     */
    private void showNotificationListFragment() {
        notificationListFragmentIsUp = true;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.searchFragment, notificationListFragments, NotificationListFragments.class.getSimpleName());
        transaction.commit();
        setToolbarTitle(R.string.title_notification);
        drawerLayout.setDrawerLockMode(1);
        refiningToolbar();
    }


    /**
     * Closes the drawers first; the login check runs inside the delayed task, 250 ms later.
     */
    private void showProfilePage() {
        drawerLayout.closeDrawers();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!SettingProvider.getInstance(MainActivity.this).isItGuest()) {
                    startActivity(ProfileUserDetailActivity.createIntent(MainActivity.this, null, false));
                } else {
                    Toaster.toast(MainActivity.this, R.string.you_should_be_login_to_go_into_your_profile);
                    GeneralHelper.showLogin(MainActivity.this);
                }
            }
        }, 250);
    }

    /**
     * Every step is wrapped in try/catch, so any failure just leaves the popups unshown. The right
     * button of the first popup opens a second popup about voting and sets the rate flag so the
     * dialog is not scheduled again; the left button opens a feedback popup whose right button
     * sends an email, without setting the flag.
     */
    private void showRateDialog() {
        try {
            PopupListener listener = new PopupListener() {

                public void onCloseButtonClick() {

                }

                @Override
                public void onLeftButtonClick() {
                    try {
                        PopupDialog.showTextPopup(MainActivity.this, R.string.icon_question, "کمک به بهبود برنامه", "آیا پیشنهادی برای بهتر شدن برنامه دارید؟", "خیر", "بله", new PopupListener() {
                            public void onCloseButtonClick() {

                            }

                            @Override
                            public void onLeftButtonClick() {

                            }

                            @Override
                            public void onRightButtonClick() {
                                try {
                                    IntentHelper.sendEmail(MainActivity.this, "feedback@mail.example");
                                } catch (Exception ex) {

                                }
                            }
                        }).show();
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onRightButtonClick() {
                    try {
                        PopupDialog.showTextPopup(MainActivity.this, R.string.icon_question, "حمایت از ما", "مایل هستید با رای ۵ ستاره از ما حمایت کنید؟", "خیر", "بله", new PopupListener() {
                            public void onCloseButtonClick() {

                            }

                            @Override
                            public void onLeftButtonClick() {

                            }

                            @Override
                            public void onRightButtonClick() {
                                try {
                                    IntentHelper.voteForAppInBazaar(MainActivity.this);
                                } catch (Exception ex) {

                                }
                            }
                        }).show();
                        SharedPreferencesHelper.PutBoolean(USER_RATE_FLAG, true);
                    } catch (Exception ex) {

                    }
                }
            };
            PopupDialog.showTextPopup(MainActivity.this, R.string.icon_star_filled, "نظر سنجی", "آیا از عملکرد برنامه رضایت دارید؟", "خیر", "بله", listener).show();
        } catch (Exception ex) {

        }
    }

    /**
     * Tab 0 (map) shows all n categories collapsible; 1 (deal) shows the first n-3 as directly
     * selectable groups; 2 (event) shows only index n-2, expanded; 3 (site) shows the first n-2.
     * With n = 10 that is 0..6, 8 only and 0..7. Home (4) and -1 match no case and keep the
     * current adapter.
     */
    private void updateCategoriesListView(int activeTab) {
        switch (activeTab) {
            case 0:
                categoryAdapter = new CategoryListAdapter(context, categories);
                categoryAdapter.setCategorySelectListener(categorySelectListener);
                categoryList.setAdapter(categoryAdapter);
                CategoryListCollapsing(true);
                break;

            case 1:
                categoryAdapter = new CategoryListAdapter(context, categories.subList(0, categories.size() - 3));
                categoryAdapter.setCategorySelectListener(categorySelectListener);
                categoryList.setAdapter(categoryAdapter);
                CategoryListCollapsing(false);
                break;

            case 2:
                categoryAdapter = new CategoryListAdapter(context, categories.subList(categories.size() - 2, categories.size() - 1));
                categoryAdapter.setCategorySelectListener(categorySelectListener);
                categoryList.setAdapter(categoryAdapter);
                categoryList.expandGroup(0);
                CategoryListCollapsing(true);
                break;

            case 3:
                categoryAdapter = new CategoryListAdapter(context, categories.subList(0, categories.size() - 2));
                categoryAdapter.setCategorySelectListener(categorySelectListener);
                categoryList.setAdapter(categoryAdapter);
                CategoryListCollapsing(true);
                break;
        }
    }


    /**
     * userName is only used to decide whether the "view profile" link text is set; the shown name
     * is the guest label, or first plus last name, or last name when the first is empty, or the
     * user name when both are empty.
     */
    private void updateProfile() {
        IconTextView replaceProfileIcon = (IconTextView) findViewById(R.id.replace_icon);
        PersianTextView profileNmame = (PersianTextView) findViewById(R.id.profileName);
        ImageView profilePicSetting = (ImageView) findViewById(R.id.profilePic);
        RelativeLayout parentHeader = (RelativeLayout) findViewById(R.id.ParentHeader);
        TextView profileLink = (TextView) findViewById(R.id.profileLink);
        parentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProfilePage();
            }
        });
        String userName = "";
        UserModel profile = new DatabaseHelper(MainActivity.this).getProfile();
        if (profile.getFirstName() != null)
            userName = profile.getFirstName();
        if (profile.getLastName() != null)
            userName += " " + profile.getLastName();

        if (profile.getUserId() != null && userName.equals("")) {
            userName = getResources().getString(R.string.unnamed_user);
        }

        if (!userName.equals(""))
            profileLink.setText(getResources().getString(R.string.viewProfile));

        ImageLoaderHelper.displayCircleImage(this, profilePicSetting, profile.getPictureProfile(), replaceProfileIcon);

        if (SettingProvider.getInstance(this).isItGuest()) {
            profileNmame.setText(getResources().getText(R.string.guest_user));
        } else {
            if (!profile.getUserName().equals("")) {
                if (profile.getFirstName().equals("")) {
                    if (!profile.getLastName().equals(""))
                        profileNmame.setText(profile.getLastName());
                    else
                        profileNmame.setText(profile.getUserName());
                } else
                    profileNmame.setText(profile.getFirstName() + " " + profile.getLastName());

            }

        }
    }

    /**
     * Only acts when the active fragment already has a request; it copies the filters in and asks
     * the fragment to reset and rerun its search.
     */
    private void updateResetSearchRequest(boolean clearCategory) {
        if (activeFragment.getSearchRequest() != null) {
            updateSearchRequest(clearCategory);
            activeFragment.resetPerformSearch(true);
        }
    }

    /**
     * Copies feature, country, city and province into the active request, clearing each that is
     * unset, and any location choice also tells the map fragment the search is city based.
     */
    private void updateSearchRequest(boolean clearCategory) {
        if (this.activeFragment.getSearchRequest() != null) {
            this.activeFragment.getSearchRequest().setFeatureFilter(this.searchFeature);
            if (selectedCountry != null) {
                this.activeFragment.getSearchRequest().setCountryId(selectedCountry.CountryID);
                mapFragment.setIsSearchWithCity(true);
            } else this.activeFragment.getSearchRequest().setCountryId(null);
            if (selectedCity != null) {
                this.activeFragment.getSearchRequest().setCityId(selectedCity.CityId);
                mapFragment.setIsSearchWithCity(true);
            } else this.activeFragment.getSearchRequest().setCityId(null);

            if (selectedProvince != null) {
                this.activeFragment.getSearchRequest().setProvinceName(selectedProvince.ProvinceName);
                mapFragment.setIsSearchWithCity(true);
            } else this.activeFragment.getSearchRequest().setProvinceName(null);

            // Sort 1 to 4 is passed as is; 5 also attaches the provider's current coordinates; 0
            // and any other value become 0.
            if (sortType > 0 && sortType < 5) {
                this.activeFragment.getSearchRequest().setSortType(sortType);
            } else if (sortType == 5) {
                //near me
                this.activeFragment.getSearchRequest().setSortType(sortType);
                LatLngPoint userLocation = new LatLngPoint();
                userLocation.setLatitude(locationProvider.getLocation().getLatitude());
                userLocation.setLongitude(locationProvider.getLocation().getLongitude());
                this.activeFragment.getSearchRequest().setUserLocation(userLocation);
            } else this.activeFragment.getSearchRequest().setSortType(0);


            // Tab switches to list pages pass true, so their category ids are cleared; the map
            // passes false and keeps them.
            if (clearCategory) {
                clearCategorySelection();
            }
        }

    }

    /**
     * closed=true keeps the default expand and collapse on group click with an angle icon; false
     * consumes the group click and selects the whole category, so groups act as single entries.
     */
    public void CategoryListCollapsing(boolean closed) {
        if (closed) {
            categoryList.setGroupIndicator(null);
            this.categoryAdapter.setIconIndicator(this.getResources().getString(R.string.icon_angle_left));
            this.categoryList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return false;
                }
            });
        } else {
            categoryList.setGroupIndicator(null);
            this.categoryAdapter.setIconIndicator("");
            this.categoryList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    categoryAdapter.selectCategory(groupPosition, v);
                    return true;
                }
            });
        }
    }

    /**
     * Restores the normal toolbar after an overlay closes; enableNavIcon still keeps the filter
     * icon hidden on the home page.
     */
    public void backRefiningToolbar() {
        searchIcon.setVisibility(View.VISIBLE);
        enableNavIcon();
        settingsIcon.setVisibility(View.VISIBLE);
        closeIcon.setVisibility(View.GONE);
    }

    /**
     * Runs on every drawer open for logged-in users, refreshing unread counts in the settings list
     * and the header picture and name the same way updateProfile does.
     */
    public void checkAgainProfile() {
        final boolean IsGuestUser = SettingProvider.getInstance(MainActivity.this).isItGuest();
        if (IsGuestUser == false) {
            final DatabaseHelper dataBaseHelper = new DatabaseHelper(MainActivity.this);
            IconTextView replaceProfileIcon = (IconTextView) findViewById(R.id.replace_icon);

            PersianTextView profileNmame = (PersianTextView) findViewById(R.id.profileName);
            ImageView profilePicSetting = (ImageView) findViewById(R.id.profilePic);
            TextView profileLink = (TextView) findViewById(R.id.profileLink);

            settingListAdapter.setNotificationsCount(dataBaseHelper.getUnreadCount());
            settingListAdapter.setNewsCount(dataBaseHelper.getProfile().getUnreadCount());
            settingListAdapter.notifyDataSetChanged();

            ImageLoaderHelper.displayCircleImage(this, profilePicSetting, dataBaseHelper.getProfile().getPictureProfile(), replaceProfileIcon);


            String userName = "";
            UserModel profile = dataBaseHelper.getProfile();
            if (profile.getFirstName() != null)
                userName = profile.getFirstName();
            if (profile.getLastName() != null)
                userName += " " + profile.getLastName();

            if (profile.getUserId() != null && userName.equals("")) {
                userName = getResources().getString(R.string.unnamed_user);
            }

            if (!userName.equals(""))
                profileLink.setText(getResources().getString(R.string.viewProfile));

            ImageLoaderHelper.displayCircleImage(this, profilePicSetting, profile.getPictureProfile(), replaceProfileIcon);
            if (IsGuestUser) {
                profileNmame.setText(getResources().getText(R.string.guest_user));
            } else {
                if (!profile.getUserName().equals("")) {
                    if (profile.getFirstName().equals("")) {
                        if (!profile.getLastName().equals(""))
                            profileNmame.setText(profile.getLastName());
                        else
                            profileNmame.setText(profile.getUserName());
                    } else
                        profileNmame.setText(profile.getFirstName() + " " + profile.getLastName());
                }
            }
        }
    }

    /**
     * Clears the search fragment's request while search is shown, otherwise the active fragment's,
     * so categories are dropped only where they were applied.
     */
    public void clearCategorySelection() {
        this.selectedCategory = null;
        this.selectedSubCategory = null;
        if (this.categoryAdapter != null) {
            this.categoryAdapter.clearSelection();
        }
        if (searchFragmentIsUp) {
            searchListFragment.getSearchRequest().setSubCategoryIds(null);
            searchListFragment.getSearchRequest().setCategoryIds(null);
        } else {
            this.activeFragment.getSearchRequest().setSubCategoryIds(null);
            this.activeFragment.getSearchRequest().setCategoryIds(null);
        }
    }

    /**
     * Hides the filter icon and locks the left drawer closed.
     */
    public void disableNavIcon() {
        filterIcon.setVisibility(View.GONE);
        this.drawerLayout.setDrawerLockMode(1, Gravity.START);
    }

    /**
     * Page 4 (home) gets the same locked state as disableNavIcon; every other page unlocks the
     * left drawer and shows the filter icon.
     */
    public void enableNavIcon() {
        if (fragmentsPager.getCurrentItem() == 4) {
            filterIcon.setVisibility(View.GONE);
            this.drawerLayout.setDrawerLockMode(1, Gravity.START);
        } else {
            this.drawerLayout
                    .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
                            Gravity.START);
            filterIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inserts the placeholder into the given list itself, e.g. [A, B] becomes [placeholder, A, B];
     * null gives a list with only the placeholder. Spinner listeners treat position 0 as no
     * choice.
     */
    public List<CityModel> getCitySpinnerArray(List<CityModel> cityList) {
        if (cityList == null) cityList = new ArrayList<CityModel>();
        CityModel cityModel = new CityModel();
        cityModel.CityName = getString(R.string.select_city);
        cityList.add(0, cityModel);
        return cityList;
    }

    public List<Countries> getCountrySpinnerArray(List<Countries> countriesList) {
        if (countriesList == null) countriesList = new ArrayList<Countries>();
        Countries countries = new Countries();
        countries.CountryName = getString(R.string.select_country);
        countriesList.add(0, countries);
        return countriesList;
    }

    /**
     * Inflates one arc-menu button with the given background, icon colour, icon and label; clicks
     * go to the ripple view, not the root.
     */
    public View getFloatingView(int iconColor, int icon, int resText, int buttonColor, View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.floating_menu, null);
        RippleView layout = (RippleView) rootView.findViewById(R.id.ripple1);
        RelativeLayout circle = (RelativeLayout) rootView.findViewById(R.id.fm_back);
        PersianTextView text = (PersianTextView) rootView.findViewById(R.id.fm1);
        IconTextView iconText = (IconTextView) rootView.findViewById(R.id.fmi);

        circle.setBackgroundDrawable(getResources().getDrawable(buttonColor));
        layout.setOnClickListener(listener);
        text.setText(resText);
        iconText.setText(icon);
        iconText.setTextColor(getResources().getColor(iconColor));
        iconText.setTextSize(30);

        return rootView;
    }

    public List<Provinces> getProvinceSpinnerArray(List<Provinces> provincesList) {
        if (provincesList == null) provincesList = new ArrayList<Provinces>();
        Provinces provinces = new Provinces();
        provinces.ProvinceNamePersian = getString(R.string.select_province);
        provincesList.add(0, provinces);
        return provincesList;
    }

    public String getmGroupTitleHeader() {
        return mGroupTitleHeader;
    }

    public void hideAdView() {
        adView.hide();
    }

    /**
     * Sets up the left drawer: the category list and its selection callbacks, the extra deal
     * group, the groups/filters switch, location and sort spinners, feature checkboxes, the price
     * bar and the search and cancel buttons.
     */
    public void initLeftDrawer() {


        categoryList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
        segmentedGroup.check(R.id.rb_groups);
        // tint colours of the segmented header
        int tintColor = getResources().getColor(R.color.white);
        int checkedTextColor = getResources().getColor(R.color.drawer_bg);
        segmentedGroup.setTintColor(tintColor, checkedTextColor);

        // Callbacks from the category adapter; picks are applied to the search fragment while
        // search is shown, otherwise to the active page's request.
        this.categorySelectListener = new CategoryListAdapter.CategorySelectListener() {

            // Clearing a pick resets and reruns the page's request with categories removed, then
            // hides the header and restores the tab title.
            @Override
            public void clearSelection() {
                selectedCategory = null;
                selectedSubCategory = null;
                updateResetSearchRequest(true);
                categoryAdapter.notifyDataSetChanged();
                showFiltersHeader(false, false);
                updateTitle(lastSelectedTab);
            }

            // A group pick records the tab as categorized so leaving and returning resets it, and
            // builds the header from the "all categories of" label plus the title.
            @Override
            public void setCategory(CategoryEntity category) {
                selectedCategory = category.getId();
                selectedSubCategory = null;
                applyCategory(category);
                categorizedFragmentsPosition.add(lastSelectedTab);
                drawerLayout.closeDrawer(Gravity.START);
                mGroupTitleHeader = getString(R.string.all_categories_of) + " " + category.getTitle();
                if (searchFragmentIsUp) {
                    searchListFragment.showFiltersHeader(true, false);
                } else showFiltersHeader(true, false);
            }

            @Override
            public void setSubCategory(CategoryEntity category, SubCategoryEntity subCategory) {
                selectedSubCategory = subCategory.getId();
                selectedCategory = null;
                applyCategory(category);
                categorizedFragmentsPosition.add(lastSelectedTab);
                drawerLayout.closeDrawer(Gravity.START);
                mGroupTitleHeader = subCategory.getTitle();
                if (searchFragmentIsUp) {
                    searchListFragment.showFiltersHeader(true, false);
                } else showFiltersHeader(true, false);
            }

            // In search it sets the picked id and runs the search at once; otherwise it sets one
            // id, nulls the other kind when a request exists, and asks the page to reset and
            // rerun.
            private void applyCategory(CategoryEntity category) {
                if (searchFragmentIsUp) {
                    if (selectedSubCategory != null)
                        searchListFragment.getSearchRequest().setSubCategoryId(selectedSubCategory);
                    if (selectedCategory != null)
                        searchListFragment.getSearchRequest().setCategoryId(selectedCategory);
                    searchListFragment.performSearch(true);
                } else {
                    if (selectedCategory != null)
                        activeFragment.getSearchRequest().setCategoryId(selectedCategory);
                    else if (activeFragment.getSearchRequest() != null)
                        activeFragment.getSearchRequest().setCategoryIds(null);
                    if (selectedSubCategory != null && activeFragment.getSearchRequest() != null)
                        activeFragment.getSearchRequest().setSubCategoryId(selectedSubCategory);
                    else if (activeFragment.getSearchRequest() != null)
                        activeFragment.getSearchRequest().setSubCategoryIds(null);

                    activeFragment.resetPerformSearch(true);
                }
            }

        };

        // Categories come from the local cache, so the drawer is built without waiting on the
        // network.
        CategoryResponse mainRes = this.cacheHelper.loadCategoryResponse();
        if(mainRes == null){
            Log.e("CategoryResponse" , "null");
        }else{
            Log.e("CategoryResponse" , "not null");
        }
        this.categories = mainRes.getCategories();
        if (categories != null) {
            // Each category gets an "all" subcategory at index 0 whose id is the category's own
            // id.
            for (CategoryEntity category : categories) {
                category.getSubCategories().add(0, new SubCategoryEntity(category.getId(), getString(R.string.all_categories)));
            }
            this.categoryAdapter = new CategoryListAdapter(this.context, categories);
            this.categoryAdapter.setCategorySelectListener(categorySelectListener);
            this.categoryList.setAdapter(this.categoryAdapter);
        }

        // Builds an extra group with id 15 whose entries are an "all" item with id 0 plus every
        // category except the last two, and appends it as the new last entry.
        List<SubCategoryEntity> subCategoryEntities = new ArrayList<SubCategoryEntity>();
        subCategoryEntities.add(new SubCategoryEntity(0, getString(R.string.all_categories)));
        for (CategoryEntity category : this.categories.subList(0, categories.size() - 2)) {
            subCategoryEntities.add(new SubCategoryEntity(category.getId(), category.getTitle()));
        }
        categories.add(new CategoryEntity(15, getString(R.string.deal_categories), subCategoryEntities));

        for (int i = 0; i < segmentedGroup.getChildCount(); i++) {
            if (segmentedGroup.getChildAt(i) instanceof RadioButton) {

                ((RadioButton) segmentedGroup.getChildAt(i)).setTypeface(TypefaceProvider.getDefaultTypeFace(context));
            }
        }

        // switch between the category list and the filters
        RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.rb_groups) {
                    onGroupSelected();
                } else {
                    onFilterSelected();
                }
            }
        };

        segmentedGroup.setOnCheckedChangeListener(changeListener);


//        ------------ Add country to spinner
        ((TextView) findViewById(R.id.txt_filter_title_city)).setTypeface(TypefaceProvider.getDefaultTypeFace(this));
        ((TextView) findViewById(R.id.txt_sorting)).setTypeface(TypefaceProvider.getDefaultTypeFace(this));
        countriesSpinner = (Spinner) filterContainer.findViewById(R.id.spinner_countries);
        // Countries load asynchronously; until the reply, the spinner has no adapter.
        ServiceHelper.getInstance().getCountries(new Callback<CountriesResponseModel>() {
            @Override
            public void failure(RetrofitError error) {

            }

            @Override
            public void success(CountriesResponseModel countriesResponseModel, Response response) {
                if (countriesResponseModel != null) {
                    countriesSpinner.setAdapter(new CountryAdapter(MainActivity.this, getCountrySpinnerArray(countriesResponseModel.data)));
                }
            }
        });

        // Every selection resets the province and city spinners to placeholder-only lists;
        // position 1 shows the province spinner, other real countries hide it and clear the
        // province, and position 0 clears the country. The listener uses spinners assigned further
        // down, which exist before any selection callback runs.
        countriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                provincesSpinner.setAdapter(new ProvinceAdapter(MainActivity.this, getProvinceSpinnerArray(null)));

                citiesSpinner.setAdapter(new CityAdapter(MainActivity.this, getCitySpinnerArray(null)));
                if (position > 0) {
                    selectedCountry = (Countries) parent.getSelectedItem();
                    loadProvices(selectedCountry.CountryID);
                    if (position == 1) {
                        provincesSpinner.setVisibility(View.VISIBLE);

                    } else {
                        provincesSpinner.setVisibility(View.GONE);
                        if (selectedProvince != null)
                            selectedProvince = null;
                    }
                } else selectedCountry = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Stays hidden until the country listener shows it for position 1.
        provincesSpinner = (Spinner) filterContainer.findViewById(R.id.spinner_province);
        provincesSpinner.setVisibility(View.GONE);

        provincesSpinner.setAdapter(new ProvinceAdapter(MainActivity.this, getProvinceSpinnerArray(null)));

        // A province choice resets the city list and loads that province's cities; the placeholder
        // clears the province.
        provincesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                citiesSpinner.setAdapter(new CityAdapter(MainActivity.this, getCitySpinnerArray(null)));
                if (position > 0) {
                    selectedProvince = (Provinces) parent.getSelectedItem();
                    loadCities(selectedProvince.ProvinceName);
                } else selectedProvince = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        citiesSpinner = (Spinner) filterContainer.findViewById(R.id.spinner_city);
        citiesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0)
                    selectedCity = (CityModel) parent.getSelectedItem();
                else selectedCity = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Index order must match sortType values: 0 placeholder, 1 to 4 plain sorts and 5 near me.
        sortItems = new ArrayList<>();
        sortItems.add(0, this.getResources().getString(R.string.chose_filter));
        sortItems.add(1, this.getResources().getString(R.string.favorite_filter));
        sortItems.add(2, this.getResources().getString(R.string.count_view));
        sortItems.add(3, this.getResources().getString(R.string.count_comment));
        sortItems.add(4, this.getResources().getString(R.string.rate_avarage));
        sortItems.add(5, this.getResources().getString(R.string.near));

        sortingSpinner = (Spinner) filterContainer.findViewById(R.id.spinner_sorting);
        sortingSpinner.setAdapter(new SortAdapter(MainActivity.this, sortItems));
        // Position 0 is ignored, so through this spinner sortType only moves between 1 and 5;
        // resetSearchFeature is what puts it back to 0.
        sortingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    sortType = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ( (TextView) findViewById(R.id.txt_filter_title_features)).setTypeface(TypefaceProvider.getDefaultTypeFace(context));

        // Each checkbox flips one flag on the lazily created feature filter; even unchecking
        // creates it, which makes searchFeature non-null and counts as a filter for the search
        // button.
        this.easyParkingCheckBox = (CheckBox) filterContainer.findViewById(R.id.easy_parking);
        this.easyParkingCheckBox.setTypeface(TypefaceProvider.getDefaultTypeFace(context));
        this.easyParkingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getSearchFeature().setEasyParking(isChecked);
            }
        });

        this.accessPublicTransformersCheckBox = (CheckBox) filterContainer.findViewById(R.id.access_public_transformers);
        this.accessPublicTransformersCheckBox.setTypeface(TypefaceProvider.getDefaultTypeFace(context));
        this.accessPublicTransformersCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getSearchFeature().setPublicTransportation(isChecked);
            }
        });

        this.deliveryInPlaceCheckBox = (CheckBox) filterContainer.findViewById(R.id.delivery_in_place);
        this.deliveryInPlaceCheckBox.setTypeface(TypefaceProvider.getDefaultTypeFace(context));
        this.deliveryInPlaceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getSearchFeature().setDelivery(isChecked);
            }
        });
        ((TextView) filterContainer.findViewById(R.id.txt_filter_title_features_2)).setTypeface(TypefaceProvider.getDefaultTypeFace(context));

        this.internetCheckBox = (CheckBox) filterContainer.findViewById(R.id.internet);
        this.internetCheckBox.setTypeface(TypefaceProvider.getDefaultTypeFace(context));
        this.internetCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getSearchFeature().setWifi(isChecked);
            }
        });

        this.parkingCheckBox = (CheckBox) filterContainer.findViewById(R.id.parking);
        this.parkingCheckBox.setTypeface(TypefaceProvider.getDefaultTypeFace(context));
        this.parkingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getSearchFeature().setParking(isChecked);
            }
        });

        this.posCheckBox = (CheckBox) filterContainer.findViewById(R.id.pos);
        this.posCheckBox.setTypeface(TypefaceProvider.getDefaultTypeFace(context));
        this.posCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getSearchFeature().setPos(isChecked);
            }
        });

        this.reserveCheckBox = (CheckBox) filterContainer.findViewById(R.id.reserve);
        this.reserveCheckBox.setTypeface(TypefaceProvider.getDefaultTypeFace(context));
        this.reserveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getSearchFeature().setReservation(isChecked);
            }
        });

        this.kidPlaceCheckBox = (CheckBox) filterContainer.findViewById(R.id.kid_place);
        this.kidPlaceCheckBox.setTypeface(TypefaceProvider.getDefaultTypeFace(context));
        this.kidPlaceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getSearchFeature().setChildrenPlayGround(isChecked);
            }
        });

        ((TextView) filterContainer.findViewById(R.id.txt_filter_title_price)).setTypeface(TypefaceProvider.getDefaultTypeFace(context));

        this.priceLevelRangeSeekBar = (RangeBar) filterContainer.findViewById(R.id.price_level_range);
        // Thumb indexes run 0 to 3, one per price level, and each level is on when it lies between
        // the thumbs; e.g. left 1, right 2 turns off inexpensive, on normal and expensive, and off
        // very expensive.
        this.priceLevelRangeSeekBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                for (int i = 0; i < 4; i++) {
                    this.setPriceLevel(i, leftThumbIndex <= i && i <= rightThumbIndex);
                }
            }

            public void setPriceLevel(int priceLevel, boolean priceChecked) {
                switch (priceLevel) {
                    case 0:
                        getSearchFeature().setPriceLevelInExpensive(priceChecked);
                        return;
                    case 1:
                        getSearchFeature().setPriceLevelNormal(priceChecked);
                        return;
                    case 2:
                        getSearchFeature().setPriceLevelExpensive(priceChecked);
                        return;
                    case 3:
                        getSearchFeature().setPriceLevelVeryExpensive(priceChecked);
                        return;
                }
            }
        });
        ((TextView) filterContainer.findViewById(R.id.txt_price_lux)).setTypeface(TypefaceProvider.getDefaultTypeFace(context));
        ((TextView) filterContainer.findViewById(R.id.txt_price_top)).setTypeface(TypefaceProvider.getDefaultTypeFace(context));
        ((TextView) filterContainer.findViewById(R.id.txt_price_medium)).setTypeface(TypefaceProvider.getDefaultTypeFace(context));
        ((TextView) filterContainer.findViewById(R.id.txt_price_low)).setTypeface(TypefaceProvider.getDefaultTypeFace(context));

        this.searchFilterButton = (Button) filterContainer.findViewById(R.id.btn_filter_search);
        locationProvider = LocationProvider.getInstance(this.getApplicationContext());
        this.searchFilterButton.setTypeface(TypefaceProvider.getDefaultTypeFace(context));
        // In search the chosen location and sort go to the search fragment, and when anything is
        // set it gets the feature filter, shows the header and reruns. Elsewhere, except on home,
        // the filters are pushed into the page's request without clearing categories and the tab
        // is recorded as filtered.
        this.searchFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchFragmentIsUp) {
                    if (selectedCountry != null) {
                        searchListFragment.setSelecterCountry(selectedCountry);
                    }
                    if (selectedCity != null) {
                        searchListFragment.setSelectedCity(selectedCity);
                    }
                    if (selectedProvince != null) {
                        searchListFragment.setSelectedProvince(selectedProvince);
                    }
                    if (sortType > 0) {
                        searchListFragment.setSortType(sortType);
                    }
                    if (selectedCountry != null || searchFeature != null || selectedProvince != null || selectedCity != null || sortType != 0) {
                        // getSearchFeature creates an empty filter when none exists, so the
                        // fragment always receives an object.
                        searchListFragment.setSearchFeature(getSearchFeature());
                        searchListFragment.showFiltersHeader(true, true);
                        searchListFragment.performSearch(true);
                        drawerLayout.closeDrawer(Gravity.START);
                    }
                } else if (MainActivity.this.lastSelectedTab != POSITION_HOME && (searchFeature != null || selectedCountry != null || selectedProvince != null || selectedCity != null || sortType != 0)) {
                    MainActivity.this.drawerLayout.closeDrawer(Gravity.START);
                    updateResetSearchRequest(false);
                    MainActivity.this.showFiltersHeader(true, true);
                    filteredFragmentsPosition.add(lastSelectedTab);
                }

            }
        });

        this.cancelFilterButton = (Button) filterContainer.findViewById(R.id.btn_filter_cancel);
        this.cancelFilterButton.setTypeface(TypefaceProvider.getDefaultTypeFace(context));
        // Clears categories and every filter widget, then reruns the page's request with nothing
        // set and drops the tab from the filtered list; resetSearchFeature also hides the header.
        this.cancelFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.clearCategorySelection();
                resetSearchFeature();
                drawerLayout.closeDrawer(Gravity.START);
                updateResetSearchRequest(false);
                filteredFragmentsPosition.remove(lastSelectedTab);
            }
        });
    }



    /**
     * Fills the settings list with unread counts (news only for logged-in users); a tap runs the
     * entry and closes the right drawer.
     */
    public void initRightDrawer() {
        final boolean IsGuestUser = SettingProvider.getInstance(MainActivity.this).isItGuest();
        settingListAdapter = new SettingListAdapter(this.context);
        databaseHelper = new DatabaseHelper(this);
        settingListAdapter.setNotificationsCount(databaseHelper.getUnreadCount());
        if (!IsGuestUser)
            settingListAdapter.setNewsCount(databaseHelper.getProfile().getUnreadCount());
        rightDrawer.setAdapter(settingListAdapter);
        rightDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingItem selectedItem = (SettingItem) parent.getItemAtPosition(position);
                selectSettingItem(selectedItem, false);
                drawerLayout.closeDrawer(Gravity.END);
            }
        });

        updateProfile();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 105 refreshes the profile header and is forwarded to the notification list only
        // while it is shown; result 1005 is always forwarded.
        if (resultCode == 105) {
            updateProfile();
            if (notificationListFragmentIsUp) {
                this.notificationListFragments.onActivityResult(requestCode, resultCode, data);
            }
        }
        if (resultCode == 1005) {
            this.notificationListFragments.onActivityResult(requestCode, resultCode, data);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back closes things in priority order: left drawer, right drawer, the fragment tagged
     * HomeFragment (popping the MoreResultFragment entry), search, arc menu, then the
     * notification, near-me, favorites and about overlays; with nothing open it asks to exit.
     */
    @Override
    public void onBackPressed() {
        if (this.drawerLayout.isDrawerOpen(Gravity.START)) {
            this.drawerLayout.closeDrawer(Gravity.START);
        } else if (this.drawerLayout.isDrawerOpen(Gravity.END)) {
            this.drawerLayout.closeDrawer(Gravity.END);
        } else if (getSupportFragmentManager().findFragmentByTag("HomeFragment") != null) {
            getSupportFragmentManager().popBackStack("MoreResultFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            setToolbarTitle(R.string.home);
            backRefiningToolbar();
        } else if (this.searchBox.getVisibility() == View.VISIBLE) {
            closeSearch();
        } else if (floatingMenuIsOpen) {
            centerButton3State.close(true);
        } else if (notificationListFragmentIsUp) {
            removeNotificationsFragment();

        } else if (nearMeFragmentIsUp) {
            removeNearMeFragment();
        } else if (favoriteFragmentIsUP) {
            removeFavoriteFragment();
        } else if (aboutUsIsUp) {
            removeAboutUsFragment();
        } else showExitDialog(false);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        permissionHandler = PermissionHandler.getInstance();

        // Set before any view work so fragments calling getInstance during setup find this
        // activity.
        MainActivity.instance = this;


        this.setContentView(R.layout.activity_main);
        // The rate dialog is scheduled 180000 ms (3 minutes) after start, only while the rate flag
        // is unset.
        if (!SharedPreferencesHelper.GetBoolean(USER_RATE_FLAG, false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        showRateDialog();
                    } catch (Exception ex) {

                    }
                }
            }, 180000);
        }
        AdManager.LoadAds();
        this.initToolbar();
        this.initViews();
        this.initFooter();
        // Offline start forces selectTab on the current page, which is the map unless the pager
        // moved, and opens favorites; otherwise paging to home without animation triggers
        // selectTab through onPageSelected.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean(OFFLINE_OPEN, false)) {
            this.selectTab(this.fragmentsPager.getCurrentItem(), true);
            this.showFavoriteFragment();
        } else {
            this.fragmentsPager.setCurrentItem(POSITION_HOME, false);
        }
        // GPS starts right away when the permission is already held; otherwise
        // onRequestPermissionsResult starts it once granted.
        permissionHandler.requestForPermission(this, this, new String[]{permission.ACCESS_FINE_LOCATION});
        if (permissionHandler.hasPermission()) {
            EnableGPS();
        }

    }

    @Override
    protected void onDestroy() {

        LocationProvider.getInstance(this).finishLocationTracker();
        // The comparison keeps the reference when a newer activity already replaced it.
        if (instance == this) {
            instance = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDrawerClosed(View drawerView) {//onDrawerClosed
        // Closing the left drawer collapses every group except on the event page, whose single
        // group updateCategoriesListView keeps expanded; the settings list also scrolls back to
        // the top.
        if (drawerView == leftDrawer) {
            if (lastSelectedTab != POSITION_EVENT) {
                for (int i = 0; i < categoryAdapter.getGroupCount(); i++) {

                    this.categoryList.collapseGroup(i);
                }
            }
        }
        rightDrawer.smoothScrollToPosition(0);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        checkAgainProfile();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Any visible slide beyond 0.001 closes an open arc menu so it never shows above a drawer.
        if (slideOffset > 0.001F) {
            if (centerButton3State != null && centerButton3State.isOpen()) {
                centerButton3State.close(true);
            }
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The handler records the result; GPS starts only when it reports the permission held.
        permissionHandler.handlePermission(requestCode, permissions, grantResults, null);
        if (permissionHandler.hasPermission()) {
            EnableGPS();
        }

    }

    /**
     * initToolbar runs again on every resume, hiding closeIcon and re-binding all toolbar
     * listeners. The near-me, about, notification and home-tagged states therefore get their
     * refined toolbar re-applied after it.
     */
    @Override
    protected void onResume() {

        initToolbar();
        if (nearMeFragmentIsUp || aboutUsIsUp || notificationListFragmentIsUp) {
            refiningToolbar();
        }
        if (getSupportFragmentManager().findFragmentByTag("HomeFragment") != null) {
            refiningToolbar();
        }
        super.onResume();
    }

    /**
     * Switching pages without animation runs selectTab through onPageSelected, so activeFragment
     * already points at the new page when the request is applied; ALL goes to the map page, and
     * when the pager is already on that page activeFragment stays as it was.
     */
    public void performSearch(RequestEntityType activeTab, SearchRequest searchRequest) {
        switch (activeTab) {
            case SITE:
                this.fragmentsPager.setCurrentItem(POSITION_SITE, false);
                break;
            case EVENT:
                this.fragmentsPager.setCurrentItem(POSITION_EVENT, false);
                break;
            case DEAL:
                this.fragmentsPager.setCurrentItem(POSITION_DEAL, false);
                break;
            case ALL:
                this.fragmentsPager.setCurrentItem(POSITION_MAP, false);
                break;
        }
        if (this.activeFragment != null)
            this.activeFragment.performSearch(searchRequest);
    }

    /**
     * Overlay form of the toolbar: search, settings and filter icons hidden, left drawer locked,
     * and the close icon acting as back.
     */
    public void refiningToolbar() {
        searchIcon.setVisibility(View.GONE);
        disableNavIcon();
        settingsIcon.setVisibility(View.GONE);
        closeIcon.setVisibility(View.VISIBLE);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Reverses showAboutUsFragment: removes the overlay, restores the tab title, unlocks both
     * drawers and the normal toolbar.
     */
    public void removeAboutUsFragment() {
        aboutUsIsUp = false;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.disallowAddToBackStack();
        transaction.remove(aboutUsFragment);
        transaction.commit();
        updateTitle(lastSelectedTab);
        drawerLayout.setDrawerLockMode(0, leftDrawer);
        drawerLayout.setDrawerLockMode(0, rightDrawrHolder);
        backRefiningToolbar();
    }

    /**
     * Reverses showNotificationListFragment the same way, unlocking every drawer.
     */
    public void removeNotificationsFragment() {
        notificationListFragmentIsUp = false;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(notificationListFragments);
        transaction.commit();
        updateTitle(lastSelectedTab);
        drawerLayout.setDrawerLockMode(0);
        backRefiningToolbar();
    }

    /**
     * Each widget is reset only if its value is set. searchFeature is nulled after the checkboxes
     * and price bar, because their listeners call getSearchFeature and would otherwise create a
     * new filter; the header is hidden through showFiltersHeader's else branch.
     */
    public void resetSearchFeature() {
        if (this.searchFeature != null) {
            this.easyParkingCheckBox.setChecked(false);
            this.accessPublicTransformersCheckBox.setChecked(false);
            this.deliveryInPlaceCheckBox.setChecked(false);
            this.internetCheckBox.setChecked(false);
            this.parkingCheckBox.setChecked(false);
            this.posCheckBox.setChecked(false);
            this.reserveCheckBox.setChecked(false);
            this.kidPlaceCheckBox.setChecked(false);
            this.priceLevelRangeSeekBar.setThumbIndices(0, 3);
            this.searchFeature = null;
        }
        if (selectedCountry != null) {
            countriesSpinner.setSelection(0);
            selectedCountry = null;
        }
        if (selectedProvince != null) {
            provincesSpinner.setSelection(0);
            selectedProvince = null;
        }
        if (sortType != 0) {
            sortType = 0;
            sortingSpinner.setSelection(0);
        }
        if (selectedCity != null) {
            citiesSpinner.setSelection(0);
            selectedCity = null;
        }
        if (filtersHeader.getVisibility() == View.VISIBLE) {
            if (searchFragmentIsUp) {
                searchListFragment.showFiltersHeader(false, false);
            } else {
                showFiltersHeader(false, true);
            }
        }

    }

    /**
     * Runs only on the first call, a different page, or force. It resets the footer highlight and
     * filter widgets, points activeFragment at the page's fragment and pushes the cleared filters,
     * then resets and reruns the request if this page was filtered or categorized before.
     */
    public void selectTab(int position, boolean force) {
        if (lastSelectedTab == null || lastSelectedTab != position || force) {
            if (position == POSITION_HOME) {
                this.disableNavIcon();
            } else {
                this.enableNavIcon();
            }

            this.mapButton.setSelected(false);
            this.dealButton.setSelected(false);
            this.siteButton.setSelected(false);
            this.eventButton.setSelected(false);
            this.centerButton.setSelected(false);
            this.resetSearchFeature();

            boolean needsUpdate = false;

            // Read before the switch, because the switch only changes the request while these
            // lists still describe the page's earlier state.
            if (this.filteredFragmentsPosition.contains(position) || this.categorizedFragmentsPosition.contains(position)) {
                needsUpdate = true;
            }
            switch (position) {
                // The map keeps its categories and hides the ad; the list pages clear categories
                // and show the ad; home clears categories and hides the ad.
                case POSITION_MAP:
                    this.mapButton.setSelected(true);
                    this.activeFragment = this.mapFragment;
                    this.updateSearchRequest(false);
                    this.hideAdView();
                    break;
                case POSITION_EVENT:
                    this.eventButton.setSelected(true);
                    this.activeFragment = this.eventListFragment;
                    this.updateSearchRequest(true);
                    this.showAdView();
                    break;
                case POSITION_SITE:
                    this.siteButton.setSelected(true);
                    this.activeFragment = this.siteListFragment;
                    this.updateSearchRequest(true);
                    this.showAdView();
                    break;
                case POSITION_DEAL:
                    this.dealButton.setSelected(true);
                    this.activeFragment = this.dealListFragment;
                    this.updateSearchRequest(true);
                    this.showAdView();
                    break;
                case POSITION_HOME:
                    this.activeFragment = this.homeFragment;
                    this.updateSearchRequest(true);
                    this.hideAdView();
                    break;
            }
            if (needsUpdate) {
                this.updateResetSearchRequest(true);
                // Integer.valueOf makes this remove by value rather than by index.
                this.filteredFragmentsPosition.remove(Integer.valueOf(position));
                this.categorizedFragmentsPosition.remove(Integer.valueOf(position));
            }

            this.updateTitle(position);
            this.updateCategoriesListView(position);
            this.lastSelectedTab = position;
        }
    }

    public void setToolbarTitle(int resId) {
        this.title.setText(resId);
    }

    public void setToolbarTitle(CharSequence title) {
        this.title.setText(title);
    }

    public void showAdView() {
        adView.show();
    }

    /**
     * Guests are sent to login; others start SuggestPlaceActivity after 250 ms as a new
     * suggestion, carrying the location only when one is given.
     */
    public void showSuggestPlaceFragment(final LatLngPoint userLocation) {
        if (!SettingProvider.getInstance(this).isItGuest()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MainActivity.this, SuggestPlaceActivity.class);
                    intent.putExtra("is_edit_place_site_suggestion", false);
                    if (userLocation != null) {
                        intent.putExtra("place_location", userLocation);
                    }
                    startActivity(intent);
                }
            }, 250);
        } else {
            Toaster.toast(this, R.string.you_should_be_login_to_add_new_place);
            GeneralHelper.showLogin(this);
        }

    }

    /**
     * The right button opens the device GPS settings; the left and close buttons do nothing.
     */
    public void showTurnGpsDialog() {
        PopupListener listener = new PopupListener() {
            public void onCloseButtonClick() {

            }

            @Override
            public void onLeftButtonClick() {

            }

            @Override
            public void onRightButtonClick() {
                IntentHelper.showGpsSettings(MainActivity.this);
            }
        };
        PopupDialog.showPopupWithoutIcon(this, R.string.turn_gps_title, R.string.turn_gps_desc, R.string.cancel, R.string.ok, false, listener);
    }

    /**
     * Positions outside 0 to 4 leave the title unchanged.
     */
    public void updateTitle(int position) {
        switch (position) {
            case POSITION_MAP:
                setToolbarTitle(R.string.title_map);
                break;
            case POSITION_EVENT:
                setToolbarTitle(R.string.title_event);
                break;
            case POSITION_SITE:
                setToolbarTitle(R.string.title_site);
                break;
            case POSITION_DEAL:
                setToolbarTitle(R.string.title_deal);
                break;
            case POSITION_HOME:
                setToolbarTitle(R.string.title_elvavex);
                break;
        }
    }

    /**
     * Hands the pager the activity's prebuilt fragments; the default branch is never reached while
     * getCount returns 5.
     */
    public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {

        public CustomFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case POSITION_MAP:
                    fragment = MainActivity.this.mapFragment;
                    break;
                case POSITION_EVENT:
                    fragment = MainActivity.this.eventListFragment;
                    break;
                case POSITION_SITE:
                    fragment = MainActivity.this.siteListFragment;
                    break;
                case POSITION_DEAL:
                    fragment = MainActivity.this.dealListFragment;
                    break;
                case POSITION_HOME:
                    fragment = MainActivity.this.homeFragment;
                    break;
                default:
                    fragment = MainActivity.this.siteListFragment;
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return TOTAL_FRAGMENTS;
        }

        /**
         * FragmentPagerAdapter returns a fragment the manager already holds when one exists, e.g.
         * the restored map fragment after recreation, which differs from the field built in the
         * constructor; the field and activeFragment are then repointed to the live instance so
         * filters reach the fragment on screen.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            Fragment created = getItem(position);
            if (item != created) {
                switch (position) {
                    case POSITION_MAP:
                        MainActivity.this.mapFragment = (ElvavexMapFragment) item;
                        break;
                    case POSITION_EVENT:
                        MainActivity.this.eventListFragment = (EventListFragment) item;
                        break;
                    case POSITION_SITE:
                        MainActivity.this.siteListFragment = (SiteListFragment) item;
                        break;
                    case POSITION_DEAL:
                        MainActivity.this.dealListFragment = (DealListFragment) item;
                        break;
                    case POSITION_HOME:
                        MainActivity.this.homeFragment = (HomeFragment) item;
                        break;
                }
                if (MainActivity.this.activeFragment == created) {
                    MainActivity.this.activeFragment = (SearchableFragment) item;
                }
            }
            return item;
        }
    }

}
