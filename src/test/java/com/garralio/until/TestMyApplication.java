package com.garralio.until;

import com.facebook.soloader.SoLoader;

/** Robolectric picks this by its name in place of MyApplication: it has no native libraries for Fresco. */
public class TestMyApplication extends MyApplication {
	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
	}
}
