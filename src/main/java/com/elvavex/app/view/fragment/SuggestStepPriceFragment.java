/*
 * Screen for one step of suggesting a place, where the user edits a list of menu titles and
 * prices. When place details were set, the place's existing menu is fetched through ServiceHelper
 * and its rows are appended to the list. The user can also add pairs from two input fields. On
 * save, every row is turned into a MenuItem on the shared SuggestSiteRequest, which is handed to
 * the host SuggestPlaceActivity before the step closes. Both setters must run before onCreateView:
 * fillViews reads placeDetails and initRequest writes to suggestSiteRequest.
 */
package com.elvavex.app.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elvavex.app.R;
import com.elvavex.app.activity.SuggestPlaceActivity;
import com.elvavex.app.logic.model.DetailEntity;
import com.elvavex.app.logic.model.MenuItem;
import com.elvavex.app.logic.model.SiteMenuResponse;
import com.elvavex.app.logic.model.SuggestSiteRequest;
import com.elvavex.app.util.Toaster;
import com.elvavex.app.webservice.ServiceHelper;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

import lib.elvavexAssets.customui.widget.Fonts;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SuggestStepPriceFragment extends Fragment {
    private View loadingScreen;
    private ProgressView loadingScreenProgress;
    private Button addPriceToListBtn;
    private EditText addPriceEditeText , addTitleEditeText;
    private ListView listOfPrice;
    private android.widget.Button saveButton ;
    private ListPriceAdapter adapterListOfPrice;
    private Context mContext;
    private DetailEntity placeDetails;
    private SuggestSiteRequest suggestSiteRequest;
    /**
     * Entries added by the user, keyed by count so keys continue after the rows received from the
     * server.
     */
    private SparseArray<MenuItem> sitemenu = new SparseArray<MenuItem>() ;
    private String title = "" , price ="";
    /**
     * Pairs the user added in this fragment instance; fillViews puts them back into the adapter
     * when the view is created again.
     */
    List<String> titleListNew=new ArrayList<>();
    List<String> priceListNew=new ArrayList<>();
    /**
     * Server rows; the adapter starts out holding these same two list objects.
     */
    private ArrayList<String> listTitleReceived = new ArrayList<>();
    private ArrayList<String> listPriceReceived = new ArrayList<>();
    /**
     * Next key for sitemenu: set to the received row count on a successful load, then raised by
     * one per added pair.
     */
    private int count ;

    /**
     * Reads mContext, so it must run after initViews has set it.
     */
    public void initFont() {
        Fonts.load(mContext);
        saveButton.setTypeface(Fonts.defaultTypeface);
        Fonts.load(mContext);
        addPriceToListBtn.setTypeface(Fonts.accentTypeface);
        Fonts.load(mContext);
        addTitleEditeText.setTypeface(Fonts.defaultTypeface);
        Fonts.load(mContext);
        addPriceEditeText.setTypeface(Fonts.defaultTypeface);
    }
    private void initViews(View view) {
        mContext = getActivity();
        saveButton = (android.widget.Button) view.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If text is still in the price field, the add button's handler turns it into a
                // row first, so a pair typed but not added is kept in the request.
                if (!addPriceEditeText.getText().toString().equals("") && !addPriceEditeText.getText().toString().equals(""))
                    addPriceToListBtn.performClick();
                initRequest();
            }
        });

        addPriceToListBtn = (Button) view.findViewById(R.id.addbutton);
        addPriceEditeText = (EditText) view.findViewById(R.id.priceAddToList);
        addTitleEditeText = (EditText) view.findViewById(R.id.titleAddToList);
        listOfPrice = (ListView) view.findViewById(R.id.listPrice);

        loadingScreen = view.findViewById(R.id.loading_screen);
        loadingScreenProgress = (ProgressView) view.findViewById(R.id.loading_screen_progress);
        // The loading screen stays up until fillViews or the server callback hides it.
        loadingScreen.setVisibility(View.VISIBLE);
        loadingScreenProgress.start();
        adapterListOfPrice = new ListPriceAdapter(getActivity() , listTitleReceived , listPriceReceived);
        listOfPrice.setAdapter(adapterListOfPrice);
    }
    public void initRequest(){
        List<MenuItem> list = new ArrayList<>();
        // Clearing focus first fires the row's focus listener, which writes the edited text into
        // the adapter lists before they are read below.
        View focusedRowField = listOfPrice.findFocus();
        if (focusedRowField != null)
            focusedRowField.clearFocus();
        // Titles and prices are paired by index, so both adapter lists must be the same length.
        for (int i = 0; i < adapterListOfPrice.titleItems.size(); i++) {
            list.add(new MenuItem(adapterListOfPrice.titleItems.get(i), adapterListOfPrice.priceItems.get(i)));
        }
        suggestSiteRequest.setMenuItems(list);
        finishThisStep();
    }
    private void processResponse(SiteMenuResponse response) {
        // Builds fresh lists and appends their contents to the adapter through setList; an empty
        // or null data list leaves the adapter unchanged.
        listTitleReceived = new ArrayList<>();
        listPriceReceived = new ArrayList<>();

        if (response.data!= null && response.data.size() > 0) {
            for (int i = 0; i < response.data.size(); i++) {
                listTitleReceived.add(i, response.data.get(i).title);
                listPriceReceived.add(i, response.data.get(i).cost);
            }
            adapterListOfPrice.setList(listTitleReceived,listPriceReceived);
            listOfPrice.setSelection(0);
        }
    }
    private void hideKeyboard() {
        // Without a focused view there is no window token to use, so the keyboard is left as it
        // is.
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    private void fillViews(){
        // With no place to load from, there is no request to wait for, so the loading screen is
        // hidden at once.
        if (placeDetails == null){
            loadingScreenProgress.stop();
            loadingScreen.setVisibility(View.GONE);
        }else{
            // Pairs added before the view was recreated replace the adapter contents; the server
            // rows fetched next are appended after them.
            if (titleListNew.size() != 0 && priceListNew.size() != 0){
                adapterListOfPrice.titleItems.clear();
                adapterListOfPrice.priceItems.clear();
                adapterListOfPrice.setList(titleListNew,priceListNew);
                listOfPrice.setSelection(0);
            }
            getSiteMenuItems();
        }

        addPriceToListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty price field shows a toast and adds nothing, though the keyboard is
                // still hidden below.
                if (addPriceEditeText.getText().toString().equals("") && addPriceEditeText.getText().toString().equals("")) {
                    Toaster.toast(getActivity(), getResources().getString(R.string.empty_field), 3);
                } else {
                    sitemenu.put(count , new MenuItem(addTitleEditeText.getText().toString(), addPriceEditeText.getText().toString()));
                    title = addTitleEditeText.getText().toString();
                    price = addPriceEditeText.getText().toString();
                    // Both branches add the pair in the same way. The branch for when nothing was
                    // received also resizes the list view so that it shows every row.
                    if(listTitleReceived.size()!=0) {
                        adapterListOfPrice.setTitleAndPrice(title, price);
                        titleListNew.add(title);
                        priceListNew.add(price);
                    } else {
                        adapterListOfPrice.setTitleAndPrice(title, price);
                        titleListNew.add(title);
                        priceListNew.add(price);
                    fitListViewHeightToRows(listOfPrice);
                    }
                    // New rows are inserted at index 0, so scrolling to the top shows the pair
                    // just added.
                    listOfPrice.setSelection(0);
                    addPriceEditeText.setText("");
                    addTitleEditeText.setText("");
                    // Fields are cleared and focus goes back to the title field, ready for the
                    // next pair.
                    addTitleEditeText.requestFocus();
                    count++;
                }
                hideKeyboard();
            }
        });
    }
    private void getSiteMenuItems(){
        ServiceHelper.getInstance().getSiteMenu(placeDetails.getID(), new Callback<SiteMenuResponse>() {
            @Override
            public void success(SiteMenuResponse siteMenuResponse, Response response) {
                // The loading screen is hidden even when the body is null, so the user is never
                // left waiting on it.
                if(siteMenuResponse != null){
                    processResponse(siteMenuResponse);
                }
                loadingScreenProgress.stop();
                loadingScreen.setVisibility(View.GONE);
                // A null response leaves count unchanged; otherwise new entries are keyed from the
                // received size.
                if ( siteMenuResponse !=null && siteMenuResponse.data != null)
                    count = siteMenuResponse.data.size();
            }
            @Override
            public void failure(RetrofitError error) {
                // On failure the list keeps whatever rows it already had, and count is left
                // unchanged.
                Log.d(getClass().getName() , "error happened in retrofit ");
                loadingScreenProgress.stop();
                loadingScreen.setVisibility(View.GONE);
            }
        });

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_suggest_price, container, false);
        initViews(view);
        initFont();
        fillViews();
        return view;
    }

    @Override
    public void onPause() {
        // Same pending-pair check as the save button, so text typed but not added becomes a row
        // when the fragment pauses.
        if (!addPriceEditeText.getText().toString().equals("") && !addPriceEditeText.getText().toString().equals(""))
            addPriceToListBtn.performClick();
        super.onPause();
    }


    private void finishThisStep(){
        ((SuggestPlaceActivity) getActivity()).setSuggestSiteRequest(suggestSiteRequest);
        getActivity().onBackPressed();
    }


    /**
     * Sets the list view's height to the sum of its measured rows plus the dividers between them.
     * For example, 3 rows of 40px with a 2px divider give 120 + 2×2 = 124px.
     */
    public static void fitListViewHeightToRows(ListView listView) {

        ListAdapter mAdapter = listView.getAdapter();

        int totalHeight = 0;

        // Each row is built with no recycled view and measured with UNSPECIFIED specs, so it
        // reports its natural height.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listView);

            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));

            totalHeight += mView.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // This is only called right after a row is added, so the count is at least one and the
        // divider term is never negative.
        params.height = totalHeight
                + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public void setSuggestSiteRequest(SuggestSiteRequest suggestSiteRequest) {
        this.suggestSiteRequest = suggestSiteRequest;
    }
    public void setPlaceDetails(DetailEntity placeDetails) {
        this.placeDetails = placeDetails;
    }

    /**
     * Shows the two parallel lists as editable rows and writes edits back into them when a field
     * loses focus; getCount follows the titles list.
     */
    public  class ListPriceAdapter extends BaseAdapter {

        Context mcontext ;
        List<String> priceItems = new ArrayList<>();
        List<String> titleItems = new ArrayList<>();
        private ViewHolder viewHolder;
        private final LayoutInflater mLayoutInflater;

        /**
         * Keeps the given lists themselves, so the fragment and the adapter share them until
         * either side swaps in new lists.
         */
        public ListPriceAdapter(Context context , List<String> titles , List<String> prices) {
            mcontext = context;
            this.priceItems = prices;
            this.titleItems = titles;
            mLayoutInflater = LayoutInflater.from(mcontext);
        }

        @Override
        public int getCount() {
            return titleItems.size();
        }

        @Override
        public Object getItem(int position) {
            return titleItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup viewGroup) {
            // A row view is inflated only when none is passed in; otherwise its holder is taken
            // from the tag.
            viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = mLayoutInflater.inflate(R.layout.row_list_price, viewGroup, false);
                viewHolder.mTitle = (EditText) view.findViewById(R.id.titleEdit);
                viewHolder.mPrice = (EditText) view.findViewById(R.id.priceEdit);

                Fonts.load(mContext);
                viewHolder.mTitle.setTypeface(Fonts.defaultTypeface);
                Fonts.load(mContext);
                viewHolder.mPrice.setTypeface(Fonts.defaultTypeface);
                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.mTitle.setText(titleItems.get(pos));
            viewHolder.mPrice.setText(priceItems.get(pos));
            // The listener is replaced on every bind, so pos is the position the view is currently
            // showing.
            viewHolder.mPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        EditText priceEditText = (EditText) view.findViewById(R.id.priceEdit);
                        // Removing then inserting at pos replaces the price there with the trimmed
                        // text, leaving the list length unchanged.
                        priceItems.remove(pos);
                        priceItems.add(pos,priceEditText.getText().toString().trim());
                    }
                }
            });
            viewHolder.mTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (!b){
                        EditText titleEditText = (EditText) view.findViewById(R.id.titleEdit);
                        // Same replacement as the price listener, here for the title at pos.
                        titleItems.remove(pos);
                        titleItems.add(pos,titleEditText.getText().toString().trim());
                    }
                }
            });
            return view;
        }
        @Override
        public int getViewTypeCount() {
            // Gives each row its own view type, never fewer than one, because ListView does not
            // accept a view type count below 1.
            return  ((getCount() != 0) ? getCount() : 1);
        }
        public void setList(List<String> items, List<String> priceitems) {
            // Lists are created only when both are null; otherwise the items are appended to the
            // existing lists, so callers clear them first when replacing the contents.
            if (priceItems == null && titleItems == null){
                priceItems = new ArrayList<>();
                titleItems = new ArrayList<>();
            }

            titleItems.addAll(items);
            priceItems.addAll(priceitems);
            notifyDataSetChanged();
        }

        public class ViewHolder {
            public EditText mTitle;
            public EditText mPrice;
        } public void setTitleAndPrice(String item, String price) {
            // Inserts at index 0 in both lists so that titles and prices stay aligned, with the
            // newest pair shown first.
            if (priceItems == null && titleItems == null) {
                priceItems = new ArrayList<>();
                titleItems = new ArrayList<>();
            }
            titleItems.add(0, item);
            priceItems.add(0, price);
            notifyDataSetChanged();
        }
    }
}
