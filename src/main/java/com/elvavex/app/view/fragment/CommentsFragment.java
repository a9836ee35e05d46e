/*
 * Shows a paged list of comments for one object and lets the user post a comment or a reply,
 * optionally with a picture. The list loads lazily: setUserVisibleHint schedules enable() once the
 * page is first visible, and enable() attaches the adapter and a paging listener that calls
 * getComments. Posting shares state between the send button and the upload callback. Picking a
 * picture starts its upload at once, and sendComment runs when the text is ready and the picture
 * is either uploaded or absent. onReplyCallback switches the target to the replied-to comment
 * until setReplyInvisible clears it.
 */
package com.elvavex.app.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavex.app.ElvavexApplication;
import com.elvavex.app.R;
import com.elvavex.app.activity.BaseDetailActivity;
import com.elvavex.app.logic.model.CommentRequest;
import com.elvavex.app.logic.model.CommentResponse;
import com.elvavex.app.logic.model.SimpleResponse;
import com.elvavex.app.logic.model.UploadResponse;
import com.elvavex.app.util.ImageLoaderHelper;
import com.elvavex.app.util.PermissionHandler;
import com.elvavex.app.util.StringUtils;
import com.elvavex.app.util.Toaster;
import com.elvavex.app.util.ViewUtils;
import com.elvavex.app.util.database.DatabaseHelper;
import com.elvavex.app.view.NoDataPage;
import com.elvavex.app.view.adapter.CommentListAdapter;
import com.elvavex.app.view.dialog.AddPictureDialog;
import com.elvavex.app.webservice.ServiceHelper;
import com.paging.listview.PagingListView;
import com.rey.material.widget.ProgressView;

import java.io.File;

import lib.elvavexAssets.customui.dialog.PopupDialog;
import lib.elvavexAssets.customui.dialog.PopupListener;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Registered as the adapter's callback, so a reply tapped in a list row arrives in
 * onReplyCallback.
 */
public class CommentsFragment extends Fragment implements CommentListAdapter.AdapterCallback {
    /**
     * Items per request; pages count from 1, so page 3 asks for offset (3 - 1) * 5 = 10.
     */
    public static final int PAGE_SIZE = 5;
    protected CommentListAdapter adapter;
    private AddPictureDialog addPictureDialog;
    private View cameraBtn;
    /**
     * Set when the user presses send while input is valid; the upload success callback reads it to
     * send a comment the user already submitted. Cleared in resetComment.
     */
    private boolean commentIsReadyToSent;
    /**
     * Passed to both the adapter and the list request; it must be set before onCreateView, because
     * initViews builds the adapter with it.
     */
    private String commentType;
    private ProgressView horizontalProgressBar;
    /**
     * Object id used only for loading the list; posting takes the id from the host activity or
     * from the replied-to comment.
     */
    private int id;
    /**
     * Camera result; where both this and imageUri are set, imageUri is the one displayed and
     * uploaded.
     */
    private File imageFile;
    private ProgressView imageUploadProgress;
    private Uri imageUri;
    private PagingListView listView;
    private ProgressView loadingScreen;
    private NoDataPage noDataPage;
    /**
     * Number of the next page to fetch; set to 1 in onCreateView and resetPage, and advanced only
     * after a non-empty page arrives.
     */
    private int page;
    private PermissionHandler permissionHandler;
    private ImageView picture;
    private View pictureContainer;
    /**
     * True once the server returned a temporary path for the current picture; sendComment then
     * attaches serverTempString.
     */
    private boolean pictureUploaded;
    private View replierLayout;
    private View rootView;
    private View sendBtn;
    /**
     * Server-side temporary path of the uploaded picture, sent as UploadedPicturePath.
     */
    private String serverTempString;
    private EditText userComment;
    private LinearLayout userCommentLayout;
    /**
     * Lets enable() attach the adapter and listener a single time.
     */
    private boolean firstCall = true;
    /**
     * While true, sendComment targets mReply's id with the Ancestor type instead of the host
     * object.
     */
    private boolean isCommentTypeReply = false;
    private CommentResponse.CommentModel mReply;

    /**
     * Sort order passed to getComments; the paging listener and the retry button reuse it, and
     * retry falls back to "like" when it is empty.
     */
    private String mCurrentListType = "like";

