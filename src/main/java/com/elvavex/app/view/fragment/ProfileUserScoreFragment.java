/*
 * Shows a user's eight rating scores as rows in a ListView, choosing either this month's figures
 * or the overall figures. The caller passes the rating data and a view type through setAttrs,
 * which must run before onCreateView because the adapter reads both fields when it is built. The
 * inner adapter turns each score into a KeyValuePair holding a label, a value, a colour name and
 * an icon string resource. getView then binds each pair to a recycled row.
 */
package com.elvavex.app.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavex.app.R;
import com.elvavex.app.logic.model.KeyValuePair;
import com.elvavex.app.logic.model.RatingResponse;

import java.util.ArrayList;
import java.util.List;

public class ProfileUserScoreFragment extends Fragment {

    /**
     * Rating data to display. It is null until setAttrs runs, and the adapter constructor
     * dereferences it, so building the view without it throws NullPointerException.
     */
    private RatingResponse.Data ratingObject;
    /**
     * Chooses which set of ratings to show: 0 means this month's, and any other value means the
     * overall ratings.
     */
    private int itemViewType;

    /**
     * The adapter copies the fields at construction, so later setAttrs calls do not change a list
     * that is already showing.
     */
    private void initViews(View view) {
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(new ScoreAdapter(getActivity(), ratingObject));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_user_score, container, false);
        this.initViews(view);
        return view;
    }

    /**
     * Returns this so the call can be chained right after the constructor. It must come before the
     * view is created.
     */
    public ProfileUserScoreFragment setAttrs(RatingResponse.Data ratingObject, int itemViewType) {
        this.ratingObject = ratingObject;
        this.itemViewType = itemViewType;
        return this;
    }

    /**
     * Builds its whole row list once in the constructor and never changes it afterwards, so the
     * row count is fixed at eight.
     */
    public class ScoreAdapter extends BaseAdapter {

        Context mContext;

        List<KeyValuePair> scores = new ArrayList<>();

        public class ViewHolder {
            TextView scoreTxt;
            TextView scoreCount;
            TextView scoreIcon;
            View background;
        }

        /**
         * Both branches add the same seven categories in the same order, then a total row. The
         * only differences are the source object and the label on the last row.
         */
        public ScoreAdapter(Context context, RatingResponse.Data data) {
            this.mContext = context;
            if (itemViewType==0) {
                scores.add(new KeyValuePair(R.string.profile_user_scores_like_count,
                        data.ratingThisMonth.likeCount.score,
                        data.ratingThisMonth.likeCount.color, R.string.icon_like_filled));

                scores.add(new KeyValuePair(R.string.profile_user_scores_rate_count,
                        data.ratingThisMonth.rateCount.score,
                        data.ratingThisMonth.rateCount.color, R.string.icon_check_circle));

                scores.add(new KeyValuePair(R.string.profile_user_scores_comment_count, data.ratingThisMonth.commentCount.score,
                        data.ratingThisMonth.commentCount.color, R.string.icon_comment_filled));

                scores.add(new KeyValuePair(R.string.profile_user_scores_like_photo_count, data.ratingThisMonth.photoCount.score,
                        data.ratingThisMonth.photoCount.color, R.string.icon_camera));

                scores.add(new KeyValuePair(R.string.profile_user_scores_like_edit_suggest_count, data.ratingThisMonth.editSuggestCount.score,
                        data.ratingThisMonth.editSuggestCount.color, R.string.icon_edit));

                scores.add(new KeyValuePair(R.string.profile_user_scores_like_edit_site_suggest_count, data.ratingThisMonth.siteSuggestCount.score,
                        data.ratingThisMonth.siteSuggestCount.color, R.string.icon_pin));

                scores.add(new KeyValuePair(R.string.profile_user_scores_like_edit_suggest_accepted_invitation_count, data.ratingThisMonth.acceptedInvitationCount.score,
                        data.ratingThisMonth.acceptedInvitationCount.color, R.string.icon_people));

                // The final row's label reads as this month's score, while the else branch labels
                // the same row as the total score.
                scores.add(new KeyValuePair(R.string.this_month_score, data.ratingThisMonth.total.score,
                        data.ratingThisMonth.total.color,
                        R.string.icon_star_filled));
            }else{
                scores.add(new KeyValuePair(R.string.profile_user_scores_like_count,
                        data.overallRating.likeCount.score,
                        data.overallRating.likeCount.color, R.string.icon_like_filled));

                scores.add(new KeyValuePair(R.string.profile_user_scores_rate_count,
                        data.overallRating.rateCount.score,
                        data.overallRating.rateCount.color, R.string.icon_check_circle));

                scores.add(new KeyValuePair(R.string.profile_user_scores_comment_count, data.overallRating.commentCount.score,
                        data.overallRating.commentCount.color, R.string.icon_comment_filled));

                scores.add(new KeyValuePair(R.string.profile_user_scores_like_photo_count, data.overallRating.photoCount.score,
                        data.overallRating.photoCount.color, R.string.icon_camera));

                scores.add(new KeyValuePair(R.string.profile_user_scores_like_edit_suggest_count, data.overallRating.editSuggestCount.score,
                        data.overallRating.editSuggestCount.color, R.string.icon_edit));

                scores.add(new KeyValuePair(R.string.profile_user_scores_like_edit_site_suggest_count, data.overallRating.siteSuggestCount.score,
                        data.overallRating.siteSuggestCount.color, R.string.icon_pin));

                scores.add(new KeyValuePair(R.string.profile_user_scores_like_edit_suggest_accepted_invitation_count, data.overallRating.acceptedInvitationCount.score,
                        data.overallRating.acceptedInvitationCount.color, R.string.icon_people));

                scores.add(new KeyValuePair(R.string.total_score, data.overallRating.total.score,
                        data.overallRating.total.color,
                        R.string.icon_star_filled));
            }
        }

        /**
         * Maps a colour name to a rounded-rectangle drawable. Any name other than red, orange or
         * green leaves the view's current background unchanged. A null name makes the String
         * switch throw NullPointerException.
         */
        private void setBackgroundColor(View view, String color) {
            switch (color) {
                case "red":
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_round_red));
                    break;
                case "orange":
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_round_orange));
                    break;
                case "green":
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_round_green));
                    break;
            }
        }

        @Override
        public int getCount() {
            return scores.size();
        }

        @Override
        public KeyValuePair getItem(int i) {
            return scores.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        /**
         * Uses the view-holder pattern: a freshly inflated row stores its child views in its tag,
         * and a recycled row reads them back instead of calling findViewById again.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.row_user_profile_score, viewGroup, false);
                holder = new ViewHolder();
                holder.scoreTxt = (TextView) view.findViewById(R.id.scoreTxt);
                holder.scoreCount = (TextView) view.findViewById(R.id.scoreCount);
                holder.background = view.findViewById(R.id.scoreBackground);
                holder.scoreIcon = (TextView) view.findViewById(R.id.scoreIcon);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            KeyValuePair currObj = getItem(i);
            int itemType = itemViewType;

                holder.scoreTxt.setText(currObj.getId());
                // The stored colour name picks the rounded background behind the row.
                setBackgroundColor(holder.background, currObj.getmValues());
                holder.scoreCount.setText(currObj.getmKey());
                // The icon is a string resource, so it is resolved to its text and shown in a
                // TextView rather than an image view.
                holder.scoreIcon.setText(getActivity().getResources().getText(currObj.getIcon()));

            // The row, its background and the parent list are all made non-clickable, so the score
            // rows do not react to taps.
            holder.background.setClickable(false);
            view.setClickable(false);
            viewGroup.setClickable(false);

            return view;
        }
    }

}
