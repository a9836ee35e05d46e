/*
 * Offers follow, unfollow, block or unblock actions for one user, choosing the buttons and their
 * actions from a request type string. It then sends the matching ServiceHelper call and reports
 * back through OnDialogResultListener. Callers set the user id, the request type and, for the
 * follower case, whether the current user already follows this user before the dialog is shown,
 * because onCreateView reads them. Every network callback ends in dismiss(), and onDismiss calls
 * onNotAcceptResult whenever a listener is set. A success therefore reaches the listener as
 * onAcceptResult followed by onNotAcceptResult, and a failure as onRetrofitError followed by
 * onNotAcceptResult.
 */
package com.elvavex.app.view.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavex.app.R;
import com.elvavex.app.logic.model.FollowRequest;
import com.elvavex.app.logic.model.SimpleResponse;
import com.elvavex.app.util.Toaster;
import com.elvavex.app.webservice.ServiceHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FollowDialog extends DialogFragment {

    public OnDialogResultListener onDialogResultListener;

    private String userId;
    private boolean isCurrentUserFollowThis = false;

    private String requestType;

    /**
     * Reports onAcceptResult(true, false) only when the server reply carries a non-null message,
     * which is shown as a toast; any other reply just dismisses.
     */
    private void blockRequest() {
        ServiceHelper.getInstance().blockRequest(userId, new Callback<SimpleResponse>() {
            @Override
            public void failure(RetrofitError error) {
                Toaster.toast(getActivity(), R.string.error_happend);
                if (onDialogResultListener != null)
                    onDialogResultListener.onRetrofitError();
                dismiss();
            }

            @Override
            public void success(SimpleResponse followResponse, Response response) {
                if (followResponse != null && followResponse.meta != null && followResponse.meta.getMessage() != null) {
                    Toaster.toast(getActivity(), followResponse.meta.getMessage());
                    if (onDialogResultListener != null)
                        onDialogResultListener.onAcceptResult(true, false);
                }
                dismiss();
            }
        });
    }

    /**
     * The same followRequest call both follows and, from the followee branch, cancels;
     * deleteStatus is not sent to the server, only passed back to the listener along with
     * isFollowed true.
     */
    private void followRequest(final boolean deleteStatus) {
        ServiceHelper.getInstance().followRequest(new FollowRequest(userId), new Callback<SimpleResponse>() {
            @Override
            public void failure(RetrofitError error) {
                Toaster.toast(getActivity(), R.string.error_happend);
                if (onDialogResultListener != null)
                    onDialogResultListener.onRetrofitError();
                dismiss();
            }

            @Override
            public void success(SimpleResponse followResponse, Response response) {
                if (followResponse != null && followResponse.meta != null) {
                    // Unlike blockRequest, this checks only that meta is present, not its message.
                    Toaster.toast(getActivity(), followResponse.meta.getMessage());
                    if (onDialogResultListener != null)
                        onDialogResultListener.onAcceptResult(deleteStatus, true);
                }
                dismiss();
            }
        });
    }

    /**
     * On success it reports the same (true, false) pair as blockRequest, so the listener cannot
     * tell a block from an unblock by the arguments.
     */
    private void unBlockRequest() {
        ServiceHelper.getInstance().unBlockRequest(userId, new Callback<SimpleResponse>() {
            @Override
            public void failure(RetrofitError error) {
                Toaster.toast(getActivity(), R.string.error_happend);
                if (onDialogResultListener != null)
                    onDialogResultListener.onRetrofitError();
                dismiss();
            }

            @Override
            public void success(SimpleResponse followResponse, Response response) {
                if (followResponse != null && followResponse.meta != null) {
                    Toaster.toast(getActivity(), followResponse.meta.getMessage());
                    if (onDialogResultListener != null)
                        onDialogResultListener.onAcceptResult(true, false);
                }
                dismiss();
            }
        });
    }

    public void setCurrentUserFollowThis(boolean isCurrentUserFollowThis) {
        this.isCurrentUserFollowThis = isCurrentUserFollowThis;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.dialog_follow, container, false);

        // requestType has to be set before the view is created, because a null value throws here;
        // a value matching none of the four branches leaves the inflated layout with no click
        // handlers.
        if (requestType.equals("block")) {
            ((TextView) view.findViewById(R.id.dialog_follow_request_block)).setText(R.string.cancel_block);
            view.findViewById(R.id.dialog_follow_request_block).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unBlockRequest();
                }
            });
            view.findViewById(R.id.dialog_follow_request_follow).setVisibility(View.GONE);
            view.findViewById(R.id.dialog_follow_divider).setVisibility(View.GONE);
        } else if (requestType.equals("followee")) {
            // For followee, only the follow button stays, relabelled to cancel, and it sends
            // followRequest with deleteStatus true.
            view.findViewById(R.id.dialog_follow_request_block).setVisibility(View.GONE);
            view.findViewById(R.id.dialog_follow_divider).setVisibility(View.GONE);
            TextView btn = (TextView) view.findViewById(R.id.dialog_follow_request_follow);
            btn.setText(R.string.cancel_followee);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    followRequest(true);
                }
            });
        } else if (requestType.equals("follower")) {
            // A follower the current user does not yet follow gets both follow and block; one
            // already followed gets only block.
            if (isCurrentUserFollowThis == false) {
                view.findViewById(R.id.dialog_follow_request_block).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        blockRequest();
                    }
                });
                view.findViewById(R.id.dialog_follow_request_follow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followRequest(false);
                    }
                });
            } else {
                view.findViewById(R.id.dialog_follow_request_follow).setVisibility(View.GONE);
                view.findViewById(R.id.dialog_follow_divider).setVisibility(View.GONE);
                view.findViewById(R.id.dialog_follow_request_block).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        blockRequest();
                    }
                });
            }
        } else if (requestType.equals("follow")) {
            // For follow, only the follow button stays, and it sends followRequest with
            // deleteStatus false.
            view.findViewById(R.id.dialog_follow_request_block).setVisibility(View.GONE);
            view.findViewById(R.id.dialog_follow_divider).setVisibility(View.GONE);
            view.findViewById(R.id.dialog_follow_request_follow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    followRequest(false);
                }
            });
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, including those triggered by the request callbacks, not only
        // when the user backs out.
        if (onDialogResultListener != null)
            onDialogResultListener.onNotAcceptResult();
        super.onDismiss(dialog);
    }

    public void setId(String id) {
        this.userId = id;
    }

    public void setOnDialogResultListener(OnDialogResultListener onDialogResultListener) {
        this.onDialogResultListener = onDialogResultListener;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    /**
     * deleteStatus is true after block, unblock and cancel-following, and false after a plain
     * follow; isFollowed is true only after a followRequest call.
     */
    public interface OnDialogResultListener {
        public void onAcceptResult(boolean deleteStatus, boolean isFollowed);

        public void onNotAcceptResult();

        public void onRetrofitError();
    }
}
