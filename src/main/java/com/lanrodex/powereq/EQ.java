/*
 * Drives an audio equalizer over one audio session, either the global mix (session 0) or a session
 * passed to applyEffects. It has ten band sliders, a gain slider, and optional bass, surround,
 * balance, amplifier and compressor effects. onProgressChanged turns slider progress 0–30 into
 * millibels, stores it in levels and sliderPositions, and hands it to setBandLevel, which folds
 * adjacent slider pairs into one Equalizer band. Presets are slider positions saved in
 * SharedPreferences, with built-in tables for list positions 6 to 20. Check boxes, the power
 * switch and the bypass button release and rebuild effects in a fixed order, and static accessors
 * expose private state to the helper classes.
 */
package com.lanrodex.powereq;

import static android.os.Build.VERSION.SDK_INT;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.Notification.Action;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.PeakMeterUpdater;
import unnamed.VisualizerDataListener;
import unnamed.RenamePresetListener;
import unnamed.DismissDialogListener;
import unnamed.OverwritePresetListener;
import unnamed.CancelDialogListener;
import unnamed.LoadPresetListener;
import unnamed.CloseDialogListener;
import unnamed.AlertAcknowledgeListener;
import unnamed.BackToHomeCallback;
import unnamed.EqLayoutInitializer;
import unnamed.PresetMenuItemListener;
import unnamed.BandLevelsRestorer;
import unnamed.PlayerMenuListener;
import unnamed.AlertOkListener;
import unnamed.Alert10OkListener;
import unnamed.NewFeatureOkListener;
import unnamed.EqBroadcastReceiver;
import unnamed.EqListAdapter;

/**
 * The activity is its own listener for clicks, preset list clicks and long clicks, check box
 * changes and seek bar changes. Each callback therefore tells its sources apart by comparing the
 * view with the stored fields, not by view id.
 */
