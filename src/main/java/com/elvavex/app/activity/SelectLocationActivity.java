package com.elvavex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elvavex.app.R;
import com.elvavex.app.logic.model.LatLngPoint;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Map point picker for SuggestPlaceActivity. A tap on the map marks the point; confirm returns it
 * with result code SuggestPlaceActivity.RESULT_PICK_MAP and the extra
 * SuggestPlaceActivity.PLACE_LOCATION. The point it was started with is marked at the start.
 */
public class SelectLocationActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener {

    private static final float ZOOM = 15f;

    /**
     * True when opened from the suggest form's map image; false when the form opened it straight
     * away for a point picked on the map tab. In that case cancelling leaves the form too, back to
     * the map.
     */
    private static boolean isFromSuggest = false;

    private GoogleMap map;
    private LatLngPoint selectedLocation;
    private Button confirmButton;

    public static void setisFromSuggest(boolean isFromSuggest) {
        SelectLocationActivity.isFromSuggest = isFromSuggest;
    }

    /**
     * initialLocation may be null, for no point marked at the start.
     */
    public static Intent createIntent(Context context, LatLngPoint initialLocation) {
        Intent intent = new Intent(context, SelectLocationActivity.class);
        intent.putExtra(SuggestPlaceActivity.PLACE_LOCATION, initialLocation);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location);
        if (savedInstanceState != null) {
            selectedLocation = (LatLngPoint) savedInstanceState.getSerializable(SuggestPlaceActivity.PLACE_LOCATION);
        } else {
            selectedLocation = (LatLngPoint) getIntent().getSerializableExtra(SuggestPlaceActivity.PLACE_LOCATION);
        }

        confirmButton = (Button) findViewById(R.id.select_location_confirm);
        confirmButton.setEnabled(selectedLocation != null);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(SuggestPlaceActivity.PLACE_LOCATION, selectedLocation);
                setResult(SuggestPlaceActivity.RESULT_PICK_MAP, data);
                finish();
            }
        });
        findViewById(R.id.select_location_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.select_location_map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMapClickListener(this);
        if (selectedLocation != null) {
            LatLng point = new LatLng(selectedLocation.getLatitude(), selectedLocation.getLongitude());
            showMarker(point);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, ZOOM));
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        selectedLocation = new LatLngPoint(latLng.latitude, latLng.longitude);
        showMarker(latLng);
    }

    private void showMarker(LatLng point) {
        map.clear();
        map.addMarker(new MarkerOptions().position(point));
        confirmButton.setEnabled(true);
    }

    /**
     * Cancelling the picker that the form opened for a point from the map tab also makes the form
     * finish when it resumes (SuggestPlaceActivity.onResume), so the user is back on the map.
     */
    @Override
    public void onBackPressed() {
        if (!isFromSuggest) {
            SuggestPlaceActivity.setIsFromMapFragment(true);
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SuggestPlaceActivity.PLACE_LOCATION, selectedLocation);
    }
}
