/* Stand-in (stubs/) for the Unity Ads SDK: only the members this library calls. */
package com.unity3d.ads.placement;

import com.unity3d.ads.UnityAds;

public class Placement {
    public static String getDefaultPlacement() {
        return UnityAds.isInitialized() ? UnityAds.PLACEMENTS[0] : null;
    }
}
