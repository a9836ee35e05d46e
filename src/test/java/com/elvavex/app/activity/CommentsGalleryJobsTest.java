/*
 * Tests the comments tab and the photo gallery of a place's detail screen, using helpers shared
 * with DetailJobsTest. Each guest action is first checked to ask for login. signIn then switches
 * the session, and a new detail screen is opened for the signed-in steps. comments opens the tab
 * and waits for rows, row returns a visible row, and send types a body and expects a toast after
 * the send tap. The last test counts POST calls on the test server and reads the comments back
 * through the service layer, to check that the picture went out once with its comment.
 */
package com.elvavex.app.activity;

import static com.elvavex.app.activity.DetailJobsTest.app;
import static com.elvavex.app.activity.DetailJobsTest.assertLoginAsked;
import static com.elvavex.app.activity.DetailJobsTest.assertToastAfter;
import static com.elvavex.app.activity.DetailJobsTest.dialog;
import static com.elvavex.app.activity.DetailJobsTest.open;
import static com.elvavex.app.activity.DetailJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavex.app.AppTest;
import com.elvavex.app.R;
import com.elvavex.app.logic.model.CommentResponse;
import com.elvavex.app.view.dialog.AddPictureDialog;
import com.elvavex.app.view.dialog.ReportDialog;
import com.elvavex.app.view.fragment.CommentsFragment;
import com.elvavex.app.webservice.ServiceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Comments on a detail screen and its photo gallery. */
public class CommentsGalleryJobsTest extends AppTest {

    /**
     * Reads the fragment from BaseDetailActivity's commentsFragment field through
     * DetailJobsTest.field, after a fixed 1500 ms settle. It returns only once the list shows at
     * least one child row, so row(f, 0) has a view to return.
     */
    static CommentsFragment comments(BaseDetailActivity a) {
        click(a, R.id.tab_comments);
        settle(1500);
        CommentsFragment f = (CommentsFragment) DetailJobsTest.field(a, BaseDetailActivity.class, "commentsFragment");
        ListView list = (ListView) f.getView().findViewById(R.id.commentsList);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return f;
    }

    /**
     * getChildAt indexes the visible child views, not adapter positions. Index 0 is the first row
     * on screen, and the call gives null if the list shows no rows.
     */
    static View row(CommentsFragment f, int i) {
        ListView list = (ListView) f.getView().findViewById(R.id.commentsList);
        return list.getChildAt(i);
    }

