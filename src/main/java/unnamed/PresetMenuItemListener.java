/*
 * Handles the popup menu of one preset row, bound to that row's position. It covers renaming,
 * saving the preset's bands to a text file and loading levels through a picker. It also stores or
 * clears the wired and Bluetooth headset auto-select preferences. Storage splits at Android Q:
 * above it the app-specific external files directory and EQ's picker are used, while API 23 to 29
 * first require storage permission and use a folder named after the app. Every path returns true,
 * so the click always counts as handled.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.lanrodex.powereq.EQ;
import com.lanrodex.powereq.R;

import java.io.File;

public class PresetMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    private EQ equalizer;
    private final int position;

    public PresetMenuItemListener(EQ equalizer, int position) {
        this.equalizer = equalizer;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        File dir;
        switch (item.getItemId()) {
            case R.id.rename:
                //rename preset
                //create a customized dialog
                if (!EQ.getPresetNames(equalizer).isEmpty()) {
                    // The dialog opens only when names exist and receives the current name;
                    // position must be a valid index into that list.
                    EQ.showRenameDialogOf(equalizer, (String) EQ.getPresetNames(equalizer).get(position), position);
                }
                break;
            //save to external storage
            case R.id.save:
                //ensure permission was granted
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q &&
                        !EQ.runHasStoragePermission(equalizer)) {
                    // On API 23 to 29 a missing storage permission ends the action with no
                    // message; other API levels skip the check.
                    return true;
                }
                //app folder name
                String folderName = equalizer.getResources().getString(R.string.app_name);
                // Above Q the storage warning is shown first, then the save targets the app's
                // external files directory.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    EQ.runShowStorageWarning(equalizer);
                    //modern android versions use only app-specific storage
                    dir = new File(equalizer.getExternalFilesDir(null).getAbsolutePath());
                    // success starts true so an existing directory passes; only a failed mkdir
                    // makes it false, which shows a toast and breaks out of the switch.
                    boolean success = true;
                    try {
                        if (!dir.exists()) {
                            success = dir.mkdir();
                        }
                        //grant user notice for unexpected location
                        if (!success) {
                            Toast.makeText(equalizer.getApplicationContext(), "Directory not found!",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }
                    } catch (SecurityException e) {
                        // A SecurityException is only printed; the save still continues with the
                        // same directory.
                        e.printStackTrace();
                    }

                    //set default label value to position
                    String defaultLabel = folderName + " preset " + position + ".txt";

                    //use previous file name if present
                    if (!EQ.getPresetNames(equalizer).isEmpty()) {
                        // The file name becomes the preset's stored name plus ".txt", e.g.
                        // "Rock.txt"; the position-based default, e.g. "<app name> preset 3.txt",
                        // remains only when the names list is empty.
                        defaultLabel = EQ.getPresetNames(equalizer).get(position) + ".txt";
                    }
                    //overwrite save file
                    File file = new File(dir, defaultLabel);
                    //prompt replace dialog for existing files
                    if (file.exists()) {
                        // Existing files are not written here; showReplaceDialogOf is called
                        // instead, while a new file is written straight away.
                        EQ.showReplaceDialogOf(equalizer, file, position);
                    } else {
                        //write a file from bands
                        EQ.saveBandsToFileOf(equalizer, file, position);
                    }
                } else {
                    //legacy storage
                    dir = new File(Environment.getExternalStorageDirectory(), folderName);
                    // isWritable becomes true only if the folder already existed or mkdir created
                    // it; a SecurityException leaves it false.
                    boolean isWritable = false;
                    try {
                        if (!dir.exists()) {
                            //grant user notice for unexpected location
                            if (!dir.mkdir()) {
                                // This toast announces the root-folder fallback that the
                                // isWritable check below performs.
                                Toast.makeText(equalizer.getApplicationContext(),
                                        "Saving file to the device storage root folder", Toast.LENGTH_SHORT).show();
                            } else {
                                isWritable = true;
                                Toast.makeText(equalizer.getApplicationContext(),
                                        "Folder '" + folderName + "' created in the local storage", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            isWritable = true;
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }

                    //set default label value to position
                    String defaultLabel = folderName + " preset " + position + ".txt";
                    //use previous file name if present
                    if (!EQ.getPresetNames(equalizer).isEmpty()) {
                        defaultLabel = EQ.getPresetNames(equalizer).get(position) + ".txt";
                    }
                    File file;
                    //store target file
                    if (isWritable) {
                        // Without a usable app folder the file goes into dir.getParentFile(), the
                        // external storage directory itself.
                        file = new File(dir, defaultLabel);
                    } else {
                        //fallback to root folder
                        file = new File(dir.getParentFile(), defaultLabel);
                    }
                    //overwrite save file
                    if (file.exists()) {
                        //prompt replace dialog for existing files
                        EQ.showReplaceDialogOf(equalizer, file, position);
                    } else {
                        //write a file from bands
                        EQ.saveBandsToFileOf(equalizer, file, position);
                    }
                }
                break;
            //restore levels from file
            case R.id.read:
                //ensure permission was granted
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q &&
                        !EQ.runHasStoragePermission(equalizer)) {
                    // Same permission rule as saving: API 23 to 29 without permission returns at
                    // once.
                    return true;
                }

                //update the display
                EQ.presetList.performItemClick(null, position, -1);

                // performItemClick has already selected this row; above Q EQ's own picker runs,
                // otherwise a chooser for openable text/plain content starts with request code 11,
                // which the activity's result handling must match.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    //use file picker for modern android versions
                    EQ.runShowPresetFilePicker(equalizer);
                } else {
                    //use legacy file picker
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("text/plain");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    try {
                        equalizer.startActivityForResult(Intent.createChooser(intent, "Select saved preset"), 11);
                    } catch (ActivityNotFoundException ex) {
                        // When no app can handle the chooser the exception is printed and nothing
                        // else happens.
                        ex.printStackTrace();
                    }
                }
                break;
            //autoapply this preset on wired headset connect
            case R.id.selWired:
                // Each auto-select case builds a fresh editor, writes an enable flag plus the row
                // position under a paired key (isWiredSelect and isWiredSelectPos here), applies,
                // and confirms with a toast naming the preset; connect and disconnect flags are
                // separate, so both can be set for one device type.
                EQ.setEditor(equalizer, EQ.getPrefs(equalizer).edit());
                EQ.getEditor(equalizer).putBoolean("isWiredSelect", true);
                EQ.getEditor(equalizer).putInt("isWiredSelectPos", position);
                EQ.getEditor(equalizer).apply();
                EQ.showToastOf(equalizer, "Autoselect '" + EQ.getPresetNames(equalizer).get(position) + "' when", "Wired Headset connected");
                break;
            //autoapply this preset on wired headset disconnect
            case R.id.desWired:
                EQ.setEditor(equalizer, EQ.getPrefs(equalizer).edit());
                EQ.getEditor(equalizer).putBoolean("isWiredDeselect", true);
                EQ.getEditor(equalizer).putInt("isWiredDeselectPos", position);
                EQ.getEditor(equalizer).apply();
                EQ.showToastOf(equalizer, "Autoselect '" + EQ.getPresetNames(equalizer).get(position) + "' when", "Wired Headset disconnected");
                break;
            //disable auto-select of wired headsets
            case R.id.disWired:
                // Disabling clears both the select and deselect flags but leaves the stored
                // positions as they were.
                EQ.setEditor(equalizer, EQ.getPrefs(equalizer).edit());
                EQ.getEditor(equalizer).putBoolean("isWiredSelect", false);
                EQ.getEditor(equalizer).putBoolean("isWiredDeselect", false);
                EQ.getEditor(equalizer).apply();
                EQ.showToastOf(equalizer, "Autoselect disabled for", "Wired Headset");
                break;
            //autoapply this preset on bluetooth connect
            case R.id.selBt:
                // Bluetooth uses the same flag and position key scheme with the isBt prefix.
                EQ.setEditor(equalizer, EQ.getPrefs(equalizer).edit());
                EQ.getEditor(equalizer).putBoolean("isBtSelect", true);
                EQ.getEditor(equalizer).putInt("isBtSelectPos", position);
                EQ.getEditor(equalizer).apply();
                EQ.showToastOf(equalizer, "Autoselect '" + EQ.getPresetNames(equalizer).get(position) + "' when", "Bluetooth Headset connected");
                break;
            //autoapply this preset on bluetooth disconnect
            case R.id.desBt:
                EQ.setEditor(equalizer, EQ.getPrefs(equalizer).edit());
                EQ.getEditor(equalizer).putBoolean("isBtDeselect", true);
                EQ.getEditor(equalizer).putInt("isBtDeselectPos", position);
                EQ.getEditor(equalizer).apply();
                EQ.showToastOf(equalizer, "Autoselect '" + EQ.getPresetNames(equalizer).get(position) + "' when", "Bluetooth Headset disconnected");
                break;
            //disable auto-select of bluetooth headsets
            case R.id.disBt:
                EQ.setEditor(equalizer, EQ.getPrefs(equalizer).edit());
                EQ.getEditor(equalizer).putBoolean("isBtSelect", false);
                EQ.getEditor(equalizer).putBoolean("isBtDeselect", false);
                EQ.getEditor(equalizer).apply();
                EQ.showToastOf(equalizer, "Autoselect disabled for", "Bluetooth Headset");
                break;
        }
        return true;
    }
}
