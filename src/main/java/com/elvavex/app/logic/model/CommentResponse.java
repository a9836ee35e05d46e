/*
 * Comment list response in which each comment carries its text, author, images, like counts and
 * replies. The replies are a list of the same type, so comments form a tree.
 */
package com.elvavex.app.logic.model;

import com.elvavex.app.util.DateUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class CommentResponse {
    public Data data;
    public Meta meta;

    public class Data {
        public List<CommentModel> items;

    }

    /**
     * The Boolean flags stay null when the JSON lacks them, while the long counts default to 0.
     */
    public class CommentModel {
        public String colorCode;
        public String bodyText;
        public String createdDate;
        public String displayLargeImageUrl;
        public String displaySmallImageUrl;
        public String objectId;
        public String objectType;
        public String largeProfileImageUrl;
        public String smallProfileImageUrl;
        public String title;
        public Integer id;
        public String userID;
        public String userDisplayName;

        public Boolean userDisLikesThis;
        public Boolean userLikesThis;
        public CategoryIcon categoryIcon;

        public long likeCount;
        public long disLikeCount;

        public List<CommentModel> replayComments;

/**
 * Parses createdDate through DateUtil on every call and passes on any ParseException.
 */
public Date getDate() throws ParseException
{
    return DateUtil.getDate(createdDate);
}

    }
}
