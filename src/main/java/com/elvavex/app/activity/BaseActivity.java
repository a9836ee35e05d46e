package com.elvavex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.d;

import com.google.a.a.a.l;
import com.google.a.a.a.t;
import com.elvavex.app.AppConfig;
import com.elvavex.app.ElvavexApplication;
import com.elvavex.app.util.AnalyticHelper;
import com.tapstream.sdk.Config;
import com.tapstream.sdk.Tapstream;

import java.util.Timer;

public abstract class BaseActivity extends d {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tapstream setup only runs when the flavor is 1.
		if (AppConfig.getFlavor() == 1) {
			final Config tapstreamConfig = new Config();
			Tapstream.create(getApplication(), "YOUR_TAPSTREAM_ACCOUNT", "YOUR_TAPSTREAM_SECRET",
					tapstreamConfig);
		}
		// Outside debug builds, each activity creation installs a process-wide handler. It logs
		// the crash, opens ExceptionActivity and exits. Anything thrown while doing this is
		// swallowed.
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
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	}

	@Override
	public void onStart() {
		super.onStart();
		l.a((Context) this).a(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// report the stop and, once no activity is active, start the idle timer
		final l tracker = l.a((Context) this);
		t.a().a(t.a.EASY_TRACKER_ACTIVITY_STOP);
		tracker.a_5--;
		// Floors the counter at zero, so an unmatched stop (0 becomes -1) still reads 0 and starts
		// the timer.
		tracker.a_5 = Math.max(0, tracker.a_5);
		tracker.b = tracker.c.a();
		if (tracker.a_5 == 0) {
			tracker.a();
			tracker.e = tracker.new a((byte) 0);
			tracker.d = new Timer("waitForActivityStart");
			// The task runs once, 1000 ms after scheduling.
			tracker.d.schedule(tracker.e, 1000L);
		}
	}
}