    /**
     * Shows the send button only while the input holds text; visibility is changed only when it
     * differs from what the text calls for.
     */
    private TextWatcher userCommentTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (TextUtils.isEmpty(charSequence) && CommentsFragment.this.sendBtn.getVisibility() == View.VISIBLE) {
                CommentsFragment.this.sendBtn.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(charSequence) && CommentsFragment.this.sendBtn.getVisibility() == View.GONE) {
                CommentsFragment.this.sendBtn.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Dims the input row and disables its direct children, so send, camera and text cannot be used
     * again while a comment is in flight.
     */
    private void disableCommentLayout() {
        this.userCommentLayout.setAlpha(0.5f);
        for (int i = 0; i < this.userCommentLayout.getChildCount(); i++) {
            this.userCommentLayout.getChildAt(i).setEnabled(false);
        }
    }

    /**
     * Called after a send succeeds or fails, after an upload fails or returns no path, and when
     * the user removes the picture.
     */
    private void enableCommentLayout() {
        this.userCommentLayout.setAlpha(1.0f);
        for (int i = 0; i < this.userCommentLayout.getChildCount(); i++) {
            this.userCommentLayout.getChildAt(i).setEnabled(true);
        }
    }

    /**
     * Binds views and listeners; the list itself stays unattached until enable(). Needs
     * commentType already set for the adapter.
     */
    private void initViews(View view) {
        this.permissionHandler = PermissionHandler.getInstance();
        this.loadingScreen = (ProgressView) view.findViewById(R.id.loading_screen);
        this.adapter = new CommentListAdapter(getActivity(), this, this.commentType);
        this.listView = (PagingListView) view.findViewById(R.id.commentsList);
        this.horizontalProgressBar = (ProgressView) view.findViewById(R.id.horizontalProgressBar);
        this.cameraBtn = view.findViewById(R.id.btnCamera);
        this.cameraBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The request is made on every tap; if hasPermission is true right after it, the
                // dialog opens here, otherwise onRequestPermissionsResult opens it when the result
                // arrives.
                CommentsFragment.this.permissionHandler.requestForPermission(CommentsFragment.this.getContext(), CommentsFragment.this.getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
                if (CommentsFragment.this.permissionHandler.hasPermission()) {
                    CommentsFragment.this.openPictureDialog();
                }
            }
        });
        this.sendBtn = view.findViewById(R.id.btnSend);
        // Hidden until the text watcher sees input.
        this.sendBtn.setVisibility(View.GONE);
        this.sendBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (CommentsFragment.this.isInputValid()) {
                    CommentsFragment.this.commentIsReadyToSent = true;
                    CommentsFragment.this.disableCommentLayout();
                    // Sends now if the upload is done or no picture is set. Otherwise
                    // commentIsReadyToSent makes the upload success callback send the comment.
                    if (CommentsFragment.this.pictureUploaded || (CommentsFragment.this.imageUri == null && CommentsFragment.this.imageFile == null)) {
                        CommentsFragment.this.sendComment();
                    }
                }
            }
        });
        this.userComment = (EditText) view.findViewById(R.id.inputComment);
        this.userComment.addTextChangedListener(this.userCommentTextWatcher);
        this.picture = (ImageView) view.findViewById(R.id.picture);
        this.picture.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PopupListener popupListener = new PopupListener() {
                    public void onCloseButtonClick() {
                    }

                    // The left button is labelled yes: it drops the picture and re-enables the
                    // input row; the other buttons do nothing.
                    public void onLeftButtonClick() {
                        CommentsFragment.this.removePicture();
                        CommentsFragment.this.enableCommentLayout();
                    }

                    public void onRightButtonClick() {
                    }
                };
                PopupDialog.showPopupWithoutIcon(CommentsFragment.this.getActivity(), R.string.remove_title, R.string.remove_picture_description, R.string.yes, R.string.no, false, popupListener);
            }
        });
        this.pictureContainer = view.findViewById(R.id.pictureContainer);
        this.imageUploadProgress = (ProgressView) view.findViewById(R.id.imageUploadingProgress);
        this.userCommentLayout = (LinearLayout) view.findViewById(R.id.inputCommentLayout);
        this.noDataPage = (NoDataPage) view.findViewById(R.id.noDataPage);
        this.noDataPage.setBackgroundColor(this.getResources().getColor(R.color.white));
        // Retry reloads at the current page with the current order, or with "like" when no order
        // is set.
        this.noDataPage.setOnBackClickListener(new NoDataPage.OnBackClickListener() {
            public void onBackClick() {
                if (!TextUtils.isEmpty(mCurrentListType)) {
                    getComments(mCurrentListType);
                } else {
                    mCurrentListType = "like";
                    getComments("like");
                }
            }
        });

        this.replierLayout = view.findViewById(R.id.replierLayout);
    }

    /**
     * Only text counts; a picture without text cannot be sent.
     */
    private boolean isInputValid() {
        return this.userComment.getText() != null && !TextUtils.isEmpty(this.userComment.getText().toString());
    }

    /**
     * onActivityResult reads the camera file back from this dialog instance, so the field must
     * still hold it when the result arrives.
     */
    private void openPictureDialog() {
        this.addPictureDialog = new AddPictureDialog();
        this.addPictureDialog.setParentFragment(this);
        this.addPictureDialog.show(getActivity().getSupportFragmentManager(), AddPictureDialog.class.getSimpleName());
    }

    /**
     * Puts the row back to camera button plus text at weights 1:7 (container MATCH_PARENT high,
     * text WRAP_CONTENT) and hides the thumbnail.
     */
    private void removePicture() {
        this.cameraBtn.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -1);
        layoutParams.weight = 1.0f;
        this.pictureContainer.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, -2);
        layoutParams2.weight = 7.0f;
        this.userComment.setLayoutParams(layoutParams2);
        this.picture.setVisibility(View.GONE);
        this.imageUploadProgress.stop();
        // Clearing the Uri, the file and the uploaded flag means the next send goes without a picture.
        this.imageUri = null;
        this.imageFile = null;
        this.pictureUploaded = false;
    }

    /**
     * Shows the chosen picture at half alpha with a spinner, hides the camera button and gives the
     * picture 3 against the text's 5 in width, then uploads at once. Needs imageUri or imageFile
     * to be set.
     */
    private void replacePicture() {
        this.cameraBtn.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2);
        layoutParams.weight = 3.0f;
        this.pictureContainer.setLayoutParams(layoutParams);
        this.picture.setVisibility(View.VISIBLE);
        this.picture.setAlpha(0.5f);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, -2);
        layoutParams2.weight = 5.0f;
        this.userComment.setLayoutParams(layoutParams2);
        this.imageUploadProgress.start();
        if (this.imageUri != null) {
            ImageLoaderHelper.displayImage(getActivity(), this.picture, "file://" + StringUtils.getPath(getActivity(), this.imageUri), null, null);
        } else {
            ImageLoaderHelper.displayImage(getActivity(), this.picture, this.imageFile.getAbsolutePath(), null, null);
        }
        uploadPicture();
    }

    /**
     * Clears text, picture and both send flags after a successful post.
     */
    private void resetComment() {
        this.userComment.setText("");
        removePicture();
        this.pictureUploaded = false;
        this.commentIsReadyToSent = false;
    }

    /**
     * Switches order: empties the adapter, restarts at page 1 and loads.
     */
    private void resetPage(String listType) {
        mCurrentListType = listType;
        adapter.removeAllItems();
        page = 1;
        getComments(mCurrentListType);
    }

    /**
     * Builds the request from the input text plus the uploaded picture path, then maps the type
     * string to CommentRequest.Type: Event, Site, Deal, or Ancestor for a reply. The host activity
     * must be a BaseDetailActivity, because of the casts.
     */
    private void sendComment() {
        ViewUtils.setKeyboardVisibility(getActivity(), false);
        CommentRequest commentRequest = new CommentRequest();
        commentRequest.BodyText = this.userComment.getText().toString();

        commentRequest.ObjectID= ((BaseDetailActivity) getActivity()).getId();
        // The reported event uses the activity's id even in reply mode, since ObjectID is replaced
        // by the reply id only further down.
        ElvavexApplication.sendCommentEvent("ID:"+commentRequest.ObjectID+"|"+this.userComment.getText().toString());

        if (this.pictureUploaded) {
            commentRequest.UploadedPicturePath = this.serverTempString;
        }
        String type = "";

        if (!isCommentTypeReply) {
            commentRequest.ObjectID= ((BaseDetailActivity) getActivity()).getId();
            type = ((BaseDetailActivity) getActivity()).getType();
        } else {
            type = "user";
            commentRequest.ObjectID = mReply.id;
        }

        // A type string outside these four leaves commentRequest.type unset.
        if (type.equals("Event")) {
            commentRequest.type = CommentRequest.Type.Event;
        } else if (type.equals("Site")) {
            commentRequest.type = CommentRequest.Type.Site;
        } else if (type.equals("Deal")) {
            commentRequest.type = CommentRequest.Type.Deal;
        } else if (type.equals("user")) {
            commentRequest.type = CommentRequest.Type.Ancestor;
        }
        ServiceHelper.getInstance().sendComment(commentRequest, new Callback<SimpleResponse>() {
            // Keeps the typed text and picture so the user can press send again.
            public void failure(RetrofitError retrofitError) {
                Toaster.toast(CommentsFragment.this.getActivity(), R.string.try_again);
                CommentsFragment.this.enableCommentLayout();
                CommentsFragment.this.userComment.clearFocus();
                CommentsFragment.this.horizontalProgressBar.stop();
            }

            public void success(SimpleResponse simpleResponse, Response response) {
                // Only a non-null body resets the form, re-enables input and bumps the locally
                // stored comment count.
                if (simpleResponse != null) {
                    CommentsFragment.this.resetComment();
                    CommentsFragment.this.enableCommentLayout();
                    CommentsFragment.this.userComment.clearFocus();
                    new DatabaseHelper(CommentsFragment.this.getActivity()).updateUserCommentCount();
                    if (simpleResponse.meta != null && simpleResponse.meta.getMessage() != null && !TextUtils.isEmpty(simpleResponse.meta.getMessage())) {
                        Toaster.toast(CommentsFragment.this.getActivity(), simpleResponse.meta.getMessage());
                    }
                    // Ends reply mode, so the next comment goes to the object again.
                    setReplyInvisible();
                }
            }
        });
    }

    /**
     * Gallery pictures go through ViewUtils.compressImage before upload; camera files are uploaded
     * as they are. When the file does not exist no request is made.
     */
    private void uploadPicture() {
        File file;
        if (this.imageUri != null) {
            new File(StringUtils.getPath(getContext(), this.imageUri));
            file = ViewUtils.compressImage(getContext(), this.imageUri);
        } else {
            file = this.imageFile;
        }
        if (file.exists()) {
            ServiceHelper.getInstance().upload(file, new Callback<UploadResponse>() {
                public void failure(RetrofitError retrofitError) {
                    CommentsFragment.this.removePicture();
                    CommentsFragment.this.enableCommentLayout();
                    Toaster.toast(CommentsFragment.this.getActivity(), R.string.please_try_again);
                }

                public void success(UploadResponse uploadResponse, Response response) {
                    // A response without tempUploadPath is handled like a failure: the picture is
                    // removed and input re-enabled.
                    if (uploadResponse.data.tempUploadPath != null) {
                        CommentsFragment.this.serverTempString = uploadResponse.data.tempUploadPath;
                        CommentsFragment.this.imageUploadProgress.stop();
                        CommentsFragment.this.picture.setAlpha(1.0f);
                        CommentsFragment.this.pictureUploaded = true;
                        // Completes a send the user pressed while the picture was still uploading.
                        if (CommentsFragment.this.commentIsReadyToSent) {
                            CommentsFragment.this.sendComment();
                        }
                    } else {
                        CommentsFragment.this.removePicture();
                        CommentsFragment.this.enableCommentLayout();
                        Toaster.toast(CommentsFragment.this.getActivity(), R.string.please_try_again);
                    }
                }
            });
        }
    }

    /**
     * Attaches the adapter and a paging listener one time and marks the list as having more items;
     * getComments is reached from this listener and from the retry button.
     */
    public void enable() {
        if (this.firstCall) {
            this.firstCall = false;
            this.listView.setPagingableListener(new PagingListView.Pagingable() {
                public void onLoadMoreItems() {
                    CommentsFragment.this.getComments(mCurrentListType);
                }
            });
            this.listView.setAdapter(this.adapter);
            this.listView.setHasMoreItems(true);
        }
    }

    /**
     * Requests PAGE_SIZE comments for id at offset (page - 1) * PAGE_SIZE in the given order; page
     * 2, for example, asks from offset 5. The first page shows the full-screen loader, later pages
     * the thin bar.
     */
    public void getComments(String order) {
        if (this.page == 1) {
            this.loadingScreen.start();
        } else {
            this.horizontalProgressBar.start();
        }
        ServiceHelper.getInstance()
                .getComments(this.commentType, order, "" + this.id, PAGE_SIZE, (this.page - 1) * PAGE_SIZE, new Callback<CommentResponse>() {
                    public void failure(RetrofitError retrofitError) {
                        // Fragment getString throws IllegalStateException once detached; the catch
                        // stops a late failure callback from crashing.
                        try {
                            // Paging stops after a failure; only the retry button requests again.
                            CommentsFragment.this.listView.setHasMoreItems(false);
                            CommentsFragment.this.loadingScreen.stop();
                            CommentsFragment.this.horizontalProgressBar.stop();
                            CommentsFragment.this.noDataPage.setVisibility(View.VISIBLE);
                            CommentsFragment.this.noDataPage.setText(R.string.error_in_get_data);
                            CommentsFragment.this.noDataPage.setButtonText(CommentsFragment.this.getString(R.string.try_again));
                            CommentsFragment.this.noDataPage.showButton();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }

                    public void success(CommentResponse commentResponse, Response response) {
                        if (commentResponse.data != null) {
                            CommentsFragment.this.horizontalProgressBar.stop();
                            CommentsFragment.this.listView.setVisibility(View.VISIBLE);
                            CommentsFragment.this.loadingScreen.stop();
                            // An empty first page shows the no-comments message without a button;
                            // an empty later page just stops paging.
                            if (commentResponse.data == null || commentResponse.data.items.size() == 0) {
                                if (CommentsFragment.this.page == 1) {
                                    CommentsFragment.this.noDataPage.setVisibility(View.VISIBLE);
                                    CommentsFragment.this.noDataPage.setText(R.string.no_comments_available);
                                    CommentsFragment.this.noDataPage.hideButton();
                                } else {
                                    CommentsFragment.this.listView.setHasMoreItems(false);
                                }
                            }else {
                                // Items are handed to the list and page advances only on a
                                // non-empty result.
                                CommentsFragment.this.listView.onFinishLoading(true, commentResponse.data.items);
                                CommentsFragment.this.page++;
                            }
                        }
                    }
                });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK; cancelled results are ignored.
        if (resultCode == -1) {
            switch (requestCode) {
                // picture taken with the camera
                case 5:
                    // The file comes from the dialog created in openPictureDialog, not from the
                    // intent.
                    this.imageFile = addPictureDialog.getImageFile();
                    replacePicture();
                    break;

                // picture picked from the gallery
                case 6:
                    if (intent != null) {
                        this.imageUri = intent.getData();
                        replacePicture();
                        break;
                    }
                    break;
            }
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // A new view starts again from page 1, with the fresh empty adapter that initViews
        // creates.
        this.page = 1;
        this.rootView = layoutInflater.inflate(R.layout.fragment_comments, viewGroup, false);
        initViews(this.rootView);
        return this.rootView;
    }

    /**
     * Enters reply mode for the given comment: shows the replier bar with name and avatar, hides
     * the camera button and focuses the input. It lasts until the close button or a successful
     * send calls setReplyInvisible.
     */
    @Override
    public void onReplyCallback(CommentResponse.CommentModel model) {
        mReply = model;
        ViewUtils.setKeyboardVisibility(getActivity(), true);
        replierLayout.setVisibility(View.VISIBLE);
        cameraBtn.setVisibility(View.GONE);
        TextView name = (TextView) rootView.findViewById(R.id.replierName);
        name.setText(getString(R.string.reply_to)+"\""+mReply.userDisplayName+"\"");
        TextView defaultAvatar = (TextView) rootView.findViewById(R.id.replierDefaultAvatar);
        ImageView avatarPhoto =  (ImageView) rootView.findViewById(R.id.replierAvatar);
        ImageLoaderHelper.displayImage(getActivity(), avatarPhoto, model.smallProfileImageUrl,defaultAvatar);
        TextView close = (TextView) rootView.findViewById(R.id.closeReply);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReplyInvisible();
            }
        });
        userComment.requestFocus();
        isCommentTypeReply = true;
    }

    /**
     * Passes the result to the handler and opens the picture dialog if permission is now held.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.permissionHandler.handlePermission(requestCode, permissions, grantResults, null);
        if (this.permissionHandler.hasPermission()) {
            openPictureDialog();
        }
    }

    /**
     * Does nothing before the view exists.
     */
    public void requestFocusOnEditText() {
        if (this.userComment != null) {
            this.userComment.requestFocus();
        }
    }

    /**
     * Must be called before onCreateView, since initViews hands it to the adapter.
     */
    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The null checks let this run before the views exist; clearing mReply with the flag keeps
     * sendComment from using a stale target.
     */
    public void setReplyInvisible() {
        if (replierLayout != null) {
            replierLayout.setVisibility(View.GONE);
        }
        if (cameraBtn != null) {
            cameraBtn.setVisibility(View.VISIBLE);
        }
        isCommentTypeReply = false;
        mReply = null;
    }

    /**
     * The first time the page becomes visible, enable runs after 1000 ms; enable rechecks
     * firstCall, so several posted runs still attach only once.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.firstCall && isVisibleToUser) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    CommentsFragment.this.enable();
                }
            }, 1000);
        }
    }
}
