/*
 * Turns two server XML responses into ad configuration. For options, startElement and endElement
 * build actions holding weighted ad-network providers and their option values, plus numbered app
 * option fields and collected zone and placement ids. For ads, they build house ads, drop any
 * whose app is installed or whose OS range excludes the device, and sort the rest into three lists
 * by the last wrapper element opened. The current fields carry a half-built action, provider, app
 * option or ad from its start tag to its end tag, so providers must nest inside actions and
 * options inside providers.
 */
package com.lanmevan.parsers;

import android.content.Context;
import android.os.Build;

import com.lanmevan.CMSMain;
import com.lanmevan.R;
import com.lanmevan.helpers.CMSHelperFunctions;
import com.lanmevan.helpers.CMSVersionAndr;
import com.lanmevan.models.actions.CMSAction;
import com.lanmevan.models.ads.CMSAdWebelinxAd;
import com.lanmevan.models.ads.CMSCreative;
import com.lanmevan.models.providers.CMSAdColonyProvider;
import com.lanmevan.models.providers.CMSAdMobProvider;
import com.lanmevan.models.providers.CMSAppLovinProvider;
import com.lanmevan.models.providers.CMSChartBoostProvider;
import com.lanmevan.models.providers.CMSFacebookAdsProvider;
import com.lanmevan.models.providers.CMSProvider;
import com.lanmevan.models.providers.CMSUnityAdsProvider;
import com.lanmevan.models.providers.CMSWBAdsProvider;
import com.lanmevan.models.providers.CMSWCrossPromotionForceProvider;
import com.lanmevan.models.providers.CMSWCrossPromotionProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser for service which give options for application and ad
 */
public class CMSGetOptionParser extends CMSParser {

    /**
     * Providers whose id starts with "-" are shared: the first one seen is stored here by id, and
     * later actions naming that id reuse the same object.
     */
    private HashMap<String, CMSProvider> deafultProvider = new HashMap<String, CMSProvider>();
    /**
     * Maps an app option orderId to its fields, where each field orderId maps to its value.
     */
    private HashMap<String, HashMap<String, String>> appOptions = new HashMap<String, HashMap<String, String>>();
    private ConcurrentHashMap<String, CMSAction> actions = new ConcurrentHashMap<String, CMSAction>();
    /**
     * Scratch map for the app option being parsed; it is cleared at each appOption start and
     * copied at its end.
     */
    private HashMap<String, String> currentFields = new HashMap<String, String>();
    /**
     * Values of option id "33" from any provider, with no duplicates, in the order first seen.
     */
    private ArrayList<String> allAdColonyVideoZone = new ArrayList<String>();
    /**
     * Values of option id "176" that are longer than one character, with no duplicates.
     */
    private ArrayList<String> allUnityPlacement = new ArrayList<String>();
    private CMSAction currentAction;
    private CMSProvider currentProvider;
    private String currentAppOptionId;
    private String currentActionId;
    private String currentProviderId;
    /**
     * When true, providers closing inside an action marked canDisable are not attached to that
     * action.
     */
    private boolean isAdRemoved;
    private CMSAdWebelinxAd mCurrentCmsAdWebelinxAd;
    private ArrayList<CMSAdWebelinxAd> crossPromotionForceAds = new ArrayList<CMSAdWebelinxAd>();
    private ArrayList<CMSAdWebelinxAd> crossPromotionAds = new ArrayList<CMSAdWebelinxAd>();
    private ArrayList<CMSAdWebelinxAd> wbAds = new ArrayList<CMSAdWebelinxAd>();
    /**
     * A value of 0, 1 or 2 sends each closing ad to crossPromotionForceAds, crossPromotionAds or
     * wbAds. It stays set until another wrapper element opens.
     */
    private int currentTypeOfAd = 0;
    /**
     * Becomes true when an ads element closes; getAds resets it before fetching.
     */
    private boolean getAdsStatus = false;

    public CMSGetOptionParser(Context c) {
        super(c);
        currentAppOptionId = "";
        currentActionId = "";
        currentProviderId = "";
        currentAction = new CMSAction();
        currentProvider = new CMSProvider();

    }

    public ConcurrentHashMap<String, CMSAction> getActions() {
        return actions;
    }

