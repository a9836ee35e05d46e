/*
 * Fetches the device's messaging registration token off the main thread and hands it to a
 * callback. getToken starts an AsyncTask whose background step asks InstanceID for a token.
 * onPostExecute then delivers that token on the UI thread, or null if the request threw.
 */
package com.elvavex.app.Notification;

import android.os.AsyncTask;

import com.google.android.gms.iid.InstanceID;
import com.elvavex.app.ElvavexApplication;

public class GcmToken {

    public static void getToken(GetTokenCallback getTokenCallback){
        AsyncLoader task = new AsyncLoader(getTokenCallback);
        task.execute();
    }

    public static class AsyncLoader extends AsyncTask<Void, Void, String> {
        GetTokenCallback getTokenCallback;
        public AsyncLoader(GetTokenCallback getTokenCallback) {
            super();
            this.getTokenCallback = getTokenCallback;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                return InstanceID.getInstance(ElvavexApplication.getAppContext()).getToken("1051783534083", "gcm");
            } catch (Exception e) {
                // Any exception becomes null, so every callback has to accept a null token.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            getTokenCallback.onRedy(s);
        }
    }

    public interface GetTokenCallback{
        void onRedy(String token);
    }
}
