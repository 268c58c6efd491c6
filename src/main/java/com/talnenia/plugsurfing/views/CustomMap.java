/*
 * Wraps a map view so that an exception thrown while dispatching touches or drawing is logged, and
 * the view is hidden and shown again instead of letting the exception propagate; each touch also
 * asks for garbage collection first.
 */
package com.talnenia.plugsurfing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import pl.mg6.android.maps.extensions.MapView;

public class CustomMap extends MapView 
{
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		try
		{
			return super.dispatchTouchEvent(ev);
		} catch (Exception e)
		{
			Log.e("CustomMapView", "Caught the exception");
			// Reload the view
			super.setVisibility(View.GONE);
			super.setVisibility(View.VISIBLE);
		}
		// Reached only after an exception; reporting the event as handled keeps it from going
		// further.
		return true;
	}
	
	@Override
	public void draw(Canvas canvas) {
		try 
		{
			super.draw(canvas);
		} catch (Exception e)
		{
			Log.e("CustomMapView", "Caught the exception"); 
			// Reload the view
			super.setVisibility(View.GONE);
			super.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		// Runs on every touch event, before the map handles it.
		System.gc();
		return super.onTouchEvent(ev);
	}

	public CustomMap(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	public CustomMap(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public CustomMap(Context context, String apiKey)
	{
		super(context);
	}

	
}
