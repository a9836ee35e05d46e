/*
 * Compact record of a saved site holding its id, title, like and comment counts, and a main
 * picture built from one image path.
 */
package com.elvavex.app.logic.model;

public class SavedSiteModel {

    public int id;
    public String title;
    public int likeCount;
    public int commentCount;
    public PictureModel mainPicture;

    public SavedSiteModel() {

    }

    public SavedSiteModel(int id, String title, int likeCount, int commentCount, String imagePath) {
        this.id = id;
        this.title = title;
        this.likeCount = likeCount;
        this.commentCount = commentCount;
        setMainPicture(imagePath);
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * Builds a fresh PictureModel on each call and replaces any earlier one. The single path
     * serves as both the large and the medium URL, while the small URL and every other
     * PictureModel field stay unset.
     */
    public void setMainPicture(String imagePath) {
        PictureModel pictureModel = new PictureModel();
        pictureModel.Picture = new PictureEntity();
        pictureModel.Picture.setLargeImageUrl(imagePath);
        pictureModel.Picture.setMediumImageUrl(imagePath);
        mainPicture = pictureModel;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
