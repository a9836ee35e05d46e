/*
 * Keeps the app's local SQLite store: saved sites, one user profile row, plain notifications,
 * elvavex messages and a last-seen message id, each in its own table. Each public data method
 * opens the database through getWritableDatabase and does one read or write with raw SQL or
 * ContentValues. On return it closes its cursors and then the database. Profile changes all target
 * the row with id 1, which insertProfile makes by emptying the table before inserting. The last-id
 * table works the same way: updateNotificationLastID changes only row 1, so that row must first
 * come from insertNotificationLastID, and getLastSeenId returns -1 while the table is empty.
 */
package com.elvavex.app.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvavex.app.logic.model.MessageResult;
import com.elvavex.app.logic.model.SavedSiteModel;
import com.elvavex.app.logic.model.UserModel;
import com.elvavex.app.util.CalendarTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate the first time the database file is
 * opened and onUpgrade when DATABASE_VERSION rises above the stored version.
 */
@SuppressWarnings("unused")
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes onUpgrade run on the next open, which drops every table and recreates it
     * empty, losing all stored rows.
     */
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "hamgardidb";

    /**
     * Table names; onCreate, onUpgrade and deleteUser each touch all five, so a new table has to
     * be added in all three places.
     */
    private final String TABLE_FAVORITE = "favoriteItems";
    private final String TABLE_PROFILE = "profile";
    private final String TABLE_NOTIFCATIONS = "notification";
    private final String TABLE_ELVAVEX_LAST_MSG_ID = "elvavex_last_msg_id";
    private final String TABLE_ELVAVEX_MESSAGES = "elvavex";

    /**
     * Columns of the favorite table; its id is the caller-supplied site id rather than an assigned
     * one, which is what lets addToFavorite replace an existing row for the same site.
     */
    private final String FAVORITE_ID = "id";
    private final String FAVORITE_LIKE_COUNT = "like_count";
    private final String FAVORITE_IMAGE = "image_url";
    private final String FAVORITE_COMMENT_COUNT = "comment_count";
    private final String FAVORITE_TITLE = "title";

    /**
     * Shared primary key name for the profile, notification, last-id and elvavex tables. As
     * INTEGER PRIMARY KEY it aliases the SQLite rowid, so SQLite fills it in when an insert leaves
     * it out.
     */
    private final String ID = "id";
    /**
     * Profile table columns; counts are declared INTEGER and the rest TEXT, and getProfile and
     * insertProfile map each one to a UserModel field.
     */
    private final String USER_ID = "uid";
    private final String USER_PICTURE = "picture";
    private final String USER_FIRST_NAME = "first_name";
    private final String USER_LAST_NAME = "last_name";
    private final String USER_PROVIENCE = "provience";
    private final String USER_CITY = "city";
    private final String USER_GENDER = "gender";
    private final String USER_FOLLOWER_COUNT = "follower_count";
    private final String USER_FOLLOWEE_COUNT = "followee_count";
    private final String USER_HANGOUT_COUNT = "hangout_count";
    private final String USER_COMMENT_COUNT = "comment_count";
    private final String USER_UNREAD_SOCIAL_ACTIVITY_NOTIFICATION = "unRead_social_activity_notification";
    private final String USER_UNREAD_FOLLOW_NOTIFICATION = "unRead_follow_notification";
    private final String USER_PHOTO_COUNT = "photo_count";
    private final String USER_NAME = "user_name";
    private final String USER_ADDRESS = "address";
    private final String USER_BIRTHDAY = "birthday";
    private final String USER_CELLPHONE = "cellphone";
    private final String USER_PHONE_NUMBER = "phone_number";

    /**
     * Columns of the plain notification table, keyed by the shared ID.
     */
    private final String MESSAGE_TEXT = "text";
    private final String MESSAGE_DATE = "date";
    private final String MESSAGE_READ = "read";

    /**
     * Single value column of the last-id table, read with getLong and written by the insert and
     * update methods.
     */
    private final String LAST_ID = "last_id";

    /**
     * Columns of the elvavex message table; msgId holds the message's own id, separate from the
     * row id in ID, and is the key the delete and set-read methods match on.
     */
    private final String H_MESSAGE_ID = "msgId";
    private final String H_MESSAGE_SUBJECT = "subject";
    private final String H_MESSAGE_TEXT = "bodyText";
    /**
     * Same column name as MESSAGE_READ; getUnreadCount relies on this to filter the elvavex table
     * with MESSAGE_READ.
     */
    private final String H_MESSAGE_READ = "read";
    private final String H_MESSAGE_USER_NAME = "userDisplayName";
    private final String H_MESSAGE_USER_ID = "userId";
    private final String H_MESSAGE_SEND_DATE = "sendDate";

    /**
     * Opening or creating the file waits until the first getWritableDatabase call, not this
     * constructor.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Builds the whole schema on a fresh file; onUpgrade also rebuilds through this method, so it
     * is the single place tables are defined.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_SAVED_SITE_TABLE = "CREATE TABLE " + TABLE_FAVORITE + "(" + FAVORITE_ID + " INTEGER PRIMARY KEY," + FAVORITE_TITLE + " TEXT," + FAVORITE_COMMENT_COUNT + " INTEGER," + FAVORITE_IMAGE + " TEXT," + FAVORITE_LIKE_COUNT + " INTEGER)";
        String CREATE_PROFILE_TABLE = "CREATE TABLE " + TABLE_PROFILE + "(" + ID + " INTEGER PRIMARY KEY ," + USER_ID + " TEXT," + USER_PICTURE + " TEXT," + USER_FIRST_NAME + " TEXT," + USER_LAST_NAME + " TEXT," + USER_PROVIENCE + " TEXT," + USER_CITY + " TEXT," + USER_GENDER + " TEXT," + USER_FOLLOWER_COUNT + " INTEGER," + USER_FOLLOWEE_COUNT + " INTEGER," + USER_HANGOUT_COUNT + " INTEGER," + USER_COMMENT_COUNT + " INTEGER," + USER_PHOTO_COUNT + " INTEGER," + USER_UNREAD_SOCIAL_ACTIVITY_NOTIFICATION + " INTEGER," + USER_UNREAD_FOLLOW_NOTIFICATION + " INTEGER," + USER_NAME + " TEXT," + USER_ADDRESS + " TEXT," + USER_BIRTHDAY + " TEXT," + USER_CELLPHONE + " TEXT," + USER_PHONE_NUMBER + " TEXT" + ")";
        String CREATE_NOTIFICATIONS_TABLE = "CREATE TABLE " + TABLE_NOTIFCATIONS + "(" + ID + " INTEGER PRIMARY KEY ," + MESSAGE_TEXT + " TEXT," + MESSAGE_DATE + " TEXT," + MESSAGE_READ + ", int)";

        String CREATE_ELVAVEX_LAST_ID_TABLE = "CREATE TABLE " + TABLE_ELVAVEX_LAST_MSG_ID + "(" + ID + " INTEGER PRIMARY KEY ," + LAST_ID + " LONG)";

        // Columns declared int get INTEGER affinity, so the "1" string setReadElvavexNotifications
        // writes is stored as integer 1.
        String CREATE_ELVAVEX_TABLE = "CREATE TABLE " + TABLE_ELVAVEX_MESSAGES + "(" + ID + " INTEGER PRIMARY KEY ," + H_MESSAGE_ID + " int," + H_MESSAGE_SUBJECT + " TEXT," + H_MESSAGE_TEXT + " TEXT," + H_MESSAGE_USER_NAME + " TEXT," + H_MESSAGE_USER_ID + " TEXT," + H_MESSAGE_SEND_DATE + " TEXT," + H_MESSAGE_READ + " int)";

        db.execSQL(CREATE_SAVED_SITE_TABLE);
        db.execSQL(CREATE_PROFILE_TABLE);
        db.execSQL(CREATE_NOTIFICATIONS_TABLE);
        db.execSQL(CREATE_ELVAVEX_LAST_ID_TABLE);
        db.execSQL(CREATE_ELVAVEX_TABLE);
    }

    /**
     * Ignores both version numbers: any upgrade discards all five tables and their data, then
     * recreates the schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFCATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ELVAVEX_LAST_MSG_ID);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ELVAVEX_MESSAGES);

        // Create tables again
        onCreate(db);
    }

    /**
     * Upserts one saved site keyed by its id: CONFLICT_REPLACE removes an existing row with the
     * same id and inserts the new one, so saving a site twice leaves one row with the latest
     * values.
     */
    public void addToFavorite(SavedSiteModel savedSiteModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FAVORITE_ID, savedSiteModel.id);
        values.put(FAVORITE_LIKE_COUNT, savedSiteModel.likeCount);
        values.put(FAVORITE_COMMENT_COUNT, savedSiteModel.commentCount);
        // Both checks are needed before the chained read. When either is null, image_url is left
        // out and the row stores NULL there. Only the image put is guarded; the title is always
        // written.
        if (savedSiteModel.mainPicture != null)
        if (savedSiteModel.mainPicture.Picture != null)
        values.put(FAVORITE_IMAGE, savedSiteModel.mainPicture.Picture.getLargeImageUrl());
        values.put(FAVORITE_TITLE, savedSiteModel.title);
        db.insertWithOnConflict(TABLE_FAVORITE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /**
     * Reads hangout_count from the first profile row, subtracts one and writes it to row id 1;
     * with a stored count of 3 the row ends at 2.
     */
    public void decreaseUserHangoutCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        String hangoutCount = "0";
        int hangCount = 0;
        String selectQuery = "SELECT * FROM " + TABLE_PROFILE;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // With no profile row the default "0" is parsed and the update matching id 1 changes
        // nothing. A NULL count makes getString return null and parseInt throw
        // NumberFormatException.
        if (cursor.moveToFirst())
            hangoutCount = cursor.getString(cursor.getColumnIndex(USER_HANGOUT_COUNT));
        hangCount = Integer.parseInt(hangoutCount);
        ContentValues values = new ContentValues();
        values.put(USER_HANGOUT_COUNT, hangCount - 1);
        // The write targets id 1, not the row just read; insertProfile keeps these the same row.
        db.update(TABLE_PROFILE, values, ID + "=1", null);
        cursor.close();
        db.close();
    }

    /**
     * Removes the saved site with this id; an id with no row deletes nothing.
     */
    public void deleteFromFavorite(int siteId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_FAVORITE, FAVORITE_ID + " = ?", new String[]{String.valueOf(siteId)});
        db.close();
    }

    /**
     * Deletes every elvavex row whose msgId equals the argument and returns true whether or not
     * any row matched.
     */
    public boolean deleteHmagardiNotification(long msgId) {
        SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DELETE FROM " + TABLE_ELVAVEX_MESSAGES + " WHERE " + H_MESSAGE_ID + "=" + msgId);
        db.close();
        return true;
    }

    /**
     * Deletes the notification row with this row id, the first value in each list from
     * getAllNotification.
     */
    public void deleteNotifications(long messageId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_NOTIFCATIONS + " WHERE " + ID + "=" + messageId);
        db.close();
    }

    /**
     * Clears the profile picture to an empty string, but only when some profile row currently
     * holds exactly this value, so a picture that has already been replaced leaves the current one
     * untouched. A null argument becomes the text "null" through String.valueOf.
     */
    public void deleteProfilePicture(String picture) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_PROFILE + " WHERE " + USER_PICTURE + "= ?", new String[]{String.valueOf(picture)});
        if (cursor.getCount() > 0) {
            ContentValues values = new ContentValues();
            values.put(USER_PICTURE, "");
            db.update(TABLE_PROFILE, values, ID + "=1", null);
        }
        cursor.close();
        db.close();
    }

    /**
     * Empties all five tables but keeps the schema; afterwards getProfile returns a blank
     * UserModel and getLastSeenId returns -1.
     */
    public void deleteUser() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_PROFILE);
        db.execSQL("DELETE FROM " + TABLE_FAVORITE);
        db.execSQL("DELETE FROM " + TABLE_ELVAVEX_LAST_MSG_ID );
        db.execSQL("DELETE FROM " + TABLE_ELVAVEX_MESSAGES);
        db.execSQL("DELETE FROM " + TABLE_NOTIFCATIONS);
        db.close();
    }

    /**
     * Builds a SavedSiteModel per favorite row and returns them in the reverse of cursor order,
     * for example rows read as A, B, C come back C, B, A; an empty table gives an empty list.
     */
    public List<SavedSiteModel> getAllFavoriteItems() {
        List<SavedSiteModel> favoriteList = new ArrayList<SavedSiteModel>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_FAVORITE;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                SavedSiteModel item = new SavedSiteModel();
                item.setId(cursor.getInt(cursor.getColumnIndex(FAVORITE_ID)));
                item.setTitle(cursor.getString(cursor.getColumnIndex(FAVORITE_TITLE)));
                item.setLikeCount(cursor.getInt(cursor.getColumnIndex(FAVORITE_LIKE_COUNT)));
                item.setCommentCount(cursor.getInt(cursor.getColumnIndex(FAVORITE_COMMENT_COUNT)));
                // Only the stored image URL string is restored, through setMainPicture.
                item.setMainPicture(cursor.getString(cursor.getColumnIndex(FAVORITE_IMAGE)));
                favoriteList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        Collections.reverse(favoriteList);
        return favoriteList;
    }

    /**
     * Maps each elvavex row to a MessageResult; setId receives msgId, not the table's row id, and
     * read becomes true for any nonzero value. An empty table gives an empty list.
     */
    public List<MessageResult> getAllElvavexNotifications() {
        List<MessageResult> elvavexNotification = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_ELVAVEX_MESSAGES;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // A fresh cursor sits before the first row, so moveToNext alone visits every row,
        // including the first.
        while (cursor.moveToNext()) {
            MessageResult messageResult = new MessageResult();
            messageResult.setId(cursor.getInt(cursor.getColumnIndex(H_MESSAGE_ID)));
            messageResult.setSubject(cursor.getString(cursor.getColumnIndex(H_MESSAGE_SUBJECT)));
            messageResult.setBodyText(cursor.getString(cursor.getColumnIndex(H_MESSAGE_TEXT)));
            messageResult.setUserDisplayName(cursor.getString(cursor.getColumnIndex(H_MESSAGE_USER_NAME)));
            messageResult.setUserId(cursor.getString(cursor.getColumnIndex(H_MESSAGE_USER_ID)));
            messageResult.setSendDate(cursor.getString(cursor.getColumnIndex(H_MESSAGE_SEND_DATE)));
            int readInt = cursor.getInt(cursor.getColumnIndex(H_MESSAGE_READ));
            boolean read = readInt != 0;
            messageResult.setRead(read);
            elvavexNotification.add(messageResult);
        }
        cursor.close();
        db.close();
        return elvavexNotification;
    }

    /**
     * Returns each notification as four strings in fixed order: row id, text, date and read flag,
     * for example ["5", text, date, "0"]; callers index these positions.
     */
    public ArrayList<ArrayList<String>> getAllNotification() {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<ArrayList<String>> notificationList = new ArrayList<>();
        ArrayList<String> item;
        String selectQuery = "SELECT * FROM " + TABLE_NOTIFCATIONS;
        Cursor cursor = db.rawQuery(selectQuery, null);
        while (cursor.moveToNext()) {
            item = new ArrayList<>();
            item.add(String.valueOf(cursor.getInt(cursor.getColumnIndex(ID))));
            item.add(cursor.getString(cursor.getColumnIndex(MESSAGE_TEXT)));
            item.add(cursor.getString(cursor.getColumnIndex(MESSAGE_DATE)));
            item.add(String.valueOf(cursor.getInt(cursor.getColumnIndex(MESSAGE_READ))));
            notificationList.add(item);
        }
        cursor.close();
        db.close();
        return notificationList;
    }

    /**
     * Returns the last id from the first row of the last-id table, or -1 when the table is empty,
     * as on a fresh database and after deleteUser.
     */
    public long getLastSeenId() {
        long lastId;
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_ELVAVEX_LAST_MSG_ID;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            lastId=cursor.getLong(cursor.getColumnIndex(LAST_ID));
        } else {
            lastId= -1;
        }
        cursor.close();
        db.close();
        return lastId;
    }

    /**
     * Fills a UserModel from the first profile row; with no row it returns a new UserModel with no
     * fields set, never null.
     */
    public UserModel getProfile() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_PROFILE;
        Cursor cursor = db.rawQuery(selectQuery, null);
        UserModel userModel = new UserModel();
        if (cursor.moveToFirst()) {
            userModel.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID)));
            userModel.setPictureProfile(cursor.getString(cursor.getColumnIndex(USER_PICTURE)));
            userModel.setFirstName(cursor.getString(cursor.getColumnIndex(USER_FIRST_NAME)));
            userModel.setLastName(cursor.getString(cursor.getColumnIndex(USER_LAST_NAME)));
            userModel.setProvinceRef(cursor.getString(cursor.getColumnIndex(USER_PROVIENCE)));
            userModel.setCityRef(cursor.getString(cursor.getColumnIndex(USER_CITY)));
            userModel.setGender(cursor.getString(cursor.getColumnIndex(USER_GENDER)));
            userModel.setFollowerCount(cursor.getInt(cursor.getColumnIndex(USER_FOLLOWER_COUNT)));
            userModel.setFolloweeCount(cursor.getInt(cursor.getColumnIndex(USER_FOLLOWEE_COUNT)));
            userModel.setHangoutCount(cursor.getInt(cursor.getColumnIndex(USER_HANGOUT_COUNT)));
            userModel.setCommentCount(cursor.getInt(cursor.getColumnIndex(USER_COMMENT_COUNT)));
            userModel.setPhotoCount(cursor.getInt(cursor.getColumnIndex(USER_PHOTO_COUNT)));
            userModel.setUnReadFollowNotification(cursor.getInt(cursor.getColumnIndex(USER_UNREAD_FOLLOW_NOTIFICATION)));
            userModel.setUnReadSocialActivityNotification(cursor.getInt(cursor.getColumnIndex(USER_UNREAD_SOCIAL_ACTIVITY_NOTIFICATION)));
            userModel.setUserName(cursor.getString(cursor.getColumnIndex(USER_NAME)));
            userModel.setAddress(cursor.getString(cursor.getColumnIndex(USER_ADDRESS)));
            userModel.setUserBirthDay(cursor.getString(cursor.getColumnIndex(USER_BIRTHDAY)));
            userModel.setCellphoneNumber(cursor.getString(cursor.getColumnIndex(USER_CELLPHONE)));
            userModel.setPhoneNumber(cursor.getString(cursor.getColumnIndex(USER_PHONE_NUMBER)));
        }
        cursor.close();
        db.close();
        return userModel;
    }

    /**
     * Counts rows whose read equals 0 across the notification and elvavex tables, for example 2
     * unread notifications plus 3 unread messages gives 5. Rows whose read is NULL or 1 are not
     * counted.
     */
    public int getUnreadCount() {
        int unReadCount = 0;
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQueryNoti = "SELECT * FROM " + TABLE_NOTIFCATIONS + " WHERE " + MESSAGE_READ + "=0";
        Cursor cursorNoti = db.rawQuery(selectQueryNoti, null);
        String selectQueryElvavex = "SELECT * FROM " + TABLE_ELVAVEX_MESSAGES + " WHERE " + MESSAGE_READ + "=0";
        Cursor cursorElvavex = db.rawQuery(selectQueryElvavex, null);

        unReadCount = cursorNoti.getCount() + cursorElvavex.getCount();
        cursorNoti.close();
        cursorElvavex.close();

        db.close();
        return unReadCount;
    }

    /**
     * Mirrors decreaseUserHangoutCount with plus one: a stored 3 becomes 4, no profile row parses
     * "0" and updates nothing, and a NULL count throws NumberFormatException.
     */
    public void increaseUserHangoutCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        String hangoutCount = "0";
        int hangCount = 0;
        String selectQuery = "SELECT * FROM " + TABLE_PROFILE;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst())
            hangoutCount = cursor.getString(cursor.getColumnIndex(USER_HANGOUT_COUNT));
        hangCount = Integer.parseInt(hangoutCount);
        ContentValues values = new ContentValues();
        values.put(USER_HANGOUT_COUNT, hangCount + 1);
        db.update(TABLE_PROFILE, values, ID + "=1", null);
        cursor.close();
        db.close();
    }

    /**
     * Inserts one elvavex row per message, each marked unread and given a new row id; no msgId
     * check is made, so the same message passed twice is stored twice.
     */
    public void insertNewNotifications(List<MessageResult> messageResults) {
        SQLiteDatabase db = this.getWritableDatabase();
        for (int i = 0; i < messageResults.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(H_MESSAGE_SUBJECT, messageResults.get(i).getSubject());
            values.put(H_MESSAGE_TEXT, messageResults.get(i).getBodyText());
            values.put(H_MESSAGE_USER_NAME, messageResults.get(i).getUserDisplayName());
            values.put(H_MESSAGE_USER_ID, messageResults.get(i).getUserId());
            // sendDate must start laid out as yyyy-MM-dd: characters 0-3, 5-6 and 8-9 are parsed
            // as year, month and day. A shorter string throws StringIndexOutOfBoundsException and
            // non-digits throw NumberFormatException, leaving rows from earlier iterations
            // inserted since no transaction wraps the loop.
            int year = Integer.valueOf(messageResults.get(i).getSendDate().substring(0, 4));
            int month = Integer.valueOf(messageResults.get(i).getSendDate().substring(5, 7));
            int day = Integer.valueOf(messageResults.get(i).getSendDate().substring(8, 10));
            CalendarTool persianCalendar = new CalendarTool(year, month, day);
            // The stored send date is the string from CalendarTool.getIranianDate, not the
            // incoming sendDate, so getAllElvavexNotifications returns that form.
            values.put(H_MESSAGE_SEND_DATE, persianCalendar.getIranianDate());
            values.put(H_MESSAGE_ID, messageResults.get(i).getId());
            values.put(H_MESSAGE_READ, 0);
            db.insert(TABLE_ELVAVEX_MESSAGES, null, values);
        }
        db.close();
    }

    /**
     * Adds a new last-id row on every call; only the row with id 1 is later changed by
     * updateNotificationLastID, so this belongs to the empty-table case getLastSeenId reports with
     * -1.
     */
    public void insertNotificationLastID(long lastId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LAST_ID, lastId);
        db.insert(TABLE_ELVAVEX_LAST_MSG_ID, null, values);
        db.close();
    }

    /**
     * Stores a plain notification as unread and returns the new row id from SQLiteDatabase.insert,
     * or -1 if the insert failed; that id is what deleteNotifications and setReadParseNotifcations
     * take.
     */
    public long insertNotifications(String messageText, String messageDate) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MESSAGE_TEXT, messageText);
        values.put(MESSAGE_DATE, messageDate);
        values.put(MESSAGE_READ, 0);
        long res=db.insert(TABLE_NOTIFCATIONS, null, values);
        db.close();
        return res;
    }

    /**
     * The table is emptied first, so SQLite gives the new row id 1, the row the id=1 profile
     * updates change.
     */
    public void insertProfile(UserModel userProfileModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM " + TABLE_PROFILE;
        // Clearing first keeps exactly one profile row, so old counters are replaced by the
        // model's values rather than merged.
        db.execSQL(deleteQuery);
        ContentValues values = new ContentValues();
        values.put(USER_ID, userProfileModel.getUserId());
        values.put(USER_PICTURE, userProfileModel.getPictureProfile());
        values.put(USER_FIRST_NAME, userProfileModel.getFirstName());
        values.put(USER_LAST_NAME, userProfileModel.getLastName());
        values.put(USER_PROVIENCE, userProfileModel.getProvinceRef());
        values.put(USER_CITY, userProfileModel.getCityRef());
        values.put(USER_GENDER, userProfileModel.getGender());
        values.put(USER_FOLLOWER_COUNT, userProfileModel.getFollowerCount());
        values.put(USER_FOLLOWEE_COUNT, userProfileModel.getFolloweeCount());
        values.put(USER_HANGOUT_COUNT, userProfileModel.getHangoutCount());
        values.put(USER_COMMENT_COUNT, userProfileModel.getCommentCount());
        values.put(USER_PHOTO_COUNT, userProfileModel.getPhotoCount());
        values.put(USER_UNREAD_SOCIAL_ACTIVITY_NOTIFICATION, userProfileModel.getUnReadSocialActivityNotification());
        values.put(USER_UNREAD_FOLLOW_NOTIFICATION, userProfileModel.getUnReadFollowNotification());
        values.put(USER_NAME, userProfileModel.getUserName());
        values.put(USER_ADDRESS, userProfileModel.getAddress());
        values.put(USER_BIRTHDAY, userProfileModel.getUserBirthDay());
        values.put(USER_CELLPHONE, userProfileModel.getCellphoneNumber());
        values.put(USER_PHONE_NUMBER, userProfileModel.getPhoneNumber());
        db.insert(TABLE_PROFILE, null, values);
        db.close();
    }

    /**
     * Sets both unread profile counters to zero on row id 1; the "0" strings go into INTEGER
     * columns and are stored as integer 0.
     */
    public void resetUnreadProfile() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put(USER_UNREAD_FOLLOW_NOTIFICATION, "0");
        cValues.put(USER_UNREAD_SOCIAL_ACTIVITY_NOTIFICATION, "0");
        db.update(TABLE_PROFILE, cValues, ID + " = 1", null);
        db.close();
    }

    /**
     * Marks every unread plain notification as read in one statement; elvavex messages are left as
     * they are and are marked one at a time by setReadElvavexNotifications.
     */
    public void setReadAllNotifcations() {
        SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("UPDATE " + TABLE_NOTIFCATIONS + " SET " + MESSAGE_READ + "=1"+" WHERE "+ MESSAGE_READ +"=0");
        db.close();
    }

    /**
     * Marks read every elvavex row whose msgId equals id, not the row id, so getUnreadCount stops
     * counting it.
     */
    public void setReadElvavexNotifications(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put(H_MESSAGE_READ, "1");
        db.update(TABLE_ELVAVEX_MESSAGES, cValues, H_MESSAGE_ID + " = " + id, null);
        db.close();
    }

    /**
     * Marks read the plain notification with this row id, the value insertNotifications returned.
     */
    public void setReadParseNotifcations(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put(MESSAGE_READ, "1");
        db.update(TABLE_NOTIFCATIONS, cValues, ID + " = " + id, null);
        db.close();
    }

    /**
     * Overwrites the stored last id in row 1 only; on an empty table nothing is written, so the
     * row must first come from insertNotificationLastID.
     */
    public void updateNotificationLastID(long lastId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put(LAST_ID, lastId);
        db.update(TABLE_ELVAVEX_LAST_MSG_ID, cValues, ID + " = 1", null);
        db.close();
    }

    /**
     * Sets the picture on profile row 1; with no profile row nothing changes.
     */
    public void updateProfilePicture(String picture) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_PROFILE;
        Cursor cursor = db.rawQuery(selectQuery, null);
        ContentValues values = new ContentValues();
        values.put(USER_PICTURE, picture);
        db.update(TABLE_PROFILE, values, ID + "=1", null);
        cursor.close();
        db.close();
    }

    /**
     * Adds one to the profile comment count, so a stored 4 becomes 5 on row 1. No profile row
     * parses "0" and updates nothing; a NULL count throws NumberFormatException.
     */
    public void updateUserCommentCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        String commentCount = "0";
        int commentCnt = 0;
        String selectQuery = "SELECT * FROM " + TABLE_PROFILE;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst())
            commentCount = cursor.getString(cursor.getColumnIndex(USER_COMMENT_COUNT));
        commentCnt = Integer.parseInt(commentCount);
        ContentValues values = new ContentValues();
        values.put(USER_COMMENT_COUNT, commentCnt + 1);
        db.update(TABLE_PROFILE, values, ID + "=1", null);
        cursor.close();
        db.close();
    }

    /**
     * Applies the same read, add one and write-back steps as updateUserCommentCount to photo_count
     * on row 1.
     */
    public void updateUserPhotoCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        String photoCount = "0";
        int photoCnt = 0;
        String selectQuery = "SELECT * FROM " + TABLE_PROFILE;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst())
            photoCount = cursor.getString(cursor.getColumnIndex(USER_PHOTO_COUNT));
        photoCnt = Integer.parseInt(photoCount);
        ContentValues values = new ContentValues();
        values.put(USER_PHOTO_COUNT, photoCnt + 1);
        db.update(TABLE_PROFILE, values, ID + "=1", null);
        cursor.close();
        db.close();
    }
}
