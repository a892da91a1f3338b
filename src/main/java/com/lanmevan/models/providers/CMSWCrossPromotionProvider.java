/*
 * Passes its context to the superclass constructor and adds nothing else.
 */
package com.lanmevan.models.providers;

import android.content.Context;

public class CMSWCrossPromotionProvider extends CMSWebelinxProviderNEW
{
	public CMSWCrossPromotionProvider(Context mContext)
	{
		super(mContext);
	}
}
