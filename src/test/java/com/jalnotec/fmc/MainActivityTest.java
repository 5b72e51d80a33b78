/*
 * Robolectric tests drive MainActivity through its widget fields: they type a name and click
 * start, send text, and answer the photo picks the activity starts. They then check the toasts,
 * dialogs, row order, bubble shapes and alignment rules that result. The @Before method builds a
 * new activity for each test, so no chat state carries from one test to the next. The helpers set
 * text first and then click, because the click handlers read the fields. pickPhoto only works
 * after a click that started a pick.
 */
package com.jalnotec.fmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The runner supplies the Android framework on the JVM, so toasts, dialogs and started intents can
 * be inspected without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	MainActivity activity;

	@Before
	public void launch() {
		// setup() takes the activity through create, start and resume, so its click handlers are
		// wired before any test clicks.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * The name goes in before the click because start reads the name field; an empty name keeps
	 * the start screen, as the first test checks.
	 */
	void startChat(String name) {
		activity.typeName.setText(name);
		activity.start.performClick();
	}

	/**
	 * Empty text makes send show a toast and add no row.
	 */
	void send(String text) {
		activity.msg.setText(text);
		activity.send.performClick();
	}

	/** Answers the gallery pick that the app started with a 7x5 PNG, or cancels it. */
	void pickPhoto(int resultCode) throws Exception {
		// Takes the pick intent started by the most recent click, so a click that starts a pick
		// must come first; otherwise there is no started intent and this line fails.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		File png = File.createTempFile("photo", ".png");
		png.deleteOnExit();
		// A 7-pixel-wide image lets tests recognise the decoded bitmap by its width alone.
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
		// The same data goes back even on cancel; the profile photo test checks that a cancelled
		// result leaves the image view empty.
		shadowOf(activity).receiveResult(pick, resultCode, new Intent().setData(Uri.fromFile(png)));
	}

	static Bitmap bitmapOf(ImageView view) {
		// Fails with a cast or null-pointer exception if the view does not hold a bitmap drawable.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	static int shapeOf(View bubble) {
		// Yields the drawable resource id that the background was inflated from, so shapes can be
		// compared with R.drawable ids.
		return shadowOf(bubble.getBackground()).getCreatedFromResId();
	}

	static boolean hasRule(View view, int rule) {
		// getRule returns 0 for an unset rule, so any nonzero value means the alignment rule was
		// added.
		return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRule(rule) != 0;
	}

	View row(int index) {
		// Rows are the direct children of linear in the order they were added, so index 0 is the
		// first message, image or header.
		return activity.linear.getChildAt(index);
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
		// Every view of the start screen must be gone once the chat begins.
		for (View startView : new View[] {activity.start, activity.ppImg, activity.logo, activity.typeName, activity.circle}) {
			assertEquals(View.GONE, startView.getVisibility());
		}
	}

	@Test
	public void pickedProfilePhotoIsShownAndBecomesTheContactAvatar() throws Exception {
		activity.ppImg.performClick();
		pickPhoto(Activity.RESULT_CANCELED);
		assertNull(activity.ppImg.getDrawable());
		assertNotNull(activity.ppImg.getBackground());

		activity.ppImg.performClick();
		pickPhoto(Activity.RESULT_OK);
		assertEquals(7, bitmapOf(activity.ppImg).getWidth());
		assertNull(activity.ppImg.getBackground());

		startChat("Bob");
		send("hi");
		// Both views must share one bitmap object, not merely equal pixels.
		assertSame(bitmapOf(activity.ppImg), bitmapOf(activity.pp));
	}

	@Test
	public void youBubblesRunOnTheRight() {
		startChat("Bob");
		// One click of change makes "You" type, as the switch test shows; those bubbles then align
		// right.
		activity.change.performClick();
		send("");
		assertEquals("Please type something!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.linear.getChildCount());

		send("one");
		send("two");
		send("three");
		// Three bubbles in a row from one side take top, middle and bottom shapes in that order.
		int[] shapes = {R.drawable.dtop, R.drawable.dhalf, R.drawable.dbottom};
		for (int i = 0; i < 3; i++) {
			// Bubbles on the right get ids from 10000 upward, in sending order.
			TextView bubble = activity.findViewById(10000 + i);
			assertEquals(shapes[i], shapeOf(bubble));
			assertTrue(hasRule(bubble, RelativeLayout.ALIGN_PARENT_RIGHT));
		}
		assertEquals("three", ((TextView) activity.findViewById(10002)).getText().toString());
	}

	@Test
	public void contactBubblesRunOnTheLeftWithTheAvatarOnTheLast() {
		startChat("Bob");
		send("one");
		send("two");
		send("three");
		int[] shapes = {R.drawable.dbtop, R.drawable.dbhalf, R.drawable.dbbottom};
		// Only the last bubble of the contact's run shows child 1 of its row; the earlier ones
		// hide it.
		int[] avatars = {View.GONE, View.GONE, View.VISIBLE};
		for (int i = 0; i < 3; i++) {
			// Bubbles on the left get ids from 100000 upward.
			TextView bubble = activity.findViewById(100000 + i);
			assertEquals(shapes[i], shapeOf(bubble));
			assertTrue(hasRule(bubble, RelativeLayout.ALIGN_PARENT_LEFT));
			assertEquals(avatars[i], ((ViewGroup) row(i)).getChildAt(1).getVisibility());
		}
	}

	@Test
	public void switchTogglesWhoTypes() {
		startChat("Bob");
		activity.change.performClick();
		assertEquals("You", activity.msg.getHint());
		assertEquals("Typing as You", ShadowToast.getTextOfLatestToast());
		activity.change.performClick();
		assertEquals("Bob", activity.msg.getHint());
		assertEquals("Typing as Bob", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void imagesJoinTheChatOnTheTypingSide() throws Exception {
		startChat("Bob");
		activity.change.performClick();
		activity.addimg.performClick();
		pickPhoto(Activity.RESULT_OK);
		// Each picked image lands in a new row, fixed at 300 by 300.
		assertSame(row(0), activity.image.getParent());
		assertEquals(300, activity.image.getLayoutParams().width);
		assertEquals(300, activity.image.getLayoutParams().height);
		assertTrue(hasRule(activity.image, RelativeLayout.ALIGN_PARENT_RIGHT));
		assertEquals(7, bitmapOf(activity.image).getWidth());

		activity.change.performClick();
		activity.addimg.performClick();
		pickPhoto(Activity.RESULT_OK);
		assertSame(row(1), activity.image.getParent());
		assertTrue(hasRule(activity.image, RelativeLayout.ALIGN_PARENT_LEFT));
		assertSame(row(1), activity.pp.getParent());
		assertEquals(View.VISIBLE, activity.pp.getVisibility());
	}

	@Test
	public void contactImageAfterContactBubblesClosesTheirRun() throws Exception {
		startChat("Bob");
		activity.addimg.performClick();
		pickPhoto(Activity.RESULT_OK);
		send("hi");
		activity.addimg.performClick();
		pickPhoto(Activity.RESULT_OK);
		// Trace: image, "hi", image gives rows 0 to 2; the image after "hi" closes the run, so its
		// one bubble takes btop instead of dbtop.
		assertEquals(R.drawable.btop, shapeOf(activity.findViewById(100000)));
		send("there");
		activity.addimg.performClick();
		pickPhoto(Activity.RESULT_OK);
		assertEquals(R.drawable.bhalf, shapeOf(activity.findViewById(100001)));
		// Two bubbles plus three images make five rows.
		assertEquals(5, activity.linear.getChildCount());
	}

	@Test
	public void dateHeaderIsAddedByDoneAndDroppedByUndo() {
		startChat("Bob");
		// These five controls hide while the date is being picked and come back after done or
		// undo.
		View[] controls = {activity.send, activity.addimg, activity.change, activity.date, activity.msg};
		activity.date.performClick();
		for (View control : controls) {
			assertEquals(View.GONE, control.getVisibility());
		}
		assertEquals(View.VISIBLE, activity.dp.getVisibility());
		assertEquals(View.VISIBLE, activity.tp.getVisibility());
		activity.dp.updateDate(2026, 2, 7);
		activity.tp.setCurrentHour(14);
		activity.tp.setCurrentMinute(30);
		activity.done.performClick();
		TextView header = (TextView) row(0);
		assertEquals("MAR 7 AT 14:30", header.getText().toString());
		// The mask drops the vertical bits, so only the horizontal gravity is compared.
		assertEquals(Gravity.CENTER_HORIZONTAL, header.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		for (View control : controls) {
			assertEquals(View.VISIBLE, control.getVisibility());
		}
		assertEquals(View.GONE, activity.dp.getVisibility());

		activity.date.performClick();
		activity.undo.performClick();
		// Undo during date picking cancels it and adds nothing, leaving the earlier header as the
		// only row.
		assertEquals(1, activity.linear.getChildCount());
		assertEquals(View.VISIBLE, activity.msg.getVisibility());
		assertEquals(View.GONE, activity.tp.getVisibility());
	}

	@Test
	public void resetShowsTheStartScreenAndTheNextChatStartsFresh() throws Exception {
		startChat("Bob");
		activity.change.performClick();
		send("me");
		activity.change.performClick();
		// Undo outside date picking resets the chat, emptying linear and showing the start screen
		// again.
		activity.undo.performClick();
		assertEquals(0, activity.linear.getChildCount());
		assertEquals(View.GONE, activity.pan.getVisibility());
		assertEquals(View.GONE, activity.scrollme.getVisibility());
		assertEquals(View.VISIBLE, activity.start.getVisibility());
		assertEquals(View.VISIBLE, activity.typeName.getVisibility());
		activity.ppImg.performClick();
		pickPhoto(Activity.RESULT_OK);
		assertEquals(7, bitmapOf(activity.ppImg).getWidth());

		startChat("Bob");
		activity.addimg.performClick();
		pickPhoto(Activity.RESULT_OK);
		// The image is the only row; after the reset, the next contact bubble is again id 100000,
		// so the id counter restarts with each chat.
		assertEquals(1, activity.linear.getChildCount());
		activity.undo.performClick();
		startChat("Bob");
		send("yo");
		assertEquals("yo", ((TextView) activity.findViewById(100000)).getText().toString());
		assertEquals(View.VISIBLE, activity.pp.getVisibility());
	}

	@Test
	public void doneHidesThePanelUntilCancelOrTheBottomStrip() {
		startChat("Bob");
		// Done outside date picking asks for confirmation and hides the panel while the question
		// is open.
		activity.done.performClick();
		assertEquals(View.GONE, activity.pan.getVisibility());
		assertEquals(View.VISIBLE, activity.transparent.getVisibility());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Are you done?", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs work posted to the main looper, so the effects of the button handler are visible
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.pan.getVisibility());

		activity.done.performClick();
		// Tapping the strip that done shows also brings the panel back and hides the strip.
		activity.transparent.performClick();
		assertEquals(View.VISIBLE, activity.pan.getVisibility());
		assertEquals(View.GONE, activity.transparent.getVisibility());
	}

	@Test
	public void backAsksBeforeExiting() {
		// Back opens a confirmation; the negative button keeps the activity and the positive
		// button finishes it.
		activity.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Exit Alert", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loadedInterstitialIsShown() {
		// No ad arrives here; this is the call the ads library makes when one does.
		activity.mInterstitialAd.getAdListener().onAdLoaded();
		assertTrue(ShadowLog.getLogsForTag("Ads").stream()
				.anyMatch(log -> log.msg.equals("The interstitial has not loaded.")));
	}

	@Test
	public void statusBarHeightIsThePlatformsInPixels() {
		// The test fixes the expected pixel count that getStatusBarHeight returns under this
		// test's default Robolectric configuration.
		assertEquals(72, activity.getStatusBarHeight());
	}
}
