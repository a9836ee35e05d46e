/*
 * Shows one place on an embedded Google map. onCreateView inflates the layout and, when Play
 * services are available, starts initMap; once onMapReady supplies the map, initMap sets the
 * controls, moves the camera to the place and calls addMarker, which downloads the marker icon and
 * a thumbnail asynchronously. A marker click opens a popup that either hands the route to an
 * external app or draws it in this map, where DownloadTask fetches Directions JSON off the main
 * thread and chains ParserTask, whose result becomes the stored polyline. setDetailEntity must run
 * before the view is created, and the inflated view and the thumbnail cache are static and shared
 * by every instance.
 */
package com.elvavex.app.view.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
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
import com.elvavex.app.logic.core.LocationProvider;
import com.elvavex.app.logic.model.DetailEntity;
import com.elvavex.app.logic.model.LatLngPoint;
import com.elvavex.app.util.AnimationHelper;
import com.elvavex.app.util.DirectionsJSONParser;
import com.elvavex.app.util.GeneralHelper;
import com.elvavex.app.util.ImageLoaderHelper;
import com.elvavex.app.util.PermissionHandler;
import com.elvavex.app.util.Toaster;
import com.elvavex.app.view.adapter.MapInfoWindowAdapter;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lib.elvavexAssets.customui.dialog.PopupDialog;
import lib.elvavexAssets.customui.dialog.PopupListener;
import lib.elvavexAssets.customui.widget.IconTextView;

/**
 * Handles map clicks, marker clicks and the asynchronous map-ready callback itself; getMapAsync in
 * initMap registers this instance for the last one.
 */
