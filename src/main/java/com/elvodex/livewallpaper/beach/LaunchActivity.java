/*
 * Opens the system live wallpaper chooser and shows a long toast telling the user which entry to
 * pick. When the chooser returns a result, the activity finishes. If the chooser cannot be
 * started, the toast is withdrawn and an alert explains the problem, closing the activity from its
 * Ok button.
 */
package com.elvodex.livewallpaper.beach;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

public class LaunchActivity extends Activity {
    private int REQUEST_CODE = 1;

    /**
     * Cleared when the chooser fails to launch, so onActivityResult leaves closing the activity to
     * the alert.
     */
    private boolean okToFinish = true;
    
    @Override  
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

    	// Has to come before any content is set on the window, so it sits at the top of onCreate.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	String appName = getResources().getString(R.string.service_name);	
    	final Spanned toastMessage = Html.fromHtml("<br/><br/><big><big>You are now in the <b>Live Wallpaper Menu</b>.<br/><br/><br/>Choose <i>\"" + appName + "\"</i> to start the live wallpaper.</big></big><br/><br/>");  
    	final Toast toast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG);
    	toast.setGravity(Gravity.BOTTOM, 5, 5);
    	toast.show();
    	
		try {
			Intent intent = new Intent();
			intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			// Throws if no activity handles ACTION_LIVE_WALLPAPER_CHOOSER, which sends control to
			// the catch block.
			startActivityForResult(intent, REQUEST_CODE);
		} catch (Exception e) {
			okToFinish = false;
			toast.cancel();
        	printErrorAlert();
		}
    }
    
    @Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the chooser's own request code closes the activity.
		if (requestCode == REQUEST_CODE && okToFinish) {
			finish();
		}
	}

	//--------------------------------------------------------------------------
	// printErrorAlert()
    //--------------------------------------------------------------------------
	private void printErrorAlert() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Problem Loading Live Wallpaper");
		builder.setMessage("Your device might not support live wallpapers. Check to see if your device supports live wallpapers by doing the following:\n\nHome > Menu > Wallpaper > Live Wallpapers\n");
		builder.setCancelable(true);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
    	
		AlertDialog alert = builder.create();
		alert.show();
    }
}
