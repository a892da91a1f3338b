/*
 * Only forwards its context to the superclass constructor and adds no members.
 */
package com.lanmevan.models.providers;

import android.content.Context;

public class CMSWCrossPromotionForceProvider extends CMSWebelinxProviderNEW
{
	public CMSWCrossPromotionForceProvider(Context mContext)
	{
		super(mContext);
	}
}
