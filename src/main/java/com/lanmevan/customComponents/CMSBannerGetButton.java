/*
 * Paints a green rounded-rectangle call-to-action button with bold white centered text. All
 * geometry is in units multiplied by the scale given at construction. The text is fixed at
 * construction, and its bounds are measured once for vertical centering. There is no onMeasure
 * override, so its size comes from the layout params that CMSBanner sets to the same 72.667×26.667
 * box.
 */
package com.lanmevan.customComponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

public class CMSBannerGetButton extends View{

	float scale;
	Paint mPaint,mPaintText;
	String text = "";
	RectF rectF;
	Rect bounds = new Rect();
	
	public CMSBannerGetButton(Context context,String t,float s) {
		super(context);
		init(t, s);
	}
	
	private void init(String t,float s) {
		this.scale = s;
		text = t;
		
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.parseColor("#1da81a"));
		mPaint.setStyle(Paint.Style.FILL);
		
		mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintText.setColor(Color.WHITE);
		mPaintText.setStyle(Paint.Style.FILL);
		// Text height is 12.667 units, with the +0.5 rounding used throughout.
		mPaintText.setTextSize((float) (12.667*scale + 0.5));
		mPaintText.setTextAlign(Paint.Align.CENTER);
		mPaintText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		bounds = new Rect();
		// Measured once here; onDraw uses the height to centre the text vertically.
		mPaintText.getTextBounds(text, 0, text.length(), bounds);
		
		rectF = new RectF(0f, 0f, (float) (72.667 * scale + 0.5), (float) (26.667 * scale + 0.5));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRoundRect(rectF, (float) (3.33*scale + 0.5), (float) (3.33*scale + 0.5), mPaint);
		// x = 36.33 units is about half the 72.667 width, matching the centered alignment. y is
		// half the 26.667 height plus half the text's bound height, putting the baseline so the
		// glyphs sit about mid-button.
		canvas.drawText(text, (float) (36.33*scale + 0.5), (float) (13.33*scale + 0.5) + bounds.height()/2, mPaintText);
	}
}
