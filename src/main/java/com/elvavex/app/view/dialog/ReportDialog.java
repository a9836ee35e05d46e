/*
 * Lets the user report an element by picking a reason, then sends the report to the web service.
 * The caller sets the element type and id through the setters before the view is created.
 * onCreateView uses the type to show either the photo reasons or the site reasons, and makes this
 * fragment their click listener. A click turns the button id into a ReportType on the shared
 * ReportRequest. sendReport then fills in the type and id and posts the request, showing a sending
 * popup until the callback returns.
 */
package com.elvavex.app.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavex.app.R;
import com.elvavex.app.logic.model.ReportRequest;
import com.elvavex.app.logic.model.SimpleResponse;
import com.elvavex.app.util.Toaster;
import com.elvavex.app.webservice.ServiceHelper;
import lib.elvavexAssets.customui.dialog.PopupDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReportDialog extends DialogFragment implements View.OnClickListener {

    /**
     * A new request is made in onCreateView, so each view starts with no reason set. onClick and
     * sendReport depend on it already existing.
     */
    private ReportRequest reportRequest;
    private ReportRequest.ElementType elementType;
    /**
     * This stays 0 if setId is never called, and it is copied into the request only when the
     * report is sent.
     */
    private int id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.CustomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);

        final View rootView = inflater.inflate(R.layout.dialog_report, container, false);

        // SitePHOTO, EventPHOTO and DEAL take this branch, and SITE and EVENT reach the next one.
        // With a null or any other type, neither group is made visible here and no reason button
        // gets a listener.
        if (elementType == ReportRequest.ElementType.SitePHOTO || elementType == ReportRequest.ElementType.EventPHOTO || elementType == ReportRequest.ElementType.DEAL) {
            rootView.findViewById(R.id.photoReports).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.reportSpam).setOnClickListener(this);
            rootView.findViewById(R.id.reportNoQuality).setOnClickListener(this);
            rootView.findViewById(R.id.reportUnRelated).setOnClickListener(this);
            rootView.findViewById(R.id.reportIllegal).setOnClickListener(this);
            rootView.findViewById(R.id.reportPhotoDuplicate).setOnClickListener(this);

        } else if (elementType == ReportRequest.ElementType.SITE || elementType == ReportRequest.ElementType.DEAL || elementType == ReportRequest.ElementType.EVENT) {
            rootView.findViewById(R.id.siteReports).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.reportClosed).setOnClickListener(this);
            rootView.findViewById(R.id.reportDuplicate).setOnClickListener(this);
            rootView.findViewById(R.id.reportInappropriate).setOnClickListener(this);
            rootView.findViewById(R.id.reportOther).setOnClickListener(this);
        }
        reportRequest = new ReportRequest();

        return rootView;
    }

    private void sendReport() {
        // The popup stays up until either callback dismisses it.
        final Dialog dialog = PopupDialog.showMessage(getActivity(), R.string.sending);
        dialog.show();
        reportRequest.elementType = elementType;
        reportRequest.id = id;
        ServiceHelper.getInstance().report(reportRequest, new Callback<SimpleResponse>() {
            @Override
            public void success(SimpleResponse simpleResponse, Response response) {
                // If the response or its meta is null, no toast is shown, but both dialogs still
                // close.
                if (simpleResponse != null && simpleResponse.meta != null) {
                    // A status code of 200 in the body's meta counts as success. Any other code
                    // shows the server's message instead.
                    if (simpleResponse.meta.statusCode == 200) {
                        Toaster.toast(getActivity(), R.string.report_successfully_sent);
                    } else {
                        Toaster.toast(getActivity(), simpleResponse.meta.getMessage());
                    }
                }
                dialog.dismiss();
                dismiss();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // On failure only the progress popup closes, so the report dialog stays open and
                // the user can pick a reason again.
                dialog.dismiss();
                Toaster.toast(getActivity(), R.string.please_try_again);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both duplicate buttons map to DUPLICATE. A click from an id not listed here keeps the
        // previous reportType and still sends.
        switch (view.getId()) {
            case R.id.reportClosed:
                reportRequest.reportType = ReportRequest.ReportType.CLOSED;
                break;
            case R.id.reportDuplicate:
                reportRequest.reportType = ReportRequest.ReportType.DUPLICATE;
                break;
            case R.id.reportInappropriate:
                reportRequest.reportType = ReportRequest.ReportType.INAPPROPRIATE;
                break;
            case R.id.reportOther:
                reportRequest.reportType = ReportRequest.ReportType.OTHER;
                break;
            case R.id.reportSpam:
                reportRequest.reportType = ReportRequest.ReportType.SPAM;
                break;
            case R.id.reportNoQuality:
                reportRequest.reportType = ReportRequest.ReportType.NOQUALITY;
                break;
            case R.id.reportUnRelated:
                reportRequest.reportType = ReportRequest.ReportType.UNRELATED;
                break;
            case R.id.reportIllegal:
                reportRequest.reportType = ReportRequest.ReportType.ILLEGAL;
                break;
            case R.id.reportPhotoDuplicate:
                reportRequest.reportType = ReportRequest.ReportType.DUPLICATE;
                break;
        }
        sendReport();

    }

    public void setElementType(ReportRequest.ElementType elementType) {
        this.elementType = elementType;
    }

    public void setId(int id) {
        this.id = id;
    }
}
