package com.lanmevan.models.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lanmevan.parsers.CMSEventsParser;

import java.util.ArrayList;

/**
 * Base ad model. Each format (icon, splashV, splashH, gif, custom1, custom2) keeps its own
 * creative list and its own rotation pointer, so serving one format never moves the pointer of
 * another. Subclasses override registerViewForInteraction and mustIncludeView.
 */
public class CMSAd {
	/**
	 * Stays "0" when the no-argument constructor is used, until setAdID is called.
	 */
	private String adID = "0";
	private String link;
	private int pointerForIcon;
	private ArrayList<CMSCreative> creativesForIcon = new ArrayList<>();
	private int pointerForSplashV;
	private ArrayList<CMSCreative> creativesForSplashV = new ArrayList<>();
	private int pointerForSplashH;
	private ArrayList<CMSCreative> creativesForSplashH = new ArrayList<>();
	private int pointerForGif;
	private ArrayList<CMSCreative> creativesForGif = new ArrayList<>();
	private int pointerForCustom1;
	private ArrayList<CMSCreative> creativesForCustom1 = new ArrayList<>();
	private int pointerForCustom2;
	private ArrayList<CMSCreative> creativesForCustom2 = new ArrayList<>();
	private String name;
	private String callToAction;
	
	/**
	 * El creativeID del último creativo cuyo link se ha pedido
	 */
	private String currentCreativeIdForNative;

	/**
	 * Pointers start at 0 through Java defaults; link, name and callToAction stay null.
	 */
	public CMSAd() {
	}

	public CMSAd(String adID, String link, String name, String callToAction) {
		super();
		this.adID = adID;
		this.link = link;
		this.name = name;
		this.callToAction = callToAction;

		// Starting at 0 means the first call to any link method returns the first creative added
		// for that format.
		pointerForIcon = 0;
		pointerForSplashV = 0;
		pointerForSplashH = 0;
		pointerForGif = 0;
		pointerForCustom1 = 0;
		pointerForCustom2 = 0;
	}

	/**
	 * Añade una Creativo a la lista de creativos disponibles indicando en
	 * formatType para qué tipo de formato puede usarse (icon, splashV, splashH,
	 * gif, custom1, custom2)
	 * 
	 * @param picture
	 * @param formatType
	 */
	public void addCreative(CMSCreative picture, String formatType) {
		// Matching is exact and case-sensitive. Unknown format names are silently dropped, and a
		// null formatType throws NullPointerException from the String switch.
		switch (formatType) {
		case "icon":
			this.creativesForIcon.add(picture);
			break;
		case "splashV":
			this.creativesForSplashV.add(picture);
			break;
		case "splashH":
			this.creativesForSplashH.add(picture);
			break;
		case "gif":
			this.creativesForGif.add(picture);
			break;
		case "custom1":
			this.creativesForCustom1.add(picture);
			break;
		case "custom2":
			this.creativesForCustom2.add(picture);
			break;
		}

	}

	/**
	 * Devuelve el creativo disponible que indica que puede usarse en formato
	 * splashH.
	 * 
	 * @return
	 */
	public CMSCreative creativeForSplashHorizontal() {
		// Peeks without moving the pointer, so repeated calls return the same creative. The result
		// is null when the list is empty or the pointer is at or past its size.
		int counter = 0;
		CMSCreative creative = null;
		for (int i = 0; i < this.creativesForSplashH.size(); i++, counter++) {
			if (counter == this.pointerForSplashH) {
				creative = creativesForSplashH.get(i);
				break;
			}
		}
		return creative;
	}

	/**
	 * Devuelve el link del siguiente creativo que indica soportar el tamaño
	 * splashH busca en la lista de creativos tantas veces como exista (la
	 * segunda llamada consecutiva a esta función devolverá el siguiente
	 * creativo de la lista y así sucesivamente). Cuando ha recorrido todos los
	 * creativos continua desde el principio.
	 * 
	 * @return
	 */
	public String splashHorizontalLink() {
		CMSCreative mCmsCreative = creativeForSplashHorizontal();
		String link = null;
		if (mCmsCreative != null) {
			
			// Shared by all formats, so the last link request of any format decides which creative
			// a later click reports.
			currentCreativeIdForNative = mCmsCreative.getCreativeID();
			
			// Always true once a creative was found. It wraps the pointer: with 3 creatives it
			// goes 0, 1, 2, 0.
			if (this.creativesForSplashH.size() > 0) {
				this.pointerForSplashH = (this.pointerForSplashH + 1)
						% this.creativesForSplashH.size();
			} else {
				this.pointerForSplashH = 0;
			}
			// This is the creative's own link, not the ad's link field.
			link = mCmsCreative.getLink();
		}
		return link;
	}

	/**
	 * Devuelve el creativo disponible que indica que puede usarse en formato
	 * splashV.
	 * 
	 * @return
	 */
	public CMSCreative creativeForSplashVertical() {
		// Same lookup as creativeForSplashHorizontal, over the splashV list and pointer.
		CMSCreative creative = null;
		int counter = 0;
		for (int i = 0; i < this.creativesForSplashV.size(); i++, counter++) {
			if (counter == this.pointerForSplashV) {
				creative = creativesForSplashV.get(i);
				break;
			}
		}
		return creative;
	}

