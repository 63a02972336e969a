/*
 * Builds and shows a dialog listing the apps in the shared EQ.activeApps, with list taps and the
 * connect and cancel buttons handled by listeners that get this activity. When destroyed, the
 * activity dismisses that dialog and clears the shared list.
 */
package com.lanrodex.powereq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;

import unnamed.EqListAdapter;
import unnamed.AppItemClickListener;
import unnamed.ConnectClickListener;
import unnamed.CancelClickListener;
import unnamed.DialogDismissListener;

public class ManualConnect extends Activity
{
    
    /**
     * Kept so onDestroy can dismiss the dialog; stays null if the activity was already finishing
     * during onCreate.
     */
    private AlertDialog dialog = null;
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Skip building any UI when the activity is already finishing.
        if(this.isFinishing())
        {
            return;
        }        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("Connect to recent app?");
        builder.setMessage("PowerEQ has detected active media app!\n");
        builder.setCancelable(true);
        ListView listView = new ListView(this);
        listView.setAdapter(new EqListAdapter(this, EQ.activeApps));
        builder.setView(listView);
        listView.setOnItemClickListener(new AppItemClickListener(this));
        builder.setPositiveButton("CONNECT", new ConnectClickListener(this));
        builder.setNegativeButton("CANCEL", new CancelClickListener(this));
        // AlertDialog.Builder only offers setOnDismissListener from API 17, so older devices get
        // no dismiss callback.
        if (Build.VERSION.SDK_INT >= 17){
        	builder.setOnDismissListener(new DialogDismissListener(this));
        }
        try{
        // Checked again just before showing, because showing a dialog on a finishing activity can
        // throw.
        if(!this.isFinishing())
        {
            this.dialog = builder.create();
            this.dialog.show();
        }
        } catch (Exception e){ e.printStackTrace(); }
    }
    
    

    @Override
    public void onDestroy()
    {
        try
        {
            if(this.dialog != null)
            {
                this.dialog.dismiss();
            }
        	// Runs after the dismiss, so the list is cleared only once the dialog no longer shows
        	// it.
        	if(EQ.activeApps != null) EQ.activeApps = null;
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
        super.onDestroy();
    }
    
    

}
