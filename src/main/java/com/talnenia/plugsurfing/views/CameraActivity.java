package com.talnenia.plugsurfing.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import com.talnenia.plugsurfing.helpers.PlugSurfingActivity;

import java.io.ByteArrayOutputStream;

/**
 * The camera screen: asks the device's camera for a picture and leaves it in shared preferences
 * under "encoded-bitmap-string", Base64, with result code 1, which the map uploads. Cancelled, it
 * returns without storing.
 */
public class CameraActivity extends PlugSurfingActivity {

	private static final int REQUEST_CODE_CAMERA = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			ByteArrayOutputStream picture = new ByteArrayOutputStream();
			((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.PNG, 100, picture);
			getSharedPreferences("shared-preferences", Context.MODE_PRIVATE).edit()
					.putString("encoded-bitmap-string", Base64.encodeToString(picture.toByteArray(), Base64.NO_WRAP))
					.commit();
			setResult(1);
		}
		finish();
	}
}