	/**
	 * Devuelve el link del siguiente creativo que indica soportar el tamaño
	 * splashV busca en la lista de creativos tantas veces como exista (la
	 * segunda llamada consecutiva a esta función devolverá el siguiente
	 * creativo de la lista y así sucesivamente). Cuando ha recorrido todos los
	 * creativos continua desde el principio.
	 * 
	 * @return
	 */
	public String splashVericalLink() {
		// Same rotation as splashHorizontalLink; returns null, and leaves the pointer alone, when
		// there are no splashV creatives.
		CMSCreative mCmsCreative = creativeForSplashVertical();
		String link = null;
		if (mCmsCreative != null) {
			
			currentCreativeIdForNative = mCmsCreative.getCreativeID();
			
			if (this.creativesForSplashV.size() > 0) {
				this.pointerForSplashV = (this.pointerForSplashV + 1)
						% this.creativesForSplashV.size();
			} else {
				this.pointerForSplashV = 0;
			}
			link = mCmsCreative.getLink();
		}
		return link;
	}

	/**
	 * Devuelve el creativo disponible que indica que puede usarse en formato
	 * icon.
	 * 
	 * @return
	 */
	public CMSCreative creativeForIcon() {
		CMSCreative creative = null;
		int counter = 0;
		for (int i = 0; i < this.creativesForIcon.size(); i++, counter++) {
			if (counter == this.pointerForIcon) {
				creative = creativesForIcon.get(i);
				break;
			}
		}
		return creative;
	}

	/**
	 * Devuelve el link del siguiente creativo que indica soportar el tamaño
	 * icon busca en la lista de creativos tantas veces como exista (la segunda
	 * llamada consecutiva a esta función devolverá el siguiente creativo de la
	 * lista y así sucesivamente). Cuando ha recorrido todos los creativos
	 * continua desde el principio.
	 * 
	 * @return
	 */
	public String iconLink() {
		// Same rotation as splashHorizontalLink, over the icon list.
		CMSCreative mCmsCreative = creativeForIcon();
		String link = null;
		if (mCmsCreative != null) {
			
			currentCreativeIdForNative = mCmsCreative.getCreativeID();
			
			if (this.creativesForIcon.size() > 0) {
				this.pointerForIcon = (this.pointerForIcon + 1)
						% this.creativesForIcon.size();
			} else {
				this.pointerForIcon = 0;
			}
			link = mCmsCreative.getLink();
		}
		return link;
	}

	/**
	 * Devuelve el creativo disponible que indica que puede usarse en formato
	 * custom1.
	 * 
	 * @return
	 */
	public CMSCreative creativeForCustomCreative1() {
		CMSCreative creative = null;
		int counter = 0;
		for (int i = 0; i < this.creativesForCustom1.size(); i++, counter++) {
			if (counter == this.pointerForCustom1) {
				creative = creativesForCustom1.get(i);
				break;
			}
		}
		return creative;
	}

	/**
	 * Devuelve el link del siguiente creativo que indica soportar el tamaño
	 * custom1 busca en la lista de creativos tantas veces como exista (la
	 * segunda llamada consecutiva a esta función devolverá el siguiente
	 * creativo de la lista y así sucesivamente). Cuando ha recorrido todos los
	 * creativos continua desde el principio.
	 * 
	 * @return
	 */
	public String customCreative1link() {
		// Same rotation as splashHorizontalLink, over the custom1 list.
		CMSCreative mCmsCreative = creativeForCustomCreative1();
		String link = null;
		if (mCmsCreative != null) {
			
			currentCreativeIdForNative = mCmsCreative.getCreativeID();
			
			if (this.creativesForCustom1.size() > 0) {
				this.pointerForCustom1 = (this.pointerForCustom1 + 1)
						% this.creativesForCustom1.size();
			} else {
				this.pointerForCustom1 = 0;
			}
			link = mCmsCreative.getLink();
		}
		return link;
	}

	/**
	 * Devuelve el creativo disponible que indica que puede usarse en formato
	 * custom2.
	 * 
	 * @return
	 */
	public CMSCreative creativeForCustomCreative2() {
		CMSCreative creative = null;
		int counter = 0;
		for (int i = 0; i < this.creativesForCustom2.size(); i++, counter++) {
			if (counter == this.pointerForCustom2) {
				creative = creativesForCustom2.get(i);
				break;
			}
		}
		return creative;
	}

