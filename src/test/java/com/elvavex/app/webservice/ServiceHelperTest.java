/*
 * Exercises ServiceHelper's web calls end to end against the API replacement in SERVER. Each test
 * turns Retrofit's asynchronous callbacks into plain return values through call, and ok
 * additionally requires a 200 meta. Tests that call signIn store only credentials, so their first
 * authorised request depends on RetryCallback answering the 401. The tests check the answers
 * themselves and that each write (votes, rating, save, hangout, follow, comment, profile) shows in
 * a later read.
 */
package com.elvavex.app.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.elvavex.app.AppTest;
import com.elvavex.app.ElvavexApplication;
import com.elvavex.app.logic.core.SettingProvider;
import com.elvavex.app.logic.model.CategoryEntity;
import com.elvavex.app.logic.model.CategoryResponse;
import com.elvavex.app.logic.model.CommentRequest;
import com.elvavex.app.logic.model.CommentResponse;
import com.elvavex.app.logic.model.FollowRequest;
import com.elvavex.app.logic.model.LikeDislikeModel;
import com.elvavex.app.logic.model.ProfileResponse;
import com.elvavex.app.logic.model.RateModel;
import com.elvavex.app.logic.model.SaveSiteResponse;
import com.elvavex.app.logic.model.SearchRequest;
import com.elvavex.app.logic.model.SearchResponse;
import com.elvavex.app.logic.model.SimpleResponse;
import com.elvavex.app.logic.model.SiteModel;
import com.elvavex.app.logic.model.SiteResponse;
import com.elvavex.app.logic.model.TokenResponse;
import com.elvavex.app.logic.model.UploadResponse;
import com.elvavex.app.logic.model.UserModel;

import org.junit.Test;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The app's web calls through ServiceHelper (with its RetryCallback) against the API replacement. */
public class ServiceHelperTest extends AppTest {
    /**
     * Id of another user in the server's seed data, used as the follow target.
     */
    static final String REZA = "0b1e7a52-1a11-4c5e-9d0a-000000000003";
    final ServiceHelper service = ServiceHelper.getInstance();

