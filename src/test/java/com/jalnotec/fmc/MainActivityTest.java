package com.jalnotec.fmc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	MainActivity activity;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	void startChat(String name) {
		activity.typeName.setText(name);
		activity.start.performClick();
	}

	@Test
	public void startNeedsANameThenShowsTheChat() {
		startChat("");
		assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.start.getVisibility());
		assertEquals(View.GONE, activity.pan.getVisibility());

		startChat("Bob");
		assertEquals("Bob", activity.name.getText().toString());
		assertEquals(View.VISIBLE, activity.name.getVisibility());
		assertEquals("Bob", activity.msg.getHint());
		assertEquals("Typing as Bob", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.pan.getVisibility());
		assertEquals(View.VISIBLE, activity.scrollme.getVisibility());
		for (View startView : new View[] {activity.start, activity.ppImg, activity.logo, activity.typeName, activity.circle}) {
			assertEquals(View.GONE, startView.getVisibility());
		}
	}
}