    /**
     * An unknown action id counts as not disableable.
     */
    public boolean canActionDisabled(String actionId) {
        if (actions.get(actionId) != null) {
            return actions.get(actionId).isCanDisable();
        } else {
            return false;
        }
    }

    public int getNumberOfActions() {
        return actions.size();
    }

    public int getNumberOfAppOption() {
        return appOptions.size();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("action")) {
            // Without an id attribute the previous action's id is kept, so the new action replaces
            // the earlier one in actions when it closes.
            if (attributes.getValue("id") != null) {
                currentActionId = attributes.getValue("id");
            }
            currentAction = new CMSAction();
            // type, frequency and order go through Integer.valueOf, so a non-numeric value throws
            // NumberFormatException out of startElement. A non-empty fire attribute is used
            // instead of frequency.
            currentAction.setType(Integer.valueOf(attributes.getValue("type")));
            currentAction.setActionID(context, currentActionId);
            if (attributes.getValue("fire").length() > 0) {
                currentAction.setFire(attributes.getValue("fire"));
            } else {
                currentAction.setFrequency(Integer.valueOf(attributes.getValue("frequency")));
            }
            currentAction.setOrder(Integer.valueOf(attributes.getValue("order")));
            // canDisable is only ever switched on here; any other value leaves the CMSAction
            // default in place.
            if (attributes.getValue("canDisable").equalsIgnoreCase("YES")) {
                currentAction.setCanDisable(true);
            }
        } else if (localName.equalsIgnoreCase("provider")) {
            currentProviderId = attributes.getValue("id");
            // A shared id seen before reuses the stored provider. The weight and id set further
            // down are applied to that same object, so they also change it in every action that
            // already holds it.
            if (currentProviderId.startsWith("-")
                    && deafultProvider.get(currentProviderId) != null) {
                currentProvider = deafultProvider.get(currentProviderId);
            } else {
                // The network class is chosen from the id with dashes removed, so "-6" and "6"
                // both give an AdMob provider. Ids 35, 31 and 29 are accepted only when
                // CMSMain.hasCrossPromotion is set. Any unmatched id leaves currentProvider null,
                // and its weight, options and attachment to the action are then skipped.
                if (currentProviderId.replace("-", "").equalsIgnoreCase("6")) {
                    currentProvider = new CMSAdMobProvider();
                } else if (currentProviderId.replace("-", "").equalsIgnoreCase("13")) {
                    currentProvider = new CMSChartBoostProvider();
                } else if (currentProviderId.replace("-", "").equalsIgnoreCase("4")) {
                    currentProvider = new CMSAdColonyProvider();
                } else if (currentProviderId.replace("-", "").equalsIgnoreCase("35") && CMSMain.hasCrossPromotion) {
                    currentProvider = new CMSWCrossPromotionForceProvider(context);
                } else if (currentProviderId.replace("-", "").equalsIgnoreCase("31") && CMSMain.hasCrossPromotion) {
                    currentProvider = new CMSWBAdsProvider(context);
                } else if (currentProviderId.replace("-", "").equalsIgnoreCase("29") && CMSMain.hasCrossPromotion) {
                    currentProvider = new CMSWCrossPromotionProvider(context);
                } else if (currentProviderId.replace("-", "").equalsIgnoreCase("18")) {
                    currentProvider = new CMSFacebookAdsProvider();
                } else if (currentProviderId.replace("-", "").equalsIgnoreCase("24")) {
                    currentProvider = new CMSUnityAdsProvider();
                } else if (currentProviderId.replace("-", "").equalsIgnoreCase("37")) {
                    currentProvider = new CMSAppLovinProvider();
                } else {
                    currentProvider = null;
                }

                // An unshared id gets the action id in front: action "3" with provider "6" becomes
                // key "36", so the same network under two actions gets two keys. Shared ids stay
                // global.
                if (!currentProviderId.startsWith("-")) {
                    currentProviderId = currentActionId + currentProviderId;
                }

            }
            if (currentProvider != null) {
                currentProvider
                        .setWeight(Integer.valueOf(attributes.getValue("weight")));
                currentProvider.setProviderID(currentProviderId);
            }
        } else if (localName.equalsIgnoreCase("option")) {
            if (currentProvider != null) {
                currentProvider.putOption(attributes.getValue("id"),
                        attributes.getValue("value"));
            }
            // Zone and placement ids are collected even when the provider was not recognised.
            if (attributes.getValue("id").equalsIgnoreCase("33") &&
                    !allAdColonyVideoZone.contains(attributes.getValue("value"))) {
                allAdColonyVideoZone.add(attributes.getValue("value"));
            }
            // for Unity IDs
            if (attributes.getValue("id").equalsIgnoreCase("176") &&
                    attributes.getValue("value").length() > 1 &&
                    !allUnityPlacement.contains(attributes.getValue("value"))) {
                allUnityPlacement.add(attributes.getValue("value"));
            }
        } else if (localName.equalsIgnoreCase("appOption")) {
            currentAppOptionId = attributes.getValue("orderId");
            currentFields.clear();
        } else if (localName.equalsIgnoreCase("field")) {
            currentFields.put(attributes.getValue("orderId"),
                    attributes.getValue("value"));
        }
        // This chain is separate from the one above, so wrapper elements are checked on every tag.
        // An ad outside any wrapper lands in the list of the last wrapper seen, or in the force
        // list once getAds has reset the type to 0.
        if (localName.equalsIgnoreCase("crossPromotionForce")) {
            currentTypeOfAd = 0;
        } else if (localName.equalsIgnoreCase("crossPromotion")) {
            currentTypeOfAd = 1;
        } else if (localName.equalsIgnoreCase("wbAds")) {
            currentTypeOfAd = 2;
        } else if (localName.equalsIgnoreCase("ad")) {
            mCurrentCmsAdWebelinxAd = new CMSAdWebelinxAd();
            mCurrentCmsAdWebelinxAd.getCreativesForIcon().clear();
            mCurrentCmsAdWebelinxAd.getCreativesForCustom1().clear();
            mCurrentCmsAdWebelinxAd.getCreativesForCustom2().clear();
            mCurrentCmsAdWebelinxAd.getCreativesForGif().clear();
            mCurrentCmsAdWebelinxAd.getCreativesForSplashH().clear();
            mCurrentCmsAdWebelinxAd.getCreativesForSplashV().clear();
            if (attributes.getValue("identityID") != null) {
                mCurrentCmsAdWebelinxAd.setIdentityID(attributes.getValue("identityID"));
            }
            if (attributes.getValue("minOs") != null) {
                mCurrentCmsAdWebelinxAd.setMinOs(attributes.getValue("minOs"));
            }
            if (attributes.getValue("maxOs") != null) {
                mCurrentCmsAdWebelinxAd.setMaxOs(attributes.getValue("maxOs"));
            }
            if (attributes.getValue("link") != null) {
                mCurrentCmsAdWebelinxAd.setLink(attributes.getValue("link"));
            }
            if (attributes.getValue("location") != null) {
                mCurrentCmsAdWebelinxAd.setLocation(attributes.getValue("location"));
            }
            if (attributes.getValue("id") != null) {
                mCurrentCmsAdWebelinxAd.setAdID(attributes.getValue("id"));
            }
            // A name of two characters or fewer becomes "Ad", and an absent name sets nothing. A
            // short or absent callToAction falls back to the banner_get_it string resource.
            if (attributes.getValue("name") != null) {
                if (attributes.getValue("name").length() > 2) {
                    mCurrentCmsAdWebelinxAd.setName(attributes.getValue("name"));
                } else {
                    mCurrentCmsAdWebelinxAd.setName("Ad");
                }
            }
            if (attributes.getValue("callToAction") != null) {
                if (attributes.getValue("callToAction").length() > 2) {
                    mCurrentCmsAdWebelinxAd.setCallToAction(attributes.getValue("callToAction"));
                } else {
                    mCurrentCmsAdWebelinxAd.setCallToAction(context.getString(R.string.banner_get_it));
                }
            } else {
                mCurrentCmsAdWebelinxAd.setCallToAction(context.getString(R.string.banner_get_it));
            }
            if (attributes.getValue("trackingPixel") != null) {
                mCurrentCmsAdWebelinxAd.setTrackingPixel(attributes.getValue("trackingPixel"));
            }
            if (attributes.getValue("advertisingID") != null) {
                CMSHelperFunctions.getIdThread(context);
                mCurrentCmsAdWebelinxAd.setAdvertisingID(attributes.getValue("advertisingID"));
            }
            if (attributes.getValue("uuid") != null) {
                mCurrentCmsAdWebelinxAd.setUuid(attributes.getValue("uuid"));
            }
            if (attributes.getValue("identity") != null) {
                mCurrentCmsAdWebelinxAd.setIdentity(attributes.getValue("identity"));
            }
            if (attributes.getValue("placement") != null) {
                mCurrentCmsAdWebelinxAd.setPlacement(attributes.getValue("placement"));
            }
            if (attributes.getValue("SHA1advertisingID") != null) {
                mCurrentCmsAdWebelinxAd.setSHA1advertisingID(attributes.getValue("SHA1advertisingID"));
            }
            if (attributes.getValue("SHA1uuid") != null) {
                mCurrentCmsAdWebelinxAd.setSHA1uuid(attributes.getValue("SHA1uuid"));
            }
            if (attributes.getValue("MD5advertisingID") != null) {
                mCurrentCmsAdWebelinxAd.setMD5advertisingID(attributes.getValue("MD5advertisingID"));
            }
            if (attributes.getValue("MD5uuid") != null) {
                mCurrentCmsAdWebelinxAd.setMD5uuid(attributes.getValue("MD5uuid"));
            }
            if (attributes.getValue("Creative") != null) {
                mCurrentCmsAdWebelinxAd.setCreative(attributes.getValue("Creative"));
            }
            if (attributes.getValue("ad") != null) {
                mCurrentCmsAdWebelinxAd.setAd(attributes.getValue("ad"));
            }
            if (attributes.getValue("identityAndAdAndCreative") != null) {
                mCurrentCmsAdWebelinxAd.setIdentityAndAdAndCreative(attributes.getValue("identityAndAdAndCreative"));
            }
            if (attributes.getValue("identityAndAd") != null) {
                mCurrentCmsAdWebelinxAd.setIdentityAndAd(attributes.getValue("identityAndAd"));
            }
            if (attributes.getValue("adAndCreative") != null) {
                mCurrentCmsAdWebelinxAd.setAdAndCreative(attributes.getValue("adAndCreative"));
            }
        } else if (localName.equalsIgnoreCase("creative")) {
            // A creative needs both type and link or it is dropped. The type string picks which
            // creative list of the ad receives it, and creativeID is optional.
            if (attributes.getValue("type") != null && attributes.getValue("link") != null) {
                if (attributes.getValue("creativeID") != null) {
                    mCurrentCmsAdWebelinxAd.addCreative(new CMSCreative(attributes.getValue("creativeID"), attributes.getValue("link")), attributes.getValue("type"));
                } else {
                    mCurrentCmsAdWebelinxAd.addCreative(new CMSCreative(attributes.getValue("link")), attributes.getValue("type"));
                }
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equalsIgnoreCase("appOption")) {
            // A clone is stored because currentFields is cleared and reused by the next appOption.
            appOptions.put(currentAppOptionId, (HashMap<String, String>) currentFields.clone());
        } else if (localName.equalsIgnoreCase("provider")) {
            if (currentProvider != null) {
                // The provider is attached unless ads are removed and this action may be disabled;
                // isAdRemoved true with canDisable false still attaches it. A shared provider is
                // kept in deafultProvider whether or not it was attached.
                if (!isAdRemoved || !currentAction.isCanDisable()) {
                    currentAction.putProvider(currentProviderId, currentProvider);
                }
                if (currentProviderId.startsWith("-")
                        && deafultProvider.get(currentProviderId) == null) {
                    deafultProvider.put(currentProviderId, currentProvider);
                }
            }
        } else if (localName.equalsIgnoreCase("action")) {
            // A later action with an id already present overwrites the earlier one.
            actions.put(currentActionId, currentAction);
        } else if (localName.equalsIgnoreCase("app")) {
            // Closing the app element is what marks the options load as done.
            setLoadStatus(true);
        } else if (localName.equalsIgnoreCase("ads")) {
            getAdsStatus = true;
        }
        // This check is separate from the chain above. An ad whose identityID app is already
        // installed is skipped. The device release is compared with CMSVersionAndr: a negative
        // result against minOs or a positive one against maxOs excludes the ad, and either bound
        // may be absent.
        if (localName.equalsIgnoreCase("ad")) {
            if (!CMSHelperFunctions.isAppInstaled(context, mCurrentCmsAdWebelinxAd.getIdentityID())) {
                boolean osStatus = true;
                if (mCurrentCmsAdWebelinxAd.getMinOs() != null && new CMSVersionAndr(Build.VERSION.RELEASE).compareTo(new CMSVersionAndr(mCurrentCmsAdWebelinxAd.getMinOs())) < 0) {
                    osStatus = false;
                }
                if (mCurrentCmsAdWebelinxAd.getMaxOs() != null && osStatus && new CMSVersionAndr(Build.VERSION.RELEASE).compareTo(new CMSVersionAndr(mCurrentCmsAdWebelinxAd.getMaxOs())) > 0) {
                    osStatus = false;
                }
                if (osStatus) {
                    switch (currentTypeOfAd) {
                        case 0:
                            crossPromotionForceAds.add(mCurrentCmsAdWebelinxAd);
                            break;
                        case 1:
                            crossPromotionAds.add(mCurrentCmsAdWebelinxAd);
                            break;
                        case 2:
                            wbAds.add(mCurrentCmsAdWebelinxAd);
                            break;
                    }
                }
            }
        } else if (localName.equalsIgnoreCase("type")) {
            // The text of a type element is added to the current ad as an integer; non-numeric
            // text is ignored.
            try {
                mCurrentCmsAdWebelinxAd.addForAdType(Integer.valueOf(getCurrentValue().toString()));
            } catch (NumberFormatException ignored) {

            }
        }
    }

