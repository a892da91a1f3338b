/*
 * Passes its context to the superclass constructor and adds nothing else.
 */
package com.lanmevan.models.providers;

import android.content.Context;

public class CMSWBAdsProvider extends CMSWebelinxProviderNEW
{
	public CMSWBAdsProvider(Context mContext)
	{
		super(mContext);
	}
}
