/*
 * Wraps a Retrofit callback so that a request failing with HTTP 401 fetches a new token, saves it
 * and reruns the request, up to MAX_RETRIES times, while other failures pass straight through. The
 * caller sets a Runnable that issues the request with this object as its callback, then calls
 * start.
 */
package com.elvavex.app.webservice;

import com.elvavex.app.ElvavexApplication;
import com.elvavex.app.logic.core.SettingProvider;
import com.elvavex.app.logic.model.TokenResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RetryCallback<T> implements Callback<T> {

    /**
     * retryCount is never reset, so the limit counts reruns over this object's whole life; after
     * three, the next retry reports failure.
     */
    public static final int MAX_RETRIES = 3;
    private int retryCount = 0;
    private Runnable retryRunnable;
    private Callback<T> originalCallback;

    public RetryCallback(Callback<T> originalCallback) {
        this.originalCallback = originalCallback;
    }

    @Override
    public void success(T t, Response response) {
        originalCallback.success(t, response);
    }

    @Override
    public void failure(final RetrofitError error) {
        // A missing response or status 0, as with a network error, skips the token refresh and
        // fails at once.
        if (error != null && error.getResponse() != null && error.getResponse().getStatus() != 0) {
            // Guests keep these empty credentials for the token request.
            String username = "";
            String password = "";
            switch (error.getResponse().getStatus()) {
                case 401:
                    // Unauthorized: fetch a fresh token, then retry the request
                    if (!SettingProvider.getInstance(ElvavexApplication.getAppContext()).isItGuest()) {
                        username = SettingProvider.getInstance(ElvavexApplication.getAppContext()).getUserName();
                        password = SettingProvider.getInstance(ElvavexApplication.getAppContext()).getUserPassword();
                    }
                    ServiceHelper.getInstance().getToken(username, password, new Callback<TokenResponse>() {
                        @Override
                        public void success(TokenResponse tokenResponse, Response response) {
                            SettingProvider.saveToken(ElvavexApplication.getAppContext(), tokenResponse.token_type, tokenResponse.access_token);
                            retry();
                        }

                        @Override
                        public void failure(RetrofitError tokenError) {
                            // Reports the original 401 error, not tokenError, to the wrapped
                            // callback.
                            originalCallback.failure(error);
                        }
                    });
                    break;
                default:
                    originalCallback.failure(error);
                    break;
            }
        } else {
            originalCallback.failure(error);
        }

    }


    public void retry() {
        if (retryCount < MAX_RETRIES) {
            retryCount++;
            retryRunnable.run();
        } else {
            // Past the limit the wrapped callback receives failure with a null error.
            originalCallback.failure(null);
        }
    }

    public void setRetryRunnable(Runnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    /**
     * setRetryRunnable must be called before start or retry, since both run the stored Runnable.
     */
    public void start() {
        retryRunnable.run();
    }
}
