/*
 * Callback through which DownloadImageTask hands back its full, uncropped bitmap, which may be
 * null.
 */
package com.talnenia.plugsurfing.helpers;

import android.graphics.Bitmap;

public interface IOnTaskCompleted {
	void onTaskCompleted(Bitmap picture);
}
