/*
 * Event variant of the detail screen. It offers three launch Intents and fetches the event by id,
 * sending the result to the inherited serviceSuccess or serviceFailed handlers.
 */
package com.elvavex.app.activity;

import android.content.Context;
import android.content.Intent;

import com.elvavex.app.ElvavexApplication;
import com.elvavex.app.logic.model.DetailEntity;
import com.elvavex.app.logic.model.EventResponse;
import com.elvavex.app.webservice.ServiceHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EventDetailActivity extends BaseDetailActivity {

    public static Intent createIntent(Context context, int eventId) {
        Intent intent = new Intent(context, EventDetailActivity.class);
        intent.putExtra("EVENT_ID", eventId);
        return intent;

    }

    /**
     * Adds an "ACTION_TYPE" int alongside the id.
     */
    public static Intent createIntent(Context context, int eventId, int actionType) {
        Intent intent = new Intent(context, EventDetailActivity.class);
        intent.putExtra("EVENT_ID", eventId);
        intent.putExtra("ACTION_TYPE", actionType);
        return intent;

    }

    /**
     * Passes a whole DetailEntity under "DETAIL_ENTITY_OBJECT" and sets no "EVENT_ID" extra.
     */
    public static Intent createIntent(Context context, DetailEntity detailEntity) {
        Intent intent = new Intent(context, EventDetailActivity.class);
        intent.putExtra("DETAIL_ENTITY_OBJECT", detailEntity);
        return intent;

    }

    @Override
    protected void getDetail(int eventId) {
        // Logged as "Event:" plus the id. The two 0L arguments are passed unchanged to the service
        // call, and a null body is handled like a network failure.
        ElvavexApplication.sendPlaceViewEvent("Event:" + eventId);
        ServiceHelper.getInstance().getEventDetail(eventId, 0L, 0L, new Callback<EventResponse>() {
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
        // Type label given to the base class: "Event" here, against "Deal" in the deal variant.
        return "Event";
    }
}
