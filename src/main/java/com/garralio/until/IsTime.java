package com.garralio.until;

import com.garralio.tools.Tool;

public class IsTime {

	public static String getCurrentTime() {
		return Tool.getDateToString(System.currentTimeMillis() / 1000, "yyyy-MM-dd HH:mm");
	}
}
