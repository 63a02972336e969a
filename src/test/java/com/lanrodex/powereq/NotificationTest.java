/*
 * Robolectric tests of the main notification, id 111. They check its text and sub text in the
 * active, bypass and off states, and the BYPASS, RE-CHECK and CLOSE actions, whose pending intents
 * reach EQ$check. fire sends every action whose title matches and then idles the looper, so the
 * broadcast is handled.
 */
package com.lanrodex.powereq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main notification and its actions, through EQ$check. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends Host {

	private static void fire(Notification notification, String title) throws Exception {
		for (Notification.Action action : notification.actions) {
			if (action.title.toString().equals(title)) action.actionIntent.send();
		}
		Host.idle(0);
	}

	@Test
	public void mainNotificationActionsBypassRecheckAndClose() throws Exception {
		ActivityController<EQ> controller = Host.start();
		EQ eq = controller.get();
		// Checks preset item 7, which the expected text names POP.
		EQ.presetList.performItemClick(null, 7, 7);
		Notification main = Host.notification(eq, 111);
		assertEquals("Active , POP", main.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Global", main.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
		assertEquals(3, main.actions.length);

		fire(main, "BYPASS");
		assertTrue(EQ.getBypassButton().isSelected());
		main = Host.notification(eq, 111);
		assertEquals("Bypass , POP", main.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Power off is expected to leave only two actions, and RE-CHECK turns power back on.
		EQ.powerSwitch.performClick();
		main = Host.notification(eq, 111);
		assertEquals("Status: OFF", main.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(2, main.actions.length);
		fire(main, "RE-CHECK");
		assertTrue(EQ.powerSwitch.isChecked());

		fire(Host.notification(eq, 111), "CLOSE");
		assertTrue(eq.isFinishing());
		controller.pause().stop().destroy();
		// Destroying EQ is expected to remove notification 111.
		assertNull(Host.notification(eq, 111));
	}

	@Test
	public void unknownOrMissingActionDoesNothing() {
		EQ eq = Host.start().get();
		// Calls the receiver directly, once with no action extra and once with the unknown value
		// 9; neither call may finish EQ or change power or bypass.
		new EQ$check().onReceive(eq, new Intent(eq, EQ$check.class));
		new EQ$check().onReceive(eq, new Intent(eq, EQ$check.class).putExtra("notif_action_extra", 9));
		assertFalse(eq.isFinishing());
		assertTrue(EQ.powerSwitch.isChecked());
		assertFalse(EQ.getBypassButton().isSelected());
	}
}
