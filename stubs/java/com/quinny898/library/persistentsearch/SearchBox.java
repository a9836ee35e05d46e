// Stand-in for com.quinny898.library.persistentsearch.SearchBox of the persistent search library (the app's modified
// copy, whose menu is a text icon), which no registry serves.
// A search bar (child R.id.search_root: menu icon, logo, text field, clear button) over a list of suggestions.
// The menu's text is drawn in the icon font of the app's IconTextView (assets fonts/fontawesome-webfont.ttf).
// Focusing the field opens the search and losing focus closes it; edits, submit (the keyboard's search key or a
// tapped suggestion) and clear reach the SearchListener. Suggestions show once updateResults is called.
package com.quinny898.library.persistentsearch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavex.app.R;

import java.util.ArrayList;

public class SearchBox extends RelativeLayout {

    public interface SearchListener {
        void onSearchOpened();

        void onSearchClosed();

        void onSearchTermChanged();

        void onSearch(String searchTerm);

        void onSearchCleared();
    }

    public interface MenuListener {
        void onMenuClick();
    }

    private final ArrayList<SearchResult> searchables = new ArrayList<>();
    private final ArrayAdapter<SearchResult> resultsAdapter;
    private final TextView materialMenu;
    private final TextView logo;
    private final EditText search;
    private final TextView clear;
    private final ListView results;
    private SearchListener searchListener;
    private MenuListener menuListener;
    private boolean searchOpen;

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        int dp48 = dp(48), dp8 = dp(8);

        RelativeLayout root = new RelativeLayout(context);
        root.setId(R.id.search_root);
        root.setBackgroundColor(Color.WHITE);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, dp48));

        materialMenu = new TextView(context);
        materialMenu.setId(View.generateViewId());
        materialMenu.setGravity(Gravity.CENTER);
        materialMenu.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        materialMenu.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf"));
        LayoutParams menuParams = new LayoutParams(dp48, dp48);
        menuParams.addRule(ALIGN_PARENT_LEFT);
        root.addView(materialMenu, menuParams);

        clear = new TextView(context);
        clear.setId(View.generateViewId());
        clear.setText("\u2715");
        clear.setGravity(Gravity.CENTER);
        clear.setVisibility(GONE);
        LayoutParams clearParams = new LayoutParams(dp48, dp48);
        clearParams.addRule(ALIGN_PARENT_RIGHT);
        root.addView(clear, clearParams);

        search = new EditText(context);
        search.setSingleLine(true);
        search.setBackgroundColor(Color.TRANSPARENT);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setPadding(dp8, 0, dp8, 0);
        LayoutParams fieldParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        fieldParams.addRule(RIGHT_OF, materialMenu.getId());
        fieldParams.addRule(LEFT_OF, clear.getId());
        root.addView(search, fieldParams);

        logo = new TextView(context);
        logo.setGravity(Gravity.CENTER_VERTICAL);
        logo.setBackgroundColor(Color.WHITE);
        logo.setPadding(dp8, 0, dp8, 0);
        logo.setVisibility(GONE);
        root.addView(logo, new LayoutParams(fieldParams));

        results = new ListView(context);
        results.setBackgroundColor(Color.WHITE);
        results.setVisibility(GONE);
        LayoutParams resultsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        resultsParams.addRule(BELOW, R.id.search_root);
        addView(results, resultsParams);
        resultsAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<SearchResult>());
        results.setAdapter(resultsAdapter);

        materialMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null)
                    menuListener.onMenuClick();
            }
        });
        logo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search.requestFocus();
            }
        });
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearchString("");
                if (searchListener != null)
                    searchListener.onSearchCleared();
            }
        });
        search.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    openSearch();
                else
                    closeSearch();
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clear.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                if (searchListener != null)
                    searchListener.onSearchTermChanged();
            }
        });
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    submit(getSearchText());
                    return true;
                }
                return false;
            }
        });
        results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                submit(resultsAdapter.getItem(position).title);
            }
        });
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private void openSearch() {
        if (searchOpen)
            return;
        searchOpen = true;
        logo.setVisibility(GONE);
        if (searchListener != null)
            searchListener.onSearchOpened();
    }

    private void closeSearch() {
        if (!searchOpen)
            return;
        searchOpen = false;
        results.setVisibility(GONE);
        if (getSearchText().length() == 0 && !TextUtils.isEmpty(logo.getText()))
            logo.setVisibility(VISIBLE);
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(search.getWindowToken(), 0);
        if (searchListener != null)
            searchListener.onSearchClosed();
    }

    /** The field takes the term first (reported as a term change), so a listener reading the field sees it; then the listener hears the search. */
    private void submit(String searchTerm) {
        setSearchString(searchTerm);
        if (searchListener != null)
            searchListener.onSearch(searchTerm);
        updateResults();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(search.getWindowToken(), 0);
    }

    public void setSearchString(String text) {
        search.setText(text);
        search.setSelection(search.length());
    }

    public String getSearchText() {
        return search.getText().toString();
    }

    public EditText getSearch() {
        return search;
    }

    public TextView getMaterialMenu() {
        return materialMenu;
    }

    public void setLogoText(String text) {
        logo.setText(text);
        logo.setVisibility(!searchOpen && getSearchText().length() == 0 && !TextUtils.isEmpty(text) ? VISIBLE : GONE);
    }

    public void setLogoTextColor(int color) {
        logo.setTextColor(color);
    }

    public void setHint(String hint) {
        search.setHint(hint);
    }

    public void setSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    public void setMenuListener(MenuListener listener) {
        menuListener = listener;
    }

    public void addSearchable(SearchResult result) {
        searchables.add(result);
    }

    public void clearSearchable() {
        searchables.clear();
    }

    /** Shows the suggestions as they now are; the list hides when there are none. */
    public void updateResults() {
        // Every searchable is shown as it is, with no filtering by the typed text, whereas the
        // library's updateResults keeps only those whose title matches the field's text.
        resultsAdapter.clear();
        resultsAdapter.addAll(searchables);
        results.setVisibility(searchables.isEmpty() ? GONE : VISIBLE);
    }
}