	/**
	 * Devuelve el link del siguiente creativo que indica soportar el tamaño
	 * custom2 busca en la lista de creativos tantas veces como exista (la
	 * segunda llamada consecutiva a esta función devolverá el siguiente
	 * creativo de la lista y así sucesivamente). Cuando ha recorrido todos los
	 * creativos continua desde el principio.
	 * 
	 * @return
	 */
	public String customCreative2link() {
		// Same rotation as splashHorizontalLink, over the custom2 list.
		CMSCreative mCmsCreative = creativeForCustomCreative2();
		String link = null;
		if (mCmsCreative != null) {
			
			currentCreativeIdForNative = mCmsCreative.getCreativeID();
			
			if (this.creativesForCustom2.size() > 0) {
				this.pointerForCustom2 = (this.pointerForCustom2 + 1)
						% this.creativesForCustom2.size();
			} else {
				this.pointerForCustom2 = 0;
			}
			link = mCmsCreative.getLink();
		}
		return link;
	}
	
	/**
	 * Devuelve el creativo disponible que indica que puede usarse en formato
	 * gif.
	 * 
	 * @return
	 */
	public CMSCreative creativeForGif() {
		CMSCreative creative = null;
		int counter = 0;
		for (int i = 0; i < this.creativesForGif.size(); i++, counter++) {
			if (counter == this.pointerForGif) {
				creative = creativesForGif.get(i);
				break;
			}
		}
		return creative;
	}

	/**
	 * Devuelve el link del siguiente creativo que indica soportar el tamaño gif busca
	 * en la lista de creativos tantas veces como exista (la segunda llamada
	 * consecutiva a esta función devolverá el siguiente creativo de la lista y
	 * así sucesivamente). Cuando ha recorrido todos los creativos continua desde
	 * el principio.
	 * 
	 * @return
	 */
	public String gifLink() {
		// Same rotation as splashHorizontalLink, over the gif list.
		CMSCreative mCmsCreative = creativeForGif();
		String link = null;
		if (mCmsCreative != null) {
			
			currentCreativeIdForNative = mCmsCreative.getCreativeID();
			
			if (this.creativesForGif.size() > 0) {
				this.pointerForGif = (this.pointerForGif + 1)
						% this.creativesForGif.size();
			} else {
				this.pointerForGif = 0;
			}
			link = mCmsCreative.getLink();
		}
		return link;
	}


	// Getters y Setters
	public String getAdID() {
		return adID;
	}

	public void setAdID(String adID) {
		this.adID = adID;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCallToAction() {
		return callToAction;
	}

	public void setCallToAction(String callToAction) {
		this.callToAction = callToAction;
	}
	
	/**
	 * Algunos SDKs (Facebook previsiblemente) _necesitan_ que se incluyan
	 * ciertos elementos en el View en el que se muetra el nativo. Desde el
	 * fragmento en el que se cree dicho View se debe llamar a esta función
	 * indicándole qué contexto tiene esa view.
	 * 
	 * @param context
	 */
	public View mustIncludeView(Context context){
		// The base class needs no extra view. Callers must accept null.
		return null;
	}
	
	/**
	 * Indica al SDK correspondiente que la vista dada como parámetro es un nativo y
	 * que por tanto se deberán reportar tanto vistas (ya realizado) como clicks.
	 * 
	 * @param context
	 * @param mViewGroup
	 */
	public void registerViewForInteraction(final Activity context, View mViewGroup){
		// A null view is ignored. The link field is read when the click happens, so a later
		// setLink changes the target.
		if (mViewGroup != null) {
			mViewGroup.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CMSEventsParser cmsEventsParser = new CMSEventsParser(context);
					cmsEventsParser.sendEvents(adID,
							"native", "", "");
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					try {
						// Request code 1000. The event is already sent before this point, so a
						// missing handler only skips the opening.
						context.startActivityForResult(intent, 1000);
					} catch (ActivityNotFoundException e) {
						// Browser for this package is not installed
					}
				}
			});
		}
	}
	
	/**
	 * These getters return the live lists. Removing items through them can leave a pointer past
	 * the end, which makes the lookup return null.
	 */
	public ArrayList<CMSCreative> getCreativesForCustom1() {
		return creativesForCustom1;
	}

	public ArrayList<CMSCreative> getCreativesForCustom2() {
		return creativesForCustom2;
	}

	public ArrayList<CMSCreative> getCreativesForGif() {
		return creativesForGif;
	}

	public ArrayList<CMSCreative> getCreativesForIcon() {
		return creativesForIcon;
	}

	public ArrayList<CMSCreative> getCreativesForSplashH() {
		return creativesForSplashH;
	}

	public ArrayList<CMSCreative> getCreativesForSplashV() {
		return creativesForSplashV;
	}

	public int getPointerForCustom1() {
		return pointerForCustom1;
	}

	public int getPointerForCustom2() {
		return pointerForCustom2;
	}

	public int getPointerForGif() {
		return pointerForGif;
	}

	public int getPointerForIcon() {
		return pointerForIcon;
	}

	public int getPointerForSplashH() {
		return pointerForSplashH;
	}

	public int getPointerForSplashV() {
		return pointerForSplashV;
	}

	/**
	 * Package-private, so CMSAdWebelinxAd can tag its click link with the last creative served.
	 */
	String getCurrentCreativeIdForNative() {
		return currentCreativeIdForNative;
	}
	

}
