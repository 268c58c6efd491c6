// Stand-in for the sliding-up panel library (the one served version lacks the members the app
// calls). Lays out its first child as the content and its second as the panel at the bottom, at
// panel height while collapsed and over the whole layout while expanded; a tap on the drag view
// expands or collapses the panel.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SlidingUpPanelLayout extends ViewGroup {
	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);

		void onPanelCollapsed(View panel);

		void onPanelExpanded(View panel);

		void onPanelAnchored(View panel);
	}

	private int panelHeight;
	private boolean expanded;
	private PanelSlideListener listener;

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		panelHeight = (int) (68 * context.getResources().getDisplayMetrics().density);
	}

	public void setShadowDrawable(Drawable drawable) {
	}

	public void setDragView(View dragView) {
		dragView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setExpanded(!expanded);
			}
		});
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		this.listener = listener;
	}

	public void setPanelHeight(int height) {
		panelHeight = height;
		requestLayout();
	}

	public void collapsePane() {
		setExpanded(false);
	}

	private void setExpanded(boolean value) {
		expanded = value;
		requestLayout();
		if (listener != null) {
			View panel = getChildAt(1);
			listener.onPanelSlide(panel, expanded ? 1 : 0);
			if (expanded)
				listener.onPanelExpanded(panel);
			else
				listener.onPanelCollapsed(panel);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int panel = expanded ? height : Math.min(panelHeight, height);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(i == 0 ? height : panel, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int top = i == 0 ? 0 : (b - t) - child.getMeasuredHeight();
			child.layout(0, top, r - l, top + child.getMeasuredHeight());
		}
	}
}
