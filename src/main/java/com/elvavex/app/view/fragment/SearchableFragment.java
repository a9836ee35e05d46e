/*
 * Contract for fragments that expose their SearchRequest and can run or restart a search.
 */
package com.elvavex.app.view.fragment;

import com.elvavex.app.logic.model.SearchRequest;

public interface SearchableFragment {
    SearchRequest getSearchRequest();

    void performSearch(final SearchRequest searchRequest);

    void resetPerformSearch(boolean resetFlag);
}