    static void send(CommentsFragment f, String body, String toast) {
        TextView input = (TextView) f.getView().findViewById(R.id.inputComment);
        // Focus is set on the view and also on the activity's shadow, because Robolectric tracks
        // the activity's current focus separately.
        input.requestFocus();
        shadowOf((Activity) input.getContext()).setCurrentFocus(input);
        input.setText(body);
        // The send button shows only once there is text; with an empty field it is GONE, as
        // readPostAndReply checks first.
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.btnSend).getVisibility());
        assertToastAfter(() -> f.getView().findViewById(R.id.btnSend).performClick(), toast);
    }

    /** Read a place's comments, post one, one with a picture, and a reply; the send stays hidden while empty. */
    @Test
    public void readPostAndReply() throws Exception {
        SiteDetailActivity guest = open(SiteDetailActivity.class, 1);
        CommentsFragment g = comments(guest);
        row(g, 0).findViewById(R.id.btnReply).performClick();
        assertLoginAsked(string(R.string.you_should_be_login_to_comment));

        signIn("reza", "secret3");
        SiteDetailActivity a = open(SiteDetailActivity.class, 1);
        CommentsFragment f = comments(a);
        assertEquals(View.GONE, f.getView().findViewById(R.id.btnSend).getVisibility());
        send(f, "غذای خوبی داشت", "نظر شما ثبت شد");

        // The gallery button starts a pick for a result. The test answers it with a file URI to an
        // 8x8 PNG that it writes into the cache directory.
        f.getView().findViewById(R.id.btnCamera).performClick();
        dialog(a, AddPictureDialog.class).getView().findViewById(R.id.btnGallery).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        java.io.File png = new java.io.File(a.getCacheDir(), "c.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        send(f, "با عکس", "نظر شما ثبت شد");

        // Tapping reply on the first row shows the replier layout before the reply is sent.
        row(f, 0).findViewById(R.id.btnReply).performClick();
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.replierLayout).getVisibility());
        send(f, "پاسخ", "نظر شما ثبت شد");

        CommentsFragment again = comments(open(SiteDetailActivity.class, 1));
        ListView list = (ListView) again.getView().findViewById(R.id.commentsList);
        // At least one row existed before, and three sends were made here, so at least four
        // comments are expected.
        assertTrue(list.getAdapter().getCount() >= 4);
    }

    /** Like, dislike and report a comment; its author's avatar opens the profile. */
    @Test
    public void likeDislikeReportComment() {
        SiteDetailActivity guest = open(SiteDetailActivity.class, 1);
        comments(guest);
        // The return value of comments was discarded above, so the guest's fragment is read again
        // from the field.
        row((CommentsFragment) DetailJobsTest.field(guest, BaseDetailActivity.class, "commentsFragment"), 0).findViewById(R.id.btnLike).performClick();
        assertLoginAsked(string(R.string.you_should_be_login_to_like_this));

        signIn("reza", "secret3");
        SiteDetailActivity a = open(SiteDetailActivity.class, 1);
        CommentsFragment f = comments(a);
        assertToastAfter(() -> row(f, 0).findViewById(R.id.btnLike).performClick(), string(R.string.you_like_this));
        assertToastAfter(() -> row(f, 0).findViewById(R.id.btnDislike).performClick(), string(R.string.you_dislike_this));
        row(f, 0).findViewById(R.id.btnReport).performClick();
        // Reporting opens a popup; its left button sends the report, and the toast confirms it.
        assertToastAfter(() -> ShadowDialog.getLatestDialog().findViewById(R.id.popup_leftButton).performClick(), string(R.string.report_sent));
        row(f, 0).findViewById(R.id.avatar).performClick();
        assertEquals(ProfileUserDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The slider opens the slideshow; the grid pages the photos; like, share and report a photo. */
    @Test
    public void galleryAndSlideshow() {
        SiteDetailActivity a = open(SiteDetailActivity.class, 6);
        android.support.v4.view.ViewPager slider = (android.support.v4.view.ViewPager) a.findViewById(R.id.pager);
        slider.getChildAt(0).performClick();
        Intent show = nextStarted();
        assertEquals(GallerySlideShowActivity.class.getName(), show.getComponent().getClassName());

        Intent gridIntent = GalleryGridActivity.createIntent(a, "میدان نقش جهان", "6", "Site", true);
        GalleryGridActivity grid = start(GalleryGridActivity.class, gridIntent);
        android.widget.GridView gv = (android.widget.GridView) grid.findViewById(R.id.galleryGrid);
        waitFor(() -> gv.getAdapter() != null && gv.getAdapter().getCount() >= 3);
        // Tapping grid position 1 starts the slideshow for a result. Its intent is reused to start
        // the slideshow twice, once as a guest and once signed in.
        gv.performItemClick(null, 1, 1);
        Intent fromGrid = shadowOf(grid).getNextStartedActivityForResult().intent;

        GallerySlideShowActivity guestShow = start(GallerySlideShowActivity.class, fromGrid);
        click(guestShow, R.id.favoriteBtn);
        assertLoginAsked(string(R.string.you_should_be_login_to_like_this));

        signIn("sara", "secret2");
        GallerySlideShowActivity s = start(GallerySlideShowActivity.class, fromGrid);
        settle(300);
        assertToastAfter(() -> click(s, R.id.favoriteBtn), string(R.string.you_like_this));
        click(s, R.id.shareBtn);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text must start with the title passed to createIntent, then a newline, then a
        // link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("میدان نقش جهان\nhttp"));
        click(s, R.id.reportBtn);
        Fragment report = dialog(s, ReportDialog.class);
        // In a photo's report dialog, the site report options stay hidden.
        assertEquals(View.GONE, report.getView().findViewById(R.id.siteReports).getVisibility());
        assertToastAfter(() -> report.getView().findViewById(R.id.reportSpam).performClick(), string(R.string.report_successfully_sent));
    }

    /** Send tapped while a camera picture still uploads: the comment goes out once, with the picture. */
    @Test
    public void cameraPictureCommentSentOnceWithIt() throws Exception {
        signIn("reza", "secret3");
        SiteDetailActivity a = open(SiteDetailActivity.class, 1);
        CommentsFragment f = comments(a);
        // Points the shadow external storage at the parent of DCIM and creates DCIM/Camera, so
        // that this directory exists before the camera button runs.
        java.io.File dcim = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
        new java.io.File(dcim, "Camera").mkdirs();
        f.getView().findViewById(R.id.btnCamera).performClick();
        AddPictureDialog camera = (AddPictureDialog) dialog(a, AddPictureDialog.class);
        camera.getView().findViewById(R.id.btnCamera).performClick();
        Intent shot = shadowOf(a).getNextStartedActivityForResult().intent;
        // The test itself writes the JPEG to the file the dialog chose. The camera result then
        // carries no data intent, so the picture is known only through that file.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(camera.getImageFile())) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
        // Send is tapped right after the result, while the picture may still be uploading;
        // settle(1000) then lets pending work finish.
        send(f, "با دوربین", "نظر شما ثبت شد");
        settle(1000);
        // Exactly one comment POST shows that the comment was not sent again when the upload
        // ended.
        assertEquals(1, SERVER.calls("POST /api/v2/comment"));
        CommentResponse read = SuggestPlaceJobsTest.read(cb -> ServiceHelper.getInstance().getComments("Site", "insert", "1", 20, 0, cb));
        // get() throws if no comment with this body came back, which fails the test.
        CommentResponse.CommentModel sent = read.data.items.stream().filter(c -> "با دوربین".equals(c.bodyText)).findFirst().get();
        assertTrue(sent.displaySmallImageUrl != null);
    }
}