    public ArrayList<CMSAdWebelinxAd> getWbAds() {
        return wbAds;
    }

    public ArrayList<CMSAdWebelinxAd> getCrossPromotionForceAds() {
        return crossPromotionForceAds;
    }

    public ArrayList<CMSAdWebelinxAd> getCrossPromotionAds() {
        return crossPromotionAds;
    }

    /**
     * The load flag is reset first, so it reads true only after an app element closes during this
     * parse.
     */
    public void getOptions() {
        setLoadStatus(false);
        parseXml(context.getString(R.string.cmsGetOptionAddress));
    }

    /**
     * Empties the three ad lists in place before fetching. The getters return these same list
     * objects, so callers holding one see it cleared and then refilled.
     */
    public void getAds() {
        getAdsStatus = false;
        crossPromotionForceAds.clear();
        wbAds.clear();
        crossPromotionAds.clear();
        currentTypeOfAd = 0;
        parseFromNet(context.getString(R.string.cmsGetAdsAddress));
    }

    public String getFieldForAppOption(String idOption, String idField) {
        HashMap<String, String> pomHash = appOptions.get(idOption);
        // Returns null when either the app option or the field is missing.
        return pomHash != null ? pomHash.get(idField) : null;
    }

    /**
     * Returns a copy of the collected AdColony zones in the order they were first seen.
     */
    public String[] getAllAdColonyVideoZone() {
        String[] pomArray;
        pomArray = new String[allAdColonyVideoZone.size()];
        try {
            pomArray = allAdColonyVideoZone.toArray(pomArray);
        } catch (ArrayStoreException ignored) {

        }
        return pomArray;
    }

    public ArrayList<String> getAllUnityPlacement() {
        return allUnityPlacement;
    }

    public boolean getAdsStatus() {
        return getAdsStatus;
    }

    /**
     * Clears the option data and calls clear on the last provider and action parsed. The ad lists
     * and getAdsStatus are left alone; getAds resets those.
     */
    public void clearAll() {
        if (deafultProvider != null) {
            deafultProvider.clear();
        }
        if (actions != null) {
            actions.clear();
        }
        if (currentFields != null) {
            currentFields.clear();
        }
        if (appOptions != null) {
            appOptions.clear();
        }
        if (allAdColonyVideoZone != null) {
            allAdColonyVideoZone.clear();
        }
        if (allUnityPlacement != null) {
            allUnityPlacement.clear();
        }
        if (currentProvider != null) {
            currentProvider.clear();
        }
        if (currentAction != null) {
            currentAction.clear();
        }
    }

    /**
     * Read only when a provider closes, so it must be set before getOptions to affect that parse.
     * Actions already built keep their providers.
     */
    public void setAdRemoved(boolean adRemoved) {
        isAdRemoved = adRemoved;
    }
}
