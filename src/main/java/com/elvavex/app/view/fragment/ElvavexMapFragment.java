/*
 * Shows search results as icon markers on a Google map and lets the user open a tapped place's
 * details or route to it. Map setup runs through initMap, which can be called from several places:
 * from onCreateView or setUserVisibleHint on the first visible show, from onMapReady once
 * getMapAsync delivers the map, and from a granted permission result. performSearch fills the
 * shared searchRequest with the visible bounds and paging values and hands it to
 * callSearchService. On success, addMarker is called for each new item, keyed by item id in the
 * markers map. A floating refresh control is blown up to screen center while the first search runs
 * and shrunk back after the first non-empty response. A separate notice fades in when the camera
 * moves so the user can re-run the search. Tapping a marker reveals a button that either draws a
 * route fetched by DownloadTask and parsed by ParserTask, or hands the trip to an external app.
 */
package com.elvavex.app.view.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.elvavex.app.ElvavexApplication;
import com.elvavex.app.Notification.InitNotification;
import com.elvavex.app.R;
import com.elvavex.app.activity.DealDetailActivity;
import com.elvavex.app.activity.EventDetailActivity;
import com.elvavex.app.activity.MainActivity;
import com.elvavex.app.activity.SiteDetailActivity;
import com.elvavex.app.activity.SuggestPlaceActivity;
import com.elvavex.app.logic.core.LocationProvider;
import com.elvavex.app.logic.model.LatLngBoundsEntity;
import com.elvavex.app.logic.model.LatLngPoint;
import com.elvavex.app.logic.model.ListBaseEntity;
import com.elvavex.app.logic.model.MapSortType;
import com.elvavex.app.logic.model.RequestEntityType;
import com.elvavex.app.logic.model.SearchRequest;
import com.elvavex.app.logic.model.SearchResponse;
import com.elvavex.app.util.AnimationHelper;
import com.elvavex.app.util.DirectionsJSONParser;
import com.elvavex.app.util.GeneralHelper;
import com.elvavex.app.util.ImageLoaderHelper;
import com.elvavex.app.util.PermissionHandler;
import com.elvavex.app.util.Toaster;
import com.elvavex.app.view.adapter.MapInfoWindowAdapter;
import com.elvavex.app.webservice.ServiceHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.elvavexAssets.customui.dialog.PopupDialog;
import lib.elvavexAssets.customui.dialog.PopupListener;
import lib.elvavexAssets.customui.widget.IconTextView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own listener for permission results, info-window taps, map taps, marker taps and
 * async map delivery; initMap registers the map-side listeners once the map is available.
 */
