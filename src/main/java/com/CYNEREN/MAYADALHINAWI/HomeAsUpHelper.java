/*
 * Decides on the first call whether home-as-up is used and caches the answer; later calls ignore
 * their arguments.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.app.Activity;

public final class HomeAsUpHelper
{

	private boolean useHomeAsUp;
	private boolean initialized;


	public final boolean shouldUseHomeAsUp(Activity activity, String s)
	{
		if(!initialized)
		{
			boolean flag = "none".equals(s);
			String s1 = (new StringBuilder("shouldUseHomeAsUp called from ")).append(activity).toString();
			// Home-as-up is used unless s equals "none" and findActionBar returns null, for
			// example "none" together with no action bar gives false.
			if(!flag || MenuHelper.findActionBar(activity) != null)
				flag = true;
			else
				flag = false;
			useHomeAsUp = flag;
			initialized = true;
		}
		return useHomeAsUp;
	}
}
