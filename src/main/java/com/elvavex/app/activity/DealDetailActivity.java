/*
 * Deal variant of the detail screen. It builds its launch Intent and fetches the deal by id,
 * passing the outcome to the inherited serviceSuccess or serviceFailed handlers.
 */
package com.elvavex.app.activity;

import android.content.Context;
import android.content.Intent;

import com.elvavex.app.ElvavexApplication;
import com.elvavex.app.logic.model.EventResponse;
import com.elvavex.app.webservice.ServiceHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DealDetailActivity extends BaseDetailActivity {

    /**
     * Stores the id under "EVENT_ID", the same key the event variant uses.
     */
    public static Intent createIntent(Context context,int eventId){
        Intent intent = new Intent(context, DealDetailActivity.class);
        intent.putExtra("EVENT_ID", eventId);
        return intent;
    }


    @Override
    protected void getDetail(int eventId) {
        // Records the view as "Deal:" plus the id, for example "Deal:42", before the request. A
        // null body is handled like a network failure.
        ElvavexApplication.sendPlaceViewEvent("Deal:" + eventId);
        ServiceHelper.getInstance().getDealDetail(eventId, 0L, 0L, new Callback<EventResponse>() {
            @Override
            public void failure(RetrofitError error) {
                serviceFailed();
            }

            @Override
            public void success(EventResponse response, Response rawResponse) {
                if (response == null)
                    serviceFailed();
                else {
                    serviceSuccess(response.data);
                }
            }
        });
    }

    @Override
    public String getType() {
        return "Deal";
    }
}