public class ElvavexMapFragment extends Fragment implements android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback, GoogleMap.OnInfoWindowClickListener,
    GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener
    , OnMapReadyCallback, SearchableFragment
{

  public static final int DEFAULT_ZOOM_LEVEL = 16;
  /**
   * Milliseconds of the camera glide that follows the instant camera move in initMap and
   * goToLocation.
   */
  public static final int INITIAL_ANIMATION_DURATION = 1000;
  /**
   * onRequestPermissionsResult compares against the literal 111, so this constant and that literal
   * must change together.
   */
  public static final int MAP_PERMISSION = 111;
  /**
   * performSearch passes the literal 30 to setLimit, so this value and that call must change
   * together.
   */
  public static final int MAP_SEARCH_RESULT_COUNT = 30;
  /**
   * Medium images keyed by item id, filled by addMarker when an item has a main picture and
   * emptied in onDestroyView; being static, it is shared by every instance of the fragment.
   */
  public static SparseArray<Bitmap> thumbnails = new SparseArray();
  /**
   * Inflated root shared across instances; onCreateView detaches it from its old parent before
   * inflating again, and onMarkerClick finds the street-view button through it.
   */
  private static View view;
  /**
   * Category ids captured at the start of each performSearch and written back by refresh, since a
   * DEAL search overwrites the request's category ids with its subcategory ids.
   */
  private ArrayList<Integer> TEMP_CATETORY_ID_SAVER;
  private ArrayList<Integer> TEMP_SUBCATEGORY_ID_SAVER;
  private View errorText;
  private int iconSize;
  /**
   * Set once the fragment is shown to the user; onCreateView only starts the map when this is
   * already true.
   */
  private boolean isVisibleHint;
  private LocationProvider locationProvider;
  private GoogleMap mMap;
  /**
   * Holds the marker most recently added to the map, used to open its info window when it matches
   * selectedMarkerId.
   */
  private Marker marker;
  private PermissionHandler permissionHandler;
  private Polyline polyline;
  private View refreshIcon;
  private View refreshLayout;
  /**
   * Its tag acts as a switch: "true" lets the camera listener fade the notice in, "false" blocks
   * it while a search is placing markers or the control is enlarged.
   */
  RelativeLayout refresh_map_Notify;
  private RotateAnimation rotateAnimation;
  /**
   * Id set by goToLocation; when addMarker later places the item with this id it opens that
   * marker's info window and clears the id.
   */
  private Integer selectedMarkerId;
  private View streetViewLayout;
  /**
   * Point used for the first camera position and as the route start; filled from LocationProvider
   * in initMap unless setUserLocation or goToLocation stored one earlier.
   */
  private LatLngPoint userLocation;
  IconTextView zoomInButton;
  IconTextView zoomOutButton;
  /**
   * Shared request reused by every search; setIsDeal replaces it with a fresh one.
   */
  private SearchRequest searchRequest = new SearchRequest().setNeedItemType(RequestEntityType.ALL);
  /**
   * Maps item id to the options of its placed marker; it is what markerIsAdded and addMarker check
   * to avoid duplicates.
   */
  private HashMap<Integer, MarkerOptions> markers = new HashMap();
  /**
   * True until the map has been started for the current view; reset in onDestroyView.
   */
  private boolean firstSearch = true;
  /**
   * True between performSearch and the service callback; the refresh control ignores taps
   * meanwhile.
   */
  private boolean isLoading = false;
  /**
   * Lets only the first non-empty response shrink the enlarged refresh control.
   */
  private boolean firstResponse = true;
  /**
   * Set by onMarkerClick so onMapClick slides the street-view button down only after it has been
   * shown.
   */
  private boolean isStreetViewBtnVisible = false;
  private Handler handler = new Handler();
  private boolean isDeal = false;
  /**
   * When true, the camera zooms to the last result of a search instead of staying where it is.
   */
  private boolean isSearchWithCity = false;
  private boolean mapAccessGranted = false;
  /**
   * Set after initMap has configured a non-null map; onMapReady reruns initMap only while this is
   * false or the map instance changed.
   */
  private boolean isMapLoaded = false;

  /**
   * Runs the search through ServiceHelper and updates the refresh control, markers and notice from
   * the callback. On failure it only shrinks the control, stops the spinner and clears isLoading.
   */
  private void callSearchService(SearchRequest request)
  {
    ServiceHelper.getInstance().executeSearch(request, new Callback<SearchResponse>()
    {
      @Override
      public void failure(RetrofitError error)
      {
        ElvavexMapFragment.this.minimizeRefreshLayout();
        ElvavexMapFragment.this.refreshIcon.setAnimation(null);
        ElvavexMapFragment.this.isLoading = false;
      }

      @Override
      public void success(SearchResponse searchResponse, Response response)
      {
        // Loading state and spinner are cleared before any check, so every success path ends the
        // loading phase.
        ElvavexMapFragment.this.isLoading = false;
        ElvavexMapFragment.this.refreshIcon.setAnimation(null);
        if (searchResponse == null)
        {
          ElvavexMapFragment.this.minimizeRefreshLayout();
          return;
        }
        // An empty result shows a toast and shrinks the control; markers already on the map stay
        // as they are.
        if (searchResponse.data.itemsCount == 0)
        {
          Toaster.toast(ElvavexMapFragment.this.getActivity(), R.string.no_search_items, 1);
          ElvavexMapFragment.this.minimizeRefreshLayout();
          return;
        }
        // Only the first non-empty response shrinks the control here; later responses leave it in
        // place.
        if (ElvavexMapFragment.this.firstResponse)
        {
          ElvavexMapFragment.this.minimizeRefreshLayout();
          ElvavexMapFragment.this.firstResponse = false;
        }
        ElvavexMapFragment.this.hideErrorTextIfVisible();
        ArrayList<SearchResponse.Items> itemList = new ArrayList<>();
        if ((searchResponse.data.searchItems != null) && (searchResponse.data.searchItems.size() > 0))
          itemList.addAll(searchResponse.data.searchItems);
        // "false" keeps the refresh notice from showing while results are being placed
        ElvavexMapFragment.this.refresh_map_Notify.setTag("false");
        // Counts items so the last one can be recognized for the city-search zoom.
        int counter = 0;
        for (SearchResponse.Items item : itemList)
        {
          counter++;
          // Items already in markers are skipped, so overlapping searches do not stack duplicate
          // markers.
          if (!ElvavexMapFragment.this.markerIsAdded(item))
            ElvavexMapFragment.this.addMarker(item);
          // With a city search the camera centers at zoom 10 on the last item; for three results
          // only the third triggers it.
          if ((counter == itemList.size()) && (ElvavexMapFragment.this.isSearchWithCity))
          {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(item.getGeoLocation().getLatitude().doubleValue(), item.getGeoLocation().getLongitude().doubleValue()), 10.0F);
            ElvavexMapFragment.this.mMap.animateCamera(cameraUpdate);
          }
        }
        // After 600 ms the notice is re-armed. If it is showing, it fades out over one second and
        // ends INVISIBLE, which is the state the camera listener waits for.
        new Handler().postDelayed(new Runnable()
        {
          @Override
          public void run()
          {
            ElvavexMapFragment.this.refresh_map_Notify.setTag("true");
            // 0 is View.VISIBLE.
            if (ElvavexMapFragment.this.refresh_map_Notify.getVisibility() == 0)
            {
              Animation fadeOut = new AlphaAnimation(1.0F, 0.0F);
              fadeOut.setDuration(1000L);
              fadeOut.setAnimationListener(new Animation.AnimationListener()
              {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                  ElvavexMapFragment.this.refresh_map_Notify.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationStart(Animation animation)
                {
                }
              });
              ElvavexMapFragment.this.refresh_map_Notify.startAnimation(fadeOut);
            }
          }
        }
        , 600L);
      }
    });
  }

  /**
   * A non-zero status means Play services are missing or unusable; the update dialog is then shown
   * and false returned, so initMap does nothing.
   */
  private boolean checkGooglePlayService()
  {
    boolean available = true;
    if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) != 0)
    {
      showUpdateGoolgePlayServiceDialog();
      available = false;
    }
    return available;
  }

  /**
   * Reads the whole response body into one string, joining lines without separators. Any failure
   * inside the try is logged and yields an empty string, while the stream and connection are still
   * closed in finally.
   */
  private String downloadUrl(String address)
      throws IOException
  {
    String result = "";
    HttpURLConnection connection = null;
    InputStream stream = null;
    try
    {
      URL url = new URL(address);
      connection = (HttpURLConnection)url.openConnection();
      connection.connect();
      stream = connection.getInputStream();
      BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
      StringBuffer buffer = new StringBuffer();
      while (true)
      {
        String line = reader.readLine();
        if (line == null)
          break;
        buffer.append(line);
      }
      result = buffer.toString();
      reader.close();
    }
    catch (Exception exception)
    {
      Log.d("Exception download url", exception.toString());
    }
    finally
    {
      if (stream != null)
        stream.close();
      if (connection != null)
        connection.disconnect();
    }
    return result;
  }

  private String getDirectionsUrl(LatLng origin, LatLng destination)
  {
    // The URL has the form "...json?origin=<lat>,<lng>&destination=<lat>,<lng>&sensor=false".
    String originParam = "origin=" + origin.latitude + "," + origin.longitude;
    String destinationParam = "destination=" + destination.latitude + "," + destination.longitude;
    String parameters = originParam + "&" + destinationParam + "&sensor=" + false;
    // The host comes from a system property when set, otherwise a default host is used; the
    // directions path and query are appended to it.
    return System.getProperty("elvavex.directions", "https://maps.googleapis.com") + "/maps/api/directions/json?" + parameters;
  }

  /**
   * Draws a route from the stored user location to the tapped marker. It removes the previous
   * route, starts the download-and-parse chain when online and fits the camera to both points.
   * Nothing happens without location permission.
   */
  private void goToMarkerLocation(Marker target)
  {
    ArrayList<LatLng> points = new ArrayList<>();
    // Removing the old line first means at most one route is drawn at a time, since ParserTask
    // stores the new one in the same field.
    if (this.polyline != null)
      this.polyline.remove();
    if (this.permissionHandler.hasPermission())
    {
      LatLng userLatLng = new LatLng(this.userLocation.getLatitude(), this.userLocation.getLongitude());
      points.add(userLatLng);
      LatLng targetLatLng = target.getPosition();
      points.add(target.getPosition());
      String directionsUrl = getDirectionsUrl(userLatLng, targetLatLng);
      if (GeneralHelper.isOnline(getContext()))
      {
        DownloadTask downloadTask = new DownloadTask();
        String[] urls = new String[1];
        urls[0] = directionsUrl;
        downloadTask.execute(urls);
      }
      else
      {
        Toaster.toast(getContext(), R.string.no_internet);
      }
      // The bounds cover just the two end points and use 100 px padding. The camera fit runs
      // whether or not the route download could start.
      LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
      boundsBuilder.include(userLatLng);
      boundsBuilder.include(targetLatLng);
      CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100);
      this.mMap.animateCamera(cameraUpdate);
    }
  }

  /**
   * If getMyLocation() gives null, a listener is registered and then removed after its first callback, so
   * the camera jumps only once.
   */
  private void goToMyLocation()
  {
    if (this.mMap.getMyLocation() == null)
    {
      // The application context is used for the toast, so it works without relying on this
      // fragment's activity.
      Context context = ElvavexApplication.getAppContext();
      Toaster.toast(context, "\u062f\u0631 \u062d\u0627\u0644 \u067e\u06cc\u062f\u0627 \u06a9\u0631\u062f\u0646 \u0645\u0648\u0642\u0639\u06cc\u062a \u06a9\u0627\u0631\u0628\u0631");
      this.mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener()
      {
        @Override
        public void onMyLocationChange(Location location)
        {
          GoogleMap map = ElvavexMapFragment.this.mMap;
          CameraPosition.Builder positionBuilder = CameraPosition.builder();
          positionBuilder.target(new LatLng(location.getLatitude(), location.getLongitude()));
          // Zoom 20 is much closer than the 16 used for the initial view.
          positionBuilder.zoom(20.0F);
          CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(positionBuilder.build());
          map.animateCamera(cameraUpdate);
          ElvavexMapFragment.this.mMap.setOnMyLocationChangeListener((GoogleMap.OnMyLocationChangeListener)null);
          InitNotification.setLocation(location);
        }
      });
      return;
    }
    GoogleMap map = this.mMap;
    CameraPosition.Builder positionBuilder = CameraPosition.builder();
    // getMyLocation is read anew for each coordinate and again for InitNotification, which also
    // receives the fix.
    positionBuilder.target(new LatLng(this.mMap.getMyLocation().getLatitude(), this.mMap.getMyLocation().getLongitude()));
    positionBuilder.zoom(20.0F);
    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(positionBuilder.build());
    map.animateCamera(cameraUpdate);
    InitNotification.setLocation(this.mMap.getMyLocation());
  }

  /**
   * Uses the current camera center as the point for the suggestion screen. The host activity must
   * be a MainActivity, since the cast would otherwise throw ClassCastException.
   */
  private void goToSuggestNewPlace()
  {
    LatLng target = this.mMap.getCameraPosition().target;
    ((MainActivity)getActivity()).showSuggestPlaceFragment(new LatLngPoint(target.latitude, target.longitude));
  }

  /**
   * 8 is View.GONE. The view fades to alpha 0 over one second and is set GONE only when the fade
   * ends.
   */
  private void hideErrorTextIfVisible()
  {
    if (this.errorText.getVisibility() != 8)
    {
      ObjectAnimator animator = ObjectAnimator.ofFloat(this.errorText, "alpha", new float[] { 1.0F, 0.0F });
      animator.setDuration(1000L);
      animator.setInterpolator(new AccelerateDecelerateInterpolator());
      animator.addListener(new AnimatorListenerAdapter()
      {
        @Override
        public void onAnimationEnd(Animator animation)
        {
          ElvavexMapFragment.this.errorText.setVisibility(View.GONE);
        }
      });
      animator.start();
    }
  }

  private void hideNotify()
  {
    this.refresh_map_Notify.setVisibility(View.GONE);
  }

  /**
   * Needs Play services and fine-location permission. It asks for the permission first; if the
   * answer comes later, onRequestPermissionsResult calls initMap again. The first call usually
   * finds mMap null, so it only requests the map and wires the zoom buttons before returning.
   * onMapReady then calls it again to configure the map, move the camera and schedule the first
   * search.
   */
  private void initMap()
  {
    if (checkGooglePlayService())
    {
      this.permissionHandler.requestForPermission(getContext(), getActivity(), new String[] { "android.permission.ACCESS_FINE_LOCATION" });
      if (this.permissionHandler.hasPermission())
      {
        try
        {
          MapsInitializer.initialize(getActivity());
        }
        catch (Exception exception)
        {
          exception.printStackTrace();
        }
        // A location set earlier through setUserLocation or goToLocation is kept instead of asking
        // LocationProvider.
        if (this.userLocation == null)
        {
          this.locationProvider = LocationProvider.getInstance(getActivity().getApplicationContext());
          this.userLocation = new LatLngPoint(this.locationProvider.getLocation());
        }
        SupportMapFragment mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.googleMap);
        // The map arrives asynchronously in onMapReady, which stores it in mMap and may call
        // initMap again.
        mapFragment.getMapAsync(this);
        this.zoomInButton.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View clickedView)
          {
            ElvavexMapFragment.this.mMap.animateCamera(CameraUpdateFactory.zoomIn());
          }
        });
        this.zoomOutButton.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View clickedView)
          {
            ElvavexMapFragment.this.mMap.animateCamera(CameraUpdateFactory.zoomOut());
          }
        });
        try
        {
          // This return exits initMap entirely, so the camera-change listener below is only
          // attached once mMap exists.
          if (this.mMap == null)
            return;
          this.mMap.setMyLocationEnabled(true);
          this.mMap.getUiSettings().setMyLocationButtonEnabled(false);
          this.mMap.getUiSettings().setRotateGesturesEnabled(false);
          this.mMap.getUiSettings().setZoomControlsEnabled(false);
          this.mMap.getUiSettings().setMapToolbarEnabled(false);
          this.mMap.setInfoWindowAdapter(new MapInfoWindowAdapter(getActivity()));
          // registers this fragment for info window taps
          this.mMap.setOnInfoWindowClickListener(this);
          this.mMap.setOnMarkerClickListener((GoogleMap.OnMarkerClickListener)this);
          this.mMap.setOnMapClickListener((GoogleMap.OnMapClickListener)this);
          // Jumps straight to the user at zoom 16, then issues an animated update to the same
          // target over INITIAL_ANIMATION_DURATION.
          if (this.userLocation != null)
          {
            GoogleMap moveMap = this.mMap;
            LatLng moveLatLng = new LatLng(this.userLocation.getLatitude().doubleValue(), this.userLocation.getLongitude().doubleValue());
            CameraUpdate moveUpdate = CameraUpdateFactory.newLatLngZoom(moveLatLng, 16.0F);
            moveMap.moveCamera(moveUpdate);
            GoogleMap animateMap = this.mMap;
            LatLng animateLatLng = new LatLng(this.userLocation.getLatitude().doubleValue(), this.userLocation.getLongitude().doubleValue());
            CameraUpdate animateUpdate = CameraUpdateFactory.newLatLngZoom(animateLatLng, 16.0F);
            animateMap.animateCamera(animateUpdate, INITIAL_ANIMATION_DURATION, null);
          }
          // The one-second delay matches the camera glide, so performSearch reads the visible
          // bounds of the settled camera around the user.
          new Handler().postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              ElvavexMapFragment.this.showRefreshLayout();
              ElvavexMapFragment.this.performSearch(ElvavexMapFragment.this.searchRequest);
            }
          }
          , 1000L);
          this.isMapLoaded = true;
        }
        catch (NullPointerException nullPointerException)
        {
          nullPointerException.printStackTrace();
          checkGooglePlayService();
        }
        catch (SecurityException securityException)
        {
          Log.e("Exception: %s", securityException.getMessage());
        }
        try
        {
          GoogleMap map = this.mMap;
          // On every camera change, if the notice is INVISIBLE (4) and its tag is armed, it fades
          // in over one second. It is then scheduled to fade out again after five seconds.
          final GoogleMap.OnCameraChangeListener cameraChangeListener = new GoogleMap.OnCameraChangeListener()
          {
            @Override
            public void onCameraChange(CameraPosition position)
            {
              if ((ElvavexMapFragment.this.refresh_map_Notify.getVisibility() == 4) && (ElvavexMapFragment.this.refresh_map_Notify.getTag() == "true"))
              {
                Animation fadeIn = new AlphaAnimation(0.0F, 1.0F);
                fadeIn.setDuration(1000L);
                ElvavexMapFragment.this.refresh_map_Notify.startAnimation(fadeIn);
                ElvavexMapFragment.this.refresh_map_Notify.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    // Re-arming the tag lets the next camera move show the notice again once it
                    // has faded out.
                    ElvavexMapFragment.this.refresh_map_Notify.setTag("true");
                    if (ElvavexMapFragment.this.refresh_map_Notify.getVisibility() == 0)
                    {
                      Animation fadeOut = new AlphaAnimation(1.0F, 0.0F);
                      fadeOut.setDuration(1000L);
                      fadeOut.setAnimationListener(new Animation.AnimationListener()
                      {
                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                          ElvavexMapFragment.this.refresh_map_Notify.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {
                        }

                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                        }
                      });
                      ElvavexMapFragment.this.refresh_map_Notify.startAnimation(fadeOut);
                    }
                  }
                }
                , 5000L);
              }
            }
          };
          map.setOnCameraChangeListener(cameraChangeListener);
        }
        catch (Exception exception)
        {
          exception.printStackTrace();
        }
      }
    }
  }

  /**
   * Looks up every view from the inflated root and wires the clicks. It must run before initMap or
   * any search, since those use the zoom buttons, refreshIcon, refreshLayout and errorText.
   */
  private void initViews(View rootView)
  {
    this.zoomInButton = ((IconTextView)rootView.findViewById(R.id.zoonInButton));
    this.zoomOutButton = ((IconTextView)rootView.findViewById(R.id.zoonOutButton));
    this.refresh_map_Notify = ((RelativeLayout)rootView.findViewById(R.id.refresh_map_Notify));
    this.refreshLayout = rootView.findViewById(R.id.refresh_map_container);
    this.refreshIcon = rootView.findViewById(R.id.refreshIcon);
    this.errorText = rootView.findViewById(R.id.errorText);
    View locationLayout = rootView.findViewById(R.id.locationLayout);
    View suggestNewPlaceLayout = rootView.findViewById(R.id.suggestNewPlaceLayout);
    this.streetViewLayout = rootView.findViewById(R.id.streetviewLayout);
    // Posted so the layout is measured first; maximizeRefreshLayout reads the control's width and
    // height, which are 0 before layout.
    this.refreshLayout.post(new Runnable()
    {
      @Override
      public void run()
      {
        ElvavexMapFragment.this.maximizeRefreshLayout();
      }
    });
    this.refreshLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        // Taps are ignored while a search is in flight, so repeated taps cannot start overlapping
        // searches.
        if (!ElvavexMapFragment.this.isLoading)
          ElvavexMapFragment.this.refresh();
      }
    });
    // Type 1 is relative to the view itself, so it spins about its own center; repeat count -1
    // keeps it spinning until the callback clears the animation.
    this.rotateAnimation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
    this.rotateAnimation.setDuration(1000L);
    this.rotateAnimation.setInterpolator(new LinearInterpolator());
    this.rotateAnimation.setRepeatCount(-1);
    // The street-view button stays hidden until a marker is tapped.
    this.streetViewLayout.setVisibility(View.INVISIBLE);
    locationLayout.setVisibility(View.VISIBLE);
    locationLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        ElvavexMapFragment.this.goToMyLocation();
      }
    });
    suggestNewPlaceLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        ElvavexMapFragment.this.goToSuggestNewPlace();
      }
    });
  }

  /**
   * Scans the keys with equals, so boxed Integer ids compare by value rather than by identity.
   */
  private boolean markerIsAdded(SearchResponse.Items item)
  {
    for (Map.Entry<Integer, MarkerOptions> entry : this.markers.entrySet())
    {
      if (entry.getKey().equals(item.getId()))
        return true;
    }
    return false;
  }

  /**
   * Instantly moves the control from its layout position toward the screen center and doubles its
   * size. It then hides and disarms the notice.
   */
  private void maximizeRefreshLayout()
  {
    int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
    int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
    int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_height);
    AnimatorSet animatorSet = new AnimatorSet();
    Animator[] animators = new Animator[4];
    View translationXView = this.refreshLayout;
    float[] translationXValues = new float[1];
    // Integer division: with a 1080 px screen and a 100 px control, translationX = 540 − 50 = 490.
    translationXValues[0] = (width / 2 - this.refreshLayout.getWidth() / 2);
    animators[0] = ObjectAnimator.ofFloat(translationXView, "translationX", translationXValues);
    View translationYView = this.refreshLayout;
    float[] translationYValues = new float[1];
    // With a 1920 px screen, a 100 px control and a 56 px action bar, translationY = 960 − 100 −
    // 56 = 804.
    translationYValues[0] = (height / 2 - this.refreshLayout.getHeight() - actionBarHeight);
    animators[1] = ObjectAnimator.ofFloat(translationYView, "translationY", translationYValues);
    View scaleXView = this.refreshLayout;
    float[] scaleXValues = new float[1];
    scaleXValues[0] = 2.0F;
    animators[2] = ObjectAnimator.ofFloat(scaleXView, "scaleX", scaleXValues);
    View scaleYView = this.refreshLayout;
    float[] scaleYValues = new float[1];
    scaleYValues[0] = 2.0F;
    animators[3] = ObjectAnimator.ofFloat(scaleYView, "scaleY", scaleYValues);
    animatorSet.playTogether(animators);
    animatorSet.setDuration(0L);
    animatorSet.start();
    this.refresh_map_Notify.setTag("false");
    this.refresh_map_Notify.setVisibility(View.INVISIBLE);
  }

  /**
   * Returns the control to its layout position and normal size over 600 ms, slowing down toward
   * the end.
   */
  private void minimizeRefreshLayout()
  {
    AnimatorSet animatorSet = new AnimatorSet();
    Animator[] animators = new Animator[4];
    View translationXView = this.refreshLayout;
    float[] translationXValues = new float[1];
    translationXValues[0] = 0.0F;
    animators[0] = ObjectAnimator.ofFloat(translationXView, "translationX", translationXValues);
    View translationYView = this.refreshLayout;
    float[] translationYValues = new float[1];
    translationYValues[0] = 0.0F;
    animators[1] = ObjectAnimator.ofFloat(translationYView, "translationY", translationYValues);
    View scaleXView = this.refreshLayout;
    float[] scaleXValues = new float[1];
    scaleXValues[0] = 1.0F;
    animators[2] = ObjectAnimator.ofFloat(scaleXView, "scaleX", scaleXValues);
    View scaleYView = this.refreshLayout;
    float[] scaleYValues = new float[1];
    scaleYValues[0] = 1.0F;
    animators[3] = ObjectAnimator.ofFloat(scaleYView, "scaleY", scaleYValues);
    animatorSet.playTogether(animators);
    animatorSet.setDuration(600L);
    animatorSet.setInterpolator(new DecelerateInterpolator(2.0F));
    animatorSet.start();
  }

  /**
   * 0 is View.VISIBLE. Visibility is set when the fade starts, so the rising alpha can be seen.
   */
  private void showErrorText()
  {
    if (this.errorText.getVisibility() != 0)
    {
      ObjectAnimator animator = ObjectAnimator.ofFloat(this.errorText, "alpha", new float[] { 0.0F, 1.0F });
      animator.setDuration(1000L);
      animator.setInterpolator(new AccelerateDecelerateInterpolator());
      animator.addListener(new AnimatorListenerAdapter()
      {
        @Override
        public void onAnimationStart(Animator animation)
        {
          ElvavexMapFragment.this.errorText.setVisibility(View.VISIBLE);
        }
      });
      animator.start();
    }
  }

  private void showNotify()
  {
    this.refresh_map_Notify.setVisibility(View.VISIBLE);
  }

  /**
   * Fades from the current alpha up to 1 over 200 ms, making the control visible as the fade
   * begins.
   */
  private void showRefreshLayout()
  {
    ObjectAnimator animator = ObjectAnimator.ofFloat(this.refreshLayout, "alpha", new float[] { 1.0F });
    animator.setDuration(200L);
    animator.setInterpolator(new AccelerateDecelerateInterpolator());
    animator.addListener(new AnimatorListenerAdapter()
    {
      @Override
      public void onAnimationStart(Animator animation)
      {
        ElvavexMapFragment.this.refreshLayout.setVisibility(View.VISIBLE);
      }
    });
    animator.start();
  }

  /**
   * The left button opens the Play services listing in a market app; if no app can handle the
   * intent, a toast is shown. The right and close buttons do nothing.
   */
  private void showUpdateGoolgePlayServiceDialog()
  {
    PopupListener listener = new PopupListener()
    {
      public void onCloseButtonClick()
      {
      }

      @Override
      public void onLeftButtonClick()
      {
        try
        {
          Uri marketUri = Uri.parse("market://details?id=com.google.android.gms");
          Intent intent = new Intent("android.intent.action.VIEW", marketUri);
          ElvavexMapFragment.this.startActivity(intent);
          return;
        }
        catch (ActivityNotFoundException activityNotFoundException)
        {
          Toaster.toast(ElvavexMapFragment.this.getContext(), R.string.no_market_installed, 1);
          activityNotFoundException.printStackTrace();
        }
      }

      @Override
      public void onRightButtonClick()
      {
      }
    };
    PopupDialog.showPopupWithoutIcon(getActivity(), R.string.update_play_services_title, R.string.update_play_services_desc, R.string.ok, R.string.cancel, false, listener).show();
  }

  /**
   * Skips null items, items without coordinates or an icon path, and ids already in markers. The
   * marker itself is built only in the icon download callback, so it appears once the icon has
   * loaded.
   */
  public void addMarker(final SearchResponse.Items entity)
  {
    if ((entity == null) || (entity.getGeoLocation() == null) || (entity.getMarkerIconPath() == null) || (entity.getGeoLocation().getLatitude() == null) || (entity.getGeoLocation().getLongitude() == null) || (this.markers.get(entity.getId()) != null))
      return;
    ImageLoaderHelper.downloadImage(getActivity(), entity.getMarkerIconPath(), new RequestListener<String, Bitmap>()
    {
      @Override
      public boolean onException(Exception exception, String model, Target<Bitmap> target, boolean isFirstResource)
      {
        return false;
      }

      @Override
      public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource)
      {
        MarkerOptions markerOptions = new MarkerOptions();
        LatLng position = new LatLng(entity.getGeoLocation().getLatitude(), entity.getGeoLocation().getLongitude());
        markerOptions.position(position);
        // The icon is scaled to a square of iconSize pixels, read from the marker_size dimension
        // in onCreateView.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmap, ElvavexMapFragment.this.iconSize, ElvavexMapFragment.this.iconSize, false)));
        markerOptions.title("Marker");
        // The whole item is stored as JSON in the snippet; onInfoWindowClick parses it back to
        // choose the detail screen.
        markerOptions.snippet(new Gson().toJson(entity));
        // If the map is gone the marker is not drawn, but its options are still recorded in
        // markers below.
        if (ElvavexMapFragment.this.mMap != null)
        {
          ElvavexMapFragment.this.marker = ElvavexMapFragment.this.mMap.addMarker(markerOptions);
          if ((ElvavexMapFragment.this.selectedMarkerId != null) && (ElvavexMapFragment.this.selectedMarkerId.equals(entity.getId())))
          {
            Marker selectedMarker = ElvavexMapFragment.this.marker;
            selectedMarker.showInfoWindow();
            ElvavexMapFragment.this.selectedMarkerId = null;
          }
        }
        // The id is recorded only after the icon has loaded, so markers lists just the items whose
        // icon download succeeded.
        ElvavexMapFragment.this.markers.put(entity.getId(), markerOptions);
        return false;
      }
    });
    try
    {
      // The picture, when the item has one, is cached in the static thumbnails array under the
      // item id once its download finishes.
      if ((entity.getMainPicture() != null) && (!TextUtils.isEmpty(entity.getMainPicture().getSmallImageUrl())))
        ImageLoaderHelper.downloadImage(getActivity(), entity.getMainPicture().getMediumImageUrl(), new RequestListener<String, Bitmap>()
        {
          @Override
          public boolean onException(Exception exception, String model, Target<Bitmap> target, boolean isFirstResource)
          {
            return false;
          }

          @Override
          public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource)
          {
            ElvavexMapFragment.thumbnails.put(entity.getId(), bitmap);
            return false;
          }
        });
      return;
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  /**
   * GoogleMap.clear removes every marker and polyline, so any drawn route disappears too.
   */
  public void clearMarkers()
  {
    this.markers.clear();
    if (this.mMap != null)
      this.mMap.clear();
  }

  @Override
  public Context getContext()
  {
    // Falls back from this fragment's activity to the parent fragment's activity, then to the
    // application context.
    Context context = getActivity() == null ? getParentFragment().getActivity() : getActivity();
    return context == null ? ElvavexApplication.getAppContext() : context;
  }

  @Override
  public SearchRequest getSearchRequest()
  {
    return this.searchRequest;
  }

  /**
   * With a map, it jumps and glides to the point at zoom 16 and refreshes after one second so the
   * search covers the new bounds. Without a map, the point is only stored so initMap centers on it
   * later.
   */
  public void goToLocation(LatLngPoint point, Integer selectedMarkerId)
  {
    this.selectedMarkerId = selectedMarkerId;
    if (this.mMap != null)
    {
      GoogleMap moveMap = this.mMap;
      LatLng moveLatLng = new LatLng(point.getLatitude().doubleValue(), point.getLongitude().doubleValue());
      CameraUpdate moveUpdate = CameraUpdateFactory.newLatLngZoom(moveLatLng, 16.0F);
      moveMap.moveCamera(moveUpdate);
      GoogleMap animateMap = this.mMap;
      LatLng animateLatLng = new LatLng(point.getLatitude().doubleValue(), point.getLongitude().doubleValue());
      CameraUpdate animateUpdate = CameraUpdateFactory.newLatLngZoom(animateLatLng, 16.0F);
      animateMap.animateCamera(animateUpdate, INITIAL_ANIMATION_DURATION, null);
      this.handler.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          ElvavexMapFragment.this.refresh();
        }
      }
      , 1000L);
      return;
    }
    setUserLocation(point);
  }

  public boolean isDeal()
  {
    return this.isDeal;
  }

  public boolean isSearchWithCity()
  {
    return this.isSearchWithCity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.permissionHandler = PermissionHandler.getInstance();
    // The shared static root may still sit in a previous container; it must be detached before it
    // can be reused.
    if (view != null)
    {
      ViewGroup parent = (ViewGroup)view.getParent();
      if (parent != null)
        parent.removeView(view);
    }
    try
    {
      //inflate layout
      view = inflater.inflate(R.layout.fragment_map, container, false);
    }
    catch (InflateException inflateException)
    {
    }
    initViews(view);
    this.iconSize = getResources().getDimensionPixelSize(R.dimen.marker_size);
    // Starts the map only if the fragment is already visible; otherwise setUserVisibleHint starts
    // it later.
    if ((this.isVisibleHint) && (this.firstSearch))
    {
      this.firstSearch = false;
      this.isSearchWithCity = false;
      initMap();
    }
    return view;
  }

  /**
   * Resets the first-search flags so the next view starts a fresh map. It empties markers and
   * thumbnails, forgets the user location and removes the child map fragment. A commit after state
   * is saved throws IllegalStateException, which is caught here.
   */
  @Override
  public void onDestroyView()
  {
    this.firstSearch = true;
    this.firstResponse = true;
    clearMarkers();
    thumbnails.clear();
    this.userLocation = null;
    if ((getActivity() != null) && (this.mMap != null) && (getChildFragmentManager().findFragmentById(R.id.googleMap) != null))
    {
      try
      {
        getChildFragmentManager().beginTransaction().remove(getChildFragmentManager().findFragmentById(R.id.googleMap)).commit();
      }
      catch (IllegalStateException illegalStateException)
      {
        illegalStateException.printStackTrace();
      }
    }
    super.onDestroyView();
  }

  @Override
  public void onInfoWindowClick(Marker clickedMarker)
  {
    // The item's type string chooses the detail screen: SITE, EVENT or DEAL. Any other type shows
    // an error toast.
    SearchResponse.Items item = new Gson().fromJson(clickedMarker.getSnippet(), SearchResponse.Items.class);
    if (item.getType().equals(ListBaseEntity.TYPE.SITE.toString()))
    {
      startActivity(SiteDetailActivity.createIntent(getActivity(), item.getId()));
      return;
    }
    if (item.getType().equals(ListBaseEntity.TYPE.EVENT.toString()))
    {
      startActivity(EventDetailActivity.createIntent(getActivity(), item.getId()));
      return;
    }
    if (item.getType().equals(ListBaseEntity.TYPE.DEAL.toString()))
    {
      startActivity(DealDetailActivity.createIntent(getActivity(), item.getId()));
      return;
    }
    Toaster.toast(getActivity(), R.string.error_happend);
  }

  @Override
  public void onMapClick(LatLng latLng)
  {
    if (this.isStreetViewBtnVisible)
      AnimationHelper.animateSlideDown(this.streetViewLayout);
  }

  /**
   * A different map instance, or one that has not been configured yet, gets the full initMap
   * setup.
   */
  @Override
  public void onMapReady(GoogleMap map)
  {
    boolean isNewMap = this.mMap != map;
    this.mMap = map;
    if ((!this.isMapLoaded) || (isNewMap))
      initMap();
  }

  /**
   * Shows the street-view button and points it at this marker, replacing the listener on every tap
   * so it always targets the latest marker. Returning false keeps the map's default marker
   * behavior.
   */
  @Override
  public boolean onMarkerClick(final Marker clickedMarker)
  {
    this.isStreetViewBtnVisible = true;
    AnimationHelper.animateSlideToUp(this.streetViewLayout);
    View streetViewButton = view.findViewById(R.id.streetviewLayout);
    View.OnClickListener clickListener = new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        PopupListener listener = new PopupListener()
        {
          public void onCloseButtonClick()
          {
          }

          // This button draws the route inside this app through goToMarkerLocation.
          @Override
          public void onLeftButtonClick()
          {
            Toaster.toast(ElvavexMapFragment.this.getContext(), R.string.load_street_view);
            ElvavexMapFragment.this.goToMarkerLocation(clickedMarker);
          }

          // This button offers directions in an external app, starting from the map's current
          // location fix.
          @Override
          public void onRightButtonClick()
          {
            Double destinationLatitude = clickedMarker.getPosition().latitude;
            Double destinationLongitude = clickedMarker.getPosition().longitude;
            Object[] formatArgs = new Object[4];
            Location myLocation = ElvavexMapFragment.this.mMap.getMyLocation();
            if (myLocation == null)
            {
              Toaster.toast(ElvavexMapFragment.this.getContext(), R.string.error_happend);
              return;
            }
            formatArgs[0] = myLocation.getLatitude();
            formatArgs[1] = myLocation.getLongitude();
            formatArgs[2] = destinationLatitude;
            formatArgs[3] = destinationLongitude;
            // The start is the location from getMyLocation() and the end is the tapped marker, and the
            // URL is offered through a chooser.
            String url = String.format("http://maps.google.com/maps?f=d&hl=en&saddr=%s,%s&daddr=%s,%s", formatArgs);
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            ElvavexMapFragment.this.startActivity(Intent.createChooser(intent, "\u0628\u0631\u0646\u0627\u0645\u0647 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f"));
          }
        };
        PopupDialog.showPopup(ElvavexMapFragment.this.getActivity(), R.string.icon_filter, R.string.chooseTracerAppTitle, R.string.chooseTracerAppMessage, R.string.chooseTracerThisApp, R.string.chooseTracerGoogle, false, listener);
      }
    };
    streetViewButton.setOnClickListener(clickListener);
    return false;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // 0 is PackageManager.PERMISSION_GRANTED; only the first result is checked.
    if ((requestCode == 111) && (grantResults.length > 0) && (grantResults[0] == 0))
    {
      this.mapAccessGranted = true;
      initMap();
      return;
    }
    this.mapAccessGranted = false;
  }

  @Override
  public void onResume()
  {
    // Cleared on each resume, so the flag only carries information set after the map screen was
    // shown.
    SuggestPlaceActivity.setIsFromMapFragment(false);
    super.onResume();
  }

  /**
   * Saves the current category ids, starts the spinner and marks loading. It then overwrites the
   * request's bounds (unless a country id is set), sort, offset 0 and limit 30.
   */
  @Override
  public void performSearch(SearchRequest request)
  {
    this.TEMP_CATETORY_ID_SAVER = this.searchRequest.getCategoryIds();
    this.TEMP_SUBCATEGORY_ID_SAVER = this.searchRequest.getSubCategoryIds();
    this.refreshIcon.startAnimation(this.rotateAnimation);
    this.isLoading = true;
    // When a country id is set, the visible region is not applied and the request keeps whatever
    // bounds it already had.
    if ((this.mMap != null) && (request.getCountryId() == null))
    {
      LatLngBounds visibleBounds = this.mMap.getProjection().getVisibleRegion().latLngBounds;
      request.setMapBounds(new LatLngBoundsEntity(new LatLngPoint(visibleBounds.southwest), new LatLngPoint(visibleBounds.northeast)));
    }
    request.setSortType(MapSortType.NONE);
    request.setOffset(0);
    request.setLimit(30);
    // For DEAL requests, subcategory ids move into category ids and subcategories become empty;
    // subcategories [5, 7] become categories [5, 7] and subcategories [].
    if (request.getNeedItemType() == RequestEntityType.DEAL)
    {
      request.setCategoryIds(request.getSubCategoryIds());
      request.setSubCategoryIds(new ArrayList<>());
    }
    callSearchService(request);
  }

  /**
   * Restores the ids saved before the last search and then searches again. With categories [1] and
   * subcategories [5, 7], a DEAL search turns them into [5, 7] and []; refresh puts back [1] and
   * [5, 7] before the same change is applied again.
   */
  public void refresh()
  {
    clearMarkers();
    this.searchRequest.setCategoryIds(this.TEMP_CATETORY_ID_SAVER);
    this.searchRequest.setSubCategoryIds(this.TEMP_SUBCATEGORY_ID_SAVER);
    performSearch(getSearchRequest());
  }

  /**
   * Removes all markers and searches again only when asked to.
   */
  @Override
  public void resetPerformSearch(boolean performSearch)
  {
    clearMarkers();
    if (performSearch)
      performSearch(getSearchRequest());
  }

  /**
   * Replaces the whole request, so earlier filters, bounds and country are dropped.
   */
  public void setIsDeal(boolean isDeal)
  {
    if (isDeal)
    {
      this.searchRequest = new SearchRequest().setNeedItemType(RequestEntityType.DEAL);
      return;
    }
    this.searchRequest = new SearchRequest().setNeedItemType(RequestEntityType.ALL);
  }

  /**
   * Turning city search on also clears the request's map bounds.
   */
  public void setIsSearchWithCity(boolean isSearchWithCity)
  {
    if (isSearchWithCity == false)
    {
      this.isSearchWithCity = isSearchWithCity;
      return;
    }
    this.searchRequest.setMapBounds(null);
    this.isSearchWithCity = isSearchWithCity;
  }

  /**
   * Returns this so the call can be chained after construction.
   */
  public ElvavexMapFragment setUserLocation(LatLngPoint userLocation)
  {
    this.userLocation = userLocation;
    return this;
  }

  /**
   * This records visibility for onCreateView. When the view already exists (the pager built it
   * beside another tab), the first search starts here.
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser)
  {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser)
    {
      this.isVisibleHint = true;
      // A non-null view means onCreateView already ran while hidden and skipped initMap.
      if ((this.firstSearch) && (getView() != null)) {
        this.firstSearch = false;
        initMap();
      }
    }
  }

  /**
   * Fetches the directions on a background thread, then starts ParserTask from onPostExecute on
   * the main thread. A failed download passes an empty string on, which the JSON parse rejects, so
   * no route is drawn.
   */
  private class DownloadTask extends AsyncTask<String, Void, String>
  {
    private DownloadTask()
    {
    }

    @Override
    protected String doInBackground(String[] urls)
    {
      String data = "";
      try
      {
        data = ElvavexMapFragment.this.downloadUrl(urls[0]);
      }
      catch (Exception exception)
      {
        Log.d("Background Task", exception.toString());
      }
      return data;
    }

    @Override
    protected void onPostExecute(String result)
    {
      super.onPostExecute(result);
      ElvavexMapFragment.ParserTask parserTask = new ElvavexMapFragment.ParserTask();
      String[] results = new String[1];
      results[0] = result;
      parserTask.execute(results);
    }
  }

  /**
   * Parses the directions JSON off the main thread with DirectionsJSONParser into routes. Each
   * route is a list of maps holding "lat" and "lng" strings.
   */
  private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>>
  {
    PolylineOptions lineOptions = null;

    private ParserTask()
    {
    }

    @Override
    protected List<List<HashMap<String, String>>> doInBackground(String[] jsonData)
    {
      List<List<HashMap<String, String>>> routes = null;
      try
      {
        org.json.JSONObject json = new org.json.JSONObject(jsonData[0]);
        routes = new DirectionsJSONParser().parse(json);
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
      return routes;
    }

    @Override
    protected void onPostExecute(List<List<HashMap<String, String>>> routes)
    {
      // No parsed routes means no polyline is added and any previous one stays removed.
      if ((routes == null) || (routes.size() == 0))
        return;
      for (int routeIndex = 0; routeIndex < routes.size(); routeIndex++)
      {
        ArrayList<LatLng> points = new ArrayList<>();
        // Each pass creates a new PolylineOptions, so the line added after the loop holds only the
        // points of the last route.
        this.lineOptions = new PolylineOptions();
        List<HashMap<String, String>> path = routes.get(routeIndex);
        for (int pointIndex = 0; pointIndex < path.size(); pointIndex++)
        {
          HashMap<String, String> point = path.get(pointIndex);
          double latitude = Double.parseDouble(point.get("lat"));
          double longitude = Double.parseDouble(point.get("lng"));
          LatLng position = new LatLng(latitude, longitude);
          points.add(position);
        }
        this.lineOptions.addAll(points);
        // 14 px wide in the base_blue color; geodesic segments follow the earth's curvature
        // between points.
        this.lineOptions.width(14.0F);
        this.lineOptions.color(ElvavexMapFragment.this.getContext().getResources().getColor(R.color.base_blue));
        this.lineOptions.geodesic(true);
      }
      // The line is kept in polyline so the next goToMarkerLocation can remove it.
      ElvavexMapFragment.this.polyline = ElvavexMapFragment.this.mMap.addPolyline(this.lineOptions);
    }
  }
}