public class ElvavexMapFragmentMini extends Fragment implements GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    /**
     * Request code matched in onRequestPermissionsResult; a grant under this code runs initMap
     * again.
     */
    public static final int MAP_PERMISSION = 11;
    private GoogleMap mMap;
    /**
     * Duration in milliseconds of the opening camera animation in initMap.
     */
    public static final int INITIAL_ANIMATION_DURATION = 1000;
    public static final int DEFAULT_ZOOM_LEVEL = 16;
    /**
     * Edge length in pixels of the square marker icon, read from the marker_size dimension in
     * initViews and used to scale each downloaded icon.
     */
    private int iconSize;
    /**
     * Static, so the inflated layout outlives a single instance; onCreateView detaches and reuses
     * it when inflation fails, and onDestroyView sets it back to null.
     */
    private static View view;
    private DetailEntity detailEntity;
    private View streetViewLayout;
    /**
     * Tracks whether the street-view button has slid up, so onMapClick animates it down only once.
     */
    private boolean isStreetViewBtnVisible = false;
    /**
     * Marker options of added places keyed by entity ID; a second marker with the same ID replaces
     * the earlier entry.
     */
    private HashMap<Integer, MarkerOptions> markers = new HashMap<>();
    /**
     * Thumbnail bitmaps keyed by entity ID, shared by every instance and emptied in onDestroyView.
     */
    public static SparseArray<Bitmap> thumbnails = new SparseArray<>();
    /**
     * When true, marker clicks add nothing to the default behaviour, the my-location button stays
     * hidden and initMap hides the zoom holder.
     */
    private boolean isFragmentDialog = false;
    private boolean mapAccessGranted = false;
    /**
     * Set at the end of a successful initMap so onMapReady does not start the setup again.
     */
    private boolean isMapLoaded = false;
    /**
     * Route start point for goToMarkerLocation, filled once from LocationProvider in initMap.
     */
    private LatLngPoint userLocation;
    /**
     * The drawn route, kept so the next route request can remove it first.
     */
    private Polyline polyline;

    private LocationProvider locationProvider;

    PermissionHandler permissionHandler;

    IconTextView zoomInButton, zoomOutButton;


    @Override
    public void onDestroyView() {
        // Dropping the static view makes the next onCreateView inflate a fresh layout.
        view = null;
        detailEntity = null;
        markers.clear();
        // The thumbnail cache is static, so this also empties it for any other instance.
        thumbnails.clear();


        // The nested map fragment is removed only when a map was obtained and the activity is
        // still attached.
        if (getActivity() != null && mMap != null) {
            if (getChildFragmentManager().findFragmentById(R.id.googleMap) != null) {
                try {
                    getChildFragmentManager()
                            .beginTransaction()
                            .remove(
                                    getChildFragmentManager().findFragmentById(
                                            R.id.googleMap)).commit();
                } catch (IllegalStateException e) {
                    // commit throws IllegalStateException once the host state has been saved; the
                    // removal is then skipped.
                    e.printStackTrace();
                }
            }
        }

        super.onDestroyView();
    }

    /**
     * @param isFragmentDialog - please set this variable to false when you are using this fragment as a stand alone map fragment. Otherwise set to true
     */
    public ElvavexMapFragmentMini setDetailEntity(final DetailEntity detailEntity, final boolean isFragmentDialog) {
        // Returns this so the call can be chained after construction; it has to come before
        // onCreateView, because initViews and initMap read both values.
        this.detailEntity = detailEntity;
        this.isFragmentDialog = isFragmentDialog;
        return this;
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {


        // In dialog mode nothing beyond the default marker behaviour happens.
        if (!isFragmentDialog) {
            isStreetViewBtnVisible = true;
            streetViewLayout.setVisibility(View.VISIBLE);
            AnimationHelper.animateSlideToUp(streetViewLayout);
            // The listener is replaced on each click, so the popup always works with the most
            // recently clicked marker.
            view.findViewById(R.id.streetviewLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    PopupListener popupListener = new PopupListener() {
                        @Override
                        public void onRightButtonClick() {


                            // Right button: hands the route to an external app through a maps URL
                            // whose saddr is the map's current fix and daddr the marker, e.g.
                            // saddr=35.7,51.4&daddr=35.8,51.5.
                            Double destLat = marker.getPosition().latitude;
                            Double destLng = marker.getPosition().longitude;

                            // The start address is the map's own current location; until
                            // that location is known, nothing is opened.
                            Location myLocation = mMap.getMyLocation();
                            if (myLocation == null) {
                                Toaster.toast(getContext(), "در حال پیدا کردن موقعیت کاربر");
                                return;
                            }
                            String uri = "http://maps.google.com/maps?f=d&hl=en&" +
                                    "saddr=" + myLocation.getLatitude() + "," + myLocation.getLongitude() + "&" +
                                    "daddr=" + destLat + "," + destLng;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));


                            // The chooser asks the user to pick among the apps that can open the
                            // URL instead of using a default.
                            startActivity(Intent.createChooser(intent, "برنامه مورد نظر را انتخاب کنید"));
                        }

                        @Override
                        public void onLeftButtonClick() {
                            // Left button: draws the route inside this map.
                            Toaster.toast(getContext(), R.string.load_street_view);
                            goToMarkerLocation(marker);

                        }

                        public void onCloseButtonClick() {

                        }
                    };

                    PopupDialog.showPopup(getActivity(), R.string.icon_filter, R.string.chooseTracerAppTitle, R.string.chooseTracerAppMessage,
                            R.string.chooseTracerThisApp, R.string.chooseTracerGoogle, false, popupListener);
                }
            });
        }

        // Returning false keeps the map's default marker handling, so the camera centres on the
        // marker and its info window opens.
        return false;
    }

    /*This method draws polyline between User's Current position and given Marker
     *
     * @param destMarker the destination marker we want google map api draws polyline to
     */
    private void goToMarkerLocation(Marker destMarker) {

        List<LatLng> points;
        points = new ArrayList<>();

        // Only one route is shown at a time; the previous one is removed before a new one is
        // requested.
        if (polyline != null) {
            polyline.remove();
        }


        // userLocation is set in initMap, so this relies on initMap having completed for this
        // instance.
        LatLng sourceLatLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
        points.add(sourceLatLng);
        LatLng desLatLng = destMarker.getPosition();
        points.add(destMarker.getPosition());

        String url = getDirectionsUrl(sourceLatLng, desLatLng);


        // The route download runs only when online, but the camera below moves either way.
        if (GeneralHelper.isOnline(getContext())) {
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.execute(url);
        } else {
            Toaster.toast(getContext(), R.string.no_internet);
        }
        // Bounds spanning both points keep start and destination in view with 100 pixels of
        // padding; points at 35.7,51.4 and 35.8,51.5 give a box from 35.7 to 35.8 latitude and
        // 51.4 to 51.5 longitude.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(sourceLatLng);
        builder.include(desLatLng);

        CameraUpdate target = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);

        mMap.animateCamera(target);

    }



    /**
     * Display "There is no accessible google play serivice" alertdialog
     */
    private void showUpdateGoolgePlayServiceDialog() {
        PopupDialog.showPopupWithoutIcon(getActivity(), R.string.update_play_services_title, R.string.update_play_services_desc, R.string.ok, R.string.cancel, false,
                new PopupListener() {
                    @Override
                    public void onRightButtonClick() {

                    }

                    @Override
                    public void onLeftButtonClick() {
                        try {
                            // Opens the store page of Google Play services; when no store app can
                            // handle it, a long toast is shown instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
                        } catch (ActivityNotFoundException e) {
                            Toaster.toast(getContext(), R.string.no_market_installed, Toast.LENGTH_LONG);
                            e.printStackTrace();
                        }
                    }

                    public void onCloseButtonClick() {

                    }
                }).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        permissionHandler = PermissionHandler.getInstance();


        // The static view may still sit in the container of an earlier instance and must be
        // detached before it can be returned again.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {

            view = inflater.inflate(R.layout.fragment_map, container, false);

            // initViews runs only after a fresh inflation, so a reused view keeps its earlier
            // listeners and visibility.
            initViews(view);
        } catch (InflateException e) {
            /* map is already there, just return view as it is */
        }


        // When Play services are missing, the update dialog is shown and no map setup starts.
        if (checkGooglePlayService()) {
            try {

                MapsInitializer.initialize(getActivity());
                // This first initMap call requests the map with getMapAsync; the setup is finished
                // when onMapReady calls initMap again with the map set.
                initMap();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        // These null-checked listeners cover the time before the map exists; in standalone mode
        // initMap later replaces them.
        zoomInButton = (IconTextView) view.findViewById(R.id.zoonInButton);
        zoomOutButton = (IconTextView) view.findViewById(R.id.zoonOutButton);


        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMap != null)
                    mMap.animateCamera(CameraUpdateFactory.zoomIn());
            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMap != null)
                    mMap.animateCamera(CameraUpdateFactory.zoomOut());
            }
        });

        return view;
    }


    /**
     * This method initializes the necessary views in fragment_map.xml
     */
    private void initViews(View view) {
        iconSize = getResources().getDimensionPixelSize(
                R.dimen.marker_size);

        // The refresh and suggest-place controls of the layout are never shown here.
        view.findViewById(R.id.refresh_map_container).setVisibility(View.GONE);

        streetViewLayout = view.findViewById(R.id.streetviewLayout);

        // Only the standalone map shows the my-location button.
        if (!isFragmentDialog) {

            final View myLocationLayout = view.findViewById(R.id.locationLayout);
            myLocationLayout.setVisibility(View.VISIBLE);
            myLocationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToMyLocation();
                }
            });
        }

        view.findViewById(R.id.suggestNewPlaceLayout).setVisibility(View.GONE);
    }


    @Override
    public void onMapClick(LatLng latLng) {
        // Clicking the map hides the street-view button that a marker click slid up.
        if (isStreetViewBtnVisible) {
            AnimationHelper.animateSlideDown(streetViewLayout);
            isStreetViewBtnVisible = false;
        }
    }


    @Override
    public void onMapReady(final GoogleMap googleMap) {

        // Read before the assignment, so only the first delivered map starts setup, and only if
        // setup has not completed; the repeated getMapAsync in initMap delivers the map again
        // without looping.
        boolean isFirstMap = mMap == null;
        mMap = googleMap;


        if (!isMapLoaded && isFirstMap) {
            initMap();
        }
    }

    private boolean checkGooglePlayService() {
        // Any result other than SUCCESS, such as an outdated or disabled version, counts as
        // unavailable.
        int isPlayServiceAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (isPlayServiceAvailable != ConnectionResult.SUCCESS) {
            showUpdateGoolgePlayServiceDialog();
            return false;
        }
        return true;
    }

    /**
     * Requests the fine location permission and, once it is granted,
     * sets up the map controls and camera and puts the place's marker on the map.
     */
    private void initMap() {


        ((SupportMapFragment)
                getChildFragmentManager().findFragmentById(R.id.googleMap))
                .getMapAsync(this);


        // The permission is requested before each setup attempt; the answer arrives in
        // onRequestPermissionsResult, which calls initMap again on a grant.
        permissionHandler.requestForPermission(getContext(), getActivity(), (new String[]{Manifest.permission.ACCESS_FINE_LOCATION}));

        if (permissionHandler.hasPermission()) {


            try {
                // Before onMapReady has supplied the map, mMap is null here and the resulting
                // NullPointerException is handled by the catch below.
                mMap.setMyLocationEnabled(true);


                //bind info window
                mMap.setInfoWindowAdapter(new MapInfoWindowAdapter(getActivity()));

                mMap.getUiSettings().setZoomControlsEnabled(false);
                mMap.getUiSettings().setRotateGesturesEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                UiSettings uiSettings = mMap.getUiSettings();
                uiSettings.setCompassEnabled(false);
                if (!isFragmentDialog)
                    mMap.getUiSettings().setMapToolbarEnabled(false);


                // Dialog mode hides the zoom buttons; standalone mode binds them to the map that
                // now exists.
                if (isFragmentDialog) {
                    view.findViewById(R.id.zoomControllHolder).setVisibility(View.GONE);

                } else {

                    view.findViewById(R.id.zoonInButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mMap.animateCamera(CameraUpdateFactory.zoomIn());
                        }
                    });

                    view.findViewById(R.id.zoonOutButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mMap.animateCamera(CameraUpdateFactory.zoomOut());
                        }
                    });
                }


                LatLng detailPlace = new LatLng(detailEntity.getGeoLocation().getLatitude(),
                        detailEntity.getGeoLocation().getLongitude());
                // The camera jumps to the place at DEFAULT_ZOOM_LEVEL and then animates to the
                // same place and zoom over INITIAL_ANIMATION_DURATION milliseconds.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(detailPlace, DEFAULT_ZOOM_LEVEL));


                CameraUpdate furThenMoveTo = CameraUpdateFactory.newLatLngZoom(
                        detailPlace, 16);


                mMap.animateCamera(furThenMoveTo, INITIAL_ANIMATION_DURATION, null);

                /*Putting detailed place's marker on map*/
                addMarker(detailEntity);

                // Both click listeners point to this fragment, which shows and hides the
                // street-view button.
                mMap.setOnMarkerClickListener((GoogleMap.OnMarkerClickListener) this);


                GoogleMap.OnMapClickListener onMapClick = this;
                mMap.setOnMapClickListener(onMapClick);

                // The user location is read once per instance; later setups keep the first value.
                if (userLocation == null) {


                    locationProvider = LocationProvider.getInstance(getActivity().getApplicationContext());
                    Location location = locationProvider.getLocation();
                    userLocation = new LatLngPoint(location);

                }
                isMapLoaded = true;


            } catch (NullPointerException e) {
                e.printStackTrace();
                // A null map or entity lands here; the Play services check shows the update dialog
                // only when services are unavailable.
                checkGooglePlayService();
            } catch (SecurityException e) {


                // Without the location permission, setMyLocationEnabled throws SecurityException,
                // which is only logged, and isMapLoaded stays false.
                Log.e("Exception: %s", e.getMessage());
            }


        }

    }


    @Override
    public Context getContext() {
        // Falls back from this fragment's activity to the parent fragment's activity and then to
        // the application context, so callbacks that run after detachment still get a context.
        Context context = null;

        if (getActivity() == null && getParentFragment() != null)
            context = getParentFragment().getActivity();
        else
            context = getActivity();

        if (context == null) {
            context = ElvavexApplication.getAppContext();
        }

        return context;
    }

    /**
     * This method gets the current location of user and moves
     * the camera to the current point at zoom level 20.
     * If no location is known yet, it waits for the first location update.
     */
    private void goToMyLocation() {

        // Without a current fix, a toast is shown and a one-shot listener waits for the first
        // location update and moves there.
        if (mMap.getMyLocation() == null) {

            Toaster.toast(ElvavexApplication.getAppContext(), "در حال پیدا کردن موقعیت کاربر");

            mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    GoogleMap map = mMap;
                    CameraPosition.Builder builder = CameraPosition.builder();
                    builder.target(new LatLng(location.getLatitude(), location.getLongitude()));
                    // Zoom 20 is much closer than the zoom of 16 used when the map opens.
                    builder.zoom(20.0F);
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
                    // The listener removes itself so later location updates do not move the camera
                    // again.
                    mMap.setOnMyLocationChangeListener((GoogleMap.OnMyLocationChangeListener) null);

                    InitNotification.setLocation(location);

                }
            });


        } else {
            CameraPosition.Builder builder = CameraPosition.builder();
            builder.target(new LatLng(mMap.getMyLocation().getLatitude(),
                    mMap.getMyLocation().getLongitude()));
            builder.zoom(20.0F);
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
            // Both branches pass the location they moved to on to InitNotification.
            InitNotification.setLocation(mMap.getMyLocation());
        }

    }

    /**
     * Adds a marker on the {@link GoogleMap} object for the given {@link DetailEntity} object
     * and caches its thumbnail.
     *
     * @param detailEntity the place to show on the map
     */
    public void addMarker(final DetailEntity detailEntity) {

        // Without a position or an icon path, neither the marker nor the thumbnail is loaded.
        if (detailEntity != null
                && detailEntity.getGeoLocation() != null
                && detailEntity.getMarkerIconPath() != null
                && detailEntity.getGeoLocation().getLatitude() != null
                && detailEntity.getGeoLocation().getLongitude() != null) {
            // The marker is added only once its icon has downloaded, so it appears after the
            // camera move in initMap.
            ImageLoaderHelper.downloadImage(getActivity(), detailEntity.getMarkerIconPath(),
                    new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(final Exception e,
                                                   final String model, final Target<Bitmap> target,
                                                   final boolean isFirstResource) {
                            // Returning false leaves the failure to the image loader's default
                            // handling, and no marker is added.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(final Bitmap resource,
                                                       final String model, final Target<Bitmap> target,
                                                       final boolean isFromMemoryCache,
                                                       final boolean isFirstResource) {
                            LatLng position = new LatLng(detailEntity
                                    .getGeoLocation().getLatitude(), detailEntity
                                    .getGeoLocation().getLongitude());
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(position);
                            // The icon is scaled to an iconSize square without filtering.
                            markerOptions.icon(BitmapDescriptorFactory
                                    .fromBitmap(Bitmap
                                            .createScaledBitmap(resource,
                                                    iconSize,
                                                    iconSize,
                                                    false)));
                            markerOptions.title("Marker");
                            // The snippet holds the entire entity serialized to JSON with Gson.
                            markerOptions.snippet(new Gson()
                                    .toJson(detailEntity));


                            // If the map is gone, the options are still cached in markers.
                            if (mMap != null) {
                                mMap.addMarker(markerOptions);
                            }

                            markers.put(detailEntity.getID(),
                                    markerOptions);
                            return false;
                        }
                    });

            try {

                // An empty picture list or a null along this chain throws, and the catch below
                // skips the thumbnail.
                final String thumbnailUrl = detailEntity.getMainPictures().get(0).Picture.getMediumImageUrl();
                ImageLoaderHelper.downloadImage(getActivity(), thumbnailUrl,
                        new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onException(final Exception e,
                                                       final String model, final Target<Bitmap> target,
                                                       final boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(final Bitmap resource,
                                                           final String model, final Target<Bitmap> target,
                                                           final boolean isFromMemoryCache,
                                                           final boolean isFirstResource) {

                                // Stored in the static cache, so other instances see it until
                                // onDestroyView clears it.
                                thumbnails.put(detailEntity.getID(), resource);
                                return false;
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearMarkers() {
        markers.clear();
        // Requires the map to exist; map.clear removes every marker and the route polyline as
        // well.
        mMap.clear();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only a grant of the first requested permission under MAP_PERMISSION counts; anything
        // else, including an empty result from a cancelled request, clears mapAccessGranted.
        if (requestCode == MAP_PERMISSION && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            //permission has been granted, do your job
            mapAccessGranted = true;
            initMap();
        } else {
            mapAccessGranted = false;
        }


    }


    /**
     * Fetches the Directions response on a background thread and passes it on to ParserTask.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {


            String data = "";

            try {

                // A failure yields an empty string, which ParserTask cannot parse, so no route is
                // drawn.
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Started from onPostExecute on the main thread, so parsing begins only after the
            // download has finished.
            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }

    private String downloadUrl(String strUrl) throws IOException {


        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            // Lines are joined without separators, which keeps the JSON valid because its line
            // breaks are only whitespace.
            while ((line = br.readLine()) != null) {

                sb.append(line);

            }
            data = sb.toString();
            br.close();


        } catch (Exception e) {
            // Errors are logged and an empty string is returned instead of an exception; only
            // closing the stream can still throw IOException.
            Log.d("Exception download url", e.toString());
        } finally {
            if (iStream != null)
                iStream.close();
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return data;
    }

    private String getDirectionsUrl(LatLng origin, LatLng dest) {


        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;


        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;


        String parameters = str_origin + "&" + str_dest + "&" + "sensor=false";


        // The elvavex.directions system property replaces the default host; origin 35.7,51.4 and
        // destination 35.8,51.5 give the query origin=35.7,51.4&destination=35.8,51.5&sensor=false
        // after the directions JSON path.
        String url = System.getProperty("elvavex.directions", "https://maps.googleapis.com") + "/maps/api/directions/json?" + parameters;


        return url;
    }

    /**
     * Turns the Directions JSON into routes, each a list of points held as string maps, using
     * DirectionsJSONParser on a background thread.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null when the JSON is empty or malformed, in which case onPostExecute draws nothing.
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points;
            PolylineOptions lineOptions = null;

            if (result != null && result.size() != 0) {
                for (int i = 0; i < result.size(); i++) {
                    points = new ArrayList<>();
                    lineOptions = new PolylineOptions();

                    List<HashMap<String, String>> path = result.get(i);

                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        // Each point stores its coordinates as strings under the keys lat and lng.
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        points.add(position);
                    }

                    // Each iteration starts new options, so only the points of the last route
                    // survive the loop.
                    lineOptions.addAll(points);
                    lineOptions.width(14);
                    lineOptions.color(getContext().getResources().getColor(R.color.base_blue));
                    lineOptions.geodesic(true);
                }

                // The single polyline is kept in the field so goToMarkerLocation can remove it
                // before the next route.
                polyline = mMap.addPolyline(lineOptions);
            }
        }
    }


}
