/*
 * Search list fixed to deal items; tapping a row opens that deal's detail screen.
 */
package com.elvavex.app.view.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.elvavex.app.activity.DealDetailActivity;
import com.elvavex.app.logic.model.RequestEntityType;
import com.elvavex.app.logic.model.SearchRequest;

public class DealListFragment extends BaseSearchListFragment {
    private SearchRequest searchRequest = new SearchRequest().setNeedItemType(RequestEntityType.DEAL);

    @Override
    public SearchRequest getSearchRequest() {
        return  this.searchRequest;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // The row's long id is narrowed to int for the detail intent.
        startActivity(DealDetailActivity.createIntent(getActivity(), (int) id));
    }
}
