/*
 * Shows a titled list of strings in a dialog and passes the user's pick, or a cancel, to listeners
 * set through chained setters. The setters have to run before the view is built. onCreateView
 * attaches the item listener only if it is already present, and the inner adapter reads the titles
 * list on every call.
 */
package com.elvavex.app.view.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavex.app.R;

import java.util.List;

public class ChooseDialog extends DialogFragment {

    private List<String> titles;
    private ListView itemsList;
    private AdapterView.OnItemClickListener onItemClickListener;
    private DialogInterface.OnCancelListener onCancelListener;

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.dialog_choose, container, false);

        itemsList = (ListView) view.findViewById(R.id.itemsList);
        itemsList.setAdapter(new ChooseAdapter());
        if (onItemClickListener != null) {
            itemsList.setOnItemClickListener(onItemClickListener);
        }

        TextView dialogTitle = (TextView) view.findViewById(R.id.dialogTitle);

        // The heading is always the update string, whatever titles are shown.
        dialogTitle.setText(R.string.update);

        return view;
    }

    public ChooseDialog setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
        return this;
    }

    public ChooseDialog setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    public ChooseDialog setTitles(List<String> titles) {
        this.titles = titles;
        return this;
    }

    /**
     * Inner rather than static so it can read the dialog's titles and its activity's inflater; a
     * null titles list fails in getCount.
     */
    public class ChooseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public String getItem(int position) {
            return titles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when offered and only the title text is rebound, with the TextView
            // looked up each time because no holder is kept.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.row_choose_item, parent, false);
            }

            TextView chooseTitle = (TextView) convertView.findViewById(R.id.chooseTitle);
            chooseTitle.setText(titles.get(position));

            return convertView;
        }
    }
}