public class EQ extends Activity implements OnClickListener, 
		android.widget.AdapterView.OnItemClickListener,	android.widget.AdapterView.OnItemLongClickListener,
		android.widget.CompoundButton.OnCheckedChangeListener, OnSeekBarChangeListener
	{    
		/**
		 * Static so that receivers, listeners and the notification code can reach it without an
		 * instance. onDestroy sets it and the other static views back to null.
		 */
		public static Switch powerSwitch = null;
		/**
		 * Assigned through setBypassButton. The slider callbacks click it to leave bypass, so it
		 * must be set before any slider moves while bypassed is true.
		 */
		private static TextView bypassButton = null;
		/**
		 * Chosen from the "isVisType" preference in setupVisualizer and passed as the FFT flag of
		 * the capture listener. isWaveVisual is passed as the waveform flag, so after a recognised
		 * setting exactly one of the two is true.
		 */
		public static boolean isBarVisual = false;
		public static TextView deviceLabel = null;
		/**
		 * Single-choice list whose checked position is the current preset. Save keys, notification
		 * text and undo snapshots all read getCheckedItemPosition from it.
		 */
		public static ListView presetList = null;
		/**
		 * Labels of the media apps detected while EQ runs, listed by ManualConnect, which clears it.
		 */
		public static ArrayList activeApps = new ArrayList();
		/**
		 * Static, so the bypass state lasts until onDestroy resets it to false. While it is true,
		 * the equalizer bands sit at zero and the other effects are disabled. Any slider touch or
		 * progress change clicks the bypass button to leave this state.
		 */
		private static boolean bypassed = false;
		
		/**
		 * One DynamicsProcessing instance serves bass (API 29 and up), balance, amplifier and
		 * compressor. Turning any of these on or off may release and rebuild it, so code that
		 * rebuilds it reapplies balance, bass strength and limiter for whichever boxes are still
		 * checked.
		 */
		private DynamicsProcessing dynamics = null;
		/**
		 * Post-EQ stage with a single band, built when bass is checked on API 29 and up.
		 * setBassStrength changes the gain of its band 0 and pushes it to all channels. Both this
		 * field and dynamicsBand are set to null when bass is unchecked.
		 */
		private DynamicsProcessing.Eq dynamicsEq = null;
		private DynamicsProcessing.EqBand dynamicsBand = null;
		private DynamicsProcessing.Limiter limiter = null;
		private Equalizer equalizer = null;
		private Virtualizer virtualizer = null;
		private Visualizer visualizer = null;
		private LoudnessEnhancer loudness = null;
		private VisualizerView visualizerView = null;		
		private SharedPreferences prefs = null;
		private Handler handler = null;
		private Editor editor = null;
		private EqBroadcastReceiver receiver = null;
		private BackToHomeCallback backCallback = null;
		/**
		 * Holds the gain in millibels per band slider. setBandLevel writes into it, so it must be
		 * set through setBandGains before the first setBandLevel call.
		 */
		private Integer[] bandGains = null;
		/**
		 * The effect constructors below pass Integer.MAX_VALUE directly as their priority.
		 */
		private final int globalSession = Integer.MAX_VALUE;
					
		/**
		 * 0 means the global output mix; applyEffects and resetEqualizer change it. Several
		 * branches release and rebuild dynamics only when it is non-zero.
		 */
		private int sessionId = 0;
		/**
		 * Session recorded by setRouteId. Tapping the device label passes it to applyEffects, and
		 * a non-zero value when the power is switched on triggers the connect notification.
		 */
		private int routeId = 0;
		private String deviceAddress = null;
		/**
		 * Millibels per slider, with index 10 for the gain slider. Band values run from -1500 to
		 * +1500 in steps of 100. The gain entry is tripled when the ultra gain preference is on.
		 */
		private int[] levels = new int[11];
		/**
		 * Raw progress per slider, from 0 to 30, where 15 means 0 dB. Several checks use
		 * sliderPositions[10]==15 to decide that no loudness effect is needed.
		 */
		private int[] sliderPositions = new int[11];
		/**
		 * undoLevels and redoLevels hold slider progress snapshots that setSliders writes back.
		 * undoPreset and redoPreset hold the list positions to check together with them.
		 */
		private int[] undoLevels = new int[11];
		private int[] redoLevels = new int[11];
		
		private int undoPreset = 0;
		private int redoPreset = 0;
		/**
		 * 0 means the undo button restores the undo snapshot next and reads "UNDO". 1 means it
		 * restores the redo snapshot next and reads "REDO".
		 */
		private int undoState = 0;
		private int presetIndex = 0;

		private boolean isGlobal = false;	
		private boolean isLockConnect = false;
		private boolean isRestored = false;	
		private boolean isGainUltra = false;
		private boolean isGainGlobal = false;
		/**
		 * True while no dynamics rebuild has happened for the current non-zero gain. The first
		 * gain change away from 15, on a non-zero session with a dynamics feature on, releases
		 * dynamics, creates loudness, rebuilds dynamics and clears this flag. Moving the gain back
		 * to 15 sets it again.
		 */
		private boolean gainChangePending = true;
		/**
		 * Set in onCreate from the build brand or manufacturer, on API 28 and up only. When true,
		 * dynamics attaches to the current session instead of session 0.
		 */
		private boolean isSamsung = false;
		private boolean isInitialized = false;
		
		/**
		 * ensureLoudness acts only while this is true. applyPreferences clears it while restoring
		 * the saved check boxes and sets it back afterwards.
		 */
		private boolean suppressRestore = true;
		private TextView resetButton = null;
		private TextView lockButton = null;
		private TextView bindButton = null;
		private TextView transportButton = null;
		private TextView undoButton = null;
		
		/**
		 * Divisor applied to the summed pair gain in setBandLevel, chosen from the "eqIntensity"
		 * preference. A larger value gives a weaker equalizer; for example, 3.5 is weaker than
		 * 2.1.
		 */
		private double eqGainFactor = 2.2;
		/**
		 * Denominator of the position weight in setBandLevel. It is 12 normally and 20 when the
		 * "isBandOverlap" preference is on, which keeps the weights closer to 1.
		 */
		private double bandWidth = 12;
		/**
		 * Decibels added to the dynamics input gain by setBalance while the amplifier box is
		 * checked. The initial 5 matches the "ampIntensity" value "1".
		 */
		private float ampGain = 5;
		/**
		 * Cutoff frequency in hertz of the single post-EQ band that makes the bass boost on API 29
		 * and up. The initial 48 matches the "bassRange" value "3".
		 */
		private float bassRange = 48;
		/**
		 * The bind button keeps bindSliders and freeSliders opposite. bindSliders makes
		 * onProgressChanged drag the neighbouring band sliders along.
		 */
		private boolean bindSliders = false;
		private boolean freeSliders = true;
		private boolean isWaveVisual = false;
		private ImageButton menuButton = null;
		
		/**
		 * Whether the visualizer is on; toggleVisualizer flips it. onResume and applyPreferences
		 * set it to false first when they want the toggle to turn the visualizer on.
		 */
		private boolean visEnabled = true;		
		private TextView visTimeLabel = null;
		
		/**
		 * Largest progress difference allowed, while sliders are bound, between the moved slider
		 * and a slider one to nine places away. For example, linkOffset3 allows 15 steps for a
		 * slider three places off.
		 */
		private int linkOffset1 = 5, linkOffset2 = 10, linkOffset3 = 15, linkOffset4 = 20;
		private int linkOffset5 = 25, linkOffset6 = 30, linkOffset7 = 35, linkOffset8 = 40, linkOffset9 = 45;
		 
		private RelativeLayout mainLayout = null;
		private LinearLayout balanceLayout = null;
		private LinearLayout ampLayout = null;
		
		private CheckBox bassCheck = null;
		private CheckBox surroundCheck = null;
		private CheckBox balanceCheck = null;
		private CheckBox ampCheck = null;
		private CheckBox compCheck = null;
		
		private SeekBar bassSeek = null;
		private SeekBar surroundSeek = null;
		private SeekBar balanceSeek = null;
		
		private TextView bassLabel = null;
		private TextView surroundLabel = null;
		private TextView balanceLabel = null;
		private TextView ampLabel = null;
		private TextView compLabel = null;
		
		private BassBoost bassBoost = null;
		private RelativeLayout eqLayout = null;
		private boolean isPaused = true;	
		private boolean isLocked = false;	
		private RelativeLayout headerLayout = null;
		private ArrayList presetNames = new ArrayList();
		
		/**
		 * Eleven sliders: indices 0 to 9 are the equalizer bands in bandSliders, and index 10 is
		 * gainSlider. This is why the loops over sliderCount branch on i<bandCount.
		 */
		private final int sliderCount = 11;
		private final int bandCount = sliderCount-1;
		private VerticalSeekBar[] bandSliders = new VerticalSeekBar[bandCount];
		private SeekBar gainSlider = null;
		private TextView[] bandNameLabels = new TextView[sliderCount];
		private TextView[] bandValueLabels = new TextView[sliderCount];
		/**
		 * Labels for the ten bands plus the gain slider, in slider order.
		 */
		public final String[] bandLabels = {"32", "64", "130", "270", "560", "1k", "2k", "4k", "8k", "16k", "GAIN"};
		/**
		 * Twenty-five list entries. Positions 6 to 20 have built-in tables and are shown in upper
		 * case. The others can be renamed through the "customSet" plus position preference.
		 */
		private String[] presetDefaults = {"Custom 1", "Custom 2", "Custom 3", "Custom 4", "Custom 5", "Custom 6", "Rock", 
			"Pop", "RnB", "Classic", "Electro", "Dance", "Club", "Acoustic", "Drums", "Vocals", "Deep", "Smooth",
				"Presence", "Enhance", "Crunch", "Custom 7", "Custom 8", "Custom 9", "Custom 10"};
		/**
		 * Never assigned, so every entry is zero. Passing it to setBandLevel flattens each band to
		 * 0 dB.
		 */
		private final short[] defaultLevels = new short[bandCount];
		/**
		 * Built-in presets as slider progress values, ten bands then gain, where 15 is 0 dB. For
		 * example, 21 on the 2k slider becomes 21*100-1500 = +600 millibels.
		 */
		private final int[] presetLevels6 = {15,15,15,15,15,15,21,24,26,18,15};
		private final int[] presetLevels7 = {15,15,15,15,15,16,18,16,14,11,15};
		private final int[] presetLevels8 = {16,17,15,15,11,15,15,19,21,19,15};
		private final int[] presetLevels9 = {12,13,14,15,15,16,13,11,7,13,15};
		private final int[] presetLevels10 = {16,17,15,15,15,15,21,20,19,19,15};
		private final int[] presetLevels11 = {17,16,15,15,12,10,12,15,18,20,15};
		private final int[] presetLevels12 = {17,16,15,15,13,15,13,11,11,13,15};
		private final int[] presetLevels13 = {15,14,13,12,13,17,20,22,23,22,15};
		private final int[] presetLevels14 = {11,12,13,14,14,17,17,14,14,14,15};
		private final int[] presetLevels15 = {9,9,9,13,15,20,24,24,17,15,15};
		private final int[] presetLevels16 = {20,19,17,16,15,15,14,13,11,10,15};
		private final int[] presetLevels17 = {15,16,17,16,15,15,14,14,12,12,15};
		private final int[] presetLevels18 = {15,15,15,15,15,17,21,22,21,17,15};
		private final int[] presetLevels19 = {15,15,15,15,15,15,17,19,21,23,15};
		private final int[] presetLevels20 = {15,15,15,14,14,16,22,21,18,17,15};
		
		/**
		 * Runnable posted on handler while the visualizer is on; toggleVisualizer and onDestroy
		 * remove it.
		 */
		private PeakMeterUpdater visualizerTicker = new PeakMeterUpdater(this);	

		/**
		 * Static accessors and setters of this form take the instance as a parameter, which gives
		 * the helper classes access to private fields and methods. They add no logic of their own.
		 */
		public static CheckBox getCompCheck(EQ eq) {
			return eq.compCheck;
		}
	
		/**
		 * Sends the app widget update broadcast to MyWidgetProvider with the ids of all its placed
		 * widgets, but only when the "hasEQWidget" preference is set. Any failure is printed and
		 * ignored.
		 */
		private void updateWidget() {
			try { 
			if (prefs.getBoolean("hasEQWidget", false)) {
				Intent myIntent = new Intent(this, MyWidgetProvider.class);
				myIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");

				int widgetIds[] = AppWidgetManager.getInstance(getApplicationContext()).
						getAppWidgetIds(new ComponentName(getApplicationContext(), MyWidgetProvider.class));
				myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,widgetIds);
				sendBroadcast(myIntent);
			} }
			catch (Exception e) { e.printStackTrace();	}
		} 
		
		public static SeekBar getBassSeek(EQ eq) {
			return eq.bassSeek;
		}
		
		/**
		 * Stops NotifService and cancels ids 111 and 11, which are the ids that updateNotification
		 * and showConnectNotification post under.
		 */
		private void cancelNotifications() {
			stopService(new Intent(getApplicationContext(), NotifService.class));
		
			NotificationManager notifManager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notifManager.cancel(111);
			notifManager.cancel(11);
		} 
		
		public static SeekBar getSurroundSeek(EQ eq) {
			return eq.surroundSeek;
		}
		
		/**
		 * Shows the quick start dialog while the "isAlerted" preference is false. isFinishing is
		 * checked again right before show, and any exception from show is printed.
		 */
		private void showQuickStart() {
			if (!prefs.getBoolean("isAlerted", false) && !EQ.this.isFinishing()) {
				AlertDialog.Builder alert = new AlertDialog.Builder(EQ.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
				alert.setIcon(R.mipmap.ic_launcher);
				alert.setTitle("Quick Start");
				alert.setMessage("- Connecting to apps (Spotify, Youtube Music etc) results in superior audio\n"
			+"- Make sure no other audio effects are running in the background\n"
			+"- Compatibility and Audio Output may vary in different devices and apps\n"
			+"- Feel free to contact us for issues and feedback. ThankYou!");	
				alert.setPositiveButton("DONE", new AlertOkListener(this));
				try {
				if (!EQ.this.isFinishing()) {
					alert.show();
				} }
				catch (Exception e) { e.printStackTrace();	}		
			}		
		}
		
		public static SeekBar getBalanceSeek(EQ eq) {
			return eq.balanceSeek;
		}
		
		/**
		 * Same pattern as the quick start dialog, but shown only on API 34 and keyed on
		 * "isAlerted10".
		 */
		private void showAndroid14Notice() {
			if (SDK_INT==34 && !prefs.getBoolean("isAlerted10", false) && !EQ.this.isFinishing()) {
				AlertDialog.Builder alert = new AlertDialog.Builder(EQ.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
				alert.setIcon(R.mipmap.ic_launcher);
				alert.setTitle("Android 14 users");
				alert.setMessage("If there is mute or no sound, disable/enable EQ or press RECHECK in the eq notification");
				alert.setPositiveButton("DONE", new Alert10OkListener(this));	
				try {
			if (!EQ.this.isFinishing()) {
				alert.show();
			} } 
			catch (Exception e) { e.printStackTrace();	} }
		}
		
		/**
		 * Feature list dialog keyed on the "isNew11" preference, with NewFeatureOkListener
		 * handling DONE.
		 */
		private void showFeatures() {
			if (!prefs.getBoolean("isNew11", false) && !EQ.this.isFinishing()) {
				AlertDialog.Builder alert = new AlertDialog.Builder(EQ.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
				alert.setIcon(R.mipmap.ic_launcher);
				alert.setTitle("PowerEQ 1.2.4 features");
				alert.setMessage("- Compressor/AMP effects added to FX\n- Global GAIN option in settings "
						+ "(might fix issues with Gain)\n- Balance slider added (Android 9 or above)\n- "
						+ "More controls in main notification\n- Assign/select presets with Wired / "
						+ "Bluetooth devices\n- Option to start app in background\n- Bugs / Crash Fixes");
					alert.setPositiveButton("DONE", new NewFeatureOkListener(this));	
				try {
			if (!EQ.this.isFinishing()) {
				alert.show();
			} } 
			catch (Exception e) { e.printStackTrace();	} }
		}

		public static VerticalSeekBar[] getBandSliders(EQ eq) {
			return eq.bandSliders;
		}
		
		/**
		 * Read from preferences by reloadFlags and again after a RESULT_OK return with request
		 * code 10.
		 */
		private void loadFlags() {
			isGlobal = prefs.getBoolean("isGlobal", false);
			isLockConnect = prefs.getBoolean("isLockConnect", false);
		}
		
		public static TextView[] getBandNameLabels(EQ eq) {
			return eq.bandNameLabels;
		}
		
		/**
		 * Reapplies the colour, the equalizer intensity and every band level from levels. An
		 * unrecognised "eqIntensity" value leaves eqGainFactor as it was. The band loop is needed
		 * because a new divisor only takes effect when setBandLevel recomputes each pair.
		 */
		private void applySettings() {
			setLayoutColor(Integer.parseInt(prefs.getString("eqColor", "0")));
			
			switch (Integer.parseInt(prefs.getString("eqIntensity", "2"))) {
			  case 0:  		  eqGainFactor = 3.5;
			  		  	break;
			  case 1:  		  eqGainFactor = 2.3;
			  		  	break;
			  case 2: 		  eqGainFactor = 2.2;
			  		  	break;
			  case 3: 		  eqGainFactor = 2.1;
			}
			
			for (int i=0; i<bandCount; i++) {
				setBandLevel(i, levels[i]);
			}
		}
		
		public static TextView[] getBandValueLabels(EQ eq) {
			return eq.bandValueLabels;
		}

		/**
		 * Does nothing without a visualizer. It picks waveform or FFT capture, finds and
		 * configures the view, and disables the visualizer before replacing the capture listener.
		 * toggleVisualizer enables it again afterwards.
		 */
		private void setupVisualizer() {
			if (visualizer!=null) {
			try {
			switch (Integer.parseInt(prefs.getString("isVisType", "0"))) {
			  case 0: isWaveVisual = true;
			  		isBarVisual = false;
			  		break;
			  case 1: isBarVisual = true;
			  		isWaveVisual = false;
			}
				
			visualizerView = findViewById(R.id.myvisualizerpeakview);
			visualizerView.configure(this);
			
			if (visualizer.getEnabled()) {
				visualizer.setEnabled(false);
			}
		
			// The rate is in milliHertz, so 12000 asks for about twelve captures a second.
			visualizer.setDataCaptureListener(new VisualizerDataListener(this), 12000, isWaveVisual, isBarVisual);
			} catch (Exception exp) {
				exp.printStackTrace();
			} } 
		}

		public static int[] getLevels(EQ eq) {
			return eq.levels;
		}
		
		/**
		 * Asks for each missing permission separately, with request codes 100 to 103.
		 * onRequestPermissionsResult reacts only to 101, the record audio result that the
		 * visualizer needs.
		 */
		private void requestAudioPermissions() {
			if (SDK_INT>=23) {
			if (checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS)==PackageManager.PERMISSION_DENIED) {
				requestPermissions(new String[] { Manifest.permission.MODIFY_AUDIO_SETTINGS }, 100);
			}
			if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)==PackageManager.PERMISSION_DENIED) {
				requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 101);
			}
			if (checkSelfPermission(Manifest.permission.BLUETOOTH)==PackageManager.PERMISSION_DENIED) {
				requestPermissions(new String[] { Manifest.permission.BLUETOOTH }, 102);
			}
			if (SDK_INT>=33 && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)==PackageManager.PERMISSION_DENIED) {
				requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, 103);
			} } 
		}

		public static int[] getSliderPositions(EQ eq) {
			return eq.sliderPositions;
		}
		
		/**
		 * Listens for audio effect control sessions opening and closing, headset plugs, Bluetooth
		 * connections and a custom action, all handled by EqBroadcastReceiver. onDestroy
		 * unregisters it.
		 */
		private void registerReceivers() {
			receiver = new EqBroadcastReceiver(this);
				
			IntentFilter filter;
				filter = new IntentFilter();
				filter.addAction(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
		        filter.addAction(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);		
		        filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
				filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
				filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
				filter.addAction("fis3ef");
				
				// Above API 33 the three-argument form passes an explicit export flag, which the
				// platform expects for receivers registered at run time.
				if(SDK_INT>33) {
					registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
				} else {
					registerReceiver(receiver, filter); } 
		}

		public static int[] getUndoLevels(EQ eq) {
			return eq.undoLevels;
		}

		/**
		 * Lists the files in the app's external files folder; picking one hands the chosen file to
		 * LoadPresetListener. With no files, only a toast is shown.
		 */
		private void showPresetFilePicker() {
			if (!EQ.this.isFinishing()) {	 	
				AlertDialog.Builder alert = new AlertDialog.Builder(EQ.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
				alert.setIcon(R.mipmap.ic_launcher); 
				alert.setTitle("Select preset from file");
				alert.setCancelable(true);
				
				File pFolder = getExternalFilesDir(null);
				File [] pFiles = pFolder.listFiles();
				
				if(pFiles.length==0) {
					showToast("Preset files not found!", "");
				} else {
					String[] pFileNames = new String[pFiles.length];
					for (int i=0; i<pFiles.length;i++) {
						pFileNames[i] = pFiles[i].getName();
					}
					
					alert.setItems(pFileNames, new LoadPresetListener(this, pFiles));
					alert.setNegativeButton("CLOSE", new CloseDialogListener(this));
					
					try {
					if (!EQ.this.isFinishing()) {
						alert.create().show();
					} }
					catch (Exception e) { e.printStackTrace();	} }
			} 
		}
		
		public static int[] getRedoLevels(EQ eq) {
			return eq.redoLevels;
		}
		
		public static SeekBar getGainSlider(EQ eq) {
			return eq.gainSlider;
		}
		
		/**
		 * Warning that preset files are lost with the app data, shown on API 30 and up until
		 * "isAlerted3" is set.
		 */
		private void showStorageWarning() {
			if (SDK_INT>=30 && !prefs.getBoolean("isAlerted3", false) && !EQ.this.isFinishing()) {
				AlertDialog.Builder alert = new AlertDialog.Builder(EQ.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
				alert.setIcon(R.mipmap.ic_launcher);
				alert.setTitle("IMPORTANT!");
				alert.setMessage("Clearing app data or uninstalling app will delete saved preset files");
				alert.setPositiveButton("DONE", new AlertAcknowledgeListener(this));	
				try {
			if (!EQ.this.isFinishing()) {
				alert.show();
			} }
				catch (Exception e) { e.printStackTrace();	} }
		}
		
		/**
		 * Lets outside code re-read the global and lock-connect flags after the preferences
		 * change.
		 */
		public static void reloadFlags(EQ eq) {
			eq.loadFlags();
		}

		/**
		 * Returns true only when the write and read storage permissions are both already granted.
		 * A missing permission triggers a request, write first, and the method returns false at
		 * once because the answer arrives later through a callback.
		 */
		private boolean hasStoragePermission() {
			boolean success = false;
				if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_DENIED) {
		    	requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 103);
				} else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_DENIED) {
		    	requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 104);
				} else {
					success = true;
				}
			return success;
		}
		
		/**
		 * Reads the platform's navigation bar height dimension, returning 0 when the resource is
		 * not found.
		 */
		private int getNavBarHeight() {
			int result = 0;
			int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");

			if (resourceId > 0) {
				result = getResources().getDimensionPixelSize(resourceId);
			}
			return result;
		}

		public static void runApplyPreferences(EQ eq) {
			eq.applyPreferences();
		}
		
		public static void runRegisterReceivers(EQ eq) {
			eq.registerReceivers();
		}
		
		public static void runShowAndroid14Notice(EQ eq) {
			eq.showAndroid14Notice();
		}
		
		public static void runShowFeatures(EQ eq) {
			eq.showFeatures();
		}
		
		public static void runShowQuickStart(EQ eq) {
			eq.showQuickStart();
		}
		
		public static void runRequestAudioPermissions(EQ eq) {
			eq.requestAudioPermissions();
		}
	
		public static RelativeLayout getHeaderLayout(EQ eq) {
			return eq.headerLayout;
		}
		public static ArrayList getPresetNames(EQ eq) {
			return eq.presetNames;
		}
		public static boolean runHasStoragePermission(EQ eq) {
			return eq.hasStoragePermission();
		}
		public static void runShowStorageWarning(EQ eq) {
			eq.showStorageWarning();
		}
		public static void runShowPresetFilePicker(EQ eq) {
			eq.showPresetFilePicker();
		}
		
		public static Editor getEditor(EQ eq) {
			return eq.editor;
		}

		public static VisualizerView getVisualizerView(EQ eq) {
			return eq.visualizerView;
		}

		/**
		 * The request code is also stored as the "notif_action_extra" extra, so the receiver can
		 * tell the actions apart. Distinct request codes also keep the PendingIntents from
		 * replacing each other. Each action gets its own copy of the intent, so a later extra does
		 * not overwrite an earlier one where the host keeps the intent itself.
		 */
		private PendingIntent createPendingIntent(Intent intent, int requestCode) {
			intent = new Intent(intent).putExtra("notif_action_extra", requestCode);
			return PendingIntent.getBroadcast(this, requestCode, intent, getPendingFlags());
		}

		/**
		 * performItemClick reaches onItemClick through the list's click listener. Selecting a
		 * preset this way therefore loads its levels, records "lastSet" and updates the
		 * notification, just as a tap would; setSelection then scrolls to it.
		 */
		private void selectPreset(int id) {	 
			try {
			presetList.performItemClick(null, id, -1);
			presetList.setSelection(id);
		    } catch(Exception exp) { exp.printStackTrace(); } 
		}
		
		/**
		 * Stores the new value first so getBandGain sees it, then combines the pair. Example with
		 * bandWidth 12 and eqGainFactor 2.2: bandId 0 at +600 and slider 1 at 0 give mg = 5/12 ≈
		 * 0.417 and hi ≈ 1.417. Then x = 600*1.417 = 850 and y = 0, so band 0 gets ceil(850/2.2) =
		 * 387 millibels.
		 */
		private void setBandLevel(int bandId, int level) {
			bandGains[bandId] = level;
			double g1 = 0d, g2 = 0d;
			
			// Two adjacent sliders drive one Equalizer band; their gains are weighted and summed
			if ((bandId+1)%2==0) {
				g1 = getBandGain(bandId-1);
				g2 = getBandGain(bandId);
			} else {
				g1 = getBandGain(bandId);
				g2 = getBandGain(bandId+1);
			}
			
			// The weight depends on the bandId passed in, so the two sliders of one pair give
			// slightly different results depending on which one moved. mg is positive below the
			// middle of the ten sliders, zero at bandId 5 and negative above.
			double mg = (bandCount*0.5 - bandId) / bandWidth, gain = 0d;
			
			double lo = 1d - mg;
			double hi = 1d +mg;
		
			// Boosts on the first slider are multiplied by hi and cuts are divided by lo; the
			// second slider gets the opposite treatment. For example, a cut of -600 on slider 0
			// becomes -600/0.583 ≈ -1029.
			double x = g1 > 0 ? g1 * hi : g1 / lo;	
			double y = g2 > 0 ? g2 / hi : g2 * lo;	
			
			gain = x + y;
				
			try {
			if (equalizer!=null) {
				// bandId/2 is integer division before Math.ceil sees it, so sliders 2k and 2k+1
				// both drive Equalizer band k.
				equalizer.setBandLevel((short)Math.ceil(bandId/2), (short) Math.ceil(gain/eqGainFactor));
			} } 
			catch(IllegalArgumentException e) {
				showToast("Audio Engine Status", "EQ failed to load in Current Session");
				 e.printStackTrace();
			}
						catch(UnsupportedOperationException e) {
					showToast("Audio Engine Status", "EQ failed to load in Current Session");
					e.printStackTrace();
						}
						catch(IllegalStateException e) {
					showToast("Audio Engine Status", "EQ failed to load in Current Session");
					e.printStackTrace();
					} catch(RuntimeException e) {
				showToast("Audio Engine Status", "EQ failed to load in Current Session");
				e.printStackTrace();
					}
		}
		
		/**
		 * Moves the effect chain to a new session. Everything is released, a fresh Equalizer is
		 * created on the session, and, unless bypassed, the checked effects are rebuilt and the
		 * band levels reapplied. Each effect creation has its own catch, so one unsupported effect
		 * does not stop the rest.
		 */
		private void applyEffects(int id, String title, String label) {
			deviceLabel.setText(label);
			sessionId = id;
			releaseAll();
			
			try {
				equalizer = new Equalizer(Integer.MAX_VALUE, sessionId);
				equalizer.setEnabled(true);
			} catch(IllegalArgumentException e) {
				e.printStackTrace();
			}
					catch(UnsupportedOperationException e) {
						e.printStackTrace();
					}
					catch(IllegalStateException e) {
						e.printStackTrace();
					}
					catch(RuntimeException e) {
						e.printStackTrace();
					}
			
			// Bass uses BassBoost only below API 29; on newer APIs it comes from dynamics further
			// down.
			if (bypassed==false) {	
			if (bassCheck.isChecked()) {
				try {
			  if (SDK_INT<29) {
					bassBoost = new BassBoost(Integer.MAX_VALUE, sessionId);
					bassBoost.setEnabled(true);
					bassBoost.setStrength((short) (bassSeek.getProgress()*100)); } } catch(IllegalArgumentException e) {
						e.printStackTrace();
					}
							catch(UnsupportedOperationException e) {
								e.printStackTrace();
							}
							catch(IllegalStateException e) {
								e.printStackTrace();
							}
							catch(RuntimeException e) {
								e.printStackTrace();
							}
				}	
				
			if (surroundCheck.isChecked()) {
				try {
				// Surround is created only below API 34.
				if (SDK_INT<34) { 
					virtualizer = new Virtualizer(Integer.MAX_VALUE, sessionId);
					virtualizer.setEnabled(true);
					virtualizer.setStrength((short) (surroundSeek.getProgress()*100)); } } catch(IllegalArgumentException e) {
						e.printStackTrace();
					}
							catch(UnsupportedOperationException e) {
								e.printStackTrace();
							}
							catch(IllegalStateException e) {
								e.printStackTrace();
							}
							catch(RuntimeException e) {
								e.printStackTrace();
							}
				}
			
			// Loudness is needed only when the gain slider is away from 15, which is 0 dB.
			if (sliderPositions[10]!=15) {
				try {	
					int ampSession = sessionId;
					
					// With the global gain preference or session 0, a throwaway instance on
					// session 0 is created, enabled, disabled and released before the real one.
					// The gain is then applied to session 0 whatever the target session is.
					if (ampSession==0 || isGainGlobal) {	
					  loudness = new LoudnessEnhancer(0);
					  loudness.setEnabled(true);
					  loudness.setEnabled(false);
					  loudness.release();
					  loudness = null;
					  ampSession = 0; }
							
					loudness = new LoudnessEnhancer(ampSession);
					loudness.setEnabled(true); 
					// levels[10] is already in millibels, the unit setTargetGain takes.
					loudness.setTargetGain(levels[10]); } 
				
				catch(IllegalArgumentException e) {
					e.printStackTrace();
				}
						catch(UnsupportedOperationException e) {
							e.printStackTrace();
						}
						catch(IllegalStateException e) {
							e.printStackTrace();
						}
						catch(RuntimeException e) {
							e.printStackTrace();
						}
				}
		
			for (int bandId=0; bandId<bandCount; bandId++) {
				setBandLevel(bandId, levels[bandId]);
			}
	
			// Returns when no dynamics feature is wanted. Bass counts here only above API 28,
			// matching the BassBoost path above.
			if (!balanceCheck.isChecked() && !ampCheck.isChecked() && (!bassCheck.isChecked() || SDK_INT<=28) && !compCheck.isChecked()) {return;}
			
			try {
			// On API 34, with the global session and no gain, restartEffects builds dynamics
			// instead, together with its loudness handling.
			if (SDK_INT==34 && sessionId==0 && sliderPositions[10]==15) {restartEffects(); return;}
			
			// With the manufacturer flag, dynamics attaches to the session. Otherwise it goes on
			// session 0 after a create, enable, disable and release cycle like the loudness one.
			if (isSamsung) {
			dynamics = new DynamicsProcessing(Integer.MAX_VALUE, sessionId, null);
			dynamics.setEnabled(true);
			} else {
			  dynamics = new DynamicsProcessing(Integer.MAX_VALUE, 0, null);
			  dynamics.setEnabled(true);
				dynamics.setEnabled(false);
				dynamics.release();
			  dynamics = null;
				
				 dynamics = new DynamicsProcessing(Integer.MAX_VALUE, 0, null);
				 dynamics.setEnabled(true); }
			
			// On the new dynamics instance, input gains are set first, then the bass band and the
			// limiter.
			setBalance(balanceSeek.getProgress());
			
			if (bassCheck.isChecked()&& SDK_INT>28) {
				setBassStrength(bassSeek.getProgress());
			}
			
			if (compCheck.isChecked())
			applyLimiter();
			} catch(IllegalArgumentException e) {
				e.printStackTrace();
			}
					catch(UnsupportedOperationException e) {
						e.printStackTrace();
					}
					catch(IllegalStateException e) {
						e.printStackTrace();
					}
					catch(RuntimeException e) {
						e.printStackTrace();
					}
			return;
		}
		
		// Reached only while bypassed. The effects are recreated on the new session but left
		// disabled, since audio effects start disabled, so leaving bypass can enable them.
		// Dynamics is rebuilt only when balance is checked.
		showToast("PowerEQ status: " + "BYPASSED", null);
		
		recreateLoudness();
		recreateVirtualizer();
		recreateBassBoost();
		
		if (balanceCheck.isChecked())
			recreateDynamics();
	}
		
		/**
		 * Writes a snapshot back into the sliders and checks the list row without going through
		 * onItemClick, so no preset is loaded from preferences. presetIndex follows the given id.
		 */
		private void setSliders(int id, int[] levels) {
			int i = 0;
			while (i < sliderCount) {
				if (i<bandCount) {
					bandSliders[i].setProgress(levels[i]);
				} else {
					gainSlider.setProgress(levels[i]);
				}
				
				i++;
			}
			
			presetList.setItemChecked(id, true);
			presetList.setSelection(id);
			presetIndex = id;
			updateNotification();
		}
		
		/**
		 * Only audio and video device classes count, and devices without a class are ignored. On
		 * connect, the preset stored under "isBtSelectPos" is selected if "isBtSelect" is on. On
		 * disconnect, the activity closes if "isBtAutoClose" is on; otherwise the
		 * "isBtDeselectPos" preset is selected if "isBtDeselect" is on.
		 */
		private void handleBluetoothConnect(Intent intent, boolean connected) {
			BluetoothDevice mBT = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);	
			BluetoothClass mBTClass = mBT.getBluetoothClass();
			if (mBTClass==null) {return;}
			int mBTType = mBTClass.getDeviceClass();
			
			if ((mBTType==BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE)
					||(mBTType==BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET)
					||(mBTType==BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO)
					||(mBTType==BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES)
					||(mBTType==BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO)
					||(mBTType==BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER)
					||(mBTType==BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO)
					||(mBTType==BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED)   ) {
			
			if (connected) {
			if (prefs.getBoolean("isBtSelect", false)) {		
				int selectedPosition = prefs.getInt("isBtSelectPos", 0);
				presetList.performItemClick(null, selectedPosition, -1);
				presetList.setSelection(selectedPosition);	     
			}
			} else {
				if (prefs.getBoolean("isBtAutoClose", false)) {
					this.finish();
					} else if (prefs.getBoolean("isBtDeselect", false)) {	
				int selectedPosition = prefs.getInt("isBtDeselectPos", 0);
				presetList.performItemClick(null, selectedPosition, -1);
				presetList.setSelection(selectedPosition);	
				} } } 
		}
		
		/**
		 * Pulls bar along so it never differs from progress by more than offset. Example: progress
		 * 30, offset 5, bar at 10 → bar set to 25.
		 */
		private void linkSlider(SeekBar bar, int progress, int offset) {
			if (progress>bar.getProgress() + offset) {bar.setProgress(progress - offset);}
			if (progress<bar.getProgress() - offset) {bar.setProgress(progress + offset);}
		}
		
		/**
		 * Applies the linkSlider rule to two bars at the same distance, one on each side of the
		 * moved slider.
		 */
		private void linkSliders(SeekBar bar1, SeekBar bar2, int progress, int offset) {
			if (progress>bar1.getProgress() + offset) {bar1.setProgress(progress - offset);}
			if (progress>bar2.getProgress() + offset) {bar2.setProgress(progress - offset);}
			if (progress<bar1.getProgress() - offset) {bar1.setProgress(progress + offset);}
			if (progress<bar2.getProgress() - offset) {bar2.setProgress(progress + offset);}
		}
		
		public static void setBypassButton(TextView value) {
			bypassButton = value;
		}

		public static void setRouteId(EQ eq, int value) {
			eq.routeId = value;
		}

		public static void setBandLevelOf(EQ eq, int bandId, int level) {
			eq.setBandLevel(bandId, level);
		}

		public static void applyEffectsOf(EQ eq, int sessionId, String route, String label) {
			eq.applyEffects(sessionId, route, label);
		}

		public static void handleBluetoothOf(EQ eq, Intent intent, boolean status) {
			eq.handleBluetoothConnect(intent, status);
		}

		public static void setEditor(EQ eq, Editor value) {
			eq.editor = value;
		}

		public static void setBassCheck(EQ eq, CheckBox value) {
			eq.bassCheck = value;
		}

		public static void setMenuButton(EQ eq, ImageButton value) {
			eq.menuButton = value;
		}

		public static void setBassSeek(EQ eq, SeekBar value) {
			eq.bassSeek = value;
		}

		public static void setResetButton(EQ eq, TextView value) {
			eq.resetButton = value;
		}

		public static void showReplaceDialogOf(EQ eq, File file, int position) {
			eq.showReplaceDialog(file, position);
		}

		public static void setDeviceAddress(EQ eq, String value) {
			eq.deviceAddress = value;
		}

		public static void showRenameDialogOf(EQ eq, String filename, int position) {
			eq.showRenameDialog(filename, position);
		}

		public static void showToastOf(EQ eq, String text, String action) {
			eq.showToast(text, action);
		}

		public static void setRestored(EQ eq, boolean value) {
			eq.isRestored = value;
		}

		public static void setBandGains(EQ eq, Integer[] value) {
			eq.bandGains = value;
		}
	
		/**
		 * Asks before overwriting an existing preset file. Replace hands the file and list
		 * position to OverwritePresetListener.
		 */
		private void showReplaceDialog(File pFile, int position) {
			if (!EQ.this.isFinishing()) {
				AlertDialog.Builder alert = new AlertDialog.Builder(EQ.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
				alert.setIcon(R.mipmap.ic_launcher);
				alert.setTitle("Replace file?");
				alert.setMessage("File '"+pFile.getName()+"' already exists in the storage. " +
						"Press 'Replace' to overwrite file or 'Cancel' to suspend operation");	

				alert.setPositiveButton("Replace" , new OverwritePresetListener(this, pFile, position)); 
				alert.setNegativeButton("Cancel", new CancelDialogListener(this));
				
				try {
			if (!EQ.this.isFinishing()) {
				alert.show();
			} }
				catch (Exception e) { e.printStackTrace();	} }
		}
		
		/**
		 * Passing true moves to the global session first. A throwaway Equalizer is created,
		 * enabled, disabled and released before the one that is kept enabled.
		 */
		private void resetEqualizer(Boolean isZero) {	
				if (isZero==true) {sessionId=0;}	
					
			try {
				equalizer = new Equalizer(Integer.MAX_VALUE, sessionId);
				equalizer.setEnabled(true);
				equalizer.setEnabled(false);	
				equalizer.release();
				equalizer = null;		
				equalizer = new Equalizer(Integer.MAX_VALUE, sessionId);
				equalizer.setEnabled(true); }
			catch(IllegalArgumentException e) {
				e.printStackTrace();
			}
					catch(UnsupportedOperationException e) {
						e.printStackTrace();
					}
					catch(IllegalStateException e) {
						e.printStackTrace();
					}
					catch(RuntimeException e) {
						e.printStackTrace();
					}
		}
		
		/**
		 * Keys are the given key followed by the slider index, for example "levels3" + "10" gives
		 * "levels310". List slots 2 and 21 save under alternate keys on newer APIs, and
		 * onItemClick reads them back under the same keys.
		 */
		private void saveLevels(String key) {
			if (SDK_INT>28&&presetList.getCheckedItemPosition()==2) 
				key = "levels2a";
			if (SDK_INT>30&&presetList.getCheckedItemPosition()==21) 
				key = "levels21a";
			  
			// The editor field is replaced with a fresh editor, and all eleven values are written
			// in one apply.
			editor = prefs.edit();
			
			int i = 0;
			while (i < sliderCount) {
				if (i<bandCount) {
					editor.putInt(key+i, bandSliders[i].getProgress());
				} else {
					editor.putInt(key+i, gainSlider.getProgress());
				}
				
				i++;
			}
			editor.apply();
		}
	
		/**
		 * The text field is filled with the current name and fully selected, and the soft keyboard
		 * is forced open, so typing replaces the name at once.
		 */
		private void showRenameDialog(String prevName, int position) {
			if (!EQ.this.isFinishing()) {
				AlertDialog.Builder alert = new AlertDialog.Builder(EQ.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
				alert.setIcon(R.mipmap.ic_launcher);
				alert.setTitle("Rename " + prevName);
				
				EditText prName = new EditText(this);
				prName.setInputType(InputType.TYPE_CLASS_TEXT);
				prName.setText(prevName);
				prName.selectAll();
				alert.setView(prName);
				
				InputMethodManager inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

				if (inputManager != null) {
					inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					}
				
				alert.setPositiveButton("DONE", new RenamePresetListener(this, prName, position));
				alert.setNegativeButton("Cancel", new DismissDialogListener(this));
							
				try {
			if (!EQ.this.isFinishing()) {
				alert.show();
			} }
				catch (Exception e) { e.printStackTrace();	} }
		}
		
		/**
		 * A null action shows the text alone; otherwise the action goes on a second line. The
		 * toast uses the application context.
		 */
		private void showToast(String text, String action) {
			if (!EQ.this.isFinishing()) {
				try {
				String message = text + "\n" + action;
				if (action==null) { message = "" + text; }
				
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show(); }
				catch (Exception exp) {
					exp.printStackTrace();
				} }
		}
		
		/**
		 * Reads each slider position from key plus index, falling back to the matching entry of
		 * defValues. A built-in preset that was never saved therefore shows its table.
		 */
		private void loadLevels(String key, int[] defValues) {
			try {
			for (int i=0; i<sliderCount; i++) {
			  int level = prefs.getInt(key+i, defValues[i]);
		        if (i<bandCount) {
					bandSliders[i].setProgress(level);
		        } else {
		        	gainSlider.setProgress(level);
			}
		   } } catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	
		/**
		 * Sets progress from a built-in table without reading or writing preferences.
		 */
		private void applyLevels(int[] presetLevels) {
			try {
			for (int i=0; i<sliderCount; i++) {
		        if (i<bandCount) {
					bandSliders[i].setProgress(presetLevels[i]);
		        } else {
		        	gainSlider.setProgress(presetLevels[i]);
				}
				
	         } } catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	
		public static boolean isPaused(EQ eq) {
			return eq.isPaused;
		}
	
		public static int getPresetIndex(EQ eq) {
			return eq.presetIndex;
		}
	
		public static void runSaveUndoState(EQ eq) {
			eq.saveUndoState();
		}
	
		public static String getAppLabelOf(EQ eq, String address) {
			return eq.getAppLabel(address);
		}
		
		private void setLoudnessGain(int value) {
			try {
		    if (loudness!=null) {
		    	loudness.setTargetGain(value); } }
			catch(IllegalArgumentException e) {
				e.printStackTrace();
			}
					catch(UnsupportedOperationException e) {
						e.printStackTrace();
					}
					catch(IllegalStateException e) {
						 e.printStackTrace();
					}
					catch(RuntimeException e) {
						e.printStackTrace();
					}
		}
	
		public static void selectPresetOf(EQ eq, int id) {
			eq.selectPreset(id);
		}
		
		public static void setSurroundCheck(EQ eq, CheckBox value) {
			eq.surroundCheck = value;
		}
		
		public static void setSurroundSeek(EQ eq, SeekBar value) {
			eq.surroundSeek = value;
		}
		
		public static void setLockButton(EQ eq, TextView value) {
			eq.lockButton = value;
		}
	
		public static void saveBandsToFileOf(EQ eq, File file, int position) {
			eq.saveBandsToFile(file, position);
		}

		public static void setInitialized(EQ eq, boolean value) {
			eq.isInitialized = value;
		}
		
		/**
		 * Clicks the list row first so the sliders show that preset. It then writes eleven bytes
		 * of progress, each 0 to 30 and so fitting in a byte. onActivityResult with request code
		 * 11 reads the same layout back.
		 */
		private void saveBandsToFile(File file, int reqCode) {
			presetList.performItemClick(null, reqCode, -1);
			
			try (FileOutputStream out = new FileOutputStream(file)) {
				byte[] bitBands = new byte[sliderCount];
					
				int i = 0;
				while (i < sliderCount) {
					if (i<bandCount) {
						bitBands[i] = (byte) bandSliders[i].getProgress();
					} else {
						bitBands[i] = (byte) gainSlider.getProgress();
					}
					
					i++;
				}
				
				out.write(bitBands);
				showToast("'"+file.getName()+"' saved to app folder", "SUCCESS"); } 
				catch (SecurityException e) {
				e.printStackTrace();
				showToast("Failed to save file", "ERROR"); 
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					showToast("Failed to save file", "ERROR");
				} catch (IOException e) {
					e.printStackTrace();
					showToast("Failed to save file", "ERROR");
				} 
		}
		
		/**
		 * Like loadLevels, but a missing key falls back to 15, so a custom preset that was never
		 * saved is flat.
		 */
		private void loadLevelsDefault(String key) {
			try {
			for (int i=0; i<sliderCount; i++) {
				int level = prefs.getInt(key+i, 15);
		        if (i<bandCount) {
					bandSliders[i].setProgress(level);
		        } else {
		        	gainSlider.setProgress(level);
			}
		   } } catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	
		/**
		 * Uses the high-importance "CH4" channel and notification id 11. Tapping it sends the
		 * request code 14 broadcast to EQ$check.
		 */
		private void showConnectNotification(String address, String label) {
			Intent intent = new Intent(this, EQ$check.class);
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder mBuilder = null;	
			
			NotificationChannel notificationChannel = new NotificationChannel("CH4", ("Connect Notification"), NotificationManager.IMPORTANCE_HIGH);
			notificationChannel.setDescription("This notification shows when a media app is detected and asks user for the connection. If disabled, it will break the manual connection of the app resulting in a limited functionality.");
			notificationChannel.setSound(null, null);
			mNotificationManager.createNotificationChannel(notificationChannel);
			mBuilder = new Notification.Builder(EQ.this, "CH4");	
		 
			mBuilder.setContentIntent(createPendingIntent(intent, 14)).setSmallIcon(R.drawable.icn_small);
			mBuilder.setSubText(""+label);
						mBuilder.setContentTitle("Connect PowerEQ");
						mBuilder.setContentText("Tap to connect to "+label);
			mNotificationManager.notify(11, mBuilder.build());
		}
		
		public static boolean isVisEnabled(EQ eq) {
			return eq.visEnabled;
		}
		public static Visualizer getVisualizer(EQ eq) {
			return eq.visualizer;
		}
		
		public static TextView getBypassButton() {
			return bypassButton;
		}
	
		/**
		 * Looks up the display label for a package name, returning "Unknown Media" when the
		 * package is not installed.
		 */
		private String getAppLabel(String address) {
			PackageManager pm = getApplicationContext().getPackageManager();
			String appLabel = "Unknown Media";
	        
	        try {
	        	ApplicationInfo info = pm.getApplicationInfo(address, 0);
	            return (String) pm.getApplicationLabel(info);
	        }catch (final PackageManager.NameNotFoundException e) { }	
			
			return appLabel;
		}
		
		/**
		 * Below API 29, progress times 100 goes to BassBoost, so 7 gives strength 700. From API
		 * 29, progress times 3 becomes the dB gain of the post-EQ band, so 7 gives 21 dB; there
		 * dynamicsBand and dynamicsEq must already exist.
		 */
		private void setBassStrength(int value) {
			try {
			if (SDK_INT<29) {
				if (bassBoost!=null) {
		    	bassBoost.setStrength((short) (value*100)); } 
			} else {
				dynamicsBand.setGain(value*3);
				dynamicsEq.setBand(0,dynamicsBand);
				if (dynamics!=null) {
				dynamics.setPostEqAllChannelsTo(dynamicsEq); }
			} } catch(IllegalArgumentException e) {
				showToast("BASS processing error", "RESTART the device to clear resources");
				e.printStackTrace();
			}
					catch(UnsupportedOperationException e) {
						showToast("BASS processing error", "RESTART the device to clear resources");
						e.printStackTrace();
					}
					catch(IllegalStateException e) {
						showToast("BASS processing error", "RESTART the device to clear resources");
						e.printStackTrace();
					}
					catch(RuntimeException e) {
						showToast("BASS processing error", "RESTART the device to clear resources");
						e.printStackTrace();
					}
		}

		public static void setBalanceCheck(EQ eq, CheckBox value) {
			eq.balanceCheck = value;
		}

		public static void setBalanceSeek(EQ eq, SeekBar value) {
			eq.balanceSeek = value;
		}

		public static void saveLevelsOf(EQ eq, String key) {
			eq.saveLevels(key);
		}

		public static void setBindButton(EQ eq, TextView value) {
			eq.bindButton = value;
		}
	
		public static TextView getVisTimeLabel(EQ eq) {
			return eq.visTimeLabel;
		}
		
		/**
		 * Snapshots the current slider progress and checked preset for undo. It also resets the
		 * button to its undo state, so the next press returns to this snapshot.
		 */
		private void saveUndoState() {	
			undoState = 0;
					
			int i = 0;
			while (i < sliderCount) {
					undoLevels[i] = sliderPositions[i];		
				i++;
			}
			
			undoPreset = presetList.getCheckedItemPosition();	
			undoButton.setSelected(false);
			undoButton.setText("UNDO");
		}
	
		/**
		 * Progress times 100 becomes the virtualizer strength, on the platform's 0 to 1000 scale.
		 */
		private void setSurroundStrength(int value) {
			try {
		    if (virtualizer!=null) {
		    	virtualizer.setStrength((short) (value*100)); } 
			} catch(IllegalArgumentException e) {
				showToast("SURROUND processing error", "RESTART the device to clear resources");
				e.printStackTrace();
			}
					catch(UnsupportedOperationException e) {
						showToast("SURROUND processing error", "RESTART the device to clear resources");
						e.printStackTrace();
					}
					catch(IllegalStateException e) {
						showToast("SURROUND processing error", "RESTART the device to clear resources");
						e.printStackTrace();
					}
					catch(RuntimeException e) {
						showToast("SURROUND processing error", "RESTART the device to clear resources");
						e.printStackTrace();
					}
		}
	
		public static void setAmpCheck(EQ eq, CheckBox value) {
			eq.ampCheck = value;
		}

		public static void setGainSlider(EQ eq, SeekBar value) {
			eq.gainSlider = value;
		}

		public static void setTransportButton(EQ eq, TextView value) {
			eq.transportButton = value;
		}

		public static Handler getHandler(EQ eq) {
			return eq.handler;
		}
		
		/**
		 * Counterpart of saveUndoState, taken just before undo is applied so that the next press
		 * can come back.
		 */
		private void saveRedoState() {
			int i = 0;
			while (i < sliderCount) {
					redoLevels[i] = sliderPositions[i];	
				i++;
			}
			redoPreset = presetList.getCheckedItemPosition();
		}
		
		/**
		 * Balance progress runs from 0 to 20, with 10 centred. Above 10, channel 0 is cut by 1.5
		 * dB per step; below 10, channel 1 is cut. Example: 14 gives -6 dB on channel 0 and 0 on
		 * channel 1. With the amplifier on and ampGain 5, channel 0 gets 5-4*0.9 = 1.4 dB and
		 * channel 1 gets 5 dB.
		 */
		private void setBalance(int level) {
			try {
		    if (dynamics!=null) {
		    	float gainLeft = 0f;
		    	if (level>10) {
		    		gainLeft = 0f-((level-10)*1.5f);
		    		
		    		float gainRight = 0f;
		    		if (ampCheck.isChecked()) {
		    			gainLeft = ampGain-((level-10)*0.9f);
		    			gainRight = ampGain;
		    		}
		    		
		    		dynamics.setInputGainbyChannel(0, gainLeft);	
					dynamics.setInputGainbyChannel(1, gainRight);
		    	} else if (level<10) {
		    		gainLeft = 0f-((10-level)*1.5f);
		    		
		    		float gainRight = 0f;
		    		if (ampCheck.isChecked()) {
		    			gainLeft = ampGain-((10-level)*0.9f);
		    			gainRight = ampGain;
		    		}
		    		
		    		dynamics.setInputGainbyChannel(1, gainLeft);	
					dynamics.setInputGainbyChannel(0, gainRight);
		    	} else {
		    		float gain = 0f;
		    		if (ampCheck.isChecked()) {
		    			gain = ampGain;
		    		}
		    		dynamics.setInputGainAllChannelsTo(gain);	
		    	} } } catch(IllegalArgumentException e) {
					showToast("BALANCE error", "RESTART the device to clear resources");
					e.printStackTrace();
				}
						catch(UnsupportedOperationException e) {
							showToast("BALANCE processing error", "RESTART the device to clear resources");
							e.printStackTrace();
						}
						catch(IllegalStateException e) {
							showToast("BALANCE processing error", "RESTART the device to clear resources");
							e.printStackTrace();
						}
						catch(RuntimeException e) {
							showToast("BALANCE processing error", "RESTART the device to clear resources");
							e.printStackTrace();
						}  }

		public static void setCompCheck(EQ eq, CheckBox value) {
			eq.compCheck = value;
		}

		public static void setUndoButton(EQ eq, TextView value) {
			eq.undoButton = value;
		}
	
		/**
		 * Reads bandGains safely, treating a missing array or entry as 0.
		 */
		private int getBandGain(int bandId) {
			return bandGains!=null&&bandGains[bandId]!=null?bandGains[bandId]:0;
	    }
	
		public static String getDeviceAddress(EQ eq) {
			return eq.deviceAddress;
		}
		
		/**
		 * The order matters. The adapter is rebuilt, the controls enabled, the preset restored
		 * from the output device or "lastSet", BandLevelsRestorer posted after 250 ms, and then
		 * the bind and lock preferences reapplied. Lock is reapplied by setting isLocked to false
		 * and clicking, because the click toggles it to true and disables the sliders.
		 */
		private void enableUi() {
			presetList.setEnabled(true);
			presetList.setAdapter(new EqListAdapter(this, presetNames));
			undoButton.setEnabled(true);
			resetButton.setEnabled(true);
			lockButton.setEnabled(true);
			bindButton.setEnabled(true);
			transportButton.setEnabled(true);
			bypassButton.setEnabled(true);
			deviceLabel.setText("Global");
			
			int i = 0;
			while (i < sliderCount) {
				if (i<bandCount) {
					bandSliders[i].setEnabled(true);
		        } else {
		        	gainSlider.setEnabled(true);
				}	
					
				bandValueLabels[i].setEnabled(true);
				bandNameLabels[i].setEnabled(true);
				i++;
			}
		
			try {	
				restoreOutputSelection(); } catch (Exception e) {
					e.printStackTrace();
					selectPreset(prefs.getInt("lastSet", 0));
				}
			
			handler.postDelayed(new BandLevelsRestorer(this), 250);
			applyFreeSlidersState();
				
			if (prefs.getBoolean("isEQLocked", false) == true) {
				isLocked = false; lockButton.callOnClick(); }
		}
	
		public static void setVisTimeLabel(EQ eq, TextView value) {
			eq.visTimeLabel = value;
		}
		
		/**
		 * The getColor overload that takes a theme exists from API 23; older versions use the
		 * one-argument form.
		 */
		private int getColorCompat(int id) {
			if (SDK_INT >= Build.VERSION_CODES.M) {
			    return getResources().getColor(id, null);
			} else {
			    return getResources().getColor(id);
			}
		}
	
		public static int getRouteId(EQ eq) {
			return eq.routeId;
		}

		/**
		 * Snapshots the levels for undo before flattening them, so undo can bring them back.
		 * Transport is reset to GET, which drops a pending copy. updateNotification then shows the
		 * off status.
		 */
		private void disableUi() {
			presetList.setEnabled(false);
			presetList.setAdapter(new EqListAdapter(this, presetNames));
			undoButton.setEnabled(false);
			resetButton.setEnabled(false);
			lockButton.setEnabled(false);
			bindButton.setEnabled(false);
			transportButton.setText("GET");
			transportButton.setSelected(false);
			transportButton.setEnabled(false);
			bypassButton.setEnabled(false);
			
			int i = 0;
			while (i < sliderCount) {
				if (i<bandCount) {
					bandSliders[i].setEnabled(false);
		        } else {
		        	gainSlider.setEnabled(false);
				}	
					
				bandValueLabels[i].setEnabled(false);
				bandNameLabels[i].setEnabled(false);
				i++;
			}
			
			saveUndoState();
			resetBands();
		
			updateNotification();
		}
		
		public static void setBassLabel(EQ eq, TextView value) {
			eq.bassLabel = value;
		}
	
		public static boolean isGlobal(EQ eq) {
			return eq.isGlobal;
		}
		
		public static void setSurroundLabel(EQ eq, TextView value) {
			eq.surroundLabel = value;
		}
		
		/**
		 * Picks the preset assigned to the connected output. On API 23 and up it walks the output
		 * devices and returns at the first wired headset or headphones when wired selection is on,
		 * or at the first A2DP device when Bluetooth selection is on. Any other device type
		 * selects "lastSet" and the walk continues. Older versions use the AudioManager state
		 * checks.
		 */
		private void restoreOutputSelection() {
	    	boolean isWired = prefs.getBoolean("isWiredSelect", false);	
			boolean isBluetooth = prefs.getBoolean("isBtSelect", false);
			
			if (isWired||isBluetooth) {
	    	AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			
		       if (SDK_INT>=23) {                	      
		    	   AudioDeviceInfo[] devices = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
		    	      for(int i=0; i<devices.length; i++) {
		    	           int type = devices[i].getType();
		    	           if (type==AudioDeviceInfo.TYPE_WIRED_HEADSET||type==AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
		    	        		if (isWired) {
				    	        		int selectedPosition = prefs.getInt("isWiredSelectPos", 0);
				    	        		selectPreset(selectedPosition);	     
										showToast(presetNames.get(selectedPosition)+" selected from wired", null); 
										return;
		    	        		}
		    	           } else if (type==AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
		    	      	   if (isBluetooth) {
		    	      	   int selectedPosition = prefs.getInt("isBtSelectPos", 0);
	    		    		selectPreset(selectedPosition);
	    			    		showToast(presetNames.get(selectedPosition)+" selected from bluetooth", null);
	    			    		return;
		    	        		}
		    	           } else {
		    	        	   	selectPreset(prefs.getInt("lastSet", 0));
		    	           }
		    	      } 
		    	      
		      } else {
		    		   if(isWired && am.isWiredHeadsetOn()) {
		    			   int selectedPosition = prefs.getInt("isWiredSelectPos", 0);
		    			   selectPreset(selectedPosition);	     
							showToast(presetNames.get(selectedPosition)+" selected from wired", null);
		    		   } else if (isBluetooth && am.isBluetoothA2dpOn()) {
		    	        int selectedPosition = prefs.getInt("isBtSelectPos", 0);
		    	        selectPreset(selectedPosition);     
		    			showToast(presetNames.get(selectedPosition)+" selected from bluetooth", null);	
		    		   } else {		    
		    			   selectPreset(prefs.getInt("lastSet", 0));
		    		   }
		      } 
			} else {
				selectPreset(prefs.getInt("lastSet", 0));
			}
		}
		
		/**
		 * Each slider gets a drawable from its own getDrawable call. The thumb offset of band
		 * slider 0 is read before the replacement and reapplied to every band slider. Gain, bass
		 * and surround get it only before initialization finishes.
		 */
		private void setSliderThumb(int resId) {	
			try {
			int thumbOffset = bandSliders[0].getThumbOffset();
			Resources res = getResources();
			
			if (SDK_INT<21) {	 
			for (int i=0; i<sliderCount; i++)
            	if (i<bandCount) {
            	bandSliders[i].setThumb(res.getDrawable(resId));
            	bandSliders[i].setThumbOffset(thumbOffset); } 
            
			gainSlider.setThumb(res.getDrawable(resId)); 
			bassSeek.setThumb(res.getDrawable(resId));
			surroundSeek.setThumb(res.getDrawable(resId));
			balanceSeek.setThumb(res.getDrawable(resId));
			
			if (isInitialized==false) {
			gainSlider.setThumbOffset(thumbOffset); 
			bassSeek.setThumbOffset(thumbOffset);
			surroundSeek.setThumbOffset(thumbOffset); }
			
			} else {
				Theme theme = getTheme();
				
				for (int i=0; i<sliderCount; i++)
	            	if (i<bandCount) {
	            	bandSliders[i].setThumb(res.getDrawable(resId, theme));
	            	bandSliders[i].setThumbOffset(thumbOffset); } 
	            
				gainSlider.setThumb(res.getDrawable(resId, theme)); 
				bassSeek.setThumb(res.getDrawable(resId, theme));
				surroundSeek.setThumb(res.getDrawable(resId, theme));
				balanceSeek.setThumb(res.getDrawable(resId, theme));
				
				if (isInitialized==false) {
				gainSlider.setThumbOffset(thumbOffset); 
				bassSeek.setThumbOffset(thumbOffset);
				surroundSeek.setThumbOffset(thumbOffset); }		
			}} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		
		/**
		 * The Limiter arguments are inUse false, enabled false, link group 0, attack 25 ms,
		 * release 100 ms, ratio 8, threshold -14 dB and post gain 5 dB. setEnabled then switches
		 * it on before it is applied to all channels. Does nothing without dynamics.
		 */
		private void applyLimiter() {
			try {
			if (dynamics!=null) {
				limiter = new DynamicsProcessing.Limiter(false, false, 0, 25.0f, 100.0f, 8.0f, -14.0f, 5.0f);
				limiter.setEnabled(true);
				dynamics.setLimiterAllChannelsTo(limiter);
			} } catch(IllegalArgumentException e) {
				showToast("processing error", "RESTART the device to clear resources");
				e.printStackTrace();
			}
					catch(UnsupportedOperationException e) {
						showToast("processing error", "RESTART the device to clear resources");
						e.printStackTrace();
					}
					catch(IllegalStateException e) {
						showToast("processing error", "RESTART the device to clear resources");
						e.printStackTrace();
					}
					catch(RuntimeException e) {
						showToast("processing error", "RESTART the device to clear resources");
						e.printStackTrace();
					}
		}
		
		public static boolean isLockConnect(EQ eq) {
			return eq.isLockConnect;
		}
	
		public static void setBalanceLabel(EQ eq, TextView value) {
			eq.balanceLabel = value;
		}

		/**
		 * Values 0 to 8 pick a background colour or gradient for the equalizer layout; any other
		 * value keeps eq_main0.
		 */
		private void setLayoutColor(int style) {
			int theme = R.color.eq_main0;
			
			switch (style) {
			case 1:theme = R.color.eq_main1;
												break;
			case 2:theme = R.color.eq_main3;
												break;
			case 3:theme = R.color.eq_main4;
												break;												
			case 4:theme = R.color.eq_main5;
							break;
			case 5:theme = R.color.eq_main6;
							break;
			case 6:theme = R.drawable.gradient_eq1;
							break;
			case 7:theme = R.drawable.gradient_eq3;
							break;
			case 8:theme = R.drawable.gradient_eq4;
							break;}
			
		        eqLayout.setBackgroundResource(theme);
		}
	
		public static void setAmpLabel(EQ eq, TextView value) {
			eq.ampLabel = value;
		}
	
		public static boolean isRestored(EQ eq) {
			return eq.isRestored;
		}
	
		/**
		 * Flips the visualizer. Turning it on reconfigures capture, shows the view and time label,
		 * enables capture and, from API 22, posts the ticker after one second. Turning it off
		 * removes the ticker, clears the capture listener, hides the view and drops its reference,
		 * which setupVisualizer looks up again next time.
		 */
		private void toggleVisualizer() {
			if (visualizer!=null) {
				try {
				if (!visEnabled) {
					visEnabled = true;
					setupVisualizer();
						
					if (visualizerView!=null) {
						visTimeLabel.setVisibility(android.view.View.VISIBLE);
						visualizerView.setVisibility(android.view.View.VISIBLE);
					}
						
					if (!visualizer.getEnabled()) {
						visualizer.setEnabled(true);
					}
					
					if (Build.VERSION.SDK_INT>=22) {
					handler.postDelayed(visualizerTicker, 1000); }	
			} else {
					visEnabled = false;
					if (Build.VERSION.SDK_INT>=22) {
					handler.removeCallbacks(visualizerTicker);
						visTimeLabel.setText("- - - - / - - - -"); }
					
					if (visualizer.getEnabled()) {
						visualizer.setEnabled(false);
						visualizer.setDataCaptureListener(null, 0, false, false);
						visualizerView.setVisibility(android.view.View.GONE);
						visualizerView = null;	
					} }	
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				} 
			}
	
		public static int getSessionId(EQ eq) {
			return eq.sessionId;
		}

		/**
		 * Writes the built-in table into the sliders for checked positions 6 to 20 and leaves
		 * other positions unchanged.
		 */
		private void applyDefaultPreset() {
			switch (presetList.getCheckedItemPosition()) {     
            case 6: 
            	applyLevels(presetLevels6);
            	    return;
            case 7: 
            	applyLevels(presetLevels7);
            	    return;
            case 8: 
            	applyLevels(presetLevels8);
            	    return;
            case 9: 
            	applyLevels(presetLevels9);
            	    return;
            case 10: 
            	applyLevels(presetLevels10);
            	    return;
            case 11: 
            	applyLevels(presetLevels11);
            	    return;
            case 12: 
            	applyLevels(presetLevels12);
            	    return;
            case 13: 
            	applyLevels(presetLevels13);
            	    return;
            case 14: 
            	applyLevels(presetLevels14);
            	    return;
            case 15: 
            	applyLevels(presetLevels15);
            	    return;
            case 16: 
            	applyLevels(presetLevels16);
            	    return;
            case 17: 
            	applyLevels(presetLevels17);
            	    return;
            case 18: 
            	applyLevels(presetLevels18);
            	    return;
            case 19: 
            	applyLevels(presetLevels19);
            	    return;
            case 20: 
            	applyLevels(presetLevels20);
		        	    return;
			}
		}
		
		public static void setCompLabel(EQ eq, TextView value) {
			eq.compLabel = value;
		}
	
		/**
		 * When the saved "isSUS" is false, freeSliders is set to true so that the bind click flips
		 * it to bound. The click is not a press, so no toast is shown.
		 */
		private void applyFreeSlidersState() {
			if (prefs.getBoolean("isSUS", true)==false) {
				freeSliders = true; bindButton.callOnClick(); }
		}
		
		public static void runUpdateNotification(EQ eq) {
			eq.updateNotification();
		}

		public static SharedPreferences getPrefs(EQ eq) {
			return eq.prefs;
		}

		/**
		 * Restores the saved settings. Switch cases that are missing keep the initial field
		 * values, which match the default settings. With the power off, disableUi runs and effects
		 * are released. The saved check boxes are restored with suppressRestore false, so
		 * ensureLoudness stays idle while they are restored. Finally the visualizer state, band
		 * levels and isInitialized are set.
		 */
		private void applyPreferences() {
			switch (Integer.parseInt(prefs.getString("eqIntensity", "2"))) {
			  case 0:  		  eqGainFactor = 3.5;
			  		  	break;
			  case 1:  		  eqGainFactor = 2.3;
			  		  	break;
			  case 2: 		  eqGainFactor = 2.2;
			  		  	break;
			  case 3: 		  eqGainFactor = 2.1; 
			}
			
			switch (Integer.parseInt(prefs.getString("ampIntensity", "1"))) {
			  case 0:  		  ampGain = 2.5f;
			  		  	break;
			  case 2:  		  ampGain = 7.5f;
			              	break;
			  case 3:  		  ampGain = 10f;
		  		  	 }
			
			switch (Integer.parseInt(prefs.getString("bassRange", "3"))) {
			  case 0:  		  bassRange = 20f;
			  		  	break;
			  case 1:  		  bassRange = 32f;
			              	break;
			  case 2:  		  bassRange = 40f;
			              	break;
			  case 4:  		  bassRange = 60f;
		  		  	 }
		
			isGainUltra = prefs.getBoolean("isGainUltra", false);
			isGainGlobal = prefs.getBoolean("isGainGlobal", false);
			
			if(prefs.getBoolean("isBandOverlap", false)) {
				bandWidth = 20d;
			}
			
			switch (Integer.parseInt(prefs.getString("eqSliders", "0"))) {
	  		  case 1:  setSliderThumb(R.drawable.thumb2_selector);
	  		  	break;
	  		  case 2:  setSliderThumb(R.drawable.thumb3_selector);
		  		  	} 
			
			if (prefs.getBoolean("checked", true) == true) {	
				powerSwitch.setChecked(true); } else {
					
				powerSwitch.setChecked(false);
				disableUi();
				releaseEffects(); }
		
			if (prefs.getBoolean("checked2", false) == true) {
				ensureLoudness();
				suppressRestore = false;
				bassCheck.setChecked(true);
				bassSeek.setProgress(prefs.getInt("currBB", 0));
			}
			
			if (prefs.getBoolean("checked3", false)==true) {
				surroundCheck.setChecked(true);
				surroundSeek.setProgress(prefs.getInt("currVR", 0));
			}
			
			if (SDK_INT>=28) {
			if (prefs.getBoolean("checked5", false) == true) {
				ensureLoudness();
				suppressRestore = false;
				balanceCheck.setChecked(true);
				balanceSeek.setProgress(prefs.getInt("currBL", 10));
			}
			// The amplifier box is on by default except on API 34, where "checked6" must have been
			// saved as true.
			boolean selectOnce = SDK_INT!=34;
			if (prefs.getBoolean("checked6", selectOnce)==true) {
				ensureLoudness();
				suppressRestore = false;
				ampCheck.setChecked(true);
			}
			if (prefs.getBoolean("checked7", false) == true) {
				ensureLoudness();
				suppressRestore = false;
				compCheck.setChecked(true);
			}
			}
			
			// With the power off, the effects that the restored boxes built are released again.
			if (!powerSwitch.isChecked()) {
				releaseAll(); }
		
			suppressRestore = true;
			
			// visEnabled starts as true, so a single toggle turns the visualizer off when "isVis"
			// is false. Otherwise visEnabled is forced to false so that the toggle turns it on.
			if (prefs.getBoolean("isVis", true)==false) {
				toggleVisualizer();
			} else {
			visEnabled = false;
			toggleVisualizer();  }
		
			applySettings();
			isInitialized = true;
		}
		
		public static RelativeLayout getEqLayout(EQ eq) {
    		return eq.eqLayout;
    	}
	
		/**
		 * Below API 29, only BassBoost needs rebuilding. Otherwise, when any dynamics feature is
		 * checked, ensureLoudness first makes sure a loudness effect exists, dynamics is rebuilt
		 * and enabled, and balance, limiter and bass are reapplied. releaseLoudness then drops
		 * loudness again if the gain is at 0 dB. Exceptions are swallowed.
		 */
		private void restartEffects() {
			try {
			if (SDK_INT<29 && bassCheck.isChecked()) {
				recreateBassBoost();
						
		    	 if (bassBoost!=null) {
		    	  bassBoost.setEnabled(true);
		    	  setBassStrength(bassSeek.getProgress()); } }
			  else {
			 if (bassCheck.isChecked()||balanceCheck.isChecked()||ampCheck.isChecked()||compCheck.isChecked()) {
				suppressRestore = true;
				ensureLoudness();
					recreateDynamics();	
					
			if (dynamics!=null) {dynamics.setEnabled(true);}
			setBalance(balanceSeek.getProgress());
			
			if (compCheck.isChecked())
			applyLimiter();
			
			if (bassCheck.isChecked())
			setBassStrength(bassSeek.getProgress()); 
			
			releaseLoudness();	   
				} } } catch(Exception exp) {	}
		}
		
		public static RelativeLayout getMainLayout(EQ eq) {
    		return eq.mainLayout;
    	}
	
		/**
		 * The equalizer goes on session 0 first, then the visualizer is created on the session
		 * that resetEqualizer just set.
		 */
		private void initEffects() {
			resetEqualizer(true);
			createVisualizer();
		}
	
		public static TextView getResetButton(EQ eq) {
			return eq.resetButton;
		}
	
		public static int getNavBarHeightOf(EQ eq) {
			return eq.getNavBarHeight();
		}
	
		/**
		 * Created only once. From API 22 the peak and RMS measurement mode is selected, and the
		 * largest capture size is used. The enable and disable pair leaves it idle until
		 * toggleVisualizer turns it on.
		 */
		private void createVisualizer() {
			if (visualizer==null) {
				try {
				visualizer = new Visualizer(sessionId);
				visualizer.setEnabled(false);
					
				if (SDK_INT>=22) {
			        if (visualizer.getMeasurementMode()!=Visualizer.MEASUREMENT_MODE_PEAK_RMS) {
			        	visualizer.setMeasurementMode(Visualizer.MEASUREMENT_MODE_PEAK_RMS); } 
				}  
		
				visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
				visualizer.setEnabled(true);
				visualizer.setEnabled(false);	
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
						catch (UnsupportedOperationException e) {
							e.printStackTrace();
						}
						catch (IllegalStateException e) {
							e.printStackTrace();
						}
						catch (RuntimeException e) {
							e.printStackTrace();
						}
				}
		}
		
		/**
		 * Releases only the equalizer and loudness and leaves the other effects alone.
		 */
		private void releaseEffects() {
			try {
			if (equalizer!=null) {
				equalizer.setEnabled(false);
				equalizer.release();
				equalizer = null; }
			
			if (SDK_INT>=20 && loudness!=null) {
					loudness.setEnabled(false);
					loudness.release();
					loudness = null;
				} 
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
		
		public static TextView getLockButton(EQ eq) {
    		return eq.lockButton;
    	}
	
		/**
		 * Creates the virtualizer on the current session without enabling it, and only below API
		 * 34. Callers enable it and set its strength.
		 */
		private void recreateVirtualizer() {
			if (virtualizer!=null) {
				virtualizer.setEnabled(false);
				virtualizer.release();
				virtualizer = null; 
			}
			
			try {
				if (SDK_INT<34) {
	    	  virtualizer = new Virtualizer(Integer.MAX_VALUE, sessionId); }
			} catch(IllegalArgumentException e) {
				e.printStackTrace();
			}
					catch(UnsupportedOperationException e) {
						e.printStackTrace();
					}
					catch(IllegalStateException e) {
						e.printStackTrace();
					}
					catch(RuntimeException e) {
						e.printStackTrace();
					}
		}
	
		public static TextView getBindButton(EQ eq) {
    		return eq.bindButton;
    	}
	
		/**
		 * Does nothing when loudness already exists. Above API 29, a throwaway instance is
		 * created, enabled, disabled and released before the kept one, which is left disabled.
		 */
		private void recreateLoudness() {  
			if (loudness==null) {
				try {
			if (SDK_INT>29) {
				loudness = new LoudnessEnhancer(sessionId);
				loudness.setEnabled(true);
				loudness.setEnabled(false);
				loudness.release();
				loudness = null; }  
			
			loudness = new LoudnessEnhancer(sessionId); } 
			catch(IllegalArgumentException e) {
				e.printStackTrace();
			}
					catch(UnsupportedOperationException e) {
						e.printStackTrace();
					}
					catch(IllegalStateException e) {
						 e.printStackTrace();
					}
					catch(RuntimeException e) {
						e.printStackTrace();
					}
				}
		}
	
		public static TextView getTransportButton(EQ eq) {
    		return eq.transportButton;
    	}
		
		/**
		 * Acts only on API 34, on the global session and while suppressRestore is true. In that
		 * case it makes sure a loudness effect exists and is enabled; releaseLoudness undoes this
		 * later.
		 */
		private void ensureLoudness() { 
			try {
			if (SDK_INT==34) {
			if (suppressRestore==true) {
				if (sessionId==0) {
				if (loudness==null) {
				recreateLoudness();
				if (loudness!=null)
				loudness.setEnabled(true); } else {
				if (loudness.getEnabled()==false)
				loudness.setEnabled(true); } } } } } catch(IllegalStateException e) {
					e.printStackTrace();
				}
		}
	
		public static TextView getUndoButton(EQ eq) {
    		return eq.undoButton;
    	}
	
		/**
		 * Counterpart of ensureLoudness on API 34 and the global session. It drops loudness only
		 * when the gain slider is at 0 dB, because a non-zero gain still needs it.
		 */
		private void releaseLoudness() { 
			try {
			if (SDK_INT==34&&sessionId==0) {
			  if (loudness!=null && sliderPositions[10]==15) {
			    	loudness.setEnabled(false);
			    	loudness.release();
			    	loudness = null;
			    } } } catch(IllegalStateException e) {
			    	e.printStackTrace();
			    }
		}
		
		public static ImageButton getMenuButton(EQ eq) {
			return eq.menuButton;
		}
	
		/**
		 * Creates BassBoost on the current session without enabling it; callers enable it and set
		 * its strength.
		 */
		private void recreateBassBoost() {
			if (bassBoost!=null) {
				bassBoost.setEnabled(false);
				bassBoost.release();
				bassBoost = null;
			}
			
			try {
		    bassBoost = new BassBoost(Integer.MAX_VALUE, sessionId); } 
			catch(IllegalArgumentException e) {
				e.printStackTrace();
			}
					catch(UnsupportedOperationException e) {
						e.printStackTrace();
					}
					catch(IllegalStateException e) {
						e.printStackTrace();
					}
					catch(RuntimeException e) {
						e.printStackTrace();
					}
		}
		
		public static CheckBox getBassCheck(EQ eq) {
			return eq.bassCheck;
		}
	
		/**
		 * Dynamics goes on the current session only with the manufacturer flag and a non-zero
		 * session. Otherwise it goes on session 0, after a throwaway create, enable, disable and
		 * release. The kept instance is left disabled for the caller to enable.
		 */
		private void recreateDynamics() {
			if (dynamics!=null) {
				dynamics.setEnabled(false);
				dynamics.release();
				dynamics = null;
			}
			
			try {
		    if (isSamsung && sessionId!=0) { 
		    	dynamics = new DynamicsProcessing(Integer.MAX_VALUE, sessionId, null); }
		    else {
		    	dynamics = new DynamicsProcessing(Integer.MAX_VALUE, 0, null);
		    	dynamics.setEnabled(true);
		    	dynamics.setEnabled(false);	
			dynamics.release();
			dynamics = null;
			
			dynamics = new DynamicsProcessing(Integer.MAX_VALUE, 0, null); }
			
			} catch(IllegalArgumentException e) {
				e.printStackTrace();
			}
					catch(UnsupportedOperationException  e) {
						e.printStackTrace();
					}
					catch(IllegalStateException  e) {
						e.printStackTrace();
					}
					catch(RuntimeException e) {
						e.printStackTrace();
					}
		}
		
		public static CheckBox getSurroundCheck(EQ eq) {
			return eq.surroundCheck;
		}
		
		/**
		 * Releases every effect except the visualizer, which stays until onDestroy.
		 */
		private void releaseAll() {	
	    	if (equalizer!=null) {
				equalizer.setEnabled(false);
				equalizer.release();
				equalizer = null;
			}	
			if (loudness!=null) {
					loudness.setEnabled(false);
					loudness.release();
					loudness = null;
				}
			
			if (virtualizer!=null) {
				virtualizer.setEnabled(false);
				virtualizer.release();
				virtualizer = null;
			}
			
			if (bassBoost!=null) {
				bassBoost.setEnabled(false);
				bassBoost.release();
				bassBoost = null;
			}
			
			if (dynamics!=null) {
				dynamics.setEnabled(false);
				dynamics.release();
				dynamics = null;
			}
	    }
	
		public static CheckBox getBalanceCheck(EQ eq) {
			return eq.balanceCheck;
		}
		
		/**
		 * Below API 23, a custom RemoteViews layout carries close and bypass buttons, with the
		 * bypass text coloured by state. From API 23, the standard builder adds CLOSE, BYPASS and
		 * RE-CHECK actions with request codes 3, 4 and 5, on the low-importance "CH3" channel from
		 * API 26. Both paths post id 111, and the widget is updated afterwards even if building
		 * failed.
		 */
		private void updateNotification() {
			try {
			Intent notification_Intent = new Intent(this, EQ.class);
		    PendingIntent pending_Intent = PendingIntent.getActivity(this, 0, notification_Intent, getPendingFlags());

		    Intent intent = new Intent (this, EQ$check.class);
			Notification.Builder mBuilder = null;
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			
			if (SDK_INT<23) {
				final RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification);
				if (bypassed==true) { 
					remoteViews.setTextColor(R.id.btnByp, getColorCompat(R.color.list_text_pressed)); } else {
					remoteViews.setTextColor(R.id.btnByp, getColorCompat(R.color.list_text)); }
					
				remoteViews.setOnClickPendingIntent(R.id.btnDelete, createPendingIntent(intent, 3));
				remoteViews.setOnClickPendingIntent(R.id.btnByp, createPendingIntent(intent, 4));
			 
				mNotificationManager.notify(111, new Notification.Builder(this).setContentIntent(pending_Intent)
					.setContent(remoteViews).setOngoing(true).setSmallIcon(R.drawable.icn_small).build());
			 
			} else {      
			if (SDK_INT>=26) {
				String CHANNEL_ID = "CH3";
			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,("Main Notification"), NotificationManager.IMPORTANCE_LOW);
			mNotificationManager.createNotificationChannel(notificationChannel);	
				mBuilder = new Notification.Builder(this, CHANNEL_ID); 
			}
			else { mBuilder = new Notification.Builder(this); }	
						
			Action actionClose = new Action.Builder(null, "CLOSE", createPendingIntent(intent, 3)).build();
			Action actionBypass = new Action.Builder(null, "BYPASS", createPendingIntent(intent, 4)).build();
			Action actionCheck = new Action.Builder(null, "RE-CHECK", createPendingIntent(intent, 5)).build();
			
			mBuilder.setContentIntent(pending_Intent).setContentTitle("PowerEQ").addAction(actionClose)
				.setSmallIcon(R.drawable.icn_small);
				
			if (powerSwitch!=null && powerSwitch.isChecked() == true) {
			// The name comes from the checked list position, so the list needs a checked row
			// whenever the power is on.
			String presetName = (String) presetNames.get(presetList.getCheckedItemPosition());
			
			mBuilder.addAction(actionBypass);
			if (bypassed==true) {
				mBuilder.setContentText("Bypass , " + presetName); } else {
				mBuilder.setContentText("Active , " + presetName); } }
			else {
				mBuilder.setContentText("Status: OFF"); }
				
				mBuilder.addAction(actionCheck);
				mBuilder.setSubText(deviceLabel.getText());
			mNotificationManager.notify(111, mBuilder.build());
			} } catch(Exception exp) {exp.printStackTrace();}
			
			updateWidget();
		 }
		
		/**
		 * FLAG_IMMUTABLE exists from API 23, and newer platform versions require a mutability
		 * flag. FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and refreshes its
		 * extras.
		 */
		private int getPendingFlags() {
			return SDK_INT<23?PendingIntent.FLAG_UPDATE_CURRENT
					:PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE;
		}

		public static CheckBox getAmpCheck(EQ eq) {
			return eq.ampCheck;
		}
		
		/**
		 * Sets the sliders to 15 first, then sets every band to 0 dB directly through
		 * setBandLevel.
		 */
		public void resetBands() {
			resetSliders(); 
			
			for (int bandId=0; bandId<bandCount; bandId++) {
				setBandLevel(bandId, defaultLevels[bandId]);
			}
		}
		
		public void resetSliders() {
			for (int i=0;i<sliderCount;i++) {
				if (i<bandCount) {
					bandSliders[i].setProgress(15);
		        } else {
		        	gainSlider.setProgress(15);
				}
			}
		}
		
		/**
		 * Request code 10 with RESULT_OK rereads the preferences. Request code 11 carries the
		 * content URI of a preset file. Any exception is printed and ignored.
		 */
		@Override
		protected void onActivityResult(int reqCode, int resCode, Intent data) {	
			try {
			    if (isFinishing()==false) {
			    	if (resCode == RESULT_OK && reqCode == 10) {
			    	switch (Integer.parseInt(prefs.getString("eqSliders", "0"))) {
			    		case 0:  setSliderThumb(R.drawable.thumb_selector);
			    			break;
			    		case 1:  setSliderThumb(R.drawable.thumb2_selector);
			    			break;
			    		case 2:  setSliderThumb(R.drawable.thumb3_selector);
							}  			
			    	
			    	loadFlags();
			    	applySettings();
			  		updateNotification();
			  		
			  		// The previous ultra flag is kept so that a change can be detected. When it
			  		// changes, gain progress between 16 and 29 moves up one and between 1 and 14
			  		// moves down one; for example, 20 becomes 21.
			  		boolean isUltraSaved = isGainUltra;
			  		isGainUltra = prefs.getBoolean("isGainUltra", false);
					isGainGlobal = prefs.getBoolean("isGainGlobal", false);
					
					if(prefs.getBoolean("isBandOverlap", false)) {
						bandWidth = 20d;
					} else {
						bandWidth = 12d;
					}
			  		
			  		int i = 0;
						while (i < sliderCount) {
							if (i<bandCount) {
								bandSliders[i].setProgress(bandSliders[i].getProgress());
					        } else {
					        	int newGain = gainSlider.getProgress();
					        	
					        	if (isUltraSaved!=isGainUltra) {
					        		if (newGain>15&&newGain<30) {
					        			newGain = newGain+1; } else if (newGain<15&&newGain>0) {
					        				newGain = newGain-1; }	}
					        	
					        	gainSlider.setProgress(newGain);
					        }
						
						i++;		}
						
						if (isGlobal && powerSwitch.isChecked()) {
							powerSwitch.setChecked(false);
							powerSwitch.setChecked(true);
						}	
						
						switch (Integer.parseInt(prefs.getString("ampIntensity", "1"))) {
						  case 0:  		  ampGain = 2.5f;
						  		  	break;
						  case 1:  		  ampGain = 5f;
						              	break;
						  case 2:  		  ampGain = 7.5f;
						              	break;
						  case 3:  		  ampGain = 10f;
					  		  	 }
						
						if (ampCheck.isChecked()) {
							setBalance(balanceSeek.getProgress());
						}
					
						switch (Integer.parseInt(prefs.getString("bassRange", "3"))) {
						  case 0:  		  bassRange = 20f;
						  		  	break;
						  case 1:  		  bassRange = 32f;
						              	break;
						  case 2:  		  bassRange = 40f;
						              	break;
						  case 3:  		  bassRange = 48f;
						              	break;
						  case 4:  		  bassRange = 60f;
					  		  	 }
					
						// A new band picks up the changed cutoff frequency, and the current
						// strength is then applied to it.
						if (bassCheck.isChecked() && SDK_INT>28) {
							dynamicsBand = new DynamicsProcessing.EqBand(true, bassRange, 0.0f);
							setBassStrength(bassSeek.getProgress());
						}
				    		 	}
							else if (reqCode == 11) {
							 // Reads up to eleven bytes in the layout saveBandsToFile writes.
							 // Bytes outside 0 to 30 are skipped, so that slider keeps its
							 // position. The undo snapshot is taken before the sliders change, and
							 // the result is saved under the checked preset.
							 Uri uri = data.getData();
						  
							try (InputStream in = getContentResolver().openInputStream(uri)) {
							byte[] bitBands = new byte[sliderCount];
							
							in.read(bitBands);
						    
						    saveUndoState();
						    
							  for (int i = 0; i < sliderCount; i++) {
								  int gainLevel = bitBands[i];
								  if (gainLevel>=0 && gainLevel<=30) {
									  if (i<bandCount) {
											bandSliders[i].setProgress(gainLevel);
								        } else {
								        	gainSlider.setProgress(gainLevel);
										}
								  }
							  }
								  
								saveLevels("levels" + presetList.getCheckedItemPosition());
								showToast("Settings applied", "SUCCESS"); } catch (FileNotFoundException e) {
									e.printStackTrace();
									showToast("Failed to open file", "ERROR"); 
								} catch (IOException e) {
									e.printStackTrace();
									showToast("Failed to read file", "ERROR"); 
								} 
							 }
		    		 
			  } } catch (Exception e) {
			  e.printStackTrace(); }
		}
		
		/**
		 * Moves the task to the background instead of finishing, so the activity and its effects
		 * stay alive.
		 */
		@Override
		public void onBackPressed() {
			try {
			moveTaskToBack(true); } catch (NullPointerException npe) {
				npe.printStackTrace();
			}
			}
		
		/**
		 * Each branch saves its check box under its own key. Power uses "checked", and bass,
		 * surround, balance, amplifier and compressor use "checked2", "checked3", "checked5",
		 * "checked6" and "checked7", which applyPreferences reads back.
		 */
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				editor = prefs.edit();
				
				if ( buttonView == powerSwitch ) {
					try {
					// Power on goes back to the global session. After initialization, the old
					// equalizer and loudness are released and a fresh equalizer is built before
					// the UI is enabled.
					if ( isChecked==true ) {
						sessionId = 0;
						if (isInitialized==true) {
							releaseEffects();
							resetEqualizer(true);
						}

						enableUi();
						
						if (surroundCheck.isChecked()) {
							recreateVirtualizer();
							if (virtualizer!=null) {
								virtualizer.setEnabled(true);
								setSurroundStrength(surroundSeek.getProgress()); 
							}		   
						}
						
						restartEffects();
						
						// The connect notification is offered only after initialization, with a
						// recorded route, outside global mode and above API 26.
						if ( isInitialized==true && routeId!=0 && isGlobal==false  && SDK_INT>26 ) {
							try {
								showConnectNotification(deviceAddress, getAppLabel(deviceAddress));
							} catch(Exception e) { e.printStackTrace(); }
						}} else {
					disableUi();
					releaseAll();
					}
						editor.putBoolean("checked", isChecked).apply();
					} catch(NullPointerException npe) {
						npe.printStackTrace();
					}				
				} else if ( buttonView == bassCheck ) {
					try {
					if ( isChecked==true ) {
						// Below API 29, dynamics on a non-zero session is released before
						// BassBoost is created and rebuilt afterwards. A non-zero gain gets a
						// fresh loudness effect in between.
						if (SDK_INT<29) {	
							if (((sessionId!=0&&balanceCheck.isChecked())||(sessionId!=0&&ampCheck.isChecked())) && dynamics!=null) {
									dynamics.setEnabled(false);
									dynamics.release();
									dynamics = null; 
							}
						
						recreateBassBoost();
						
						if (bassBoost==null) {
							showToast("DEEP BASS not supported", "Restart device and check again"); return;
						}
						  bassBoost.setEnabled(true);
						  
						  if(sliderPositions[10]!=15) {
							  if(loudness!=null) {
								  	loudness.setEnabled(false);
									loudness.release();
									loudness = null;
							  }
								  recreateLoudness();
								  
								  if (loudness!=null) {
									loudness.setEnabled(true);
									setLoudnessGain(levels[10]);
								  }					
						  }
						  
						  if ((sessionId!=0&&balanceCheck.isChecked())||(sessionId!=0&&ampCheck.isChecked())) {
						  recreateDynamics();
					  
					  if (dynamics!=null) {
					    dynamics.setEnabled(true); }  
					  
					  	setBalance(balanceSeek.getProgress());
					  }
						} else {
						ensureLoudness();
							
						// Post-EQ with one band at the bassRange cutoff and 0 dB; setBassStrength
						// sets the gain later. A new dynamics instance is made unless balance,
						// amplifier or compressor is checked and an instance already exists.
						dynamicsEq = new DynamicsProcessing.Eq(true, true, 1);
						dynamicsBand = new DynamicsProcessing.EqBand(true, bassRange, 0.0f);	
						dynamicsEq.setBand(0,dynamicsBand);
					    
					    if (!balanceCheck.isChecked()&&!ampCheck.isChecked()&&!compCheck.isChecked()) {
							recreateDynamics();
							
							if (dynamics==null) {
								showToast("DEEP BASS not supported", "Restart device and check again"); return;
							}
							dynamics.setEnabled(true);
							dynamics.setPostEqAllChannelsTo(dynamicsEq);
					    } else if (dynamics!=null) {
								dynamics.setPostEqAllChannelsTo(dynamicsEq);
					    } else { 
							recreateDynamics();
							
							if (dynamics==null) {
								showToast("DEEP BASS not supported", "Restart device and check again"); return;
							}
							dynamics.setEnabled(true);
							dynamics.setPostEqAllChannelsTo(dynamicsEq);
						}	
			 }
						bassSeek.setEnabled(true);
						bassLabel.setEnabled(true);
						
						releaseLoudness();
			       } else {
			      	// Unchecking zeroes and disables the slider. Dynamics is released only when no
			      	// other dynamics feature still needs it.
			      	bassSeek.setProgress(0);
				bassSeek.setEnabled(false);
			   	bassLabel.setEnabled(false);
			   	
			   	if (SDK_INT<29) {
			     if (bassBoost!=null) {
			      bassBoost.setEnabled(false);
					bassBoost.release();
					bassBoost = null; }
			   	} else {
			   		dynamicsEq = null;
			   		dynamicsBand = null;
					if (!balanceCheck.isChecked()&&!ampCheck.isChecked()&&!compCheck.isChecked()&&dynamics!=null) {
					  dynamics.setEnabled(false);
					  dynamics.release();
					  dynamics = null; 
			   	} } }
				
			editor.putBoolean("checked2", isChecked).apply();
					} catch(IllegalStateException e) {
					e.printStackTrace();
			} catch (Exception e) { e.printStackTrace(); }
				} else if ( buttonView == surroundCheck ) {
					try {
					if ( isChecked==true ) {
				// On a non-zero session below API 34, dynamics is released before the virtualizer
				// is created and rebuilt after it. Balance, bass and limiter are then applied
				// again.
				if (SDK_INT<34 && ((sessionId!=0&&balanceCheck.isChecked())||(sessionId!=0&&ampCheck.isChecked())||
								(sessionId!=0&&bassCheck.isChecked()&&SDK_INT>28)) && dynamics!=null) {
							dynamics.setEnabled(false);
							dynamics.release();
							dynamics = null; 
				}
						
						recreateVirtualizer();
						
						if (virtualizer!=null) {
				    	  	virtualizer.setEnabled(true); }
						
						surroundSeek.setEnabled(true);
						surroundLabel.setEnabled(true);
						
				if (SDK_INT<34 && ((sessionId!=0&&balanceCheck.isChecked())||(sessionId!=0&&ampCheck.isChecked())||
							(sessionId!=0&&bassCheck.isChecked()&&SDK_INT>28)||(sessionId!=0&&compCheck.isChecked()))) {	
							recreateDynamics();
					  
					if (dynamics!=null) {
					  dynamics.setEnabled(true); }
						
						setBalance(balanceSeek.getProgress());
					 
					 if (bassCheck.isChecked()) {
						 setBassStrength(bassSeek.getProgress()); }
					 if (compCheck.isChecked()) {
						 applyLimiter(); }
					 } } else {
					surroundSeek.setProgress(0);
					surroundSeek.setEnabled(false);
					surroundLabel.setEnabled(false);
						
					if (virtualizer!=null) {
						virtualizer.setEnabled(false);
						virtualizer.release();
						virtualizer = null; } } 
								
					editor.putBoolean("checked3", isChecked).apply();
					} catch (Exception e) {
						showToast("SURROUND processing error", "RESTART the device");
						e.printStackTrace();
					}
				} else if ( buttonView == balanceCheck ) {
					try {
					if ( isChecked==true ) {
						// Balance on: dynamics is rebuilt only when no other feature owns it;
						// otherwise the existing instance is reused and just enabled.
						releaseLoudness();
						if (SDK_INT<29&&ampCheck.isChecked()==false) {
							recreateDynamics();
					    } else if(ampCheck.isChecked()==false&&bassCheck.isChecked()==false&&compCheck.isChecked()==false) {
					    	recreateDynamics(); }
												
					  if (dynamics!=null) {
					    dynamics.setEnabled(true); 
					  } else { 
						  showToast("BALANCE not supported", "Restart device and check again"); return;
					 	}
					  
					balanceSeek.setEnabled(true);	
					balanceLabel.setEnabled(true);   
				
					setBalance(balanceSeek.getProgress());
					
				if (compCheck.isChecked()) {
					applyLimiter(); }
				
					releaseLoudness();
				} else {	
					// Unchecking recentres balance to 10. Dynamics is kept when the amplifier or
					// API 29+ bass still uses it, and neutral balance is reapplied. The compressor
					// alone also keeps it.
					balanceSeek.setProgress(10);
					balanceSeek.setEnabled(false);
					balanceLabel.setEnabled(false);
					
					if(ampCheck.isChecked()||(bassCheck.isChecked()&&SDK_INT>28)){
				   	 setBalance(balanceSeek.getProgress());
				   } else if (!compCheck.isChecked()&&dynamics!=null) {
			       dynamics.setEnabled(false);
									dynamics.release();
									dynamics = null; 
			   	} 
			   
				editor.putInt("currBL", balanceSeek.getProgress()).apply();
				}
				editor.putBoolean("checked5", isChecked).apply();
				} catch (Exception e) {
					e.printStackTrace();
					showToast("BALANCE processing error", "RESTART the device");
				} }
				else if ( buttonView == ampCheck ) {
					try {
					if ( isChecked==true ) {
						// Amplifier and compressor exclude each other: checking one unchecks the
						// other first.
						if (compCheck.isChecked()) {
							compCheck.setChecked(false); 
						} 
						
						ensureLoudness();
						
							if (SDK_INT<29&&balanceCheck.isChecked()==false) {
								recreateDynamics();
						    } else if ( balanceCheck.isChecked()==false&&bassCheck.isChecked()==false ) {
						    	recreateDynamics(); 
						    }
													
						  if (dynamics!=null) {
						    dynamics.setEnabled(true); 
						  } else {  
							  showToast("AMPLIFIER not supported", "Restart device and check again"); return;
						 	}
						  
						ampLabel.setEnabled(true);	  
					
						setBalance(balanceSeek.getProgress()); 
						releaseLoudness();
					} else {
							ampLabel.setEnabled(false);
							
							if((balanceCheck.isChecked())||(bassCheck.isChecked()&&SDK_INT>28)){
					    	 setBalance(balanceSeek.getProgress());
					    } else if (dynamics!=null) {
					    	 dynamics.setEnabled(false);
									dynamics.release();
									dynamics = null; }
					   }
					editor.putBoolean("checked6", isChecked).apply();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (NullPointerException npe) {
						npe.printStackTrace();
					} }
			else if ( buttonView == compCheck ) {
					try {
					if ( isChecked==true ) {
						if (ampCheck.isChecked()) {
							ampCheck.setChecked(false); 
						}
						
						ensureLoudness();
						
						if (SDK_INT<29&&balanceCheck.isChecked()==false) {
							recreateDynamics();
					    } else if (balanceCheck.isChecked()==false&&bassCheck.isChecked()==false ) {
					    	recreateDynamics(); 
					    }
												
					  if (dynamics!=null) {
					    dynamics.setEnabled(true); 
					  } else {  
						  showToast("COMPRESSOR not supported", "Restart device and check again"); return;
					 	}
					  
					compLabel.setEnabled(true);	 
					applyLimiter();
					releaseLoudness();
					} else {
						compLabel.setEnabled(false);
						limiter = null;
						
						if (!balanceCheck.isChecked()&&(!bassCheck.isChecked()||SDK_INT<=28)&&dynamics!=null) {
				    		dynamics.setEnabled(false);
				    		dynamics.release();
				    		dynamics = null; } }
					editor.putBoolean("checked7", isChecked).apply();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (NullPointerException npe) {
						npe.printStackTrace();
					}
				} 
			}
	
		@Override
		public void onClick(View view) { 
			
			int i = 0;
			if (view==resetButton) {
				if (isLocked==true) {showToast("Sliders locked", "Press LOCK to enable");return;}
				saveUndoState();
				
				// Built-in presets 6 to 20 go back to their tables, and anything else goes flat.
				// The result is saved under the checked preset.
				if (presetIndex>=6 && presetIndex<=20) {
					applyDefaultPreset();
					try {
					showToast(presetNames.get(presetIndex)+" set to default", null); 
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					resetBands();
					showToast("All Levels set to 0dB", null); 
				}
				saveLevels("levels" + presetList.getCheckedItemPosition());
			} 
			else if (view==deviceLabel) {
				// Global mode ignores taps; otherwise the effects move to the recorded route
				// session.
				if (isGlobal==true) {return;}
				applyEffects(routeId, deviceAddress, getAppLabel(deviceAddress));
				showToast("PowerEQ connected to: "+deviceLabel.getText(), null);
				updateNotification();
			}
			else if (view==transportButton) {
				// Transport copies levels between presets in two presses. GET stores the current
				// progress under "transport" plus index. SET loads those values into whichever
				// preset is checked now and saves them there. A missing value falls back to 15.
				if (transportButton.getText().equals("GET")) {
					transportButton.setText("SET");
					editor = prefs.edit();
					
			  		  for (i=0; i<sliderCount; i++) {
			  			editor.putInt("transport"+i, sliderPositions[i]);
			  		 }
			  		 editor.apply();
			  		 showToast("Select destination preset", "Press SET to save levels");
			  		 transportButton.setSelected(true);
			    } else {
			    	if (isLocked==true) {showToast("Sliders locked", "Press LOCK to enable");return;}
			    	transportButton.setText("GET");
			    	transportButton.setSelected(false);
			    	
			    	for (i=0; i<sliderCount; i++) {
			    		int level = prefs.getInt("transport"+i, 15);
			    		if (i < bandCount) {
							bandSliders[i].setProgress(level);
			    		} else {
			    			gainSlider.setProgress(level);
			    		}
			    	}
					
					saveLevels("levels" + presetList.getCheckedItemPosition());
			    } }
			else if (view==undoButton) {
				if (isLocked==true) {showToast("Sliders locked", "Press LOCK to enable");return;}
				
				// The first press saves the current state as redo and restores the undo snapshot;
				// the second restores the redo snapshot. Either way, the result is saved under the
				// checked preset and as "lastSet".
				if (undoState==0) {
					undoState = 1;
					saveRedoState();
					
					setSliders(undoPreset, undoLevels);
					
					undoButton.setSelected(true);
					undoButton.setText("REDO");
				} else {
					undoState = 0;
					setSliders(redoPreset, redoLevels);
					
					undoButton.setSelected(false);
					undoButton.setText("UNDO");
				}
				
				saveLevels("levels" + presetList.getCheckedItemPosition());
				editor = prefs.edit();
				editor.putInt("lastSet", presetIndex);
				editor.apply();
			}	
			else if (view==menuButton) {
			try {
				PopupMenu popup = new PopupMenu(getApplicationContext(), view);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.popup_eq, popup.getMenu());

				popup.setOnMenuItemClickListener(new PlayerMenuListener(this));
				popup.show(); } 
			catch(Exception e) {
				e.printStackTrace();
			}	
			}
			else if (view==bypassButton) {
				if (!EQ.this.isFinishing()) {
					if (powerSwitch==null) {return;}
					
					// With the power on, entering bypass flattens the bands and sets the loudness
					// gain to 0. Surround, BassBoost and dynamics are disabled without being
					// released.
					if ( bypassed == false ) {
					bypassed = true;
				
					if ( powerSwitch.isChecked() == true ) {	
					    
					    for (int bandId=0; bandId<bandCount; bandId++) {
						setBandLevel(bandId, defaultLevels[bandId]);
					    }
					    
					    if ( gainSlider.getProgress() != 15 ) {
					    	setLoudnessGain(0);
					    }
					}
					    
					if ( virtualizer!=null && surroundCheck.isChecked() ) {
						virtualizer.setEnabled(false); }
					    
					if ( bassBoost!=null && bassCheck.isChecked() ) {
						bassBoost.setEnabled(false); }
					    
					if ( (balanceCheck.isChecked()||ampCheck.isChecked()||
								bassCheck.isChecked()||compCheck.isChecked()) && dynamics!=null ) {
							dynamics.setEnabled(false);
							}
						
					bypassButton.setSelected(true);
					showToast("PowerEQ status: " + "BYPASSED", null);
				} else {
					// Leaving bypass releases dynamics on a non-zero session and rebuilds it after
					// the equalizer, loudness, virtualizer and BassBoost are restored. Balance,
					// bass and limiter are then reapplied.
					bypassed = false;
					
					if (((sessionId!=0&&balanceCheck.isChecked())||(sessionId!=0&&ampCheck.isChecked())||
							(sessionId!=0&&bassCheck.isChecked()&&SDK_INT>28)||
							(sessionId!=0&&compCheck.isChecked())) && dynamics!=null) {	
							  dynamics.setEnabled(false);
							  dynamics.release();
							  dynamics = null;
					     }
					
					if ( powerSwitch.isChecked() == true ) {
					for (i=0; i<bandCount; i++) {
						setBandLevel(i, levels[i]);
					    }
					 
					 if ( gainSlider.getProgress() != 15 ) {
					        if (loudness!=null) {
					        loudness.setEnabled(true); }
					 		setLoudnessGain(levels[10]);
					}
					}
														
					if ( virtualizer!=null && surroundCheck.isChecked() ) {
					    virtualizer.setEnabled(true);
					    setSurroundStrength(surroundSeek.getProgress()); 
					}
					 
					if ( bassBoost!=null && bassCheck.isChecked() ) {
						bassBoost.setEnabled(true);
						setBassStrength(bassSeek.getProgress()); 
					}
					
					if ( (balanceCheck.isChecked()||ampCheck.isChecked()||
							(bassCheck.isChecked()&&SDK_INT>28)||compCheck.isChecked())) {
						if (dynamics==null) {
							recreateDynamics();
				        }	
						
						if (dynamics!=null) {
							dynamics.setEnabled(true); }
						
					    setBalance(balanceSeek.getProgress());
					 
					 if (bassCheck.isChecked()&&SDK_INT>28) {
						 setBassStrength(bassSeek.getProgress()); 
					 }
					 
					 	if (compCheck.isChecked()) {
						 applyLimiter();
					 	}
					}
				
					bypassButton.setSelected(false);
					showToast("PowerEQ status: " + "ACTIVE", null);
				}
				
				updateNotification(); }
			} 
			else if (view==bindButton) {
				// isPressed tells a real tap apart from the callOnClick in applyFreeSlidersState,
				// and toasts are shown only for taps. The new state is saved as "isSUS".
				boolean visible = view.isPressed();
				if (isLocked==true) {if(visible==true) {showToast("Sliders locked", "Press LOCK to enable");} return;}
				
				editor = prefs.edit();
				
				if ( freeSliders == true ) {
				freeSliders = false;
				bindSliders = true;
				
				bindButton.setSelected(true);
			    } else {
					bindSliders = false;
					freeSliders = true;
							
					bindButton.setSelected(false);
				}
				
				if (visible==true) {
				if ( bindSliders==true ) {
					showToast("Bind All Sliders", null);
				} else { showToast( "Free All Sliders", null); }
				}
				
				editor.putBoolean("isSUS", freeSliders);
				editor.apply();
				
			} else if (view==lockButton) {	
				// Lock disables or enables all band sliders and the gain slider and saves the
				// state as "isEQLocked". Reset, undo, transport SET and bind refuse to act while
				// locked.
				boolean visible = view.isPressed();
				if (isLocked==true) {
					isLocked=false;
					i = 0;
		        	while (i < sliderCount) {
		        		if (i<bandCount) {
							bandSliders[i].setEnabled(true);
				        } else {
				        	gainSlider.setEnabled(true);
				        }
		        		
		        		i++; }
				} else {
					isLocked=true;	
					i = 0;
		        	while (i < sliderCount) {
		        		if (i<bandCount) {
							bandSliders[i].setEnabled(false);
				        } else {
				        	gainSlider.setEnabled(false);
				        }
		        		
		        		i++; }
		        	
		        	if (visible==true) {
		        	showToast("EQ sliders disabled", "Press LOCK again to enable");
		        }}
				
				lockButton.setSelected(isLocked);
				
				editor = prefs.edit();
				editor.putBoolean("isEQLocked", isLocked).apply();
			} 
	 	}

		/**
		 * Sets up the preferences, handler and back callback, and creates the equalizer and
		 * visualizer before looking up the views. It then fills the preset names and posts
		 * EqLayoutInitializer after 500 ms.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
			setContentView(R.layout.eq2);

		    // The package name plus "_preferences" is the file name that the default shared
		    // preferences also use.
		    prefs = getSharedPreferences(this.getPackageName() + "_preferences", MODE_PRIVATE);
		    handler = new Handler(Looper.getMainLooper());
		    if (handler == null) { handler = new Handler(); }
		    
		    if (Build.VERSION.SDK_INT>35) {backCallback = new BackToHomeCallback(this);}
			
			initEffects();
			eqLayout = findViewById(R.id.eq_layout);
			headerLayout = findViewById(R.id.header4);	
			
			// Custom positions use the name saved under "customSet" plus index when one exists.
			for (int i=0, presetNumber=presetDefaults.length; i<presetNumber; i++) { 
				if (i<6||i>20) 
				{ 
					String preset = prefs.getString("customSet"+i, null);
					if (preset!=null) {	
						presetNames.add(preset);
					} else {
						presetNames.add(presetDefaults[i]);
					} 
				} else { presetNames.add(presetDefaults[i].toUpperCase(Locale.ENGLISH)); }
				}
			
			presetList = findViewById(R.id.header5a);
			presetList.setOnItemClickListener(this);
			presetList.setOnItemLongClickListener(this);
			presetList.setAdapter(new EqListAdapter(this, presetNames));
			// Single choice is what getCheckedItemPosition relies on throughout.
			presetList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
			mainLayout = findViewById(R.id.header2);
			balanceLayout = findViewById(R.id.balance_layout);
			ampLayout = findViewById(R.id.ag_layout);
			
			// Balance and amplifier controls are shown from API 28, and the layout references are
			// then set to null. The manufacturer flag is set only here, so below API 28 it stays
			// false.
			if (SDK_INT>=28) {
			balanceLayout.setVisibility(android.view.View.VISIBLE); balanceLayout = null;
			ampLayout.setVisibility(android.view.View.VISIBLE); ampLayout = null;	
			
			final String manufacturer = Build.MANUFACTURER;
			final String brand = Build.BRAND;
			if (brand.toLowerCase().contains("samsung")||manufacturer.toLowerCase().contains("samsung")) {
				isSamsung = true; 
				}} 
			
			// Stretches the layout to the full display height.
			eqLayout.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels;
				
			handler.postDelayed(new EqLayoutInitializer(this), 500);
		}
		
		/**
		 * Clears the static fields so a later instance starts with bypass off, and stops the
		 * ticker. It then releases every effect including the visualizer, unregisters the receiver
		 * and back callback, and removes the notifications.
		 */
		@Override
		public void onDestroy() {
			presetList = null;
			bypassButton = null;
			deviceLabel = null;
			powerSwitch = null;
			bypassed = false;
			
			handler.removeCallbacks(visualizerTicker);
			handler = null;
			
			try {
				if (equalizer!=null) {
		    		equalizer.setEnabled(false);
		    		equalizer.release();
		    		equalizer = null; }
		    	if ( loudness!=null ) {
		    			loudness.setEnabled(false);
		    			loudness.release();
		    			loudness = null; }
		    	if ( bassBoost!=null ) {
		    		bassBoost.setEnabled(false);
		    		bassBoost.release();
		    		bassBoost = null; }
		    	if ( virtualizer!=null ) {
		    			virtualizer.setEnabled(false);
		    			virtualizer.release();
		    			virtualizer = null; }
		    	if ( visualizer!=null ) {
		    			visualizer.setEnabled(false);
		    			visualizer.release();
		    			visualizer = null; }
		    	if (dynamics!=null) {
		    		  dynamics.setEnabled(false);
		    		  dynamics.release();
		    		  dynamics = null; }	
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			
			try {
				unregisterReceiver(receiver);
				
				if (Build.VERSION.SDK_INT>35&&backCallback!=null) {
				getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);
				backCallback = null; }
			} catch (Exception e) {
				e.printStackTrace();
			 }
			
			cancelNotifications();
			
				super.onDestroy();
		}
	
		/**
		 * Before loading, the current preset and levels become the undo snapshot, and a pending
		 * redo is discarded. Custom positions load with 15 as the fallback and built-in ones with
		 * their tables. Positions 2 and 21 read the alternate keys that saveLevels writes on newer
		 * APIs. The choice is stored as "lastSet".
		 */
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			try {
			if (position<presetNames.size()) {	
				undoPreset = presetIndex;
				int i = 0;
				while (i < sliderCount) {
						undoLevels[i] = sliderPositions[i];	
					i++;
				}
				
				if (undoState==1) {
					undoState = 0;
					undoButton.setSelected(false);
					undoButton.setText("UNDO");
				}
				
				switch (position) {
					case 0: 		loadLevelsDefault("levels" + position);
					  					break;
					case 1:	 		loadLevelsDefault("levels" + position);
									break;
					case 2:	 		loadLevelsDefault(SDK_INT>28?"levels" + position+"a":"levels" + position);				
									break;
					case 3:	 		loadLevelsDefault("levels" + position);
									break;
					case 4:	 	    loadLevelsDefault("levels" + position);
									break;
					case 5: 		loadLevelsDefault("levels" + position);	
									break; 
					case 6: 	 	loadLevels("levels" + position, presetLevels6);		
									break; 
					case 7: 	 	loadLevels("levels" + position, presetLevels7);		
					  				break;
					case 8: 	 	loadLevels("levels" + position, presetLevels8);		
									break;
					case 9:	 		loadLevels("levels" + position, presetLevels9);			
									break;
					case 10: 		loadLevels("levels" + position, presetLevels10);
									break;
					case 11: 		loadLevels("levels" + position, presetLevels11);	
									break;
					case 12: 		loadLevels("levels" + position, presetLevels12);
									break;
					case 13: 		loadLevels("levels" + position, presetLevels13);
									break;
					case 14: 		loadLevels("levels" + position, presetLevels14);
									break;
					case 15: 		loadLevels("levels" + position, presetLevels15);
									break;
					case 16: 		loadLevels("levels" + position, presetLevels16);
									break;
					case 17: 		loadLevels("levels" + position, presetLevels17);
									break;	
					case 18: 	 	loadLevels("levels" + position, presetLevels18);		
									break; 
					case 19: 	 	loadLevels("levels" + position, presetLevels19);		
								  	break;
					case 20: 	 	loadLevels("levels" + position, presetLevels20);		
								  	break;
					case 21:		loadLevelsDefault(SDK_INT>30?"levels" + position+"a":"levels" + position);					
									break;
					case 22:		loadLevelsDefault("levels" + position);
									break;
					case 23:		loadLevelsDefault("levels" + position);
									break;
					case 24:		loadLevelsDefault("levels" + position);
				    				break;
				}
				
				presetIndex = position;
				presetList.setItemChecked(position, true);
				editor = prefs.edit();
				editor.putInt("lastSet", position);
				editor.apply();
				updateNotification();
				
		} }	catch (Exception exp) { exp.printStackTrace();	
		} }

		/**
		 * Positions 6 to 20 get the built-in preset menu and the rest get the custom one.
		 * Returning true consumes the long click, so no item click follows.
		 */
		@Override
		public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
			try {
			PopupMenu popup = new PopupMenu(getApplicationContext(), view );				
			MenuInflater inflater = popup.getMenuInflater();

				if (position>5 && position<21) {
				inflater.inflate(R.menu.popup_list2, popup.getMenu()); }
				else { inflater.inflate(R.menu.popup_list, popup.getMenu());
		}

			popup.setOnMenuItemClickListener( new PresetMenuItemListener(this, position) );	    

		    popup.show(); }
			catch(Exception e) {
				e.printStackTrace();
			}

			return true;
		}

		/**
		 * Turns the visualizer off while paused; onResume turns it back on.
		 */
		@Override
		public void onPause() {
	  		try {
	  			isPaused=true;
				if (visEnabled==true) {
						toggleVisualizer();
					}

				updateNotification(); } catch (NullPointerException npe) {
					npe.printStackTrace();
				}

			super.onPause();
		}

		/**
		 * When sliders are bound and the user moves a band slider, the other band sliders are
		 * pulled to within their link offsets. Only moves made by the user start this linking.
		 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			boolean eqRestart = false;
			
			if(fromUser==true&&bindSliders==true) {
				final VerticalSeekBar[] sliders = bandSliders;	
				
				if (seekBar == sliders[0]) {	
					linkSlider(sliders[1], progress, linkOffset1);
					linkSlider(sliders[2], progress, linkOffset2);
					linkSlider(sliders[3], progress, linkOffset3);
					linkSlider(sliders[4], progress, linkOffset4);
					linkSlider(sliders[5], progress, linkOffset5);
					linkSlider(sliders[6], progress, linkOffset6);
					linkSlider(sliders[7], progress, linkOffset7);
					linkSlider(sliders[8], progress, linkOffset8);
					linkSlider(sliders[9], progress, linkOffset9);	
				} else if (seekBar == sliders[1]) {
					linkSliders(sliders[0], sliders[2], progress, linkOffset1);
					linkSlider(sliders[3], progress, linkOffset2);
					linkSlider(sliders[4], progress, linkOffset3);
					linkSlider(sliders[5], progress, linkOffset4);
					linkSlider(sliders[6], progress, linkOffset5);
					linkSlider(sliders[7], progress, linkOffset6);
					linkSlider(sliders[8], progress, linkOffset7);
					linkSlider(sliders[9], progress, linkOffset8); 
				} else if (seekBar == sliders[2]) {
					linkSliders(sliders[1], sliders[3], progress, linkOffset1);
					linkSliders(sliders[0], sliders[4], progress, linkOffset2);
					linkSlider(sliders[5], progress, linkOffset3);
					linkSlider(sliders[6], progress, linkOffset4);
					linkSlider(sliders[7], progress, linkOffset5);
					linkSlider(sliders[8], progress, linkOffset6);
					linkSlider(sliders[9], progress, linkOffset7); 
				} else if (seekBar == sliders[3]) {
					linkSliders(sliders[2], sliders[4], progress, linkOffset1);
					linkSliders(sliders[1], sliders[5], progress, linkOffset2);
					linkSliders(sliders[0], sliders[6], progress, linkOffset3);
					linkSlider(sliders[7], progress, linkOffset4);
					linkSlider(sliders[8], progress, linkOffset5);
					linkSlider(sliders[9], progress, linkOffset6); 
				} else if (seekBar == sliders[4]) {
					linkSliders(sliders[3], sliders[5], progress, linkOffset1);
					linkSliders(sliders[2], sliders[6], progress, linkOffset2);
					linkSliders(sliders[1], sliders[7], progress, linkOffset3);
					linkSliders(sliders[0], sliders[8], progress, linkOffset4);
					linkSlider(sliders[9], progress, linkOffset5); 
				} else if (seekBar == sliders[5]) {
					linkSliders(sliders[4], sliders[6], progress, linkOffset1);
					linkSliders(sliders[3], sliders[7], progress, linkOffset2);
					linkSliders(sliders[2], sliders[8], progress, linkOffset3);
					linkSliders(sliders[1], sliders[9], progress, linkOffset4);
					linkSlider(sliders[0], progress, linkOffset5); 
				} else if (seekBar == sliders[6]) {
					linkSliders(sliders[5], sliders[7], progress, linkOffset1);
					linkSliders(sliders[4], sliders[8], progress, linkOffset2);
					linkSliders(sliders[3], sliders[9], progress, linkOffset3);
					linkSlider(sliders[2], progress, linkOffset4);
					linkSlider(sliders[1], progress, linkOffset5);
					linkSlider(sliders[0], progress, linkOffset6); 
				} else if (seekBar == sliders[7]) {
					linkSliders(sliders[6], sliders[8], progress, linkOffset1);
					linkSliders(sliders[5], sliders[9], progress, linkOffset2);
					linkSlider(sliders[4], progress, linkOffset3);
					linkSlider(sliders[3], progress, linkOffset4);
					linkSlider(sliders[2], progress, linkOffset5);
					linkSlider(sliders[1], progress, linkOffset6);
					linkSlider(sliders[0], progress, linkOffset7); 
				} else if (seekBar == sliders[8]) {
					linkSliders(sliders[9], sliders[7], progress, linkOffset1);
					linkSlider(sliders[6], progress, linkOffset2);
					linkSlider(sliders[5], progress, linkOffset3);
					linkSlider(sliders[4], progress, linkOffset4);
					linkSlider(sliders[3], progress, linkOffset5);
					linkSlider(sliders[2], progress, linkOffset6);
					linkSlider(sliders[1], progress, linkOffset7);
					linkSlider(sliders[0], progress, linkOffset8); 
				} else if (seekBar == sliders[9]) {
					linkSlider(sliders[8], progress, linkOffset1);
					linkSlider(sliders[7], progress, linkOffset2);
					linkSlider(sliders[6], progress, linkOffset3);
					linkSlider(sliders[5], progress, linkOffset4);
					linkSlider(sliders[4], progress, linkOffset5);
					linkSlider(sliders[3], progress, linkOffset6);
					linkSlider(sliders[2], progress, linkOffset7);
					linkSlider(sliders[1], progress, linkOffset8);
					linkSlider(sliders[0], progress, linkOffset9); 
				}
			}
			
			// Progress 0 to 30 maps to -1500 to +1500 millibels in steps of 100. For example, 20
			// gives 20*3000/30-1500 = 500, shown as "+5".
			int level = progress * 3000 / 30 - 1500;
			int i = 0;
			while (i < bandCount) {
				if ( bandSliders[i] != seekBar ) { i++;
				} else {	
					// levels is updated after setBandLevel runs, but setBandLevel reads the pair
					// from bandGains, not from levels.
					setBandLevel(i, level);
					
					levels[i] = level;
						if (level>0) {
							bandValueLabels[i].setText("+"+level/100);
								} else {
									bandValueLabels[i].setText(level/100+"");
								  }
					sliderPositions[i] = progress;
					break; } }
			
			// Gain is tripled in ultra mode, so progress 20 gives 1500 millibels. Away from 0 dB,
			// the first change on a non-zero session with a dynamics feature releases dynamics,
			// builds loudness and then rebuilds dynamics.
			if (seekBar == gainSlider) {
				if (isGainUltra) {
					level *= 3;
				}
				try {
				if (progress!=15) {
					if (sessionId!=0&&gainChangePending==true&&(balanceCheck.isChecked()||
							ampCheck.isChecked()||(SDK_INT>28&&bassCheck.isChecked())||compCheck.isChecked())) {
					if (dynamics!=null) {
					  dynamics.setEnabled(false);
					  dynamics.release();
					  dynamics = null; }
						eqRestart = true;
					}
						recreateLoudness();
			
						if (loudness!=null&&loudness.getEnabled()==false)
							loudness.setEnabled(true);
						
						setLoudnessGain(level);
						
					// Dynamics is rebuilt after loudness was created, then balance, bass and
					// limiter are reapplied. Clearing gainChangePending keeps this from repeating
					// on every further gain change.
					if (eqRestart) {
						gainChangePending = false;
						recreateDynamics();
					
						dynamics.setEnabled(true);
						setBalance(balanceSeek.getProgress());
					
						if (SDK_INT>28&&bassCheck.isChecked()) {
							setBassStrength(bassSeek.getProgress());
						}
						if (compCheck.isChecked()) {
					 		applyLimiter();
					 	}	
					}
				} else {
					// At 0 dB on API 34, loudness is only disabled, so the instance stays and
					// ensureLoudness can enable it again. Other versions release it.
					if (loudness!=null) {
						if (SDK_INT==34) {
							loudness.setEnabled(false);
						} else {
						  loudness.setEnabled(false);
						  loudness.release();
						  loudness = null; } }
					
					gainChangePending = true; }
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (level>0) {
					bandValueLabels[10].setText("+"+level/100); } else {
					bandValueLabels[10].setText(level/100+""); }
				
				levels[10] = level;
				sliderPositions[10] = progress;
			}
			
			if ( seekBar == bassSeek ) {
				try {
				if (SDK_INT<29&&bassBoost!=null&&bassBoost.getEnabled()==false) {
		    	  	bassBoost.setEnabled(true); }
				setBassStrength(progress); } catch(Exception e) {	}
			}	
			if ( seekBar == surroundSeek ) {
				try {
			if (virtualizer!=null&&virtualizer.getEnabled()==false) {
		    	  	virtualizer.setEnabled(true); }
					setSurroundStrength(progress); } 
				catch(Exception e) { }
			}
			if ( seekBar == balanceSeek ) {
				try {
			if (dynamics!=null&&dynamics.getEnabled()==false) {
		    	  	dynamics.setEnabled(true); }
					setBalance(progress); } catch(Exception e) {	}
			}
			
			// Any progress change while bypassed leaves bypass.
			if ( bypassed ) {
				 bypassButton.callOnClick(); 
			}
		}
		
		/**
		 * Only request code 101, record audio, is handled. If granted, the visualizer is created
		 * when missing; if denied, a toast is shown. On API 33 and up the notification permission
		 * is asked for next.
		 */
		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		        
		        switch (requestCode) {
		        case 101 :
		            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)==PackageManager.PERMISSION_GRANTED) {
		            	if (visualizer==null)
		            		createVisualizer();
		            } else { showToast("Unable to use visualizer feature", "REASON: AUDIO ACCESS DENIED BY USER"); }
		            if (Build.VERSION.SDK_INT>=33) {
		    		if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)!=PackageManager.PERMISSION_GRANTED) {
		    			requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, 103);
		    			} }
		        	break;
		        	}
	    }

		/**
		 * Turns the visualizer back on when "isVis" allows it. On API 34, with the global session
		 * and no bypass, effects are restarted on each resume.
		 */
		@Override
		public void onResume() {
			super.onResume();
				
			isPaused=false;
			try {
				if (visualizer!=null&&prefs!=null&&prefs.getBoolean("isVis", true)==true) {
					if (visEnabled==true) {
						visEnabled = false;
					}

					toggleVisualizer();
				}

				if ( powerSwitch != null )
	    			updateNotification();

				if (SDK_INT==34&&isInitialized==true&&sessionId==0&&bypassed==false)
					restartEffects(); } catch (NullPointerException npe) {
				npe.printStackTrace();
			}
			}
		
		/**
		 * Above API 35 the back callback is registered here and unregistered in onStop, so it
		 * works only while the activity is visible.
		 */
		@Override
		public void onStart() {	
		    try {
			if (Build.VERSION.SDK_INT>35&&backCallback!=null) {		
			getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, backCallback);
		  } } catch(Exception e) { e.printStackTrace(); }
			
			super.onStart();
		}

		/**
		 * Stops the parent from intercepting the drag, leaves bypass, and takes the undo snapshot
		 * before the slider changes.
		 */
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			 seekBar.getParent().requestDisallowInterceptTouchEvent(true);
			     
			if ( bypassed ) {
				 bypassButton.callOnClick(); 
			}
				     
			saveUndoState();
		}
		
		@Override
		public void onStop() {
	    	try {
		    if (Build.VERSION.SDK_INT>35&&backCallback!=null) {
		    getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback); } } catch(Exception e) { e.printStackTrace(); }
	    	
		    super.onStop();
	 }
		
		/**
		 * Saves the preset once the drag ends. For the bass, surround or balance slider, its
		 * progress is also saved under "currBB", "currVR" or "currBL" for applyPreferences.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			 try {
			 saveLevels("levels" + presetList.getCheckedItemPosition());
			
			if ( seekBar == bassSeek ) {
				editor = prefs.edit();
				int progress = bassSeek.getProgress();
				editor.putInt("currBB", progress);
				editor.apply();
			}		
			if ( seekBar == surroundSeek ) {
				editor = prefs.edit();
				int progress = surroundSeek.getProgress();
				editor.putInt("currVR", progress);
				editor.apply();
			}
			if ( seekBar == balanceSeek ) {
				editor = prefs.edit();
				int progress = balanceSeek.getProgress();
				editor.putInt("currBL", progress);
				editor.apply();
			} 
			 } catch (NullPointerException npe) {
				 npe.printStackTrace();
					} }
}
