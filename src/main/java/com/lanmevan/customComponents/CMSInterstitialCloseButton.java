/*
 * Draws a round close button: a gradient-filled circle of the given radius with a white X across
 * it. init derives every drawing value from the radius: stroke width, X endpoints and gradient
 * span. setRadius rebuilds them and asks for a new layout and redraw. onMeasure always reports a
 * square of the diameter, whatever the parent allows.
 */
package com.lanmevan.customComponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

public class CMSInterstitialCloseButton extends View{

	float strokeWidth;
	Paint mPaintCircle,mPaintLine;
	float lineX, lineY;
	float scale,radius;
	
	public void init(final float s,float r){
		
        this.scale = s;
        this.radius = r;
        // Stroke width is 0.4×radius; the X runs between radius ± radius/2.5. For example, r =
        // 60.5 gives a stroke of 24.2 and endpoints at 36.3 and 84.7.
        this.strokeWidth = (radius*0.4f);
        this.lineX = (float) (radius-(radius/2.5));
		this.lineY = (float) (radius+(radius/2.5));
		
		// The gradient spans the full diameter from the bottom-left to the top-right corner and
		// clamps beyond it.
		LinearGradient gradient = new LinearGradient(0, radius*2, radius*2, 0, Color.parseColor("#56090E"), Color.parseColor("#E5001C"), Shader.TileMode.CLAMP);
		
		mPaintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintCircle.setShader(gradient);
		mPaintCircle.setStyle(Paint.Style.FILL);
		
		mPaintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintLine.setStyle(Paint.Style.STROKE);
		mPaintLine.setStrokeWidth(strokeWidth);
		mPaintLine.setColor(Color.WHITE);
	}
	
	public CMSInterstitialCloseButton(Context context, float s,float r) {
		super(context);
		init(s, r);
	}
	
	/**
	 * Rebuilds the paints and geometry for the new radius, then measures and redraws.
	 */
	public void setRadius(float r){
		// Scale is kept as it was; only the radius-derived values change.
		init(scale, r);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(radius, radius, radius, mPaintCircle);
		// The two diagonals cross at the circle's centre (radius, radius) to form the X.
		canvas.drawLine(lineX, lineY, lineY, lineX, mPaintLine);
        canvas.drawLine(lineX, lineX, lineY, lineY, mPaintLine);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Overrides whatever super measured, so the view is always ceil(2×radius) pixels square
		// regardless of the specs passed in.
		setMeasuredDimension((int) Math.ceil(radius*2), (int) Math.ceil(radius*2));
	}
	
}
