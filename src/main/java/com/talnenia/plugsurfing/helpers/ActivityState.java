/*
 * Process-wide holder for two visibility flags, held in static fields behind a lazily created
 * single instance. The first getInstance call sets both flags to false, so a caller never reads
 * null through the instance. Every getInstance call logs the map flag, and the setters overwrite
 * the shared static values.
 */
package com.talnenia.plugsurfing.helpers;

import android.util.Log;

public class ActivityState {
	private static Boolean isInFront;
	private static Boolean isMapFragmentInFront;
	private static ActivityState instance = null;

	private ActivityState() {
	}

	/**
	 * The flags start as false only when the instance is first created, so they keep whatever the
	 * setters last stored for the life of the process.
	 */
	public static ActivityState getInstance() {
		if (instance == null) {
			isInFront = false;
			isMapFragmentInFront=false;
			instance = new ActivityState();
		}
		Log.e("ActivityState", ""+isMapFragmentInFront);
		return instance;
	}

	public Boolean isInFront() {
		return isInFront;
	}

	public void setIsInFront(Boolean value) {
		ActivityState.isInFront = value;
	}
	public Boolean isMapFragmentInFront() {
		return isMapFragmentInFront;
	}

	public void setIsMapFragmentInFront(Boolean value) {
		ActivityState.isMapFragmentInFront = value;
	}
}
