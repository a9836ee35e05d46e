/*
 * Delegates listing to the base list fragment, using the request last passed to setSearchRequest;
 * getSearchRequest returns null until that call.
 */
package com.elvavex.app.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elvavex.app.R;
import com.elvavex.app.logic.model.SearchRequest;

/**
 * Shows results for a request supplied from outside through setSearchRequest. Every row opens the
 * detail screen of its item's type.
 */
public class ShowMoreResultFragment extends BaseSearchListFragment {

    SearchRequest searchRequest;

    @Override
    public SearchRequest getSearchRequest() {
        return searchRequest;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the row layout, disables the options menu and sets the visibility hint before
        // building the base view.
        setRowLayoutResId(R.layout.row_search_list_mini_item);
        setHasOptionsMenu(false);
        isVisibleHint = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reuses SearchListFragment.openDetail, so rows open the same detail screens as in the
        // main search list.
        SearchListFragment.openDetail(this, adapter.getItem(position));
    }

    @Override
    public void performSearch(final SearchRequest searchRequest) {
        super.performSearch(searchRequest);
    }

    public void setSearchRequest(SearchRequest searchRequest) {
        this.searchRequest = searchRequest;
    }
}
