/*
 * Receives push messages, decides whether this app should show them, and builds and posts a
 * notification. onMessageReceived parses the "message" JSON into a GcmMessageModel and checks the
 * text, the package filter and this app's version range, then starts a LongOperation. Its
 * doInBackground downloads the images and assembles the icon, texts, sound, vibration and tap
 * intent, and onPostExecute posts the result on the main thread. The task's fields carry the model
 * and the background image from the first step to the second.
 */
package com.elvavex.app.webservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.elvavex.app.Global;
import com.elvavex.app.ElvavexApplication;
import com.elvavex.app.Notification.GcmMessageModel;
import com.elvavex.app.R;
import com.elvavex.app.util.PackageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GCMMessageHandler extends GcmListenerService {
     // Among the installed business apps in the allowed version range, only the alphabetically first one shows the message
     private boolean isAllowPackage(GcmMessageModel gcmMessageModel){
        // A single listed package must equal this app's package, ignoring case, and other
        // installed business apps are not consulted.
        if(gcmMessageModel.getAllowPackages().size() == 1){
            return gcmMessageModel.getAllowPackages().get(0).toLowerCase().trim().equals(ElvavexApplication.getPackageNameString().toLowerCase());
        }else if(gcmMessageModel.getAllowPackages().size() == 0 || gcmMessageModel.getAllowPackages().indexOf(ElvavexApplication.getPackageNameString().toLowerCase()) >=0 ){
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            // Finds the installed apps whose main activity carries this category.
            intent.addCategory("ElvavexBusiness");
            PackageManager pm = ElvavexApplication.getAppContext().getPackageManager();
            List<ResolveInfo> list =
                    pm.queryIntentActivities(intent, 0);
            if(list.size() >0){
                ArrayList<String> packageList = new ArrayList<>();
                for (ResolveInfo info : list) {
                    int versionCode;
                    try {
                        versionCode = pm.getPackageInfo(info.activityInfo.packageName, 0).versionCode;
                        // Null or 0 for either bound means no limit; for example, min 10 and max 0
                        // accept any version code from 10 up.
                        if((gcmMessageModel.minVersion == null || gcmMessageModel.minVersion == 0 || versionCode >= gcmMessageModel.minVersion) &&
                                (gcmMessageModel.maxVersion == null || gcmMessageModel.maxVersion == 0 || versionCode <= gcmMessageModel.maxVersion)){
                            packageList.add(info.activityInfo.packageName.toLowerCase());
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // A package that cannot be looked up here is left out of the comparison.
                        e.printStackTrace();
                    }
                }
                if(packageList.size()>0) {
                    Collections.sort(packageList);
                    if (!packageList.get(0).equals(ElvavexApplication.getPackageNameString().toLowerCase())) {
                        return false;
                    }else if (packageList.size() == 1){
                        return true;
                    }
                }
                // Also reached when no installed app falls in the version range, in which case
                // this app shows the message.
                return true;
            }else{
                // No installed app matches the category, so this app shows the message.
                return true;
            }
        }else{
            return false;
        }
    }
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The payload arrives as a JSON string under the "message" key.
        String message = data.getString("message");
        Gson gson = new Gson();
        GcmMessageModel gcmMessageModel = gson.fromJson(message,GcmMessageModel.class);
        // Besides the package check, this app's own version code must lie in the min/max range,
        // where null or 0 again means unbounded.
        if(!Global.isNullOrWhiteSpace(gcmMessageModel.text) &&
                isAllowPackage(gcmMessageModel) &&
                (gcmMessageModel.minVersion ==null || gcmMessageModel.minVersion == 0 || ElvavexApplication.getAppVersionCode() >= gcmMessageModel.minVersion) &&
                (gcmMessageModel.maxVersion ==null || gcmMessageModel.maxVersion == 0 || ElvavexApplication.getAppVersionCode()<=gcmMessageModel.maxVersion)) {
            // Image downloads run in the task's background step, off the main thread.
            new LongOperation(ElvavexApplication.getAppContext()).execute(gcmMessageModel);
        }
    }
    /**
     * Builds and posts the notification without the text, package or version checks made in
     * onMessageReceived.
     */
    public void showNotification(GcmMessageModel gcmMessageModel){
        new LongOperation(ElvavexApplication.getAppContext()).execute(gcmMessageModel);
    }
    /**
     * Builds the notification in doInBackground and posts it in onPostExecute; gcmMessageModel and
     * backImage are written in the first step and read in the second, which AsyncTask runs
     * afterwards.
     */
    private class LongOperation extends AsyncTask<GcmMessageModel, Void, NotificationCompat.Builder> {
        public Context context;
        public LongOperation(Context context) {
            this.context = context;
        }

        GcmMessageModel gcmMessageModel;
        Bitmap backImage = null;

        @Override
        protected NotificationCompat.Builder doInBackground(GcmMessageModel... params) {
            gcmMessageModel = params[0];

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            // Fetched only at API 16 and above, the same level onPostExecute requires before it
            // uses the image.
            if (gcmMessageModel.hasBackgroundImagePath() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                backImage = getBitmapFromURL(gcmMessageModel.backgroundImagePath);
            }
            if (gcmMessageModel.hasImagePath()) {
                try{
                    Bitmap bit=getBitmapFromURL(gcmMessageModel.imagePath);
                    float factor= getImageFactor(context.getResources());
                    // Scaling uses getImageFactor; at density 2.0 a 300x300 image becomes 200x200.
                    // If the download returned null, createScaledBitmap throws and the catch falls
                    // back to the default small icon.
                    bit=Bitmap.createScaledBitmap(bit,(int)(bit.getWidth()*factor),(int)(bit.getHeight()*factor),false);
                    if(bit!=null){ builder.setLargeIcon(bit);
                        builder.setSmallIcon(R.drawable.notify);
                    }
                }catch (Exception e){
                    builder.setSmallIcon(R.drawable.notify);
                }
            } else if (gcmMessageModel.imagePath != null && (gcmMessageModel.imagePath.toLowerCase().equals("me") || gcmMessageModel.imagePath.toLowerCase().equals("self"))) {
                builder.setSmallIcon(R.mipmap.ic_launcher);
            }else{
                builder.setSmallIcon(R.drawable.notify);
            }

            if(!Global.isNullOrWhiteSpace(gcmMessageModel.title)){
                builder.setContentTitle(gcmMessageModel.title);
            }
            builder.setContentText(gcmMessageModel.text);

            if (gcmMessageModel.sound) {
                try {
                    Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    if (uri != null) {
                        builder.setSound(uri);
                    }
                } catch (Exception ignored) {
                }
            }
            if (gcmMessageModel.vibrate) {
                try {
                    long[] pattern = new long[]{200, 200, 200};
                    builder.setVibrate(pattern);
                }catch (Exception e){

                }
            }
            builder.setAutoCancel(gcmMessageModel.autoCancel);
            Intent intent = new Intent();
            // Set to 1 once the intent carries something to open: data, an installed target
            // package, a type or extras. Without it the notification gets no tap action.
            int pendingIntentFlag = 0;
            if(!Global.isNullOrWhiteSpace(gcmMessageModel.intent_Data)){
                intent.setData(Uri.parse(gcmMessageModel.intent_Data));
                pendingIntentFlag = 1;
            }
            if(!Global.isNullOrWhiteSpace(gcmMessageModel.intent_Package)){
                // "me" or "self" stand for this app and overwrite the package field in the model.
                if(gcmMessageModel.intent_Package.toLowerCase().equals("me") || gcmMessageModel.intent_Package.toLowerCase().equals("self")){
                    gcmMessageModel.intent_Package = ElvavexApplication.getPackageNameString();
                }
                // If PackageUtil.isPackageExisted does not find the target, only the view action
                // is set and no package, so a tap action exists only if data, type or extras are
                // also given.
                if(!PackageUtil.isPackageExisted(ElvavexApplication.getAppContext(),gcmMessageModel.intent_Package)){
                    intent.setAction(Intent.ACTION_VIEW);
                }else{
                    pendingIntentFlag = 1;
                    if(gcmMessageModel.intent_StandardLaunchPackage){
                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(gcmMessageModel.intent_Package);
                        if(launchIntent != null){
                            // The launch intent replaces the one built so far, which drops any URI
                            // set earlier from intent_Data.
                            intent = launchIntent;
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                    }
                    if(!Global.isNullOrWhiteSpace(gcmMessageModel.intent_PackageData)){
                        intent.setData(Uri.parse(gcmMessageModel.intent_PackageData));
                    }
                    // A blank value or "ACTION_VIEW" maps to the view action, and any other
                    // unknown string is used as the action name as it stands.
                    if(Global.isNullOrWhiteSpace(gcmMessageModel.intent_Action) || gcmMessageModel.intent_Action.equals("ACTION_VIEW")){
                        intent.setAction(Intent.ACTION_VIEW);
                    }else if(gcmMessageModel.intent_Action.equals("ACTION_MAIN")){
                        intent.setAction(Intent.ACTION_MAIN);
                    }else if(gcmMessageModel.intent_Action.equals("ACTION_EDIT")){
                        intent.setAction(Intent.ACTION_EDIT);
                    }else{
                        intent.setAction(gcmMessageModel.intent_Action);
                    }
                    intent.setPackage(gcmMessageModel.intent_Package);
                }
            }else{
                intent.setAction(Intent.ACTION_VIEW);
            }
            if(!Global.isNullOrWhiteSpace(gcmMessageModel.intent_Type)){
                // Intent.setType clears any data set earlier, so when a type is given, a URI from
                // intent_Data or intent_PackageData is dropped.
                intent.setType(gcmMessageModel.intent_Type);
                pendingIntentFlag = 1;
            }
            // If two extras share a key, the later value wins.
            for(GcmMessageModel.KeyValueModel keyValue:gcmMessageModel.getIntentExtras()){
                intent.putExtra(keyValue.key, keyValue.value);
                pendingIntentFlag = 1;
            }
            if(pendingIntentFlag==1) {
                // The current time as the request code keeps this PendingIntent apart from those
                // of earlier notifications, so FLAG_UPDATE_CURRENT does not overwrite their
                // extras.
                builder.setContentIntent(PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
            return builder;
        }

        /**
         * Returns null on a malformed URL, an I/O error, or content that BitmapFactory cannot
         * decode. The finally block closes the stream and disconnects even after the return.
         */
        public Bitmap getBitmapFromURL(String src) {
            HttpURLConnection connection = null;
            InputStream input = null;
            try {
                URL url = new URL(src);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                return myBitmap;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ignored) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        public float getImageFactor(Resources r){
            DisplayMetrics metrics=r.getDisplayMetrics();
            // A density-3.0 screen keeps the original size, while 1.5 halves it.
            float multiplier=metrics.density/3f;
            return multiplier;
        }

        @Override
        protected void onPostExecute(NotificationCompat.Builder notificationBuilder) {
            super.onPostExecute(notificationBuilder);
            if (notificationBuilder != null) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // A null or 0 id becomes a random one from Global.getRandomNumber(100, 5000); a
                // fixed nonzero id lets a later message with the same id replace this
                // notification.
                int notificationId = gcmMessageModel.notificationId == null ? 0 : gcmMessageModel.notificationId;

                if (notificationId == 0) {
                    notificationId = Global.getRandomNumber(100, 5000);
                }
                Notification noti = notificationBuilder.build();
                if (backImage != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_custom_layout);
                    contentView.setImageViewBitmap(R.id.NotificationImage, backImage);
                    // The expanded view shows the background image with the title and text on
                    // separate lines, such as "Sale\n50% off"; the title line is left out when the
                    // title is blank.
                    contentView.setTextViewText(R.id.NotificationText, "" + (Global.isNullOrWhiteSpace(gcmMessageModel.title) ? "" : gcmMessageModel.title + "\n") + gcmMessageModel.text);
                    noti.bigContentView = contentView;
                }
                notificationManager.notify(notificationId, noti);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
