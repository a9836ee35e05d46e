/*
 * Renders a paged list of FollowModel rows (avatar, name, city and a status icon) for follower,
 * followee and block lists. For each row, getView picks the icon, its colour and its click action
 * from three things: the list type, whether the list belongs to another user, and whether the
 * current user already follows that row's user. Tapping the icon opens a FollowDialog through one
 * of the two followRequest overloads. The dialog's result callback then edits the shared items
 * list (inherited from PagingBaseAdapter) and the icon view, and calls notifyDataSetChanged. The
 * local user id is read from DatabaseHelper once at construction, and setLatestAddedFriends turns
 * on highlighting for the first N rows.
 */
package com.elvavex.app.view.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvavex.app.ElvavexApplication;
import com.elvavex.app.R;
import com.elvavex.app.activity.BaseActivity;
import com.elvavex.app.activity.ProfileUserDetailActivity;
import com.elvavex.app.logic.model.FollowModel;
import com.elvavex.app.util.AnimationHelper;
import com.elvavex.app.util.ImageLoaderHelper;
import com.elvavex.app.util.Toaster;
import com.elvavex.app.util.database.DatabaseHelper;
import com.elvavex.app.view.dialog.FollowDialog;
import com.paging.listview.PagingBaseAdapter;

public class FollowingListAdapter extends PagingBaseAdapter<FollowModel> {
    /**
     * Only setLatestAddedFriends writes this flag, and it only sets it to true, so notification
     * highlighting stays on for the adapter's lifetime once enabled.
     */
    private boolean isNotification = false;
    /**
     * getView compares this against "followee", "follower" and "block", and the item overload of
     * followRequest sends it as the dialog's request type. Any other value makes the icon visible
     * but sets no text, colour or listener on it.
     */
    private String mType;
    /**
     * When true, followee and follower rows use the string overload with "follow" or "followee",
     * and block rows get no click listener.
     */
    private boolean isOtherUser;
    private final Context mContext;
    /**
     * Number of leading rows drawn as new in notification mode; for example, 3 highlights
     * positions 0, 1 and 2.
     */
    private int mLatestAddedFriendCount;
    /**
     * Rows whose user id equals this value hide the status icon, so the local user never sees a
     * follow control on their own row.
     */
    private String mLocalUserId;

    /**
     * Reads the stored profile synchronously on construction, so a profile must already exist in
     * the database when the adapter is built.
     */
    public FollowingListAdapter(Context context, String followType, boolean isOtherUser) {
        mContext = context;
        mType = followType;
        this.isOtherUser = isOtherUser;
        mLocalUserId = new DatabaseHelper(mContext).getProfile().getUserId();
    }

    /**
     * Caches a row's child views so findViewById runs only when a row is first inflated, not on
     * every rebind.
     */
    private static class ViewHolder {
        ImageView avatar;
        TextView username;
        TextView cityname;
        TextView followingStatusTypeIcon;
        TextView defaultAvatar;
        View background;
        View backgroundStroke;
    }

