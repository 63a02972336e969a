/*
 * Builds the home-screen widget. Each update writes a label from EQ's current device and checked
 * preset, and points the widget body at the EQ activity. It also wires four buttons to
 * MyWidgetProvider$widAction broadcasts with actions 8 to 11. A "hasEQWidget" preference records
 * whether a widget exists: it is set on update and cleared in onDisabled.
 */
package com.lanrodex.powereq;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.RemoteViews;

public class MyWidgetProvider extends AppWidgetProvider {
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor = null;
	 
	/**
	 * FLAG_IMMUTABLE exists from API 23 (M), and newer Android versions require the mutability of
	 * a PendingIntent to be stated.
	 */
	private int getPendingFlags() {
		return  Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				? PendingIntent.FLAG_UPDATE_CURRENT
				: PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE ;
	}
	
	/**
	 * The action number doubles as the request code, so each button gets its own PendingIntent.
	 * Intents that differ only in extras count as equal, so sharing one code would make
	 * FLAG_UPDATE_CURRENT give every button the last action.
	 */
	private PendingIntent createActionIntent(Context c, Intent i, int action) {
		i.putExtra("notif_action_extra", action);
		return PendingIntent.getBroadcast(c, action, i, getPendingFlags());
	}
	
	@Override
	public void onDisabled(Context c) {
		// This file name matches the one default SharedPreferences use, so preference screens see
		// the same flag.
		prefs = c.getSharedPreferences(c.getPackageName() + 
                "_preferences", Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putBoolean("hasEQWidget", false);
		editor.apply();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onUpdate(Context context, AppWidgetManager widManager,
			int[] appWidgetIds) {
		
		prefs = context.getSharedPreferences(context.getPackageName() + 
                "_preferences", Context.MODE_PRIVATE);
		// Writes only when the flag is still false, so an ordinary update does not commit an edit
		// each time.
		if (!prefs.getBoolean("hasEQWidget", false)) {
			editor = prefs.edit();
			editor.putBoolean("hasEQWidget", true);
			editor.apply();
		}
		
		if (appWidgetIds == null)
			return;
		
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			
			RemoteViews remoteviews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			PendingIntent pendingIntent;
			
        	// Placeholder used when EQ's views are not alive; a disabled preset list shows "----"
        	// in place of a preset name.
        	String text = "Output , Preset";
        	
			if (EQ.deviceLabel != null && EQ.presetList != null) {
				if (EQ.presetList.isEnabled())
					text = EQ.deviceLabel.getText() + " , " + 
						(EQ.presetList.getItemAtPosition(EQ.presetList.getCheckedItemPosition()));
				else
					text = EQ.deviceLabel.getText() + " , ----";
			}

			remoteviews.setTextViewText(R.id.widgetText, text);
			
			Intent intent = new Intent(context, EQ.class);
			pendingIntent = PendingIntent.getActivity(context, 7, intent, getPendingFlags());
			remoteviews.setOnClickPendingIntent(R.id.widLayout, pendingIntent);	
			
			// Each button gets a new Intent, so the action extra put by createActionIntent does
			// not carry over between buttons.
			pendingIntent = createActionIntent(context, new Intent(context, MyWidgetProvider$widAction.class), 8);
			remoteviews.setOnClickPendingIntent(R.id.btn1, pendingIntent);
			
			pendingIntent = createActionIntent(context, new Intent(context, MyWidgetProvider$widAction.class), 9);
			remoteviews.setOnClickPendingIntent(R.id.btn2, pendingIntent);
			
			pendingIntent = createActionIntent(context, new Intent(context, MyWidgetProvider$widAction.class), 10);
			remoteviews.setOnClickPendingIntent(R.id.btn3, pendingIntent);
			
			pendingIntent = createActionIntent(context, new Intent(context, MyWidgetProvider$widAction.class), 11);
			remoteviews.setOnClickPendingIntent(R.id.btn4, pendingIntent);

			// Instruct the widget manager to update the widget
			widManager.updateAppWidget(appWidgetId, remoteviews);
		}
	}
}
