/*
 * Opens the detail screen for a site by id, fetching its data only once fine location permission
 * is held. getDetail records the id, logs a view event and asks PermissionHandler for the
 * permission. The fetch then runs at once if the permission is already granted, or later from the
 * Granted callback in onRequestPermissionsResult. getSiteDetail sends the id with the current
 * latitude and longitude and passes the response data to serviceSuccess, or calls serviceFailed.
 */
package com.elvavex.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import com.elvavex.app.ElvavexApplication;
import com.elvavex.app.logic.core.LocationProvider;
import com.elvavex.app.logic.model.DetailEntity;
import com.elvavex.app.logic.model.SiteResponse;
import com.elvavex.app.util.PermissionHandler;
import com.elvavex.app.webservice.ServiceHelper;

import lib.elvavexAssets.customui.dialog.PopupListener;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SiteDetailActivity extends BaseDetailActivity {


    /**
     * Every overload sets EVENT_ID. The DetailEntity overload also carries the whole entity, and
     * the third overload adds an ACTION_TYPE value.
     */
    public static Intent createIntent(Context context, int ID) {

        Intent i = new Intent(context, SiteDetailActivity.class);
        i.putExtra("EVENT_ID", ID);
        return i;
    }

    public static Intent createIntent(Context context, DetailEntity detailEntity) {
        Intent intent = new Intent(context, SiteDetailActivity.class);
        intent.putExtra("DETAIL_ENTITY_OBJECT", detailEntity);
        intent.putExtra("EVENT_ID", detailEntity.getID());
        return intent;
    }

    public static Intent createIntent(Context context, int eventId, int actionId) {
        Intent i = new Intent(context, SiteDetailActivity.class);
        i.putExtra("EVENT_ID", eventId);
        i.putExtra("ACTION_TYPE", actionId);
        return i;
    }

    /**
     * Kept from getDetail so that getSiteDetail can still run later from the permission callback,
     * which receives no id.
     */
    private int ID;
    PermissionHandler permissionHandler;

    @Override
    protected void getDetail(int id) {
        ID = id;
        permissionHandler = PermissionHandler.getInstance();
        ElvavexApplication.sendPlaceViewEvent("Site:" + id);
        // Both branches end in getSiteDetail: here when hasPermission is already true, otherwise
        // from Granted once the user answers.
        permissionHandler.requestForPermission(this, this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        if (permissionHandler.hasPermission()) {
            getSiteDetail();
        }
    }

    public void getSiteDetail() {
        // LocationProvider is asked for the location twice, once for latitude and once for
        // longitude.
        ServiceHelper.getInstance().getSiteDetail(ID, LocationProvider.getInstance(getApplicationContext()).getLocation().getLatitude(),
                LocationProvider.getInstance(getApplicationContext()).getLocation().getLongitude(), new Callback<SiteResponse>() {
                    @Override
                    public void failure(RetrofitError e) {
                        serviceFailed();
                    }

                    @Override
                    public void success(SiteResponse siteResponse, Response response) {
                        // A successful call with an empty body is handled as a failure.
                        if (siteResponse == null)
                            serviceFailed();
                        else
                            serviceSuccess(siteResponse.data);
                    }
                });
    }

    @Override
    public String getType() {
        // Type label this screen reports to its base class.
        return "Site";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes go to the base class; only the handler's own code is
        // processed here.
        if (permissionHandler.RequestCode() != requestCode)
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        else
            permissionHandler.handlePermission(requestCode, permissions, grantResults, new PermissionHandler.HandlePermissionListener() {
                @Override
                public void Denied() {
                    // Whichever dialog button is pressed, the screen is left, since no detail can
                    // load without location.
                    permissionHandler.showFailedDialog(SiteDetailActivity.this, new PopupListener() {
                        public void onCloseButtonClick() {
                            onBackPressed();
                        }

                        @Override
                        public void onLeftButtonClick() {
                            onBackPressed();
                        }

                        @Override
                        public void onRightButtonClick() {
                            onBackPressed();
                        }
                    });
                }

                @Override
                public void Granted() {
                    getSiteDetail();
                }
            });


    }
}
