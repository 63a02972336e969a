package com.lanrodex.powereq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Starts EQ as the launcher does, reads back what the app and its audio effects hold, and closes it after each test. */
abstract class Host {

	/**
	 * Every controller start returns, so closeAll can destroy the ones a test left open.
	 */
	private static final List<ActivityController<EQ>> started = new ArrayList<>();

	static ActivityController<EQ> start() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<EQ> controller = Robolectric.buildActivity(EQ.class, launcher).setup();
		started.add(controller);
		// Runs the work EQ posts during start before a test reads any state.
		idle(600);
		return controller;
	}

	/** Closes every EQ a test left open, so the next test starts without its static views or detected apps. */
	@After
	public void closeAll() {
		for (ActivityController<EQ> controller : started) {
			// Skips the ones a test already destroyed itself.
			if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
		}
		started.clear();
		// A new process starts with no detected media apps.
		EQ.activeApps = new ArrayList();
	}

	static void idle(long millis) {
		// Advances the paused main looper's clock and runs the tasks that fall due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Drags a band slider to a position with a finger, as a user does, and lets go. */
	static void dragBand(VerticalSeekBar slider, int position) {
		// Sliders run from 30 at the top to 0 at the bottom, and y aims at the middle of a step.
		// For height 300, position 15 gives 145 and position 0 gives 295.
		float y = (30 - position - 0.5f) * slider.getHeight() / 30f;
		long now = SystemClock.uptimeMillis();
		slider.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, y, 0));
		slider.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, slider.getWidth() / 2f, y, 0));
	}

	/** The preferences file that EQ and the settings screens share, before or after EQ starts. */
	static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.lanrodex.powereq_preferences", 0);
	}

	/** The 11 slider positions, bands then GAIN. */
	static String positions(EQ eq) {
		int[] positions = new int[11];
		for (int i = 0; i < 10; i++) positions[i] = EQ.getBandSliders(eq)[i].getProgress();
		positions[10] = EQ.getGainSlider(eq).getProgress();
		return Arrays.toString(positions);
	}

	static <T> T effect(EQ eq, String field) {
		// Reads a private EQ effect field by name. It is null after power off, as the tests check.
		return ReflectionHelpers.getField(eq, field);
	}

	static Notification notification(Context context, int id) {
		// Null when no notification with that id is posted.
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}
}
