/*
 * Shows a paged list of comment replies, each with avatar, author, a converted date, body,
 * optional photo, like and dislike counts, and a report button. Like and dislike taps need a
 * logged-in user. They update the CommentModel's flags and counts at once, then call the
 * like/dislike or remove service. A failed call runs the Runnable from CommentListAdapter.undoOf,
 * and a successful one refreshes the list. The report button asks for confirmation, then sends a
 * ReportRequest whose element type depends on commentType. commentType is also spliced into every
 * like/dislike type string.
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
import android.widget.TextView;

import com.elvavex.app.R;
import com.elvavex.app.activity.ProfileUserDetailActivity;
import com.elvavex.app.logic.core.SettingProvider;
import com.elvavex.app.logic.model.CommentResponse;
import com.elvavex.app.logic.model.LikeDislikeModel;
import com.elvavex.app.logic.model.ReportRequest;
import com.elvavex.app.logic.model.SimpleResponse;
import com.elvavex.app.util.AnimationHelper;
import com.elvavex.app.util.CalendarTool;
import com.elvavex.app.util.GeneralHelper;
import com.elvavex.app.util.ImageLoaderHelper;
import com.elvavex.app.util.Toaster;
import com.elvavex.app.webservice.ServiceHelper;
import com.paging.listview.PagingBaseAdapter;

import java.util.List;

import lib.elvavexAssets.customui.dialog.PopupDialog;
import lib.elvavexAssets.customui.dialog.PopupListener;
import lib.elvavexAssets.customui.widget.IconTextView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReplyListAdapter extends PagingBaseAdapter<CommentResponse.CommentModel>  {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private List<CommentResponse.CommentModel> mReplies = null;
	/**
	 * Fills type strings such as "like" + commentType + "Comment" and picks the report element
	 * type; the report mapping matches only "Site", "Event" and "Deal".
	 */
	private String commentType;
	/**
	 * Replies whose userID equals this value do not open a profile when the avatar is tapped.
	 */
	private final String GUEST_USER_ID = "cf15ca3d-4125-46a4-b210-9efd7f8c88f7";
	public ReplyListAdapter(Context context, List<CommentResponse.CommentModel> replies, String commentType) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mReplies = replies;
		this.commentType = commentType;

	}

	/**
	 * Built once per inflated row_comments_reply_item and reused via the view tag, so findViewById
	 * runs only on inflation.
	 */
	private static class ViewHolder {
		public ImageView avatar;
		public TextView defaultAvatar;
		public TextView name;
		public TextView date;
		public TextView body;
		public ImageView commentImage;
		public View commentImageContainer;
		public TextView dislikeCount;
		public TextView likeCount;
		public TextView report;
		public IconTextView btnDislike;
		public IconTextView btnLike;

		public ViewHolder(View convertView) {
			avatar = (ImageView) convertView.findViewById(R.id.replyAvatar);
			defaultAvatar = (TextView) convertView.findViewById(R.id.replyDefaultAvatar);
			name = (TextView) convertView.findViewById(R.id.replyProfileName);
			date = (TextView) convertView.findViewById(R.id.replyCommentDate);
			body = (TextView) convertView.findViewById(R.id.replyCommentBody);
			commentImage = (ImageView) convertView.findViewById(R.id.replyCommentPhoto);
			commentImageContainer = convertView.findViewById(R.id.replyCommentImageContainer);
			dislikeCount = (TextView) convertView.findViewById(R.id.replyDislikeCount);
			likeCount = (TextView) convertView.findViewById(R.id.replyLikeCount);
			report = (TextView) convertView.findViewById(R.id.replyBtnReport);
			btnDislike = (IconTextView) convertView.findViewById(R.id.replyDislikeBtn);
			btnLike = (IconTextView) convertView.findViewById(R.id.replyLikeBtn);
		}
	}

	/**
	 * The model has already been changed locally when this is called. Failure restores it through
	 * undo. Success toasts either the confirmation or the server's message for non-200 codes, then
	 * redraws. A null response or meta skips both.
	 */
	private void dislikeService(int id, final Runnable undo) {
		String type = "dislike" + commentType + "Comment";
		ServiceHelper.getInstance().likeDislike(new LikeDislikeModel(id, type), new Callback<SimpleResponse>() {
			@Override
			public void failure(RetrofitError error) {
				undo.run();
			}

			@Override
			public void success(SimpleResponse simpleResponse, Response response) {
				if(simpleResponse != null && simpleResponse.meta != null) {
					if (simpleResponse.meta.statusCode == 200) {
						Toaster.toast(mContext, R.string.you_dislike_this);
					} else {
						Toaster.toast(mContext, simpleResponse.meta.getMessage());
					}
					ReplyListAdapter.this.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Three-way state change. If the comment is unrated, it becomes disliked. If it is liked, it
	 * switches to disliked, e.g. likeCount 3 and disLikeCount 1 become 2 and 2. If it is already
	 * disliked, the dislike is removed, decrementing disLikeCount, and the remove service is
	 * called instead.
	 */
	private void dislikeStatus(CommentResponse.CommentModel commentModel) {
		// The undo Runnable is created before any field changes, so it can restore the state as it
		// was before this tap.
		Runnable undo = CommentListAdapter.undoOf(this, mContext, commentModel);
		if (!commentModel.userDisLikesThis && !commentModel.userLikesThis) {
			commentModel.userDisLikesThis = true;
			commentModel.userLikesThis = false;
			commentModel.disLikeCount += 1;
			dislikeService(commentModel.id, undo);
		} else if (commentModel.userLikesThis) {
			commentModel.userDisLikesThis = true;
			commentModel.userLikesThis = false;
			commentModel.disLikeCount += 1;
			commentModel.likeCount -=1;
			dislikeService(commentModel.id, undo);
		} else {
			commentModel.userDisLikesThis = false;
			commentModel.disLikeCount -= 1;
			removeLikeDislike(commentModel.id, "dislike" + commentType + "Comment", undo);
		}
	}

	/**
	 * Guests count as not logged in; the like and dislike handlers use this to send guests to the
	 * login screen.
	 */
	private boolean isUserLogin() {
		return !SettingProvider.getInstance(mContext).isItGuest();
	}

	private void likeService(int id, final Runnable undo) {
		String type = "like" + commentType + "Comment";
		ServiceHelper.getInstance().likeDislike(new LikeDislikeModel(id, type), new Callback<SimpleResponse>() {
			@Override
			public void failure(RetrofitError error) {
				undo.run();
			}

			@Override
			public void success(SimpleResponse simpleResponse, Response response) {
				if(simpleResponse != null && simpleResponse.meta != null) {
					if (simpleResponse.meta.statusCode == 200) {
						Toaster.toast(mContext, R.string.you_like_this);
					} else {
						Toaster.toast(mContext, simpleResponse.meta.getMessage());
					}
					ReplyListAdapter.this.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Mirror of dislikeStatus. An unrated comment becomes liked. A disliked one switches, e.g.
	 * likeCount 0 and disLikeCount 2 become 1 and 1. A tap on an already liked comment withdraws
	 * the like via removeLikeDislike.
	 */
	private void likeStatus(CommentResponse.CommentModel commentModel) {
		Runnable undo = CommentListAdapter.undoOf(this, mContext, commentModel);
		if (!commentModel.userDisLikesThis && !commentModel.userLikesThis) {
			commentModel.userLikesThis = true;
			commentModel.userDisLikesThis = false;
			commentModel.likeCount += 1;
			likeService(commentModel.id, undo);
		} else if (commentModel.userDisLikesThis) {
			commentModel.userDisLikesThis = false;
			commentModel.userLikesThis = true;
			commentModel.disLikeCount -=1;
			commentModel.likeCount += 1;
			likeService(commentModel.id, undo);
		} else {
			commentModel.userLikesThis = false;
			commentModel.likeCount -= 1;
			removeLikeDislike(commentModel.id, "like" + commentType + "Comment", undo);
		}
	}

	/**
	 * Success refreshes the list without reading the response, and failure puts back the local
	 * counts.
	 */
	private void removeLikeDislike(int id, String type, final Runnable undo) {
		ServiceHelper.getInstance().removeLikeDislike(id, type, new Callback<SimpleResponse>() {
			@Override
			public void failure(RetrofitError error) {
				Log.d(getClass().getName(), "Like/Dislike Comment is failed");
				undo.run();
			}

			@Override
			public void success(SimpleResponse simpleResponse, Response response) {
				Log.d(getClass().getName(), "Like/Dislike Comment is Removed");
				ReplyListAdapter.this.notifyDataSetChanged();
			}
		});
	}
	/**
	 * A "sending" dialog stays up until either callback dismisses it. The success callback reads
	 * simpleResponse.meta without a null check.
	 */
	private void sendReport(int commentId) {
		final Dialog progressDialog = PopupDialog.showMessage(mContext, R.string.sending);
		progressDialog.show();

		ReportRequest reportRequest = new ReportRequest();
		reportRequest.id = commentId;

		// "Site" maps to SiteCOMMENT, and both "Event" and "Deal" map to EventCOMMENT; any other
		// commentType leaves elementType as ReportRequest initialises it.
		if("Site".equals(commentType))
			reportRequest.elementType = ReportRequest.ElementType.SiteCOMMENT;

		if("Event".equals(commentType) || "Deal".equals(commentType))
			reportRequest.elementType = ReportRequest.ElementType.EventCOMMENT;;

		reportRequest.reportType = ReportRequest.ReportType.COMMENT;

		ServiceHelper.getInstance().report(reportRequest, new Callback<SimpleResponse>() {
			@Override
			public void success(SimpleResponse simpleResponse, Response response) {
				progressDialog.dismiss();
				if (simpleResponse.meta.statusCode == 200) {
					Toaster.toast(mContext, R.string.report_sent);
				} else
					Toaster.toast(mContext, simpleResponse.meta.getMessage());
			}

			@Override
			public void failure(RetrofitError error) {
				progressDialog.dismiss();
				Toaster.toast(mContext, R.string.please_try_again);
			}
		});
	}

	@Override
	public int getCount() {
		return mReplies.size();
	}

	@Override
	public CommentResponse.CommentModel getItem(int position) {
		return mReplies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All replies report id 0, so item ids do not identify replies.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder ;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_comments_reply_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The model is final because the click listeners below capture it; each bind replaces the
		// listeners, so a recycled row acts on its current reply.
		final CommentResponse.CommentModel commentModel = getItem(position);
		ImageLoaderHelper.displayImage(mContext, viewHolder.avatar, commentModel.smallProfileImageUrl,
				viewHolder.defaultAvatar);

		//avatar
		viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Profiles open only for a non-empty userID that is not the guest id.
				if(!TextUtils.isEmpty(commentModel.userID) && !commentModel.userID.equals(GUEST_USER_ID))
					mContext.startActivity(ProfileUserDetailActivity.createIntent(mContext,commentModel.userID,true));
			}
		});

		viewHolder.name.setText(commentModel.userDisplayName);

		// createdDate is read by fixed character positions: 0-4 is the year, 5-7 the month and
		// 8-10 the day, which fits a "yyyy-MM-dd…" prefix. A shorter string or non-digits there
		// would throw.
		int createdYear = Integer.valueOf(commentModel.createdDate.substring(0, 4));
		int createdMonth = Integer.valueOf(commentModel.createdDate.substring(5, 7));
		int createdDay = Integer.valueOf(commentModel.createdDate.substring(8, 10));
		CalendarTool mCalendarTool = new CalendarTool(createdYear, createdMonth, createdDay);
		viewHolder.date.setText(mCalendarTool.getIranianDate());

		viewHolder.body.setText(commentModel.bodyText);
		viewHolder.dislikeCount.setText("" + commentModel.disLikeCount);
		viewHolder.likeCount.setText("" + commentModel.likeCount);

		// The photo block is shown only when a large image URL exists; otherwise it is set to
		// GONE, so a recycled row never keeps an earlier reply's photo.
		if (!TextUtils.isEmpty(commentModel.displayLargeImageUrl)) {
			viewHolder.commentImageContainer.setVisibility(View.VISIBLE);
			ImageLoaderHelper.displayImage(mContext, viewHolder.commentImage, commentModel.displayLargeImageUrl
					, null , null);
		} else {
			viewHolder.commentImageContainer.setVisibility(View.GONE);
		}

		viewHolder.report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupListener listener = new PopupListener() {
					public void onCloseButtonClick() {

					}

					@Override
					public void onLeftButtonClick() {
						// Only the left ("yes") button sends the report; close and right ("no") do
						// nothing.
						sendReport(commentModel.id);
					}

					@Override
					public void onRightButtonClick() {

					}
				};

				PopupDialog.showPopupWithoutIcon(mContext, R.string.report_title,
						R.string.do_you_want_send_comment_report, R.string.yes, R.string.no, false, listener).show();
			}
		});

		// The heart colour reflects the model's userLikesThis on each bind. The tap handler only
		// animates the icon, and notifyDataSetChanged after the service call redraws the real
		// state.
		if(commentModel.userLikesThis) {
			viewHolder.btnLike.setTextColor(mContext.getResources().getColor(R.color.red_roban));
		} else {
			viewHolder.btnLike.setTextColor(mContext.getResources().getColor(R.color.black_lighter4_tinted));
		}
		// A final copy of the holder, so the anonymous listeners below can reference it.
		final ViewHolder viewHolder1 = viewHolder;
		viewHolder.btnLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isUserLogin()) {
					AnimationHelper.changeIconAnim(viewHolder1.btnLike, mContext.getResources().getString(R.string.icon_heart_filled));
					likeStatus(commentModel);
				} else {
					Toaster.toast(mContext, R.string.you_should_be_login_to_like_this);
					// The cast assumes the adapter was built with an Activity as context.
					GeneralHelper.showLogin((Activity) mContext);
				}
			}
		});
		// The same colour rule as for likes, driven by userDisLikesThis.
		if(commentModel.userDisLikesThis) {
			viewHolder.btnDislike.setTextColor(mContext.getResources().getColor(R.color.red_roban));
		} else {
			viewHolder.btnDislike.setTextColor(mContext.getResources().getColor(R.color.black_lighter4_tinted));
		}

		viewHolder.btnDislike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isUserLogin()) {
					AnimationHelper.changeIconAnim(viewHolder1.btnDislike, mContext.getResources().getString(R.string.icon_heart_empty));
					dislikeStatus(commentModel);
				} else {
					Toaster.toast(mContext, R.string.you_should_be_login_to_dislike_this);
					GeneralHelper.showLogin((Activity) mContext);
				}
			}
		});
		return convertView;
	}
}
