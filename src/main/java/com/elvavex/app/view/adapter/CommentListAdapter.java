/*
 * Binds comment rows for a paged list. Each row shows the author's avatar, name, a date converted
 * through CalendarTool, the body, an optional photo, vote counts and a nested list of replies.
 * Like and dislike taps change the CommentModel in place first, then call the vote or removal
 * endpoint named from commentType. A snapshot from undoOf, taken before the change, restores the
 * fields if the request fails. Report taps confirm through a popup and send a ReportRequest, reply
 * taps hand the comment to the host's AdapterCallback, and voting and replying both require a
 * non-guest login checked through SettingProvider.
 */
package com.elvavex.app.view.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavex.app.R;
import com.elvavex.app.activity.GallerySlideShowActivity;
import com.elvavex.app.activity.ProfileUserDetailActivity;
import com.elvavex.app.logic.core.SettingProvider;
import com.elvavex.app.logic.model.CommentResponse;
import com.elvavex.app.logic.model.LikeDislikeModel;
import com.elvavex.app.logic.model.PictureComment;
import com.elvavex.app.logic.model.ReportRequest;
import com.elvavex.app.logic.model.SimpleResponse;
import com.elvavex.app.util.AnimationHelper;
import com.elvavex.app.util.CalendarTool;
import com.elvavex.app.util.GeneralHelper;
import com.elvavex.app.util.ImageLoaderHelper;
import com.elvavex.app.util.Toaster;
import com.elvavex.app.webservice.ServiceHelper;
import com.paging.listview.PagingBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import lib.elvavexAssets.customui.dialog.PopupDialog;
import lib.elvavexAssets.customui.dialog.PopupListener;
import lib.elvavexAssets.customui.widget.IconTextView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentListAdapter extends PagingBaseAdapter<CommentResponse.CommentModel> {
    /**
     * Avatar taps on comments whose userID equals this value open no profile.
     */
    private final String GUEST_USER_ID = "cf15ca3d-4125-46a4-b210-9efd7f8c88f7";
    /**
     * Host that receives reply requests; it is called only for logged-in users.
     */
    private AdapterCallback mAdapterCallback;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Inserted into endpoint names such as "like" + commentType + "Comment", mapped to a report
     * element type, and handed on to each ReplyListAdapter.
     */
    private String commentType;
    /**
     * Resolved once here and reused as the background of odd rows.
     */
    private int transparentColor;

    public CommentListAdapter(Context context, AdapterCallback callback, String commentType) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
        this.transparentColor = context.getResources().getColor(R.color.transparent);
        this.mAdapterCallback = callback;
        this.commentType = commentType;
    }

    /**
     * Asks SettingProvider on every tap rather than caching the answer, so a login made after the
     * adapter was built takes effect at once.
     */
    private boolean isUserLogin() {
        SettingProvider provider = SettingProvider.getInstance(mContext);
        return !provider.isItGuest();
    }

    /**
     * Implemented by the host screen, which decides how to start a reply to the given top-level
     * comment.
     */
    public interface AdapterCallback {
        public void onReplyCallback(CommentResponse.CommentModel parentItem);
    }

    /**
     * Tolerates a null items list, unlike getCount, and still notifies so the list redraws empty.
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // items must be non-null whenever the list asks for a count.
        return items.size();
    }

    @Override
    public CommentResponse.CommentModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Moves the vote one step on a like tap: none becomes liked, disliked becomes liked, and liked
     * becomes none. With likeCount 5 and disLikeCount 2 while the user dislikes, a tap gives 6 and
     * 1 and calls likeService. Tapping again while liked lowers likeCount back to 5 and calls the
     * removal endpoint.
     */
    private void likeStatus(CommentResponse.CommentModel commentModel) {
        // The snapshot must be taken before the fields below change; taken after, the failure path
        // would restore the already-changed state.
        Runnable undo = undoOf(this, mContext, commentModel);
        if (!commentModel.userDisLikesThis && !commentModel.userLikesThis) {
            commentModel.userLikesThis = true;
            commentModel.userDisLikesThis = false;
            commentModel.likeCount += 1;

            likeService(commentModel.id, undo);
        } else if (commentModel.userDisLikesThis) {
            commentModel.userDisLikesThis = false;
            commentModel.userLikesThis = true;
            commentModel.disLikeCount -= 1;
            commentModel.likeCount += 1;

            likeService(commentModel.id, undo);
        } else {
            commentModel.userLikesThis = false;
            commentModel.likeCount -= 1;

            // Same endpoint name that likeService builds, but sent through the removal call.
            removeLikeDislike(commentModel.id, "like" + commentType + "Comment", undo);
        }
    }

    /**
     * The endpoint name is built from commentType, e.g. "Site" gives "likeSiteComment". A failed
     * request puts back the state likeStatus changed.
     */
    private void likeService(int id, final Runnable undo) {
        String url = "like" + commentType + "Comment";
        ServiceHelper.getInstance().likeDislike(new LikeDislikeModel(id, url),
                new Callback<SimpleResponse>() {
                    @Override
                    public void success(SimpleResponse model, Response response) {
                        // Only a response that carries meta triggers a redraw, and the counts
                        // changed in likeStatus reach the row's text on that redraw.
                        if (model != null && model.meta != null) {
                            if (model.meta.statusCode == 200)
                                Toaster.toast(mContext, R.string.you_like_this);
                            else
                                Toaster.toast(mContext, model.meta.getMessage());
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A transport or HTTP error restores the snapshot; a response with a
                        // non-200 statusCode arrives here in success and keeps the local change.
                        undo.run();
                    }
                });
    }

    /**
     * Mirror of likeStatus for the dislike button: none becomes disliked, liked becomes disliked,
     * and disliked becomes none. With likeCount 5 and disLikeCount 2 while the user likes, a tap
     * gives 4 and 3.
     */
    private void dislikeStatus(CommentResponse.CommentModel commentModel) {
        Runnable undo = undoOf(this, mContext, commentModel);
        if (!commentModel.userDisLikesThis && !commentModel.userLikesThis) {
            commentModel.userDisLikesThis = true;
            commentModel.userLikesThis = false;
            commentModel.disLikeCount += 1;

            dislikeService(commentModel.id, undo);
        } else if (commentModel.userLikesThis) {
            commentModel.userDisLikesThis = true;
            commentModel.userLikesThis = false;
            commentModel.disLikeCount += 1;
            commentModel.likeCount -= 1;

            dislikeService(commentModel.id, undo);
        } else {
            commentModel.userDisLikesThis = false;
            commentModel.disLikeCount -= 1;

            // Removal is keyed by the dislike endpoint name, matching the name dislikeService
            // sends.
            removeLikeDislike(commentModel.id, "dislike" + commentType + "Comment", undo);
        }
    }

    /**
     * Same flow as likeService, using the dislike endpoint name and the dislike message.
     */
    private void dislikeService(int id, final Runnable undo) {
        String url = "dislike" + commentType + "Comment";
        ServiceHelper.getInstance().likeDislike(new LikeDislikeModel(id, url),
                new Callback<SimpleResponse>() {
                    @Override
                    public void success(SimpleResponse model, Response response) {
                        if (model != null && model.meta != null) {
                            if (model.meta.statusCode == 200)
                                Toaster.toast(mContext, R.string.you_dislike_this);
                            else
                                Toaster.toast(mContext, model.meta.getMessage());
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        undo.run();
                    }
                });
    }

    /**
     * A failure puts back the counts already changed by the caller.
     */
    private void removeLikeDislike(int id, String url, final Runnable undo) {
        ServiceHelper.getInstance().removeLikeDislike(id, url,
                new Callback<SimpleResponse>() {
                    @Override
                    public void success(SimpleResponse model, Response response) {
                        Log.d(this.getClass().getName(), "Like/Dislike Comment is Removed");
                        // Redraws so the lowered count appears in the row.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d(this.getClass().getName(), "LikeComment is failed");
                        undo.run();
                    }
                });
    }

    /**
     * Keeps the comment's vote state as it is now; the runnable puts it back, redraws the
     * adapter's list and shows the error. ReplyListAdapter uses it for replies too.
     */
    static Runnable undoOf(final PagingBaseAdapter<CommentResponse.CommentModel> adapter, final Context context,
                           final CommentResponse.CommentModel commentModel) {
        // Values are copied into finals now, so later edits to the model do not change what run()
        // restores.
        final boolean likes = commentModel.userLikesThis, dislikes = commentModel.userDisLikesThis;
        final long likeCount = commentModel.likeCount, disLikeCount = commentModel.disLikeCount;
        return new Runnable() {
            @Override
            public void run() {
                commentModel.userLikesThis = likes;
                commentModel.userDisLikesThis = dislikes;
                commentModel.likeCount = likeCount;
                commentModel.disLikeCount = disLikeCount;
                // The redraw goes to the adapter passed in, so a reply list's own adapter
                // refreshes its rows.
                adapter.notifyDataSetChanged();
                Toaster.toast(context, R.string.error_happend);
            }
        };
    }

    /**
     * The progress dialog stays up for the life of the request; both callbacks dismiss it.
     */
    private void sendReport(int id) {
        final Dialog progressDialog = PopupDialog.showMessage(mContext, R.string.sending);
        progressDialog.show();

        ReportRequest reportRequest = new ReportRequest();
        reportRequest.id = id;
        // Site maps to SiteCOMMENT, while Event and Deal share EventCOMMENT; any other commentType
        // leaves elementType as the ReportRequest constructor set it.
        if ("Site".equals(commentType)) reportRequest.elementType = ReportRequest.ElementType.SiteCOMMENT;
        if ("Event".equals(commentType) || "Deal".equals(commentType)) reportRequest.elementType = ReportRequest.ElementType.EventCOMMENT;
        reportRequest.reportType = ReportRequest.ReportType.COMMENT;
        ServiceHelper.getInstance().report(reportRequest, new Callback<SimpleResponse>() {
            @Override
            public void success(SimpleResponse simpleResponse, Response response) {
                progressDialog.dismiss();
                // success means the call completed; the server's statusCode then decides between
                // the sent message and the server's own text.
                if (simpleResponse.meta.statusCode == 200) {
                    Toaster.toast(mContext, R.string.report_sent);
                } else {
                    Toaster.toast(mContext, simpleResponse.meta.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                Toaster.toast(mContext, R.string.please_try_again);
            }
        });
    }

    @Override
    public View getView(final int position, View converView, ViewGroup parent) {
        ViewHolder holder;
        // Row views are recycled: the holder is built once per inflated row and stored in its tag,
        // so every field below must be set on each bind.
        if (converView == null) {
            converView = inflater.inflate(R.layout.row_comments_item, parent, false);
            holder = new ViewHolder(converView);
            converView.setTag(holder);
        } else {
            holder = (ViewHolder) converView.getTag();
        }

        final CommentResponse.CommentModel commentModel = getItem(position);

        ImageLoaderHelper.displayImage(mContext, holder.avatar,
                commentModel.largeProfileImageUrl,
                holder.defaultAvatar);
        // A new listener is attached on each bind so that it captures this position's model, not
        // the one the recycled row showed before.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!commentModel.userID.equals(GUEST_USER_ID))
                    mContext.startActivity(ProfileUserDetailActivity.createIntent(mContext, commentModel.userID, true));
            }
        });

        // createdDate is read by fixed offsets, with characters 0-3 as year, 5-6 as month and 8-9
        // as day. It must therefore start in yyyy-MM-dd form; a shorter or non-numeric value
        // throws while binding.
        final int createdDateYear = Integer.valueOf(commentModel.createdDate.substring(0, 4));
        final int createdDateMonth = Integer.valueOf(commentModel.createdDate.substring(5, 7));
        final int createdDateDay = Integer.valueOf(commentModel.createdDate.substring(8, 10));
        CalendarTool calendarTool = new CalendarTool(createdDateYear, createdDateMonth, createdDateDay);
        holder.date.setText(calendarTool.getIranianDate());
        holder.name.setText(commentModel.userDisplayName);
        holder.body.setText(commentModel.bodyText);

        // Concatenating with an empty string makes the count text, since setText given a bare int
        // would treat it as a string resource id.
        holder.dislikeCount.setText("" + commentModel.disLikeCount);
        // Red marks the user's own vote, and the grey color resets rows recycled from a voted
        // comment.
        if (commentModel.userDisLikesThis)
            holder.dislikeBtn.setTextColor(mContext.getResources().getColor(R.color.red_roban));
        else
            holder.dislikeBtn.setTextColor(mContext.getResources().getColor(R.color.black_lighter4_tinted));
        // Final alias so the click listeners can reach this row's views.
        final ViewHolder viewHolder = holder;
        holder.dislikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUserLogin()) {
                    // The icon animation runs before the state change and the network call, giving
                    // immediate feedback.
                    AnimationHelper.changeIconAnim(viewHolder.dislikeBtn, mContext.getResources().getString(R.string.icon_heart_empty));
                    dislikeStatus(commentModel);
                } else {
                    Toaster.toast(mContext, R.string.you_should_be_login_to_dislike_this);
                    // The context must be an Activity here, or the cast fails when a guest taps.
                    GeneralHelper.showLogin((Activity) mContext);
                }
            }
        });

        if (commentModel.userLikesThis)
            holder.likeBtn.setTextColor(mContext.getResources().getColor(R.color.red_roban));
        else
            holder.likeBtn.setTextColor(mContext.getResources().getColor(R.color.black_lighter4_tinted));
        holder.likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUserLogin()) {
                    AnimationHelper.changeIconAnim(viewHolder.likeBtn, mContext.getResources().getString(R.string.icon_heart_filled));
                    likeStatus(commentModel);
                } else {
                    Toaster.toast(mContext, R.string.you_should_be_login_to_like_this);
                    GeneralHelper.showLogin((Activity) mContext);
                }
            }
        });

        holder.likeCount.setText("" + commentModel.likeCount);

        // The container is hidden when there is no photo URL, so a photo shown for the recycled
        // row's earlier comment does not stay visible.
        if (!(TextUtils.isEmpty(commentModel.displayLargeImageUrl))) {
            holder.commentImageContainer.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImage(mContext, holder.commentImage,
                    commentModel.displayLargeImageUrl, null, null);
        } else holder.commentImageContainer.setVisibility(View.GONE);

        holder.report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupListener popupListener = new PopupListener() {
                    @Override
                    public void onLeftButtonClick() {
                        // Only the left button sends the report; the close and right buttons do
                        // nothing.
                        sendReport(commentModel.id);
                    }

                    public void onCloseButtonClick() {
                    }

                    @Override
                    public void onRightButtonClick() {
                    }
                };
                PopupDialog.showPopupWithoutIcon(mContext, R.string.report_title,
                        R.string.do_you_want_send_comment_report, R.string.yes,
                        R.string.no, false, popupListener).show();
            }
        });
        holder.commentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment is wrapped as a PictureComment and its picture list passed to the
                // slideshow, which opens at index 0.
                List<PictureComment> pictures = new ArrayList<>();
                pictures.add(new PictureComment(commentModel));
                mContext.startActivity(GallerySlideShowActivity.createIntent
                        (mContext, 0, false, false, false, true,
                                pictures.get(0).getPictures()));
            }
        });
        // Backgrounds alternate: odd positions are transparent and even ones get the rounded
        // light-gray drawable, so rows 0, 2 and 4 are gray.
        if (position % 2 != 0) {
            holder.commentLayout.setBackgroundColor(transparentColor);
        } else
            holder.commentLayout.setBackgroundResource(R.drawable.rectangle_gray_light3_round);
        // A fresh ReplyListAdapter is built on every bind from the comment's replies. With no
        // replies the nested list is hidden, so old replies from a recycled row do not show.
        if (getItem(position).replayComments != null) {
            holder.repliesList.setVisibility(View.VISIBLE);
            ReplyListAdapter adapter = new ReplyListAdapter(mContext, getItem(position).replayComments, commentType);
            holder.repliesList.setAdapter(adapter);
        } else {
            holder.repliesList.setVisibility(View.GONE);
        }
        holder.replyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback gets the top-level comment at this row's position.
                if (isUserLogin())
                    mAdapterCallback.onReplyCallback(getItem(position));
                else {
                    Toaster.toast(mContext, R.string.you_should_be_login_to_comment);
                    GeneralHelper.showLogin((Activity) mContext);
                }

            }
        });

        return converView;
    }

    /**
     * Caches one row's view lookups; commentLayout is the view whose background alternates.
     */
    private static class ViewHolder {
        public View commentLayout;
        public ImageView avatar;
        public TextView defaultAvatar;
        public TextView name;
        public TextView date;
        public TextView body;
        public ImageView commentImage;
        public View commentImageContainer;
        public TextView likeCount;
        public TextView dislikeCount;
        public IconTextView likeBtn;
        public IconTextView dislikeBtn;
        public View replyBtn;
        public TextView report;
        public ListView repliesList;

        public ViewHolder(View v) {
            commentLayout = v.findViewById(R.id.inputCommentLayout);
            avatar = (ImageView) v.findViewById(R.id.avatar);
            defaultAvatar = (TextView) v.findViewById(R.id.defaultAvatar);
            name = (TextView) v.findViewById(R.id.profileName);
            date = (TextView) v.findViewById(R.id.commentDate);
            body = (TextView) v.findViewById(R.id.commentBody);
            commentImage = (ImageView) v.findViewById(R.id.commentPhoto);
            commentImageContainer = v.findViewById(R.id.commentImageContainer);
            dislikeCount = (TextView) v.findViewById(R.id.dislikeCount);
            likeCount = (TextView) v.findViewById(R.id.likeCount);
            report = (TextView) v.findViewById(R.id.btnReport);
            repliesList = (ListView) v.findViewById(R.id.repliesList);
            replyBtn = v.findViewById(R.id.btnReply);
            likeBtn = (IconTextView) v.findViewById(R.id.btnLike);
            dislikeBtn = (IconTextView) v.findViewById(R.id.btnDislike);
        }
    }
}
