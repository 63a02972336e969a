/*
 * Shows the lic layout and attaches click listeners to its license and contact text views. Each
 * listener receives this activity, and what a click does is decided inside those listener classes.
 */
package com.lanrodex.powereq;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import unnamed.ContactClickListener;
import unnamed.LicenseClickListener;

public class Lic extends Activity {

	private TextView licenseText = null;
	private TextView contactText = null;

	@Override
	public void onCreate(Bundle savedinstancebundle) {
        super.onCreate(savedinstancebundle);
        setContentView(R.layout.lic);  
        licenseText = findViewById(R.id.player_license);
		contactText = findViewById(R.id.player_contact);
		
		// Both views come from the layout set just above; if either id were absent, findViewById
		// would give null and this call would throw.
		licenseText.setOnClickListener(new LicenseClickListener(this));
		contactText.setOnClickListener(new ContactClickListener(this));
 
	}
}
