/*
 * Builds the home-screen widget on Robolectric's AppWidgetManager shadow and presses its buttons:
 * two step through the presets, one re-checks or turns the equalizer back on, and one closes the
 * EQ screen. The widget text joins the output and the preset name with " , " and falls back to
 * placeholders when no EQ screen is open. A preference flag records whether a widget exists and is
 * cleared when the provider is disabled.
 */
package com.lanrodex.powereq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** The home-screen widget and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends Host {

	/**
	 * Shadow of the application's AppWidgetManager; it creates widgets and holds their views.
	 */
	private static ShadowAppWidgetManager host() {
		return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
	}

	/**
	 * Clicks the button in the widget's current view, then runs posted work so the widget and
	 * screen are updated.
	 */
	private static void press(int widgetId, int button) {
		host().getViewFor(widgetId).findViewById(button).performClick();
		Host.idle(0);
	}

	private static String text(int widgetId) {
		return ((TextView) host().getViewFor(widgetId).findViewById(R.id.widgetText)).getText().toString();
	}

	@Test
	public void widgetShowsOutputAndPresetAndItsButtonsStepAndClose() {
		EQ eq = Host.start().get();
		// Creating the widget runs the provider, which draws the text and sets "hasEQWidget".
		int id = host().createWidget(MyWidgetProvider.class, R.layout.widget_layout);
		assertEquals("Global , Custom 1", text(id));
		assertTrue(EQ.getPrefs(eq).getBoolean("hasEQWidget", false));

		// btn1 steps back from row 0 and wraps to the last row, 24.
		press(id, R.id.btn1);
		assertEquals(24, EQ.presetList.getCheckedItemPosition());
		assertEquals("Global , Custom 10", text(id));
		// btn2 steps forward twice: 24 wraps to 0, then 0 moves to 1.
		press(id, R.id.btn2);
		press(id, R.id.btn2);
		assertEquals(1, EQ.presetList.getCheckedItemPosition());
		assertEquals("Global , Custom 2", text(id));

		press(id, R.id.btn3);
		// With power on, re-check only confirms with a toast.
		assertEquals("EQ Re-checked", ShadowToast.getTextOfLatestToast());
		EQ.powerSwitch.performClick();
		Host.idle(0);
		// With power off the preset part shows "----", and the next re-check turns the switch back
		// on.
		assertEquals("Global , ----", text(id));
		press(id, R.id.btn3);
		assertTrue(EQ.powerSwitch.isChecked());

		// btn4 closes the EQ screen.
		press(id, R.id.btn4);
		assertTrue(eq.isFinishing());

		new MyWidgetProvider().onDisabled(eq);
		assertFalse(EQ.getPrefs(eq).getBoolean("hasEQWidget", true));
	}

	@Test
	public void withNoEqOpenTheWidgetShowsPlaceholdersAndRecheckStartsTheApp() {
		int id = host().createWidget(MyWidgetProvider.class, R.layout.widget_layout);
		// With no EQ screen the text keeps its placeholders, and re-check starts the EQ activity
		// instead.
		assertEquals("Output , Preset", text(id));
		press(id, R.id.btn3);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(EQ.class.getName(), started.getComponent().getClassName());
	}
}
