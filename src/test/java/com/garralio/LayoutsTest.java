package com.garralio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	/** Every layout inflates with its custom views; activity_main's <fragment> needs a FragmentActivity. */
	@Test
	public void everyLayoutInflates() throws Exception {
		Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		List<String> failed = new ArrayList<>();
		for (Field f : R.layout.class.getFields()) {
			try {
				LayoutInflater.from(host).inflate(f.getInt(null), new FrameLayout(host), false);
			} catch (RuntimeException e) {
				failed.add(f.getName() + ": " + e);
			}
		}
		assertEquals(new ArrayList<String>(), failed);
	}
}