    /** Makes one call and returns its answer; a Retrofit failure (HTTP error, unreadable JSON) fails the test. */
    @SuppressWarnings("unchecked")
    static <T> T call(Consumer<Callback<T>> request) {
        // out[0] holds the answer and out[1] the outcome: TRUE on success, or an AssertionError on
        // failure. While out[1] is null the callback has not run, which is what waitFor polls on.
        // An array is used because the anonymous callback cannot assign a local variable.
        Object[] out = new Object[2];
        request.accept(new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                out[0] = t;
                out[1] = Boolean.TRUE;
            }

            @Override
            public void failure(RetrofitError error) {
                // A null error is mapped to the message "retries used up", so even that failure
                // carries a readable cause.
                out[1] = error == null ? new AssertionError("retries used up") : new AssertionError(error.getMessage(), error);
            }
        });
        waitFor(() -> out[1] != null);
        // The failure is raised here, after the wait, so the test fails at the request that caused
        // it.
        if (out[1] instanceof AssertionError) throw (AssertionError) out[1];
        return (T) out[0];
    }

    /** Answers with a meta, checked to be a success. */
    static SimpleResponse ok(Consumer<Callback<SimpleResponse>> request) {
        SimpleResponse r = call(request);
        // The server's message serves as the assertion text, so a non-200 status shows its reason.
        assertEquals(r.meta.getOriginalMessage(), 200, r.meta.statusCode);
        return r;
    }

    static void signIn() {
        // Stores credentials and clears the guest flag but saves no token.
        SettingProvider settings = SettingProvider.getInstance(ElvavexApplication.getAppContext());
        settings.saveUser("ali", "secret1");
        settings.setUserStateAsGuest(false);
    }

    SiteModel site(int id) {
        SiteResponse r = call(cb -> service.getSiteDetail(id, 0, 0, cb));
        return r.data;
    }

    @Test
    public void guestTokenThenCategoriesAndSearchPages() throws Exception {
        // Empty credentials yield a token with an empty UserID; it is stored so the reads that
        // follow carry it.
        TokenResponse token = call(cb -> service.getToken("", "", cb));
        assertEquals("", token.UserID);
        SettingProvider.saveToken(ElvavexApplication.getAppContext(), token.token_type, token.access_token);

        CategoryResponse categories = call(cb -> service.getCategories(cb));
        List<CategoryEntity> list = categories.getCategories();
        assertEquals(8, list.size());
        for (CategoryEntity c : list) assertNotNull(c.getSubCategories());
        // The URL built for the first subcategory's icon, in white at 64, is fetched over HTTP to
        // prove the server really serves it.
        String icon = list.get(0).getSubCategories().get(0).getIconUrl().getURL("white", "64");
        assertEquals(200, ((HttpURLConnection) new URL(icon).openConnection()).getResponseCode());

        Set<Integer> seen = new HashSet<>();
        // Two pages of 8 over the server's 10 sites: offset 0 gives 8 items and offset 8 the
        // remaining 2. The set fails the test if an id appears on both pages.
        for (int offset = 0; offset < 16; offset += 8) {
            SearchRequest q = new SearchRequest();
            q.setNeedItemType(1);
            q.setKeyWord("");
            q.setSortType(2);
            q.setLimit(8);
            q.setOffset(offset);
            SearchResponse page = call(cb -> service.executeSearch(q, cb));
            assertEquals(10, page.data.itemsCount);
            assertEquals(offset == 0 ? 8 : 2, page.data.searchItems.size());
            for (SearchResponse.Items item : page.data.searchItems) {
                assertTrue(seen.add(item.id));
                assertEquals("Site", item.type);
                // parseColor throws on a malformed colour code, so this line fails the test
                // without an assert.
                Color.parseColor(item.colorCode);
                assertNotNull(item.categoryIcon);
                assertNotNull(item.mainPicture.getMediumImageUrl());
            }
        }
    }

    /** No token is stored: the first call's 401 makes RetryCallback sign in with the stored user and run it again. */
    @Test
    public void uploadedPictureAndCommentShowInTheComments() throws Exception {
        signIn();
        File picture = File.createTempFile("shot", ".jpg");
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        UploadResponse upload = call(cb -> service.upload(picture, cb));
        assertEquals(200, upload.meta.statusCode);

        CommentRequest comment = new CommentRequest();
        comment.type = CommentRequest.Type.Site;
        comment.ObjectID = 2;
        comment.BodyText = "خوشمزه بود";
        // The upload's temporary path links the picture to the comment, which is why the comment's
        // large image URL must later lie under /images/uploads/.
        comment.UploadedPicturePath = upload.data.tempUploadPath;
        ok(cb -> service.sendComment(comment, cb));

        CommentResponse comments = call(cb -> service.getComments("Site", "like", "2", 5, 0, cb));
        CommentResponse.CommentModel first = comments.data.items.get(0);
        assertEquals("خوشمزه بود", first.bodyText);
        // The comment is credited to the same id that profileSaveRenewsTheToken reads as the
        // signed-in user's profile.
        assertEquals("0b1e7a52-1a11-4c5e-9d0a-000000000001", first.userID);
        assertTrue(first.createdDate.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(first.displayLargeImageUrl.startsWith(SERVER.baseUrl() + "/images/uploads/"));
        // One comment gives a count of 1, so site 2 must start with none.
        assertEquals(1, site(2).getCommentCount());
    }

    @Test
    public void voteRateSaveHangoutAndFollowShowInTheNextReads() {
        signIn();
        // A like followed by a dislike must leave a single dislike. The late DELETE of the old
        // like must not remove it, so the counts below are 0 likes and 1 dislike. That DELETE only
        // has to succeed; its meta is not checked.
        ok(cb -> service.likeDislike(new LikeDislikeModel(3, "likeSite"), cb));
        ok(cb -> service.likeDislike(new LikeDislikeModel(3, "dislikeSite"), cb));
        ServiceHelperTest.<SimpleResponse>call(cb -> service.removeLikeDislike(3, "likeSite", cb)); // the switch's DELETE of the old vote, arriving late
        RateModel rate = new RateModel();
        rate.objectId = 3;
        rate.objectType = RateModel.RateObjectType.Site;
        rate.rateNumber = 6;
        ok(cb -> service.rateSite(rate, cb));
        ok(cb -> service.saveSite("3", cb));      // POST with no body
        ok(cb -> service.setHangout("3", cb));    // POST with no body
        SiteModel site = site(3);
        assertEquals(0, site.getLikeCount());
        assertEquals(1, site.getDisLikeCount());
        assertTrue(site.isUserDisLikesThis() && site.isUserSavedThis() && site.isUserHangoutThis());
        assertEquals(1, site.HangoutCount);
        assertEquals("7.0", site.getRate()); // seed rate 8 and this 6

        SaveSiteResponse saved = call(cb -> service.getSaveSite(8, 0, cb));
        // Site 3, saved above, must come first in the saved list.
        assertEquals(3, saved.data.sites.get(0).id);
        assertNotNull(saved.data.sites.get(0).mainPicture.Picture.getLargeImageUrl());

        ok(cb -> service.followRequest(new FollowRequest(REZA), cb));
        ProfileResponse reza = call(cb -> service.getProfileInfo(REZA, cb));
        assertTrue(reza.data.isCurentUserFollowThis());
        // A follower count of 1 after this single follow means the seed gives REZA no followers.
        assertEquals(1, reza.data.getFollowerCount());
        ok(cb -> service.followRequest(new FollowRequest(REZA), cb)); // the same request unfollows
        ProfileResponse again = call(cb -> service.getProfileInfo(REZA, cb));
        assertFalse(again.data.isCurentUserFollowThis());
    }

    /** No token is stored: saving the profile goes through RetryCallback too, so its 401 gets a token and the save runs again. */
    @Test
    public void profileSaveRenewsTheToken() {
        signIn();
        UserModel user = new UserModel();
        user.setFirstName("Ali");
        ok(cb -> service.setProfileInfo(user, cb));
        // The save's retry must have gone through: reading the same user's profile by id shows the
        // new first name.
        ProfileResponse me = call(cb -> service.getProfileInfo("0b1e7a52-1a11-4c5e-9d0a-000000000001", cb));
        assertEquals("Ali", me.data.getFirstName());
    }
}
