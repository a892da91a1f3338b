/*
 * Shows a full-screen interstitial image taken from the launching intent's extras and handles its
 * dismissal. onCreate sizes a close button from screen density and physical size. It decodes the
 * image file scaled to the screen and wires an image click that posts a close message, reports the
 * click, opens the link and finishes. The first window focus slides the panel in over a fading
 * backdrop. Back and the close button post the same close message and run the slide-out, which
 * finishes the activity. onStop frees the bitmap once finishing.
 */
package com.lanmevan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanmevan.customComponents.CMSInterstitialCloseButton;
import com.lanmevan.helpers.CMSHelperFunctions;
import com.lanmevan.helpers.CMSTrackingPixelExecutor;
import com.lanmevan.helpers.messages.CMSMainMessageHandler;
import com.lanmevan.models.message.CMSMainMessage;
import com.lanmevan.parsers.CMSEventsParser;

public class CMSInterstitialActivity extends Activity {
	
	/**
	 * Display density, then enlarged ×2 on screens over 9 inches diagonal and ×1.5 on 7 to 9 inch
	 * screens; it sizes the close button.
	 */
	float scale;
	
	RelativeLayout containerR,blackContainerR;
	ImageView imageView;
	float radius;
	CMSMainMessage mainMessage;
	Bitmap bm;
	/**
	 * Set on the first focus gain so the entrance animation plays only once, even though focus can
	 * change many times.
	 */
	boolean showed = false;
	
	// Keeps the exit animation from being started twice
	boolean startExitFromAd = false;
	
	@Override
    protected void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cmsinterstitial);
        
        final Bundle b = getIntent().getExtras();
	        // One close message, tagged with this ad's action id, is reused on every dismissal
	        // path so listeners learn the slot was closed.
	        mainMessage = new CMSMainMessage();
	        mainMessage.setMessage("close");
	        mainMessage.setForActionId(b != null ? b.getString("cmsActionId") : null);
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
	    int height = metrics.heightPixels;
	    int densityDpi = metrics.densityDpi;
	    // The pixel diagonal divided by densityDpi gives inches, e.g. 1080×1920 at 480 dpi:
	    // sqrt(1166400+3686400) ≈ 2203 px / 480 ≈ 4.6 in, so scale stays at density.
	    double x = Math.pow(width, 2);
        double y = Math.pow(height, 2);
        double diagonal = Math.sqrt(x + y);
        double screenInches = diagonal / densityDpi;
        
        scale = getResources().getDisplayMetrics().density;
        // Example: 1600×2560 at 320 dpi is about 9.4 in, so density 2.0 becomes scale 4.0.
        if(screenInches > 9d)
        	scale *= 2;
        else if(screenInches >= 7d)
        	scale = (float) (scale * 1.5d);
        // The +0.5 rounds when truncated later; at scale 3.0 the radius is 60.5 and the button box
        // is ceil(121.0) = 121 px square.
        radius = (20 * scale + 0.5f);
        
        containerR = findViewById(R.id.containerR);
        blackContainerR = findViewById(R.id.blackContainerR);
        imageView = findViewById(R.id.imageView);
        
        
        
        CMSInterstitialCloseButton closeButton = new CMSInterstitialCloseButton(CMSInterstitialActivity.this,scale, radius);
        // The square box of one diameter is pinned to the image's top-right corner.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) Math.ceil(radius*2), (int) Math.ceil(radius*2));
        params.addRule(RelativeLayout.ALIGN_RIGHT,imageView.getId());
        params.addRule(RelativeLayout.ALIGN_TOP,imageView.getId());
        closeButton.setLayoutParams(params);
        closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CMSMainMessageHandler.getInstance().postNotification(mainMessage);
				animationExit();
			}
		});
        containerR.addView(closeButton);
        
        // Without extras no image is loaded and the image is not clickable; only the close button
        // and back dismiss the screen.
        if(b != null){
        	imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {		
					CMSMainMessageHandler.getInstance().postNotification(mainMessage);
					
					// The order is: post close, tracking pixel, campaign click event, open link,
					// finish.
					new CMSTrackingPixelExecutor(b.getString("cmsTrackingPixel"));
					// report the click event
					CMSEventsParser eventsParser = new CMSEventsParser(CMSInterstitialActivity.this);
					eventsParser.sendEvents(b.getString("cmsCampainId"), "interstitial", "", "");
					
					String url = b.getString("cmsLink");
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// If no app can open the link, the exception is swallowed and the activity
					// still finishes.
					try{
						startActivity(i);
					}catch(ActivityNotFoundException e){}
					
					// A click closes at once, skipping the exit animation.
					finish();
				}
			});
        	
        	// Two-pass decode: the first pass reads only the bounds to choose a subsample factor
        	// against the screen's pixel size, and the second decodes for real.
        	BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(b.getString("cmsFileName"), options);
            options.inSampleSize = CMSHelperFunctions.calculateInSampleSize(options, metrics.widthPixels, metrics.heightPixels);
            options.inJustDecodeBounds = false;
            bm = BitmapFactory.decodeFile(b.getString("cmsFileName"), options);
        	if(bm != null){
        		// A scale factor from CMSHelperFunctions.calculate, for the bitmap and screen
        		// sizes, is applied through a matrix with filtering.
        		float multi = CMSHelperFunctions.calculate(bm.getWidth(),bm.getHeight(), metrics.widthPixels, metrics.heightPixels);
				Matrix matrix = new Matrix();
				matrix.postScale(multi,multi);
				bm = Bitmap.createBitmap(bm , 0 , 0, bm.getWidth(), bm.getHeight(), matrix, true);
		        imageView.setImageBitmap(bm);
        	}else{
        		// An unreadable or missing image file closes the ad straight away, still notifying
        		// listeners.
        		CMSMainMessageHandler.getInstance().postNotification(mainMessage);
	        	finish();
        	}
        }
    }
	
	@Override
	public void onBackPressed() {
		// Back is treated like the close button rather than an instant finish.
		CMSMainMessageHandler.getInstance().postNotification(mainMessage);
		animationExit();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// play the entrance animation the first time the window gets focus
		if(hasFocus && !showed){
			showed = true;
			TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, -containerR.getHeight(), 0.0f);
	        animation.setDuration(400);
	        animation.setInterpolator(new AnticipateOvershootInterpolator());
	        
	        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
	        alphaAnimation.setDuration(400);
	        
	        blackContainerR.startAnimation(alphaAnimation);
			containerR.startAnimation(animation);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The bitmap is freed only when the activity is really closing; a stop from going to the
		// background keeps the image for when it returns.
		if(isFinishing()){
			if(bm != null){
        		bm.recycle();
        		bm = null;
			}
			System.gc();
        }
	}
	
	public void animationExit(){
		// The first call slides the panel down by its height and fades the backdrop over 250 ms,
		// then finishes when the slide ends. Any later call, such as back pressed mid-animation,
		// finishes immediately.
		if(!startExitFromAd){
			startExitFromAd = true;
			TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, containerR.getHeight());
	        animation.setDuration(250);
	        // fillAfter keeps the views at their end state so the panel does not jump back before
	        // finish takes effect.
	        animation.setFillAfter(true);
	        animation.setInterpolator(new AccelerateInterpolator());
	        animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					finish();
				}
			});
	        
	        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
	        alphaAnimation.setDuration(250);
	        alphaAnimation.setFillAfter(true);
	        
	        blackContainerR.startAnimation(alphaAnimation);
			containerR.startAnimation(animation);
		}else{
			finish();
		}
	}
}
