/*
 * Shows a small map for one DetailEntity inside a transparent dialog, with a button that closes
 * the dialog and opens MapMaximizedActivity for the same entity. The map is a child
 * ElvavexMapFragmentMini that is added on each resume and removed when the dialog's view is
 * destroyed. setDetailEntity therefore has to be called before the dialog resumes.
 */
package com.elvavex.app.view.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavex.app.R;
import com.elvavex.app.activity.MapMaximizedActivity;
import com.elvavex.app.logic.model.DetailEntity;
import com.elvavex.app.view.fragment.ElvavexMapFragmentMini;

public class MapDialogFragment extends DialogFragment {
    private final boolean isFragmentDialog;
    private DetailEntity detailEntity;
    private ElvavexMapFragmentMini elvavexMapFragmentMini;

    public MapDialogFragment() {
        isFragmentDialog = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog_Transparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);
        final View view = inflater.inflate(R.layout.dialog_map, container, false);

        view.findViewById(R.id.maximizeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                startActivity(MapMaximizedActivity.createIntent(getActivity(), detailEntity));
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        if (getActivity() != null && elvavexMapFragmentMini != null) {
            try {
                // commit() throws IllegalStateException once the host has saved its state; that
                // case is caught and logged, and the field then stays set.
                getChildFragmentManager().beginTransaction().remove(elvavexMapFragmentMini).commit();
                elvavexMapFragmentMini = null;
            } catch (IllegalStateException exception) {
                exception.printStackTrace();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The child transaction is posted to the main looper instead of running inside onResume,
        // so it happens in a later message; replace() means a repeated resume swaps in a fresh map
        // rather than adding a second one.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                elvavexMapFragmentMini = new ElvavexMapFragmentMini().setDetailEntity(detailEntity, true);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.elvavexMapFragmentMini, elvavexMapFragmentMini);
                transaction.commit();
            }
        });
    }

    public MapDialogFragment setDetailEntity(DetailEntity detailEntity) {
        this.detailEntity = detailEntity;
        return this;
    }
}
