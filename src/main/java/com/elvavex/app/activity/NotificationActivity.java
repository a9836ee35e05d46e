/*
 * Shows one notification passed in the launching intent, marks it read in the local database and
 * lets the user delete it. onCreate builds the views and the toolbar. Only when the
 * INSERT_FROM_APP extra is true does it read the message, fill in its subject, body and date, and
 * wire the delete button. The button removes the local row and, for messages that have a subject,
 * also asks the server to delete it through deletMassage. Every exit from the screen shown here
 * (close icon, back key, delete button) returns the DELETED result code to the caller, whether or
 * not anything was removed.
 */
package com.elvavex.app.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.elvavex.app.R;
import com.elvavex.app.logic.model.MessageResult;
import com.elvavex.app.logic.model.SimpleResponse;
import com.elvavex.app.util.Toaster;
import com.elvavex.app.util.database.DatabaseHelper;
import com.elvavex.app.webservice.ServiceHelper;

import lib.elvavexAssets.customui.widget.Fonts;
import lib.elvavexAssets.customui.widget.IconTextView;
import lib.elvavexAssets.customui.widget.PersianTextView;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationActivity extends BaseActivity {

    private com.balysv.materialmenu.MaterialMenuDrawable navigationIcon;
    private Toolbar toolbar;

    DatabaseHelper databaseHelper;
    private IconTextView closeIcon;
    private TextView searchIcon;
    private TextView settingsIcon;
    private String id;
    /**
     * Set in onCreate from whether the message has a subject, then read by the delete button's
     * handler to decide whether the server delete also runs.
     */
    private boolean systemMessage;

    /**
     * The result code the caller receives on every exit path from this screen.
     */
    public static final int DELETED = 1005;
    public static final int REQUEST_CHANGE = 1007;
    /**
     * Boolean intent extra that defaults to false when absent; in that case the body, subject and
     * date views stay unfilled and the button gets no click listener.
     */
    public static final String INSERT_FROM_APP = "insertFromApp";

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.mainToolbar);
        closeIcon = (IconTextView) findViewById(R.id.toolbar_main_close_icon);

        navigationIcon = new com.balysv.materialmenu.MaterialMenuDrawable(this, this.getResources().getColor(R.color.white), com.balysv.materialmenu.MaterialMenuDrawable.Stroke.REGULAR);
        toolbar.setNavigationIcon(navigationIcon);

        // These icons are looked up inside the toolbar, so they must be part of the toolbar's
        // layout, not just the activity's.
        searchIcon = (TextView) toolbar.findViewById(R.id.toolbar_main_search_icon);
        settingsIcon = (TextView) toolbar.findViewById(R.id.toolbar_main_setting_icon);
        searchIcon.setVisibility(View.GONE);

        setSupportActionBar(toolbar);

        navigationIcon.setRTLEnabled(false);
        // Clearing the navigation icon after setSupportActionBar leaves the close icon as the
        // toolbar's only exit control.
        toolbar.setNavigationIcon(null);

        // INVISIBLE keeps the settings icon's space in the toolbar layout, while the search icon
        // above is GONE and takes none.
        settingsIcon.setVisibility(View.INVISIBLE);
        closeIcon.setVisibility(View.VISIBLE);

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(DELETED);
                finish();
            }
        });

        // Blanking the action bar title leaves the custom title view below as the only visible
        // title text.
        setTitle("");
        PersianTextView title = (PersianTextView) toolbar.findViewById(R.id.toolbar_main_title);
        title.setSelected(true);
        title.setText(getResources().getString(R.string.notification_title));
        title.setPadding(0, 0,0, 0);
    }

    /**
     * Starts an asynchronous server delete by message id. The delete button calls finish right
     * after starting it without waiting, so the success toast may appear after this screen has
     * closed.
     */
    public void deletMassage(Long id) {
        ServiceHelper.getInstance().deleteMessage(id, new retrofit.Callback<SimpleResponse>() {
            @Override
            public void success(SimpleResponse simpleResponse, Response response) {

                Toaster.toast(NotificationActivity.this, getResources().
                        getString(R.string.deleted_msg_success));
            }

            // A failed server delete is ignored: no message is shown, and the local row the caller
            // already removed stays removed.
            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back runs the close icon's handler first, so the DELETED result is set before finish;
        // super then calls finish again.
        closeIcon.performClick();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_activity);

        final PersianTextView notifText = (PersianTextView) findViewById(R.id.notif_text);
        PersianTextView notifDate = (PersianTextView) findViewById(R.id.notif_date);
        PersianTextView notifSubject = (PersianTextView) findViewById(R.id.notif_subject);
        com.rey.material.widget.Button openApp = (com.rey.material.widget.Button) findViewById(R.id.open_app);
        databaseHelper = new DatabaseHelper(NotificationActivity.this);
        Fonts.init(this);
        openApp.setTypeface(Fonts.typeface);
        initToolbar();

        if (getIntent().getBooleanExtra(INSERT_FROM_APP, false)) {
            openApp.setText(getResources().getString(R.string.delete_notification));
            openApp.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_google));
            final MessageResult message = (MessageResult) getIntent().getSerializableExtra("MESSAGE_DETAIL_OBJECT");
            // A null subject marks a system message. It is marked read in the same table as a
            // regular message, and systemMessage then picks the delete path.
            if (message.getSubject() != null) {
                notifSubject.setText(message.getSubject());
                databaseHelper.setReadElvavexNotifications(message.getId());
                systemMessage = false;
            } else {
                notifSubject.setText(getString(R.string.notification_system));
                databaseHelper.setReadElvavexNotifications(message.getId());
                systemMessage = true;
            }
            // The body is rendered as HTML, so its tags become styled text instead of appearing
            // literally.
            notifText.setText(Html.fromHtml(message.getBodyText()));

            // The date is shown as a localized prefix joined directly to the message's send date
            // string, with no reformatting.
            notifDate.setText(getResources().getString(R.string.notif_date_pre) + message.getSendDate());

            openApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both branches delete the local row. Only a message with a subject is also
                    // deleted on the server, since system messages are handled locally only.
                    if (systemMessage){
                        databaseHelper.deleteHmagardiNotification(message.getId());
                    }else {
                        databaseHelper.deleteHmagardiNotification(message.getId());
                        deletMassage(message.getId());
                    }
                    setResult(DELETED);
                    finish();
                }
            });
        }
    }
}
