/*
 * Builds a one-element list of PictureModel from either a comment record or a bare PictureEntity.
 * Each converting constructor creates the list and then fills its single entry field by field. The
 * no-argument constructor leaves data null, and meta is never set here.
 */
package com.elvavex.app.logic.model;

import java.util.ArrayList;
import java.util.List;

public class PictureComment {

	public List<PictureModel> data;
	public Meta meta;

	public PictureComment() {
	}

	/**
	 * Copies the comment into the single entry. The display name becomes the user's first name,
	 * with an empty last name, and the profile image URLs go into a new PictureEntity. The view
	 * count is fixed at 0.
	 */
	public PictureComment(CommentResponse.CommentModel comment) {
		if (data == null) {
			data = new ArrayList<>();
			data.add(new PictureModel());
		}
		this.getPictures().get(0).ID = comment.id;
		this.getPictures().get(0).Picture = new PictureEntity();
		this.getPictures().get(0).Picture
				.setLargeImageUrl(comment.displayLargeImageUrl);
		this.getPictures().get(0).Picture
				.setSmallImageUrl(comment.displaySmallImageUrl);
		this.getPictures().get(0).User = new UserModel();
		this.getPictures().get(0).User.setFirstName(comment.userDisplayName);
		this.getPictures().get(0).User.setLastName("");
		this.getPictures().get(0).User.setUserId(comment.userID);
		this.getPictures().get(0).User
				.setMainProfilePicture(new PictureEntity());
		this.getPictures().get(0).User.getMainProfilePicture()
				.setSmallImageUrl(comment.smallProfileImageUrl);
		this.getPictures().get(0).User.getMainProfilePicture()
				.setLargeImageUrl(comment.largeProfileImageUrl);
		this.getPictures().get(0).UserLikesThis = comment.userLikesThis;
		this.getPictures().get(0).LikeCount = comment.likeCount;
		this.getPictures().get(0).ViewCount = 0;
		this.getPictures().get(0).CreatedDate = comment.createdDate;
	}

	/**
	 * Copies the id and the large, medium and small URLs into a new PictureEntity instead of
	 * keeping the argument itself; the user, counts and date stay unset.
	 */
	public PictureComment(PictureEntity pictureEntity) {
		if (data == null) {
			data = new ArrayList<>();
			data.add(new PictureModel());
		}
		data.get(0).ID = pictureEntity.getID();
		data.get(0).Picture = new PictureEntity();
		data.get(0).Picture.setLargeImageUrl(pictureEntity.getLargeImageUrl());
		data.get(0).Picture.setMediumImageUrl(pictureEntity
				.getMediumImageUrl());
		data.get(0).Picture.setSmallImageUrl(pictureEntity.getSmallImageUrl());
	}

	public List<PictureModel> getPictures() {
		return data;
	}

}
