/*
 * Models an ad whose link carries a configurable tracking query: most String fields hold query
 * parameter names, not values, and getLinkWithParams appends a value for each non-empty name. The
 * link, ad id and creative lists come from CMSAd. registerViewForInteraction reads the creative id
 * left by the last base link method called, and on click it sends a native event and opens the
 * built link. forAdTypes records, without duplicates, the ad types this ad may serve.
 */
package com.lanmevan.models.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lanmevan.helpers.CMSHelperFunctions;
import com.lanmevan.helpers.CMSTrackingPixelExecutor;
import com.lanmevan.parsers.CMSEventsParser;

import java.util.ArrayList;

public class CMSAdWebelinxAd extends CMSAd {
	private String identityID;
	private String ad;
	private String adAndCreative;
	private String advertisingID;
	private String Creative;
	private String identity;
	private String identityAndAd;
	private String identityAndAdAndCreative;
	private String location;
	private String maxOs;
	private String MD5advertisingID;
	private String MD5uuid;
	private String minOs;
	private String placement;
	private String SHA1advertisingID;
	private String SHA1uuid;
	private String uuid;
	private String trackingPixel;
	/**
	 * getForAdTypes returns this list itself, so callers can change it.
	 */
	private ArrayList<Integer> forAdTypes = new ArrayList<>();
	
	public String getIdentityID() {
		return identityID;
	}

	public void setIdentityID(String identityID) {
		this.identityID = identityID;
	}

	public String getAd() {
		return ad;
	}

	public void setAd(String ad) {
		this.ad = ad;
	}

	public String getAdAndCreative() {
		return adAndCreative;
	}

	public void setAdAndCreative(String adAndCreative) {
		this.adAndCreative = adAndCreative;
	}

	public String getAdvertisingID() {
		return advertisingID;
	}

	public void setAdvertisingID(String advertisingID) {
		this.advertisingID = advertisingID;
	}

	public String getCreative() {
		return Creative;
	}

