/*
 * Builds a full-width banner row whose height is 50 units of the given scale. It has a dark
 * gradient background, a call-to-action button on the right and a square icon decoded from a file
 * on the left. A title sits between the icon and the button. drawBanner can be called again to
 * swap content in the same view, recycling the earlier icon bitmap. setClick attaches the tap
 * handler, which reads the current link and campaign id at tap time. The action id is only stored
 * for callers.
 */
package com.lanmevan.customComponents;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanmevan.R;
import com.lanmevan.helpers.CMSHelperFunctions;
import com.lanmevan.helpers.CMSTrackingPixelExecutor;
import com.lanmevan.parsers.CMSEventsParser;

import java.util.concurrent.atomic.AtomicInteger;

public class CMSBanner extends RelativeLayout{
	
	/**
	 * Kept so the next drawBanner can recycle the previous icon before decoding a new one.
	 */
	Bitmap bm;
	String link;
	CMSEventsParser eventsParser;
	String campainId,actionId;
	/**
	 * Shared by every banner; it supplies view ids on API levels below 17, where
	 * View.generateViewId does not exist.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	
	public CMSBanner(Context mContext,float scale,String campainName,String fileName, String link,String camId,String calTOA){
		super(mContext);
		
		eventsParser = new CMSEventsParser(mContext);
		actionId = "";
		
		// Height 50×scale+0.5, truncated: at scale 2.0 that is 100 px, with padding 10 px left and
		// right and 6 px top and bottom.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50*scale + 0.5f));
		setLayoutParams(layoutParams);
		setPadding((int)(5*scale+0.5f), (int)(3*scale+0.5f), (int)(5*scale+0.5f), (int)(3*scale+0.5f));
		drawBanner(mContext, scale, campainName, fileName, link, camId, calTOA);
	}
	
	public void drawBanner(Context mContext,float scale,String campainName, String fileName, String link,String camId,String callToAction){
		// A banner drawn again drops the views of the earlier drawing, with the bitmap recycled below.
		removeAllViews();
		this.campainId = camId;
		this.link = link;
		
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] {0xff565656,0xff242424});
		gd.setCornerRadius(0f);
		setBackgroundDrawable(gd);
		
		// The same 72.667×26.667 box that CMSBannerGetButton paints, e.g. 145×53 px at scale 2.0.
		LayoutParams layoutParams2 = new LayoutParams((int) (72.667 * scale + 0.5), (int) (26.667 * scale + 0.5));
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
		CMSBannerGetButton bannerGetButton;
		// A null or empty call-to-action falls back to the library's string resource.
		if(callToAction != null && callToAction.length() > 0)
			bannerGetButton = new CMSBannerGetButton(mContext,callToAction, scale);
		else
			bannerGetButton = new CMSBannerGetButton(mContext,mContext.getString(R.string.banner_get_it), scale);
		
		// Ids are needed because the title is positioned with LEFT_OF and RIGHT_OF rules that
		// reference the button and the icon.
		if (Build.VERSION.SDK_INT < 17) {
			bannerGetButton.setId(generateViewIdCustom());
		}
		else
			bannerGetButton.setId(View.generateViewId());
		
		bannerGetButton.setLayoutParams(layoutParams2);
		addView(bannerGetButton);
		
		
		// The icon is square and fills the height inside the padding, e.g. at scale 2.0: 100 − 2×6
		// = 88 px.
		LayoutParams layoutParams3 = new LayoutParams((int) (50*scale + 0.5f) - (getPaddingTop()*2), (int) (50*scale + 0.5f) - (getPaddingTop()*2));
		layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
		
		ImageView bannerImage = new ImageView(mContext);
		if (Build.VERSION.SDK_INT < 17) {
			bannerImage.setId(generateViewIdCustom());
		}
		else
			bannerImage.setId(View.generateViewId());
		
		bannerImage.setLayoutParams(layoutParams3);
		// With no file name, neither the icon nor the title is added; only the button shows.
		if(fileName != null && fileName.length() > 0){
			BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    // Same two-pass decode as the interstitial: bounds first, then a subsampled decode
		    // aimed at the icon size.
		    BitmapFactory.decodeFile(fileName, options);
		    options.inSampleSize = CMSHelperFunctions.calculateInSampleSize(options, (int) (50*scale + 0.5f) - (getPaddingTop()*2), (int) (50*scale + 0.5f) - (getPaddingTop()*2));
		    options.inJustDecodeBounds = false;
		    bannerImage.setImageResource(0);
		    if(bm != null){
		    	bm.recycle();
		    	bm = null;
		    }
		    bm = BitmapFactory.decodeFile(fileName, options);
			// On a failed decode the icon view is still added, just empty, so the title keeps its
			// place.
			if(bm != null){
				float multi = CMSHelperFunctions.calculate(bm.getWidth(),bm.getHeight(), (int) (50*scale + 0.5f) - (getPaddingTop()*2), (int) (50*scale + 0.5f) - (getPaddingTop()*2));
				Matrix matrix = new Matrix();
				matrix.postScale(multi,multi);
				
				bm = Bitmap.createBitmap(bm , 0 , 0, bm.getWidth(), bm.getHeight(), matrix, true);
				bannerImage.setImageBitmap(bm);
			}
			addView(bannerImage);
			
			// The title stretches from top to bottom and fills the gap between the icon and the
			// button, with 5-unit side margins.
			LayoutParams layoutParams4 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams4.setMargins((int)(5*scale + 0.5f), 0, (int)(5*scale + 0.5f), 0);
			layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams4.addRule(RelativeLayout.LEFT_OF,bannerGetButton.getId());
			layoutParams4.addRule(RelativeLayout.RIGHT_OF,bannerImage.getId());
			CMSAutoResizeTextView bannerTitle = new CMSAutoResizeTextView(mContext);
			bannerTitle.setLayoutParams(layoutParams4);
			bannerTitle.setGravity(Gravity.CENTER);
			
			// Text size by screen size class: xlarge gets 32sp, large gets 24sp, anything else
			// gets 16sp.
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				bannerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,32);
		    }
		    else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
		    	bannerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
		    }
			else{
				bannerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			}
		    
			bannerTitle.setTextColor(Color.WHITE);
			
			if(campainName != null && campainName.length() > 0)
				bannerTitle.setText(campainName);
			
			bannerTitle.setMaxLines(2);
			addView(bannerTitle);
		}
	}
	
    /**
     * This is a lock-free counter. It reads the value, computes its successor, and retries if
     * another thread changed it first. It returns the value read. The ids run 1..0x00FFFFFF; when
     * 0x00FFFFFF is returned, the counter is set to 1.
     */
    private int generateViewIdCustom() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
    
    /**
     * The listener reads the link and campainId fields at tap time, so a later drawBanner changes
     * where a tap goes without calling setClick again.
     */
    public void setClick(final Context mContext, final String trackingPixel){
    	setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				new CMSTrackingPixelExecutor(trackingPixel);
				
				// If no app handles the link, the failure is ignored and the event is still sent.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				try{
					mContext.startActivity(i);
				}catch(ActivityNotFoundException e){}
				
				if(eventsParser != null && campainId != null)
					eventsParser.sendEvents(campainId, "banner", "", "");
			}
		});
    }
    
    /**
     * Defaults to an empty string; the banner itself never reads it.
     */
    public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}
}
