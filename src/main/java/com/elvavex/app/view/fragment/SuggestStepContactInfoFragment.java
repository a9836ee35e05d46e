/*
 * Runs the contact-info step of suggesting a place: it collects phone numbers, mobile, fax, PO
 * box, web and social addresses and email, and writes them into a ContactInfo held by the shared
 * SuggestSiteRequest. The host sets the request and, when an existing place is edited, its
 * DetailEntity; these setters must run before the view is created or saved, since onCreateView and
 * initRequest read both. The fields are prefilled from the place details. An inner adapter shows
 * the editable phone list, and the list it wraps is either newPhoneNumber or the place's own list.
 * Save validates the instagram address, hands both objects back to SuggestPlaceActivity and leaves
 * the step, while onPause writes the same fields without that check.
 */
package com.elvavex.app.view.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavex.app.R;
import com.elvavex.app.activity.SuggestPlaceActivity;
import com.elvavex.app.logic.model.ContactInfo;
import com.elvavex.app.logic.model.DetailEntity;
import com.elvavex.app.logic.model.SuggestSiteRequest;
import com.elvavex.app.util.Toaster;
import lib.elvavexAssets.customui.widget.Fonts;

import java.util.ArrayList;
import java.util.List;

public class SuggestStepContactInfoFragment extends Fragment {

    private EditText mobile;
    private EditText fax;
    private EditText siteUrl;
    private EditText email;
    private EditText twitterUrl;
    private EditText instagramUrl;
    private EditText googlePlusUrl;
    private EditText facebookUrl;
    private EditText poCode;
    private EditText addPhoneNumbers;
    private TextView firstCityCod;
    private Button mAddPhoneNumberBtn;
    /**
     * Static, so every instance shares it, and setCityCod changes it; each adapter keeps the code
     * it was built with, so a later change does not alter rows already shown.
     */
    public static String CITY_COD = "021";
    List<String> mArrayPhones = new ArrayList<>();
    private ListView mListOfPhoneNumbers;
    int count = 0;
    /**
     * Backs the adapter when there is no place, or when numbers were already added; the adapter
     * keeps this same list object, so adding here and notifying shows the new row.
     */
    public List<String> newPhoneNumber = new ArrayList<>();

    private SuggestSiteRequest suggestSiteRequest;

    private DetailEntity placeDetails;
    /**
     * Reassigned in every branch of onCreateView; initRequest and onPause read the numbers from
     * its list.
     */
    public listPhoneNumbers PhoneNumbersAdapter;

    private Button saveButton;

    /**
     * Passes the filled request and the place details to the host activity, then simulates a back
     * press to leave this step.
     */
    private void finishThisStep() {
        ((SuggestPlaceActivity) getActivity()).setSuggestSiteRequest(suggestSiteRequest);
        ((SuggestPlaceActivity) getActivity()).setPlaceDetails(placeDetails);
        getActivity().onBackPressed();
    }