	public void setCreative(String creative) {
		this.Creative = creative;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getIdentityAndAd() {
		return identityAndAd;
	}

	public void setIdentityAndAd(String identityAndAd) {
		this.identityAndAd = identityAndAd;
	}

	public String getIdentityAndAdAndCreative() {
		return identityAndAdAndCreative;
	}

	public void setIdentityAndAdAndCreative(String identityAndAdAndCreative) {
		this.identityAndAdAndCreative = identityAndAdAndCreative;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getMaxOs() {
		return maxOs;
	}

	public void setMaxOs(String maxOs) {
		this.maxOs = maxOs;
	}

	public String getMD5advertisingID() {
		return MD5advertisingID;
	}

	public void setMD5advertisingID(String mD5advertisingID) {
		MD5advertisingID = mD5advertisingID;
	}

	public String getMD5uuid() {
		return MD5uuid;
	}

	public void setMD5uuid(String mD5uuid) {
		MD5uuid = mD5uuid;
	}

	public String getMinOs() {
		return minOs;
	}

	public void setMinOs(String minOs) {
		this.minOs = minOs;
	}

	public String getPlacement() {
		return placement;
	}

	public void setPlacement(String placement) {
		this.placement = placement;
	}

	public String getSHA1advertisingID() {
		return SHA1advertisingID;
	}

	public void setSHA1advertisingID(String sHA1advertisingID) {
		SHA1advertisingID = sHA1advertisingID;
	}

	public String getSHA1uuid() {
		return SHA1uuid;
	}

	public void setSHA1uuid(String sHA1uuid) {
		SHA1uuid = sHA1uuid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTrackingPixel() {
		return trackingPixel;
	}

	public void setTrackingPixel(String trackingPixel) {
		this.trackingPixel = trackingPixel;
	}

	/**
	 * Devuelve el link de este anuncio añadiéndole los datos necesarios para el
	 * tracking. El creativo debe ser elegido previamente usando cualquiera de
	 * las funciones de la clase padre.
	 * 
	 * @param mContext
	 * @param placement
	 * @param creativeID
	 * @return
	 */
	public String getLinkWithParams(Context mContext, String placement,String creativeID) {
		String link = getLink();
		if (link != null && link.length() > 0) {
			// Adding a '?' when absent lets every parameter be appended as '&name=value'; the
			// stray '?&' is cleaned up afterwards.
			if (!link.contains("?")) {
				link += "?";
			}
			if (this.advertisingID != null && this.advertisingID.length() > 0) {
				link += "&" + this.advertisingID + "="
						+ CMSHelperFunctions.getAdvId(mContext);
			}
			// The uuid name is paired with the advertising id too, the same value as above.
			if (this.uuid != null && this.uuid.length() > 0) {
				link += "&" + this.uuid + "="
						+ CMSHelperFunctions.getAdvId(mContext);
			}
			if (this.identity != null && this.identity.length() > 0) {
				link += "&" + this.identity + "=" + mContext.getPackageName();
			}
			if (this.placement != null && this.placement.length() > 0) {
				link += "&" + this.placement + "=" + placement;
			}

			// The hashed variants use the SHA and MD5 hashes that CMSHelperFunctions computes from
			// the advertising id.
			if (this.SHA1advertisingID != null
					&& this.SHA1advertisingID.length() > 0) {
				link += "&"
						+ this.SHA1advertisingID
						+ "="
						+ CMSHelperFunctions.computeSHAHash(CMSHelperFunctions
								.getAdvId(mContext));
			}
			if (this.SHA1uuid != null && this.SHA1uuid.length() > 0) {
				link += "&"
						+ this.SHA1uuid
						+ "="
						+ CMSHelperFunctions.computeSHAHash(CMSHelperFunctions
								.getAdvId(mContext));
			}
			if (this.MD5advertisingID != null
					&& this.MD5advertisingID.length() > 0) {
				link += "&"
						+ this.MD5advertisingID
						+ "="
						+ CMSHelperFunctions.computeMD5Hash(CMSHelperFunctions
								.getAdvId(mContext));
			}
			if (this.MD5uuid != null && this.MD5uuid.length() > 0) {
				link += "&"
						+ this.MD5uuid
						+ "="
						+ CMSHelperFunctions.computeMD5Hash(CMSHelperFunctions
								.getAdvId(mContext));
			}
			// Creative-based parameters are skipped when creativeID is null or empty, as when no
			// base link method ran before the view was registered.
			if (this.Creative != null && this.Creative.length() > 0 && creativeID != null && creativeID.length() > 0) {
				link += "&" + this.Creative + "=" + creativeID;
			}
			if (this.ad != null && this.ad.length() > 0) {
				link += "&" + this.ad + "=" + getAdID();
			}
			if (this.identityAndAdAndCreative != null
					&& this.identityAndAdAndCreative.length() > 0 && creativeID != null && creativeID.length() > 0) {
				// Combined values are joined with no separator: package name, then ad id, then
				// creative id.
				link += "&" + this.identityAndAdAndCreative + "="
						+ mContext.getPackageName() + getAdID() + creativeID;
			}
			if (this.identityAndAd != null && this.identityAndAd.length() > 0) {
				link += "&" + this.identityAndAd + "="
						+ mContext.getPackageName() + getAdID();
			}
			if (this.adAndCreative != null && this.adAndCreative.length() > 0 && creativeID != null && creativeID.length() > 0) {
				link += "&" + this.adAndCreative + "=" + getAdID() + creativeID;
			}
			link = link.replace("?&", "?");
			if (link != null) {
				// When no parameter was added, the link ends in the '?' added above, which is
				// dropped here.
				if (link.endsWith("?")) {
					link = link.substring(0, link.length() - 1);
				}
				// contains is used rather than startsWith, so a scheme anywhere in the link
				// suppresses the prefix.
				if (!link.contains("http://") && !link.contains("https://"))
					link = "http://" + link;
			}
		} else {
			// A null or empty link gives an empty string and no parameters.
			link = "";
		}
		return link;
	}

	/**
	 * Añade el tipo de anuncio (los que está definidos como constantes) a la
	 * lista de tipos de anuncios para los cuales es válido este anuncio.
	 * 
	 * @param forAdType
	 */
	public void addForAdType(int forAdType) {
		// contains compares boxed values with equals, so each ad type is stored once.
		if (!this.forAdTypes.contains(forAdType)) {
			this.forAdTypes.add(forAdType);
		}
	}

	/**
	 * Indica al SDK correspondiente que la vista dada como parámetro es un
	 * nativo y que por tanto se deberán reportar tanto vistas (ya realizado)
	 * como clicks.
	 * 
	 * @param context
	 * @param mViewGroup
	 */
	@Override
	public void registerViewForInteraction(final Activity context,
			View mViewGroup) {
		// Read once at registration, so link requests made later for other creatives do not change
		// what a click reports.
		final String creativeIdFinal = getCurrentCreativeIdForNative();
		// Unlike the base class, a null Activity skips registration, since the click handler needs
		// it for events and starting the browser.
		if (mViewGroup != null && context != null) {
			mViewGroup.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Inserción del Tracking Pixel
					new CMSTrackingPixelExecutor(trackingPixel);
					CMSEventsParser cmsEventsParser = new CMSEventsParser(context);
					cmsEventsParser.sendEvents(getAdID(),
							"native", "", "");
					// The link is rebuilt on every click with placement 'native', so ids and
					// hashes are read at click time.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getLinkWithParams(context, "native",creativeIdFinal)));
					try {
						// When no app can handle the URL, the exception is swallowed and the event
						// sent above still counts.
						context.startActivityForResult(intent, 1000);
					} catch (ActivityNotFoundException e) {
						// Browser for this package is not installed
					}
				}
			});
		}
	}

	public ArrayList<Integer> getForAdTypes() {
		return forAdTypes;
	}

}
