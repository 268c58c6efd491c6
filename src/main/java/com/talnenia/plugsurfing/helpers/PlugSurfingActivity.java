/*
 * Base activity that registers itself with the application as the current context, runs a Flurry
 * session between onStart and onStop unless the app is debuggable, and provides centered short
 * toasts. It also manages a single non-cancelable loading dialog. showLoadingDialog always
 * dismisses any previous dialog first, so at most one is tracked at a time.
 */
package com.talnenia.plugsurfing.helpers;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.talnenia.plugsurfing.novofleet.R;

@SuppressLint("Registered")
public class PlugSurfingActivity extends FragmentActivity{

	private ProgressDialog dialog;

	/**
	 * Each new activity overwrites the application's currentActivityContext, so the field refers
	 * to the most recently created one.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((PlugsurfingApplication) getApplication()).currentActivityContext = this;
	}
	
    @Override
    public void onStart() {
        super.onStart();
        if(!isDebugMode()){
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        }
		
    }

    @Override
    public void onStop() {
        super.onStop();
        if(!isDebugMode()){
        	FlurryAgent.onEndSession(this);			
        }
    }
    
	public void showToast(int stringID) {
		Toast errorToast = Toast.makeText(getApplicationContext(), stringID,
				Toast.LENGTH_SHORT);
		errorToast.setGravity(Gravity.CENTER, 0, 0);
		errorToast.show();
	}

	public void showToast(String text) {
		Toast errorToast = Toast.makeText(getApplicationContext(), text,
				Toast.LENGTH_SHORT);
		errorToast.setGravity(Gravity.CENTER, 0, 0);
		errorToast.show();
	}

	/**
	 * The previous dialog is dismissed before the new one is created, so the reference to it is
	 * not lost while it is still showing.
	 */
	public void showLoadingDialog(int stringID) {
		hideLoadingDialog();
		dialog = new ProgressDialog(PlugSurfingActivity.this);
		dialog.setTitle(R.string.dialog_loading);
		dialog.setMessage(getString(stringID));
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		dialog.show();
	}

	public boolean isDialogShowing() {
		return dialog != null ? dialog.isShowing() : false;
	}

	public void hideLoadingDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	/**
	 * Returns true when the FLAG_DEBUGGABLE bit is set in the application flags, so no analytics
	 * session is started for debuggable builds.
	 */
	public Boolean isDebugMode(){
		if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)){
		    return true;
		}else{
			return false;
		}
	}
	
}
