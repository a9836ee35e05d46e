/*
 * Base for the app's activities that hooks SDK and lifecycle work into every subclass that calls
 * through to these overrides. Creation sets up Tapstream for one build flavor and, outside debug
 * builds, a crash handler. Pausing requests a garbage collection, and start and stop are reported
 * to Google Analytics as a pair.
 */
package com.elvavex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.elvavex.app.AppConfig;
import com.elvavex.app.ElvavexApplication;
import com.elvavex.app.util.AnalyticHelper;
import com.tapstream.sdk.Config;
import com.tapstream.sdk.Tapstream;

public abstract class BaseActivity extends AppCompatActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tapstream is set up again on each activity creation, not once per process, and only when
		// AppConfig reports flavor 1.
		if (AppConfig.getFlavor() == 1) {
			final Config tapstreamConfig = new Config();
			Tapstream.create(getApplication(), "YOUR_TAPSTREAM_ACCOUNT", "YOUR_TAPSTREAM_SECRET",
					tapstreamConfig);
		}
		// Outside debug builds, each activity creation installs a process-wide handler. It logs
		// the crash, opens ExceptionActivity and exits. Anything thrown while doing this is
		// swallowed, and the process still exits.
		if (!ElvavexApplication.isDebug()) {
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable ex) {
					try {
						AnalyticHelper.analyticLogCrash(BaseActivity.this, ex);
						final Intent intent = new Intent(BaseActivity.this, ExceptionActivity.class);
						startActivity(intent);
						System.exit(0);
					}
					catch (final Exception exx) {

					}
					finally {
						System.exit(0);
					}
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs on each pause; the VM is free to ignore the request.
		System.gc();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop, so Analytics sees each span during which the
		// activity is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