    // Sets the list's height to the sum of its rows so it can sit inside a scrolling parent.
    public static void fitListViewHeightToRows(ListView listView) {


        // Needs an adapter and layout params already set on the list.
        ListAdapter mAdapter = listView.getAdapter();

        int totalHeight = 0;

        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Each row is built fresh with no recycled view and measured unconstrained, so its
            // natural height is summed.
            View mView = mAdapter.getView(i, null, listView);

            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));

            totalHeight += mView.getMeasuredHeight();


        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so there are count minus one of them; three 48px rows
        // with a 2px divider give 144 + 4 = 148.
        params.height = totalHeight
                + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    private void initViews(View view) {

        saveButton = (Button) view.findViewById(R.id.btn_save);
        mobile = (EditText) view.findViewById(R.id.placeMobile);
        fax = (EditText) view.findViewById(R.id.placeFax);
        poCode = (EditText) view.findViewById(R.id.poBoxCode);
        siteUrl = (EditText) view.findViewById(R.id.siteUrl);
        email = (EditText) view.findViewById(R.id.emailAddress);
        facebookUrl = (EditText) view.findViewById(R.id.faceBookUrl);
        twitterUrl = (EditText) view.findViewById(R.id.twitterUrl);
        googlePlusUrl = (EditText) view.findViewById(R.id.googlePlusUrl);
        instagramUrl = (EditText) view.findViewById(R.id.instagramUrl);
        addPhoneNumbers = (EditText) view.findViewById(R.id.priceAddToList);
        mAddPhoneNumberBtn = (Button) view.findViewById(R.id.addbutton);
        mListOfPhoneNumbers = (ListView) view.findViewById(R.id.phoneNumbers);
        firstCityCod = (TextView) view.findViewById(R.id.firstCityCod);

        // onCreateView assigns an adapter in each of its branches afterwards, so this one is
        // always replaced.
        if (placeDetails == null) {
            PhoneNumbersAdapter = new listPhoneNumbers(getActivity(), newPhoneNumber, CITY_COD);
            mListOfPhoneNumbers.setAdapter(PhoneNumbersAdapter);
        }

    }

    public static void setCityCod(String cityCod) {
        CITY_COD = cityCod;
    }


    /**
     * Needs getContactInfo() to be non-null whenever placeDetails is set; the phone list is filled
     * in onCreateView, not here.
     */
    public void fillViews() {
        if (placeDetails != null) {
            mobile.setText(placeDetails.getContactInfo().cellPhoneNumber);
            poCode.setText(placeDetails.getContactInfo().P_O_Box);
            fax.setText(placeDetails.getContactInfo().fax);
            siteUrl.setText(placeDetails.getContactInfo().webUrl);
            email.setText(placeDetails.getContactInfo().Email);
            facebookUrl.setText(placeDetails.getContactInfo().facebookUri);
            twitterUrl.setText(placeDetails.getContactInfo().twitterUrl);
            googlePlusUrl.setText(placeDetails.getContactInfo().googlePlusUrl);
            instagramUrl.setText(placeDetails.getContactInfo().instagramUrl);

        }
    }

    public void initFonts() {
        // Fonts.init runs before Fonts.primary and Fonts.secondary are read; the add button gets
        // the secondary face and every other field the primary one.
        Fonts.init(getActivity());
        Typeface primaryFont = Fonts.primary;
        Fonts.init(getActivity());
        mAddPhoneNumberBtn.setTypeface(Fonts.secondary);

        email.setTypeface(primaryFont);
        mobile.setTypeface(primaryFont);
        fax.setTypeface(primaryFont);
        addPhoneNumbers.setTypeface(primaryFont);
        poCode.setTypeface(primaryFont);
        siteUrl.setTypeface(primaryFont);
        facebookUrl.setTypeface(primaryFont);
        twitterUrl.setTypeface(primaryFont);
        googlePlusUrl.setTypeface(primaryFont);
        instagramUrl.setTypeface(primaryFont);
        saveButton.setTypeface(primaryFont);
    }





    public void initRequest() {
        // Reuses the request's existing ContactInfo when it has one, so fields set before the
        // instagram check are already written to it even if the check fails.
        ContactInfo contactInfo = suggestSiteRequest.getContactinfo();
        if (contactInfo == null)
            contactInfo = new ContactInfo();

        List<String> list = new ArrayList<>();
        // Copies the adapter's numbers into a new list, so later edits to the adapter's list do
        // not reach the request.
        for (int i = 0; i < PhoneNumbersAdapter.phonenumbers.size(); i++) {
            list.add(PhoneNumbersAdapter.phonenumbers.get(i));
        }

        contactInfo.setPhoneNumbers(list);
        contactInfo.setCellPhoneNumber(mobile.getText().toString());

        contactInfo.setFax(fax.getText().toString());
        contactInfo.setP_O_Box(poCode.getText().toString());

        contactInfo.setWebUrl(siteUrl.getText().toString());

        contactInfo.setEmail(email.getText().toString());

        contactInfo.setFacebookUri(facebookUrl.getText().toString());

        contactInfo.setGooglePlusUrl(googlePlusUrl.getText().toString());

        contactInfo.setInstagramUrl(instagramUrl.getText().toString());
        // An empty field passes. Otherwise the step only finishes when the instagram address
        // starts with "http". On failure the toast shows and the user stays on this step.
        if (!instagramUrl.getText().toString().isEmpty() && !instagramUrl.getText().toString().startsWith("http")) {
            Toast.makeText(getContext(), "آدرس اینستاگرام را به صورت کامل وارد کنید", Toast.LENGTH_SHORT).show();

        } else {
            contactInfo.setTwitterUrl(twitterUrl.getText().toString());

            // The city code comes from the current adapter: CITY_COD for new numbers, or the
            // place's cityCode when its list is shown.
            contactInfo.setCityCode(PhoneNumbersAdapter.cityCod);

            suggestSiteRequest.setContactinfo(contactInfo);

            finishThisStep();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_suggest_contact_info, container, false);

        // initViews must come first, because initFonts and fillViews use the fields it assigns.
        initViews(view);
        initFonts();
        fillViews();
        // Numbers already added in this fragment take priority, for example when the view is
        // rebuilt; next come the place's saved numbers; otherwise an empty list with the default
        // code.
        if (newPhoneNumber.size() > 0) {
            mListOfPhoneNumbers.setVisibility(View.VISIBLE);
            PhoneNumbersAdapter = new listPhoneNumbers(getActivity(), newPhoneNumber, CITY_COD);
            mListOfPhoneNumbers.setAdapter(PhoneNumbersAdapter);
            fitListViewHeightToRows(mListOfPhoneNumbers);
            firstCityCod.setText(CITY_COD);
        } else if (placeDetails != null && placeDetails.getContactInfo().PhoneNumbers.size() > 0) {
            mListOfPhoneNumbers.setVisibility(View.VISIBLE);

            // Wraps the place's own PhoneNumbers list, so adding or editing rows changes the
            // DetailEntity directly.
            PhoneNumbersAdapter = new listPhoneNumbers(getActivity(), placeDetails.getContactInfo().PhoneNumbers, placeDetails.getContactInfo().cityCode);
            mListOfPhoneNumbers.setAdapter(PhoneNumbersAdapter);
            fitListViewHeightToRows(mListOfPhoneNumbers);

            firstCityCod.setText(placeDetails.getContactInfo().cityCode);

        } else {
            PhoneNumbersAdapter = new listPhoneNumbers(getActivity(), newPhoneNumber, CITY_COD);
            mListOfPhoneNumbers.setAdapter(PhoneNumbersAdapter);
            firstCityCod.setText(CITY_COD);
        }

        mAddPhoneNumberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes a row still being edited into the list before positions shift.
                mListOfPhoneNumbers.clearFocus();
                // An empty input shows a toast and adds nothing.
                if (addPhoneNumbers.getText().toString().equals("")) {
                    Toaster.toast(getActivity(), getResources().getString(R.string.empty_tell), 3);
                } else {
                    mListOfPhoneNumbers.setVisibility(View.VISIBLE);
                    // For a place, the number goes through the adapter into whichever list it
                    // wraps; otherwise it goes into newPhoneNumber. Either way it is inserted at
                    // index 0, so the newest number is shown first.
                    if (placeDetails != null) {
                        PhoneNumbersAdapter.setListOfPhone(addPhoneNumbers.getText().toString());
                    }
                    else {
                        newPhoneNumber.add(0, addPhoneNumbers.getText().toString());
                        PhoneNumbersAdapter.notifyDataSetChanged();
                    }
                    // The row count grew, so the list height is recomputed.
                    fitListViewHeightToRows(mListOfPhoneNumbers);
                    addPhoneNumbers.setText("");
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListOfPhoneNumbers.clearFocus();
                // performClick runs the add listener right away, so a number still in the input
                // joins the list before initRequest copies it.
                if (!addPhoneNumbers.getText().toString().equals(""))
                    mAddPhoneNumberBtn.performClick();

                initRequest();
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        // Flushes a pending number the same way as save, then copies the fields without the
        // instagram check and without setting the city code.
        if (!addPhoneNumbers.getText().toString().equals(""))
            mAddPhoneNumberBtn.performClick();


            ContactInfo contactInfo = suggestSiteRequest.getContactinfo();
            if (contactInfo == null)
                contactInfo = new ContactInfo();

            List<String> list = new ArrayList<>();
            for (int i = 0; i < PhoneNumbersAdapter.phonenumbers.size(); i++) {
                list.add(PhoneNumbersAdapter.phonenumbers.get(i));
            }

            contactInfo.setPhoneNumbers(list);
            contactInfo.setCellPhoneNumber(mobile.getText().toString());

            contactInfo.setFax(fax.getText().toString());
            contactInfo.setP_O_Box(poCode.getText().toString());

            contactInfo.setWebUrl(siteUrl.getText().toString());

            contactInfo.setEmail(email.getText().toString());

            contactInfo.setFacebookUri(facebookUrl.getText().toString());

            contactInfo.setGooglePlusUrl(googlePlusUrl.getText().toString());

            contactInfo.setInstagramUrl(instagramUrl.getText().toString());

            contactInfo.setTwitterUrl(twitterUrl.getText().toString());

            suggestSiteRequest.setContactinfo(contactInfo);

            ((SuggestPlaceActivity) getActivity()).fillViews();

            super.onPause();

    }

    public void setPlaceDetails(DetailEntity placeDetails) {
        this.placeDetails = placeDetails;
    }

    public void setSuggestSiteRequest(SuggestSiteRequest suggestSiteRequest) {
        this.suggestSiteRequest = suggestSiteRequest;
    }


    /**
     * Reuses a price-row layout for phone numbers: the title field is hidden, the price field
     * holds the number, and the city code is shown as a prefix.
     */
    public class listPhoneNumbers extends BaseAdapter {
        Context mcontext;
        private final LayoutInflater mLayoutInflater;
        private String cityCod;
        List<String> phonenumbers = new ArrayList<>();
        private ViewHolder viewHolder;

        public listPhoneNumbers(Context context, List<String> list, String cityCod) {
            mcontext = context;
            this.cityCod = cityCod;
            phonenumbers = list;
            mLayoutInflater = LayoutInflater.from(mcontext);

        }

        @Override
        public int getCount() {
            return phonenumbers.size();
        }

        @Override
        public Object getItem(int i) {
            return phonenumbers.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int pos, View itemView, ViewGroup parent) {

            viewHolder = null;

            if (itemView == null) {
                viewHolder = new ViewHolder();

                itemView = mLayoutInflater.inflate(R.layout.row_list_price, parent, false);
                viewHolder.mTitle = (EditText) itemView.findViewById(R.id.titleEdit);
                viewHolder.mPrice = (EditText) itemView.findViewById(R.id.priceEdit);
                Fonts.init(getActivity());
                viewHolder.mPrice.setTypeface(Fonts.primary);
                viewHolder.mCityCod = (TextView) itemView.findViewById(R.id.cityCod);
                Fonts.init(mcontext);
                viewHolder.mTitle.setTypeface(Fonts.primary);
                itemView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) itemView.getTag();
            }

            viewHolder.mPrice.setText(phonenumbers.get(pos));
            viewHolder.mPrice.setHint(getResources().getString(R.string.phone_number));
            viewHolder.mTitle.setVisibility(View.GONE);
            viewHolder.mCityCod.setVisibility(View.VISIBLE);

            // The prefix shows only for a non-empty code; a code of "021" appears as "021 - ".
            if (cityCod != null && !cityCod.equals(""))
                viewHolder.mCityCod.setText(cityCod + " - ");


            // Bound again on every getView, so pos is this row's current position; when focus
            // leaves the row, its trimmed text replaces the entry at pos. This is why the fragment
            // clears focus before adding or saving.
            viewHolder.mPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        EditText mPrice = (EditText) view.findViewById(R.id.priceEdit);
                        phonenumbers.remove(pos);
                        phonenumbers.add(pos, mPrice.getText().toString().trim());

                    }
                }
            });


            return itemView;
        }

        @Override
        public int getViewTypeCount() {
            return getCount() != 0 ? getCount() : 1;
        }

        /**
         * Creates the list if it is null, inserts the number at the top and refreshes the rows.
         */
        public void setListOfPhone(String phone) {
            if (phonenumbers == null)
                phonenumbers = new ArrayList<>();
            phonenumbers.add(0,phone);
            notifyDataSetChanged();
        }


        /**
         * Holds one row's views so a recycled row skips findViewById.
         */
        public class ViewHolder {
            public EditText mTitle, mPrice;
            public TextView mCityCod;
        }

    }
}