    /**
     * Notifies even when items is null, so the list is always asked to redraw after a clear.
     */
    public void clear() {
        if (items != null)
            items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public FollowModel getItem(int position) {
        return items.get(position);
    }

    /**
     * Binds one row. Every visual property is set on every path because a recycled view still
     * carries the previous row's background, text, image and listeners.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.row_user_profile_following,
                    viewGroup, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) view.findViewById(R.id.row_user_profile_following_profile_pic);
            holder.username = (TextView) view.findViewById(R.id.row_user_profile_following_username);
            holder.cityname = (TextView) view.findViewById(R.id.row_user_profile_following_city_name);
            holder.followingStatusTypeIcon = (TextView) view.findViewById(R.id.row_user_profile_following_status_icon);
            holder.background = view.findViewById(R.id.row_user_profile_following_main_layout);
            holder.defaultAvatar = (TextView) view.findViewById(R.id.row_user_profile_following_default_avatar);
            holder.backgroundStroke = view.findViewById(R.id.row_user_profile_following_stroke);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A null entry skips all binding, so the recycled view is returned as it was.
        final FollowModel item = items.get(position);
        if (item != null) {
            // Backgrounds are reset on both paths. In notification mode, rows below
            // mLatestAddedFriendCount get a transparent fill with a blue stroke, and later rows
            // get the grey rounded fill with the stroke cleared.
            if (isNotification) {
                if (position < mLatestAddedFriendCount) {
                    holder.background.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                    holder.backgroundStroke.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.rect_transparent_with_blue_stroke));
                } else {
                    holder.background.setBackgroundDrawable(mContext.getResources().getDrawable(
                            R.drawable.rectangle_gray_light2_round));
                    holder.backgroundStroke.setBackgroundColor(0);
                }
            } else {
                holder.background.setBackgroundDrawable(mContext.getResources().getDrawable(
                        R.drawable.rectangle_gray_light2_round));
                holder.backgroundStroke.setBackgroundColor(0);
            }
            // Blank text is set explicitly so a recycled row does not keep showing another user's
            // name or city.
            if (!TextUtils.isEmpty(item.getFullName())) holder.username.setText(item.getFullName());
            else holder.username.setText("");
            if (!TextUtils.isEmpty(item.getCityName())) holder.cityname.setText(item.getCityName());
            else holder.cityname.setText("");
            if (!TextUtils.isEmpty(item.getMainProfilePicture().getMediumImageUrl())) {
                ImageLoaderHelper.displayCircleImage(mContext, holder.avatar,
                        item.getMainProfilePicture().getMediumImageUrl(), holder.defaultAvatar);
            } else {
                // With no picture URL, any pending Glide load into this recycled ImageView is
                // cancelled, so a late image from an earlier binding cannot appear, and the
                // default avatar is shown instead.
                Glide.clear(holder.avatar);
                holder.avatar.setImageDrawable(null);
                holder.defaultAvatar.setVisibility(View.VISIBLE);
            }
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures this row's item, so a tap opens the profile of the
                    // user shown when the row was last bound.
                    mContext.startActivity(ProfileUserDetailActivity.createIntent(mContext, item.getUserId(), true));
                }
            });
            // If the local user id is null, no row matches, and the icon is shown on every row.
            if (mLocalUserId != null && mLocalUserId.equals(item.getUserId())) {
                holder.followingStatusTypeIcon.setVisibility(View.GONE);
            } else {
                holder.followingStatusTypeIcon.setVisibility(View.VISIBLE);
                if (mType.equals("followee")) {
                    // On another user's list, the icon reflects the local user's own follow state:
                    // a blue plus sends "follow" and a green check sends "followee", both through
                    // the string overload.
                    if (isOtherUser) {
                        if (!item.isCurentUserFollowThis()) {
                            holder.followingStatusTypeIcon.setTextColor(mContext.getResources().getColor(R.color.deep_blue));
                            holder.followingStatusTypeIcon.setText(R.string.icon_plus_circle);
                            holder.followingStatusTypeIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    followRequest("follow", position, holder.followingStatusTypeIcon);
                                }
                            });
                        } else {
                            holder.followingStatusTypeIcon.setTextColor(mContext.getResources().getColor(R.color.base_green));
                            holder.followingStatusTypeIcon.setText(R.string.icon_check_circle);
                            holder.followingStatusTypeIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    followRequest("followee", position, holder.followingStatusTypeIcon);
                                }
                            });
                        }
                    } else {
                        // On the local user's own followee list every row is already followed, so
                        // the icon is always a green check, and the dialog gets the list type
                        // through the item overload.
                        holder.followingStatusTypeIcon.setTextColor(mContext.getResources().getColor(R.color.base_green));
                        holder.followingStatusTypeIcon.setText(R.string.icon_check_circle);
                        holder.followingStatusTypeIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The icon animation starts before the dialog opens, so feedback
                                // appears while the dialog is being shown.
                                AnimationHelper.changeIconAnim(holder.followingStatusTypeIcon, mContext.getString(R.string.icon_check_circle));
                                followRequest(item, position, holder.followingStatusTypeIcon);
                            }
                        });
                    }
                } else if (mType.equals("follower")) {
                    if (isOtherUser) {
                        if (!item.isCurentUserFollowThis()) {
                            holder.followingStatusTypeIcon.setTextColor(mContext.getResources().getColor(R.color.deep_blue));
                            holder.followingStatusTypeIcon.setText(R.string.icon_plus_circle);
                            holder.followingStatusTypeIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    followRequest("follow", position, holder.followingStatusTypeIcon);
                                }
                            });
                        } else {
                            holder.followingStatusTypeIcon.setTextColor(mContext.getResources().getColor(R.color.base_green));
                            holder.followingStatusTypeIcon.setText(R.string.icon_check_circle);
                            holder.followingStatusTypeIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    followRequest("followee", position, holder.followingStatusTypeIcon);
                                }
                            });
                        }
                    } else {
                        // On the local user's own follower list, the icon shows whether the local
                        // user follows back. Both states go through the item overload with
                        // "follower" as the request type.
                        if (!item.isCurentUserFollowThis()) {
                            holder.followingStatusTypeIcon.setTextColor(mContext.getResources().getColor(R.color.deep_blue));
                            holder.followingStatusTypeIcon.setText(R.string.icon_plus_circle);
                            holder.followingStatusTypeIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AnimationHelper.changeIconAnim(holder.followingStatusTypeIcon, mContext.getString(R.string.icon_plus_circle));
                                    followRequest(item, position, holder.followingStatusTypeIcon);
                                }
                            });
                        } else {
                            holder.followingStatusTypeIcon.setTextColor(mContext.getResources().getColor(R.color.base_green));
                            holder.followingStatusTypeIcon.setText(R.string.icon_check_circle);
                            holder.followingStatusTypeIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AnimationHelper.changeIconAnim(holder.followingStatusTypeIcon, mContext.getString(R.string.icon_check_circle));
                                    followRequest(item, position, holder.followingStatusTypeIcon);
                                }
                            });
                        }
                    }
                } else if (mType.equals("block")) {
                    // Blocked rows always show a red minus, but only the local user's own block
                    // list attaches a click handler to it.
                    holder.followingStatusTypeIcon.setTextColor(mContext.getResources().getColor(R.color.red_dark));
                    holder.followingStatusTypeIcon.setText(R.string.icon_minus_circle);
                    if (!isOtherUser) {
                        holder.followingStatusTypeIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AnimationHelper.changeIconAnim(holder.followingStatusTypeIcon, mContext.getString(R.string.icon_minus_circle));
                                followRequest(item, position, holder.followingStatusTypeIcon);
                            }
                        });
                    }
                }
            }
        }
        return view;
    }

    /**
     * Opens the dialog with the adapter's list type as the request type. The position is captured
     * when the row is bound, and onAcceptResult uses it as an index into items.
     */
    private void followRequest(FollowModel item, final int position,
                               final TextView textview) {
        FollowDialog dialog = new FollowDialog();
        dialog.setId(item.getUserId());
        dialog.setRequestType(mType);
        dialog.setCurrentUserFollowThis(item.isCurentUserFollowThis());
        // The cast requires mContext to be a BaseActivity; any other Context throws
        // ClassCastException here.
        dialog.show(((BaseActivity) mContext).getSupportFragmentManager(), "showFollowDialog");
        dialog.setOnDialogResultListener(new FollowDialog.OnDialogResultListener() {
            // Network errors and rejections are ignored in this overload; only an accepted result
            // changes anything.
            @Override
            public void onRetrofitError() {

            }

            @Override
            public void onAcceptResult(boolean isRemoving, boolean isLike) {
                // A removal drops the bound row from items and redraws. A like without a removal
                // marks the item as followed and turns its icon into a green check.
                if (isRemoving) {
                    items.remove(position);
                    notifyDataSetChanged();
                }
                if (isLike && !isRemoving) {
                    getItem(position).setCurentUserFollowThis(true);
                    textview.setText(R.string.icon_check_circle);
                    textview.setTextColor(mContext.getResources().getColor(R.color.base_green));
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onNotAcceptResult() {

            }
        });
    }

    /**
     * Like the other overload, but the request type is passed in ("follow" or "followee" from
     * getView). On a like it inverts isCurentUserFollowThis: unfollowed becomes a green check and
     * true, followed becomes a blue plus and false. It updates the icon view directly, then calls
     * notifyDataSetChanged so the row's click listener is rebound.
     */
    private void followRequest(String requestAddress, final int position, final TextView textView) {
        // The item is fetched once, and the callback reads its follow flag before flipping it, so
        // the flag decides which way the icon switches.
        final FollowModel item = getItem(position);
        FollowDialog dialog = new FollowDialog();
        dialog.setId(item.getUserId());
        dialog.setCurrentUserFollowThis(item.isCurentUserFollowThis());
        dialog.setRequestType(requestAddress);
        FragmentManager manager = ((BaseActivity) mContext).getSupportFragmentManager();
        dialog.setOnDialogResultListener(new FollowDialog.OnDialogResultListener() {
            @Override
            public void onAcceptResult(boolean isRemoving, boolean isLike) {
                // The isRemoving flag is not consulted here; rows opened through this overload are
                // never removed from the list.
                if (isLike) {
                    if (!item.isCurentUserFollowThis()) {
                        textView.setTextColor(mContext.getResources().getColor(R.color.base_green));
                        textView.setText(R.string.icon_check_circle);
                        getItem(position).setCurentUserFollowThis(true);
                    } else {
                        textView.setTextColor(mContext.getResources().getColor(R.color.deep_blue));
                        textView.setText(R.string.icon_plus_circle);
                        getItem(position).setCurentUserFollowThis(false);
                    }
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onNotAcceptResult() {

            }

            @Override
            public void onRetrofitError() {
                // Network failures show a toast through the application context rather than
                // mContext.
                Toaster.toast(ElvavexApplication.getAppContext(), R.string.error_happend);
            }
        });
        dialog.show(manager, "showFollowDialog");
    }

    /**
     * Does not call notifyDataSetChanged itself, so rows already on screen show the highlight only
     * after their next rebind.
     */
    public void setLatestAddedFriends(int latestAddedFriendCount) {
        this.mLatestAddedFriendCount = latestAddedFriendCount;
        isNotification = true;
    }
}
