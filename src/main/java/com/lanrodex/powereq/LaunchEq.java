/*
 * Starts this app's launcher activity, taken from the package manager, and finishes at once, so
 * this activity never shows a screen of its own.
 */
package com.lanrodex.powereq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LaunchEq extends Activity{
	@Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
      startActivity(intent);
      finish();
	}
	
	@Override
    public void onDestroy() {
       super.onDestroy();
	}
}
