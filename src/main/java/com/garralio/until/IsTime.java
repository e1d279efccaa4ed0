/*
 * Formats the current time as "yyyy-MM-dd HH:mm" through Util.getFormatDate.
 */
package com.garralio.until;

import com.garralio.tools.Util;

public class IsTime {

	public static String getCurrentTime() {
		return Util.getFormatDate(System.currentTimeMillis() / 1000);
	}
}
