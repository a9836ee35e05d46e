/*
 * Holds one comment and its nested replies in SubComments as public fields. The counts and the
 * creation time are kept as strings.
 */
package com.elvavex.app.logic.model;

import com.elvavex.app.util.DateUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class CommentModel {
    public Integer ID;
    public String UserDisplayName;
    public String DisplaySmallImageUrl;
    public String DisplayLargeImageUrl;
    public String SmallProfileImageUrl;
    public String LargeProfileImageUrl;
    public String BodyText;
    public String CreatedDate;
    public String UserID;
    public String LikeCount;
    public String DisLikeCount;
    public Boolean UserLikesThis;
    public Boolean UserDisLikesThis;
    public List<CommentModel> SubComments;

    /**
     * Parses CreatedDate through DateUtil on every call, so a malformed value reaches the caller
     * as a ParseException.
     */
    public Date getDate() throws ParseException {

        return DateUtil.getDate(CreatedDate);
    }
}
