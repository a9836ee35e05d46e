// Stand-in for com.quinny898.library.persistentsearch.SearchResult of the persistent search library, which no registry serves.
// One suggestion shown under a SearchBox.
package com.quinny898.library.persistentsearch;

public class SearchResult {
    public String title;

    public SearchResult(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
