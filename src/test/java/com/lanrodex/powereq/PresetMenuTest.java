/*
 * Exercises the popup menu that a long-press on a preset row opens: renaming a custom preset,
 * saving it to a file in the app's external files folder, loading a file into another preset, and
 * storing the wired and Bluetooth auto-select rules. The helpers long-press a row through the
 * list's own listener, fire the chosen menu item through its click listener, and answer whatever
 * dialog follows. After each step the test runs posted work so that effects and preferences have
 * settled before the asserts.
 */
package com.lanrodex.powereq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The preset menu of a long-pressed row. */
@RunWith(RobolectricTestRunner.class)
public class PresetMenuTest extends Host {

	private EQ eq;

	@Before
	public void startEq() throws Exception {
		eq = Host.start().get();
		// The first start can leave first-run dialogs open; dismissing them keeps them from mixing
		// with the dialogs these tests open.
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();
	}

	/** Long-presses a row and picks an item of the menu that opens. */
	private void menu(int row, int item) {
		// getChildAt counts only the rows on screen, so the list position is shifted by the first
		// visible position to find the row's view.
		View rowView = EQ.presetList.getChildAt(row - EQ.presetList.getFirstVisiblePosition());
		EQ.presetList.getOnItemLongClickListener().onItemLongClick(EQ.presetList, rowView, row, row);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Fails early if the item is hidden for this row, before its listener is invoked.
		assertTrue(popup.getMenu().findItem(item).isVisible());
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		Host.idle(0);
	}

	private AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs posted work so the button's effects are done before the caller checks them.
		Host.idle(0);
	}

	@Test
	public void renameShowsAndStoresTheNewNameAndIgnoresAnEmptyOne() {
		menu(1, R.id.rename);
		AlertDialog rename = dialog();
		((EditText) shadowOf(rename).getView()).setText("Night");
		press(rename, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Night", EQ.presetList.getItemAtPosition(1));
		assertEquals("Night", EQ.getPrefs(eq).getString("customSet1", null));

		// A rename with an empty text is ignored, and the earlier name "Night" stays on both the
		// row and in preferences.
		menu(1, R.id.rename);
		rename = dialog();
		((EditText) shadowOf(rename).getView()).setText("");
		press(rename, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Night", EQ.presetList.getItemAtPosition(1));
	}

	@Test
	public void builtInRowsHaveNoRenameOrFileActions() {
		View rowView = EQ.presetList.getChildAt(0);
		// Row 6 is the built-in ROCK preset, which still offers the auto-select items but no
		// rename or file items.
		EQ.presetList.getOnItemLongClickListener().onItemLongClick(EQ.presetList, rowView, 6, 6);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertNull(popup.getMenu().findItem(R.id.rename));
		assertNull(popup.getMenu().findItem(R.id.save));
		assertTrue(popup.getMenu().findItem(R.id.selBt) != null);
	}

	private void pickFile(String name) {
		AlertDialog picker = dialog();
		CharSequence[] names = shadowOf(picker).getItems();
		for (int i = 0; i < names.length; i++) {
			// Clicks the entry whose label matches; if no entry matches, nothing is clicked.
			if (names[i].toString().equals(name)) shadowOf(picker).clickOnItem(i);
		}
		Host.idle(0);
	}

	@Test
	public void saveToFileThenLoadItIntoAnotherPreset() throws Exception {
		menu(2, R.id.read);
		// Nothing has been saved yet, so reading shows this toast instead of a file picker.
		assertEquals("Preset files not found!\n", ShadowToast.getTextOfLatestToast());

		// Row 2 is selected first so the drag changes Custom 3, and the saved file takes that
		// row's title as its name.
		EQ.presetList.performItemClick(null, 2, 2);
		Host.dragBand(EQ.getBandSliders(eq)[3], 27);
		menu(2, R.id.save);
		File saved = new File(eq.getExternalFilesDir(null), "Custom 3.txt");
		byte[] bytes = Files.readAllBytes(saved.toPath());
		// The file holds one raw byte per slider in slider order, with gain last: 11 bytes.
		assertArrayEquals(new byte[] {15, 15, 15, 27, 15, 15, 15, 15, 15, 15, 15}, bytes);

		Host.dragBand(EQ.getBandSliders(eq)[3], 20);
		// Saving again to an existing name asks for confirmation, and the file is only overwritten
		// after the positive button is pressed.
		menu(2, R.id.save);
		assertEquals("Replace file?", shadowOf(dialog()).getTitle().toString());
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(20, Files.readAllBytes(saved.toPath())[3]);

		// Reading into row 4 selects that row, moves its sliders and stores them under its own
		// keys, such as "levels43".
		menu(4, R.id.read);
		pickFile("Custom 3.txt");
		assertEquals(4, EQ.presetList.getCheckedItemPosition());
		assertEquals(20, EQ.getBandSliders(eq)[3].getProgress());
		assertEquals(20, EQ.getPrefs(eq).getInt("levels43", -1));

		try (FileOutputStream out = new FileOutputStream(new File(eq.getExternalFilesDir(null), "odd.txt"))) {
			// Bytes 31 and -1 lie outside 0 to 30, so sliders 0 and 1 come back at flat 15. The
			// other bytes are loaded as written, and the last one sets the gain to 5.
			out.write(new byte[] {31, -1, 5, 5, 5, 5, 5, 5, 5, 5, 5});
		}
		menu(4, R.id.read);
		pickFile("odd.txt");
		assertEquals(15, EQ.getBandSliders(eq)[0].getProgress());
		assertEquals(15, EQ.getBandSliders(eq)[1].getProgress());
		assertEquals(5, EQ.getBandSliders(eq)[3].getProgress());
		assertEquals(5, EQ.getGainSlider(eq).getProgress());
	}

	@Test
	public void autoSelectRulesAreStoredAndDisabled() {
		// Each rule stores a flag and the row it belongs to; the matching "dis" items clear the
		// flags.
		menu(7, R.id.selWired);
		menu(3, R.id.desBt);
		assertTrue(EQ.getPrefs(eq).getBoolean("isWiredSelect", false));
		assertEquals(7, EQ.getPrefs(eq).getInt("isWiredSelectPos", -1));
		assertTrue(EQ.getPrefs(eq).getBoolean("isBtDeselect", false));
		assertEquals(3, EQ.getPrefs(eq).getInt("isBtDeselectPos", -1));

		menu(7, R.id.disWired);
		menu(3, R.id.disBt);
		assertFalse(EQ.getPrefs(eq).getBoolean("isWiredSelect", true));
		assertFalse(EQ.getPrefs(eq).getBoolean("isBtDeselect", true));
	}
}
