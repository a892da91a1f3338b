/*
 * Manages the ad providers of one action: it decides whether an interstitial or video should show,
 * picks the provider that serves it, and collects native ads. Providers are kept heaviest weight
 * first, and order selects waterfall, weighted random or round-robin choice in nextAddProvider and
 * nativeAdds. Except for interstitials, it listens on the provider-ready channel, records which
 * providers have loaded, keeps actionReady current and posts readiness changes on the main
 * channel. Call setType before setActionID, because registration depends on the type.
 */
package com.lanmevan.models.actions;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.lanmevan.CMSMain;
import com.lanmevan.helpers.CMSConstants;
import com.lanmevan.helpers.messages.CMSMainMessageHandler;
import com.lanmevan.helpers.messages.CMSObserver;
import com.lanmevan.helpers.messages.CMSProviderReadyMessageHandler;
import com.lanmevan.models.ads.CMSAd;
import com.lanmevan.models.message.CMSMainMessage;
import com.lanmevan.models.message.CMSProviderReadyMessage;
import com.lanmevan.models.providers.CMSAdMobProvider;
import com.lanmevan.models.providers.CMSProvider;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CMSAction implements CMSObserver {
    /**
     * Calls to shouldShow since the last reset, counted only when frequency is zero or negative.
     */
    private int clickCount = 0;
    /**
     * Ascending click counts at which shouldShow returns true; reaching the largest one restarts
     * the count.
     */
    private ArrayList<Integer> fire = new ArrayList<>();
    /**
     * Maps provider ID to provider; putProvider replaces it with a map iterated heaviest weight
     * first, and every selection loop relies on that order.
     */
    private HashMap<String, CMSProvider> providers = new HashMap<>();
    /**
     * IDs of providers that sent a ready message for this action's type, each stored once, and
     * compared with providers.size() to tell when all have reported.
     */
    private ArrayList<String> loadedProvidersID = new ArrayList<>();
    private String actionId;
    private int typeAction = -1; // 1 - banner, 2 - interstitial, 3 - video, -1 - unknown, 4 - native ad, 6 - start interstitial
    private int order; // 0- probability,1- waterfall, 2-round robin
    /**
     * Readiness computed by receiveNotification; it gates addBanner, showStartInterstitial and
     * nativeAdds.
     */
    private boolean actionReady = false;
    private boolean canDisable = false;
    /**
     * Ready-provider count from the last banner or native evaluation, so a change in the count
     * posts a fresh ready message.
     */
    private int numberOfReadyProvider = 0;
    /**
     * Position in the providers' iteration order where the next round-robin search starts.
     */
    private int currentCircularProviderId = 0;
    /**
     * Providers examined by round robin since the last hit; it bounds the recursion in
     * nextAddProvider.
     */
    private int numberOfCheckRoundProviders = 0;
    /**
     * Percent chance that shouldShow passes, where 100 or more always passes; zero or negative
     * switches to the fire list.
     */
    private int frequency = -1;

    public CMSAction() {
        fire = new ArrayList<>();
        providers = new HashMap<>();
    }

    /**
     * typeAction is read here, so setType must be called first for an interstitial action to stay
     * off the provider-ready channel.
     */
    public void setActionID(Context context, String id) {
        actionId = id;
        if (typeAction != CMSConstants.INTERSTITIAL_TYPE) {
            CMSProviderReadyMessageHandler.getInstance().register(this);
        }
    }

    /**
     * Removes the registration only if the type still passes the same test it passed in
     * setActionID.
     */
    public void unregisterReceiver() {
        if (typeAction != CMSConstants.INTERSTITIAL_TYPE) {
            CMSProviderReadyMessageHandler.getInstance().unregister(this);
        }
    }

    public int getType() {
        return this.typeAction;
    }

    public void setType(int type) {
        this.typeAction = type;
    }

    public boolean isCanDisable() {
        return canDisable;
    }

    public void setCanDisable(boolean canDisable) {
        this.canDisable = canDisable;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public HashMap<String, CMSProvider> getProviders() {
        return this.providers;
    }

    public void putProvider(String id, CMSProvider provider) {
        // Each insert re-sorts the whole map, so adding weight 4 to weights 7 and 2 gives
        // iteration order 7, 4, 2.
        this.providers.put(id, provider);
        this.providers = sortByComparator(this.providers);
    }

    public void setFire(String fireString) {
        //fires should be as string separeted with , and space Example: 1, 4, 8, 9
        String[] temp = fireString.replace(" ", "").replaceAll("\\s+", "").split(",");
        for (String aTemp : temp) {
            if (isNumeric(aTemp))
                fire.add(Integer.valueOf(aTemp));
        }
        // shouldShow treats the last entry as the end of the cycle, so the list must be ascending.
        Collections.sort(fire);
    }

    public void setOrder(int order) {
        this.order = order;
    }

    //check if string is numeric
    private static boolean isNumeric(String text) {
        // Uses the default-locale NumberFormat and accepts the text only if parsing consumed every
        // character; an empty string gives false.
        NumberFormat formatter = NumberFormat.getInstance();
        ParsePosition pos = new ParsePosition(0);
        formatter.parse(text, pos);
        return text.length() > 0 && text.length() == pos.getIndex();
    }

    //return true if the providers of the action are loaded
    public boolean actionLoaded() {
        // Interstitial and video count as loaded once any provider has reported, or when there are
        // no providers at all.
        if (typeAction == CMSConstants.INTERSTITIAL_TYPE || typeAction == CMSConstants.VIDEO_REWARD_TYPE)
            return (loadedProvidersID.size() > 0 || providers.size() == 0);

        // Banner and native need every provider to have reported, and any other type is never
        // loaded.
        if (typeAction == CMSConstants.BANNER_TYPE || typeAction == CMSConstants.NATIVE_TYPE)
            return (loadedProvidersID.size() == providers.size());

        return false;
    }

    public boolean adTypeReady() {
        // Interstitial actions receive no ready messages, so readiness is polled from the
        // providers directly.
        if (getType() == CMSConstants.INTERSTITIAL_TYPE) {
            for (Map.Entry<String, CMSProvider> entryProvider : getProviders().entrySet()) {
                CMSProvider provider = entryProvider.getValue();
                if (provider.isReadyForAdType(this.getType())) {
                    return true;
                }
            }
        } else return actionReady;
        return actionReady;
    }

    private boolean shouldShow() {
        Random r = new Random();
        if (frequency <= 0) {
            clickCount++;
            // With fire [1, 4], calls 1 and 4 return true, call 4 resets clickCount to 0, and call
            // 5 matches 1 again; an empty fire list never returns true.
            for (int i = 0; i < fire.size(); i++) {
                if (clickCount == fire.get(i)) {
                    if (i == fire.size() - 1) clickCount = 0;
                    return true;
                }
            }
            return false;
        } else {
            // nextInt(100) yields 0 to 99, so frequency 30 passes about 30% of calls.
            if (r.nextInt(100) < frequency) return true;
            return false;
        }
    }

    public boolean showInterstitial(Context mContext, String actionId) {
        // The show decision comes first, so a call advances the click count even when no provider
        // is eligible; true means a provider was asked to show.
        if (shouldShow()) {
            CMSProvider provider = nextAddProvider();
            if (provider != null) {
                provider.showInterstitial(mContext, actionId);

                return true;
            }
        }
        return false;
    }

    public boolean showVideoReward(Context mContext, String actionId) {
        if (shouldShow()) {
            CMSProvider provider = nextAddProvider();
            if (provider != null) {
                provider.showVideoReward(mContext, actionId);
                return true;
            }
        }
        return false;
    }

    public ViewGroup addBanner(Context mContext, String actionId) {
        // mContext must be an Activity because it is cast without a check; a null context, a
        // not-ready action or a finishing activity returns null.
        if (mContext != null && actionReady && !((Activity) mContext).isFinishing()) {
            CMSProvider provider = nextAddProvider();
            if (provider != null) return provider.addBanner(mContext, actionId);
        }
        return null;
    }

    public boolean showStartInterstitial(Context mContext, String actionId) {
        if (mContext != null && actionReady && !((Activity) mContext).isFinishing()) {
            // Ignores order and takes the first provider ready for a start interstitial, heaviest
            // weight first.
            for (Map.Entry<String, CMSProvider> entryProvider : getProviders().entrySet()) {
                CMSProvider provider = entryProvider.getValue();
                if (provider != null && provider.isReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE)) {
                    provider.showStartInterstitial(mContext, actionId);
                    return true;
                }
            }
        }
        return false;
    }

    public ArrayList<CMSAd> nativeAdds(Context mContext, String actionId) {
        ArrayList<CMSAd> nativeAdds = new ArrayList<>();
        // The list stays empty when the context is null, the action is not ready, the activity is
        // finishing or order is not 0, 1 or 2.
        if (mContext != null && actionReady && !((Activity) mContext).isFinishing()) {
            // Parallel lists: index i of the ID list names the provider at index i, and both
            // shrink together in the weighted branch.
            ArrayList<CMSProvider> avaiableProviders = new ArrayList<>();
            ArrayList<String> avaiableProvidersIds = new ArrayList<>();
            for (Map.Entry<String, CMSProvider> entryProvider : getProviders().entrySet()) {
                CMSProvider provider = entryProvider.getValue();
                if (provider.isReadyForAdType(CMSConstants.NATIVE_TYPE)) {
                    avaiableProviders.add(entryProvider.getValue());
                    avaiableProvidersIds.add(entryProvider.getKey());
                }
            }

            // Waterfall gives all ads of each ready provider, with the heaviest provider first.
            if (order == 1) {
                for (int i = 0; i < avaiableProviders.size(); i++) {
                    CMSProvider provider = avaiableProviders.get(i);
                    nativeAdds.addAll(provider.nativeAd(mContext, actionId));
                }
            } else if (order == 0) {
                // Weighted mix: each step draws a provider by weight and takes its next unused ad
                // until all collected ads are placed, e.g. A with weight 3 and two ads and B with
                // weight 1 and one ad give weightSum 4, where needle 0–2 picks A and 3 picks B.
                int step = 0;
                int adsCount = 0;
                int weightSum = 0;
                HashMap<String, HashMap<String, Object>> providersMaps = new HashMap<>();
                //select providers

                for (int i = 0; i < avaiableProviders.size(); i++) {
                    CMSProvider provider = avaiableProviders.get(i);
                    HashMap<String, Object> providerInfo = new HashMap<>();
                    providerInfo.put("ads", provider.nativeAd(mContext, actionId));
                    providerInfo.put("count", 0);
                    adsCount += provider.nativeAd(mContext, actionId).size();
                    weightSum += provider.getWeight();
                    providersMaps.put(avaiableProvidersIds.get(i), providerInfo);
                }

                Random r = new Random();
                //select ad from providers for load
                while (step < adsCount) {
                    // Needs weightSum above zero while ads remain, because Random.nextInt throws
                    // IllegalArgumentException when every weight is zero.
                    int needle = r.nextInt(weightSum);
                    int tempSum = 0;
                    int i = 0;
                    while (i < avaiableProviders.size()) {
                        CMSProvider adProvider = avaiableProviders.get(i);
                        String adProviderId = avaiableProvidersIds.get(i);
                        if (adProvider != null && adProviderId != null) {
                            tempSum += adProvider.getWeight();
                            // The first provider whose running weight total exceeds needle is the
                            // one drawn.
                            if (needle < tempSum) {
                                HashMap<String, Object> providerInfo = providersMaps.get(adProviderId);
                                if (providerInfo != null) {
                                    try {
                                        int count = (int) providerInfo.get("count");
                                        ArrayList<CMSAd> ads = (ArrayList<CMSAd>) providerInfo.get("ads");
                                        if (count < ads.size()) {
                                            if (ads.size() > 0) {
                                                nativeAdds.add(ads.get(count));
                                                count++;
                                                providersMaps.get(adProviderId).put("count", count);
                                                step++;
                                            }
                                            // An exhausted provider is dropped with its weight, so
                                            // later draws land only on providers with ads left; in
                                            // the example, once A's two ads are used only B
                                            // remains, with weightSum 1.
                                            if (count >= ads.size()) {
                                                avaiableProviders.remove(i);
                                                avaiableProvidersIds.remove(i);
                                                weightSum -= adProvider.getWeight();
                                            }
                                            // Ends the inner scan, since after i++ the index is
                                            // past the end and the outer loop draws again.
                                            i = avaiableProviders.size();
                                        }
                                    } catch (Exception e) {
                                        i = avaiableProviders.size();
                                    }
                                }
                            }
                            i++;
                        }
                    }

                }
            } else if (order == 2) {
                // Round robin takes the j-th ad of every provider in turn, so A [a1, a2] and B
                // [b1] yield a1, b1, a2; maxAds is the length of the longest list.
                int maxAds = 0;
                //select max Ads number for provider
                for (int i = 0; i < avaiableProviders.size(); i++) {
                    CMSProvider provider = avaiableProviders.get(i);
                    if (maxAds < provider.nativeAd(mContext, actionId).size())
                        maxAds = provider.nativeAd(mContext, actionId).size();
                }
                //select all Ads from all providers
                for (int j = 0; j < maxAds; j++) {
                    for (int i = 0; i < avaiableProviders.size(); i++) {
                        CMSProvider provider = avaiableProviders.get(i);
                        if (j < provider.nativeAd(mContext, actionId).size())
                            nativeAdds.add(provider.nativeAd(mContext, actionId).get(j));
                    }
                }

            }
        }
        return nativeAdds;
    }

    public CMSProvider nextAddProvider() {
        // Returns null when there are no providers, when none is eligible, or when order is not 0,
        // 1 or 2.
        if (getProviders().size() > 0) {
            if (order == 1) {
                for (Map.Entry<String, CMSProvider> entryProvider : getProviders().entrySet()) {
                    CMSProvider provider = entryProvider.getValue();
                    // A provider is eligible when it is ready for typeAction, except for start
                    // interstitials, where it is eligible only while isLoadedForAdType is false;
                    // every branch below uses the same test.
                    if ((provider.isReadyForAdType(this.typeAction) && typeAction != CMSConstants.START_INTERSTITIAL_TYPE)
                            || (typeAction == CMSConstants.START_INTERSTITIAL_TYPE && !provider.isLoadedForAdType(typeAction))) {
                        return provider;
                    }
                }
            } else if (order == 0) {
                // Weighted pick over eligible providers. pom lies in [0, weightSum) and selects
                // the first provider whose running weight sum exceeds it.
                Random r = new Random();
                int weightSum = 0;
                for (Map.Entry<String, CMSProvider> entryProvider : getProviders().entrySet()) {
                    CMSProvider provider = entryProvider.getValue();
                    if ((provider.isReadyForAdType(this.typeAction) && typeAction != CMSConstants.START_INTERSTITIAL_TYPE)
                            || (typeAction == CMSConstants.START_INTERSTITIAL_TYPE && !provider.isLoadedForAdType(typeAction)))
                        weightSum += provider.getWeight();
                }
                if (weightSum > 0) {
                    // With eligible weights 5, 3 and 2, pom 0–4 returns the first, 5–7 the second
                    // and 8–9 the third.
                    int pom = r.nextInt(weightSum);
                    weightSum = 0;
                    for (Map.Entry<String, CMSProvider> entryProvider : getProviders().entrySet()) {
                        CMSProvider provider = entryProvider.getValue();
                        if ((provider.isReadyForAdType(this.typeAction) && typeAction != CMSConstants.START_INTERSTITIAL_TYPE)
                                || (typeAction == CMSConstants.START_INTERSTITIAL_TYPE && !provider.isLoadedForAdType(typeAction))) {
                            weightSum += provider.getWeight();
                            if (weightSum > pom) {
                                return provider;
                            }
                        }
                    }
                }
            } else if (order == 2) {
                // i is each entry's position in iteration order; the search starts at
                // currentCircularProviderId and moves it past every provider it examines, so the
                // next call resumes after the last one checked.
                int i = 0;
                for (Map.Entry<String, CMSProvider> entryProvider : getProviders().entrySet()) {
                    if (currentCircularProviderId == i) {
                        numberOfCheckRoundProviders++;
                        currentCircularProviderId = (currentCircularProviderId + 1) % getProviders().size();
                        CMSProvider provider = entryProvider.getValue();
                        if ((provider.isReadyForAdType(this.typeAction) && typeAction != CMSConstants.START_INTERSTITIAL_TYPE)
                                || (typeAction == CMSConstants.START_INTERSTITIAL_TYPE && !provider.isLoadedForAdType(typeAction))) {
                            numberOfCheckRoundProviders = 0;

                            return provider;
                        }
                    }
                    i++;
                }
                // Reaching the end wraps to position 0 and recurses until at least
                // providers.size() entries have been examined since the last hit, e.g. with A, B,
                // C, start 1 and only A eligible, B and C are checked, then the recursive call
                // returns A and leaves the position at 1.
                currentCircularProviderId = 0;
                if (numberOfCheckRoundProviders < getProviders().size()) {

                    return nextAddProvider();
                } else {
                    // A full round without a hit resets the count and returns null.
                    numberOfCheckRoundProviders = 0;
                }
            }
        }
        return null;
    }

    /**
     * Builds a LinkedHashMap so iteration follows the sorted order; weights 2, 7, 5 come out as 7,
     * 5, 2.
     */
    private static HashMap<String, CMSProvider> sortByComparator(HashMap<String, CMSProvider> unsortMap) {
        // Convert Map to List
        List<Map.Entry<String, CMSProvider>> list = new LinkedList<>(unsortMap.entrySet());

        // Sort list with comparator, to compare the Map values
        Collections.sort(list, new Comparator<Map.Entry<String, CMSProvider>>() {
            public int compare(Map.Entry<String, CMSProvider> o1,
                               Map.Entry<String, CMSProvider> o2) {
                return (o1.getValue().getWeight() < o2.getValue().getWeight() ? 1 : -1);
            }
        });

        // Convert sorted map back to a Map
        HashMap<String, CMSProvider> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<String, CMSProvider> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }

    @Override
    public void receiveNotification(Object iMsg) {
        // Only provider-ready messages for this action's type reach the logic below, and
        // interstitial actions ignore them entirely.
        if (typeAction != CMSConstants.INTERSTITIAL_TYPE && iMsg != null && iMsg instanceof CMSProviderReadyMessage) {
            CMSProviderReadyMessage message = (CMSProviderReadyMessage) iMsg;
            if (typeAction == message.getForActionType()) {
                String providerId = message.getProviderId();
                // The provider must belong to this action and its ID must not be "0"; repeated
                // messages from one provider are recorded once.
                if (getProviders().get(providerId) != null && !providerId.equalsIgnoreCase("0")) {
                    if (!loadedProvidersID.contains(providerId))
                        loadedProvidersID.add(providerId);

                    // Banner and native stay not ready and post nothing until every provider has
                    // reported, while start interstitial and video reward are evaluated on every
                    // message.
                    if (providers.size() != loadedProvidersID.size() && typeAction != CMSConstants.START_INTERSTITIAL_TYPE && typeAction != CMSConstants.VIDEO_REWARD_TYPE) {
                        switch (typeAction) {
                            case CMSConstants.BANNER_TYPE:
                                actionReady = false;
                                break;
                            case CMSConstants.NATIVE_TYPE:
                                actionReady = false;
                                break;
                        }
                    } else {
                        boolean readyPom = false;
                        int pomNumberOfReadyProvider = 0;
                        CMSMainMessage mainMessage = new CMSMainMessage();

                        boolean shouldPostNotification = false;

                        for (Map.Entry<String, CMSProvider> entryProvider : getProviders().entrySet()) {
                            // Counts providers currently ready for the type; for a start
                            // interstitial, AdMob providers are left out while
                            // CMSMain.loadingHidden is true.
                            if (entryProvider.getValue().isReadyForAdType(this.typeAction) &&
                                    (typeAction != CMSConstants.START_INTERSTITIAL_TYPE || !(entryProvider.getValue() instanceof CMSAdMobProvider) || !CMSMain.loadingHidden)) {
                                pomNumberOfReadyProvider++;
                                readyPom = true;
                            }
                        }
                        mainMessage.setForActionId(actionId);
                        switch (typeAction) {
                            case CMSConstants.BANNER_TYPE:
                                // Posts on a change from not ready to ready, or when the ready
                                // count differs from the last evaluation; a not-ready result posts
                                // every time.
                                if (!actionReady && readyPom) {
                                    mainMessage.setMessage("bannerReady");
                                    shouldPostNotification = true;
                                } else if (readyPom && pomNumberOfReadyProvider != numberOfReadyProvider) {
                                    mainMessage.setMessage("bannerReady");
                                    shouldPostNotification = true;
                                } else if (!readyPom) {
                                    mainMessage.setMessage("bannerNotReady");
                                    shouldPostNotification = true;
                                }
                                numberOfReadyProvider = pomNumberOfReadyProvider;
                                actionReady = readyPom;

                                break;
                            case CMSConstants.NATIVE_TYPE:
                                if (!actionReady && readyPom) {
                                    mainMessage.setMessage("nativeADAVail");
                                    shouldPostNotification = true;
                                } else if (readyPom && pomNumberOfReadyProvider != numberOfReadyProvider) {
                                    mainMessage.setMessage("nativeADAVail");
                                    shouldPostNotification = true;
                                } else if (!readyPom) {
                                    mainMessage.setMessage("nativeADunAVail");
                                    shouldPostNotification = true;
                                }
                                numberOfReadyProvider = pomNumberOfReadyProvider;
                                actionReady = readyPom;
                                break;
                            case CMSConstants.START_INTERSTITIAL_TYPE:
                                // Posts ready on every message that finds a provider ready; with
                                // none ready it posts only if the action was not ready before,
                                // choosing the message by whether all providers have reported.
                                if (readyPom) {
                                    mainMessage.setMessage("startInterstitialReady");
                                    shouldPostNotification = true;
                                } else if (!actionReady) {
                                    if (providers.size() == loadedProvidersID.size())
                                        mainMessage.setMessage("startInterstitialUNReady");
                                    else
                                        mainMessage.setMessage("startInterstitialProvLoad");
                                    shouldPostNotification = true;
                                }

                                actionReady = readyPom;
                                break;
                            case CMSConstants.VIDEO_REWARD_TYPE:
                                // Ready is posted only on a change from not ready to ready, and
                                // not-ready only once every provider has reported.
                                if (readyPom) {
                                    if (!actionReady) {
                                        mainMessage.setMessage("vieorReady");
                                        shouldPostNotification = true;
                                    }
                                } else if (providers.size() == loadedProvidersID.size()) {
                                    mainMessage.setMessage("videorUNReady");
                                    shouldPostNotification = true;
                                }
                                actionReady = readyPom;
                                break;
                        }
                        // Observers of the main channel run synchronously on this thread before
                        // receiveNotification returns.
                        if (shouldPostNotification)
                            CMSMainMessageHandler.getInstance().postNotification(mainMessage);
                    }
                }
            }
        }
    }

    /**
     * Empties only the providers and the loaded IDs; actionReady, the counters, the fire list and
     * the listener registration keep their values, so unregisterReceiver is still needed to stop
     * messages.
     */
    public void clear() {
        if (providers != null) {
            providers.clear();
        }
        if (loadedProvidersID != null) {
            loadedProvidersID.clear();
        }
    }
}
