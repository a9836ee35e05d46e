/*
 * Site-only list: its request asks only for SITE items, and tapping a row opens the site detail
 * screen with the row id narrowed to int.
 */
package com.elvavex.app.view.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.elvavex.app.activity.SiteDetailActivity;
import com.elvavex.app.logic.model.RequestEntityType;
import com.elvavex.app.logic.model.SearchRequest;

public class SiteListFragment extends BaseSearchListFragment {

    private SearchRequest searchRequest = new SearchRequest().setNeedItemType(RequestEntityType.SITE);

    @Override
    public SearchRequest getSearchRequest() {
        return searchRequest;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(SiteDetailActivity.createIntent(getActivity(), (int) id));
    }
}
