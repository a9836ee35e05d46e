/*
 * Search list fixed to event items; tapping a row opens that event's detail screen.
 */
package com.elvavex.app.view.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.elvavex.app.activity.EventDetailActivity;
import com.elvavex.app.logic.model.RequestEntityType;
import com.elvavex.app.logic.model.SearchRequest;

public class EventListFragment extends BaseSearchListFragment {
    private SearchRequest searchRequest = new SearchRequest().setNeedItemType(RequestEntityType.EVENT);

    @Override
    public SearchRequest getSearchRequest() {
        return  this.searchRequest;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // The row's long id is narrowed to int for the detail intent.
        startActivity(EventDetailActivity.createIntent(getActivity(), (int) id));
    }
}
