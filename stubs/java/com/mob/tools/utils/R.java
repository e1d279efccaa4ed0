// Stand-in for MobTools' resource lookup: a string resource id by name, 0 when there is none.
package com.mob.tools.utils;

import android.content.Context;

public class R {

	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
