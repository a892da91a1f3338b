/*
 * Runs a sizing pass after every layout: it wraps the text with a copy of the view's paint at
 * falling sizes and applies the first size whose wrapped layout fits the inner box, never growing
 * the text back.
 */
package com.lanmevan.customComponents;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that lowers its text size, one pixel at a time, until its text fits its bounds within
 * its max lines.
 */
public class CMSAutoResizeTextView extends TextView {

	public CMSAutoResizeTextView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Inner box is the bounds less compound padding, so drawables beside the text take space
		// from it.
		int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
		CharSequence text = getText();
		if (width <= 0 || height <= 0 || text == null || text.length() == 0) {
			return;
		}
		TextPaint paint = new TextPaint(getPaint());
		float size = getTextSize();
		// Sizes go down by one pixel per trial and stop at 1; e.g. a 20 px start tries 20, 19, 18
		// and so on, stopping at the first that fits.
		while (size > 1) {
			paint.setTextSize(size);
			StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
			if (layout.getLineCount() <= getMaxLines() && layout.getHeight() <= height) {
				break;
			}
			size--;
		}
		// Setting the same size again is skipped, because setTextSize asks for another layout
		// pass.
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
