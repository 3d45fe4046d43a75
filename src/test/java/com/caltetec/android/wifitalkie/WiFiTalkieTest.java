/*
 * Drives the talkie end to end through Robolectric, with microphone input and speaker output going
 * through its audio shadows and packets crossing real UDP sockets on the Wi-Fi interface.
 * Main-thread work runs only when idle or await drives the looper, so each step that posts UI
 * changes is followed by one of them. The service is created from the intent the power button
 * starts. A port counts as free when the test can bind it.
 */
package com.caltetec.android.wifitalkie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.caltetec.android.utils.network.DataObject;
import com.caltetec.android.utils.network.NetUtils;
import com.caltetec.android.utils.network.UDPHelper;
import com.caltetec.android.utils.sound.SoundUtils;
import com.caltetec.android.wifitalkie.core.TalkiePacket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

// Runs in the Wi-Fi stand-in (stubs/wifi), where wlan0 is 10.77.0.1/24
@RunWith(RobolectricTestRunner.class)
public class WiFiTalkieTest {

	// Microphone audio: 16-bit samples of 1000, a level of 60
	static final byte[] TONE = new byte[2048];
	static {
		// Little-endian pairs: low byte 0xe8 (232) and high byte 3 give 3 * 256 + 232 = 1000, and
		// 20 * log10(1000) = 60.
		for (int i = 0; i < TONE.length; i += 2) {
			TONE[i] = (byte) 0xe8;
			TONE[i + 1] = 3;
		}
	}

	/**
	 * Every buffer written to an AudioTrack lands here from the talkie's own threads, so the queue
	 * is thread-safe.
	 */
	final BlockingQueue<byte[]> played = new LinkedBlockingQueue<>();
	WiFiTalkieActivity activity;
	WiFiTalkieApplication app;
	WiFiTalkieService service;

	@Before
	public void setUp() {
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
				try {
					// The sleep paces each read so the recording loop does not spin; the copy
					// needs size to be at most TONE's 2048 bytes.
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
				System.arraycopy(TONE, 0, audioData, offset, size);
				return size;
			}
		});
		// setup() runs create, start, resume and visible, so views are bound and the saved
		// settings applied.
		activity = Robolectric.buildActivity(WiFiTalkieActivity.class).setup().get();
		app = (WiFiTalkieApplication) activity.getApplication();
	}

	@After
	public void powerOff() {
		// Runs after every test, even those that never powered on, and idles so queued main-thread
		// work finishes first.
		activity.btnPower.setChecked(false);
		idle();
	}

	@Test
	public void startsPoweredOffOnTheSavedSettings() {
		assertEquals(View.GONE, activity.screenOn.getVisibility());
		assertFalse(activity.btnTalk.isEnabled() || activity.btnTalkSticky.isEnabled());
		assertFalse(activity.btnUp.isEnabled() || activity.btnDown.isEnabled());
		// A fresh preferences store gives channel 1000, which the other tests hear on port 31000.
		assertEquals("1000", activity.txtChannel.getText().toString());
		assertEquals("HALF DUPLEX", activity.txtDuplexMode.getText().toString());
		assertEquals("PUSH TO TALK", activity.txtMicMode.getText().toString());
		assertEquals(R.drawable.bg0, shadowOf(activity.topLayout.getBackground()).getCreatedFromResId());
		assertEquals(1, activity.banner.getChildCount());
	}

	@Test
	public void changeButtonCyclesTheSavedBackground() {
		ArrayList<View> found = new ArrayList<>();
		activity.topLayout.findViewsWithText(found, "BG", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		// Rebuilding the activity shows the choice was saved, not just drawn.
		activity = Robolectric.buildActivity(WiFiTalkieActivity.class).setup().get();
		assertEquals(R.drawable.bg1, shadowOf(activity.topLayout.getBackground()).getCreatedFromResId());
		// From bg1, five more steps land on bg0, so the cycle is six backgrounds long.
		for (int i = 0; i < 5; i++)
			activity.btnChangeBg(null);
		assertEquals(R.drawable.bg0, shadowOf(activity.topLayout.getBackground()).getCreatedFromResId());
	}

	@Test
	public void powerRunsTheTalkieOnTheChannelUntilTurnedOff() throws Exception {
		powerOn();
		assertEquals(View.VISIBLE, activity.screenOn.getVisibility());
		assertTrue(activity.btnTalk.isEnabled() && activity.btnUp.isEnabled() && activity.btnDown.isEnabled());
		for (String lock : new String[] { "wl", "ml", "wakeLock" })
			assertTrue(lock, ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(service, lock), "isHeld"));
		Notification note = shadowOf(service).getLastForegroundNotification();
		assertEquals("WifiTalkie is on", note.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(WiFiTalkieActivity.class.getName(),
				shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
		assertHeard(31000);

		activity.btnPower.performClick();
		idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(View.GONE, activity.screenOn.getVisibility());
		assertFalse(activity.btnTalk.isEnabled());
		// Once the talkie stops, its socket is released and binding the port succeeds again.
		await(() -> canBind(31000));
	}

	@Test
	public void holdingTalkBroadcastsTheMicrophoneAndHalfDuplexListensAgainAfter() throws Exception {
		powerOn();
		touch(activity.btnTalk, MotionEvent.ACTION_DOWN);
		// In half duplex the talkie frees its listening port while transmitting, which lets the
		// test bind that port to catch the broadcast.
		await(() -> canBind(31000));
		UDPHelper channel = new UDPHelper(31000, 5000);
		TalkiePacket packet = (TalkiePacket) channel.receive().getData();
		// The packet carries the unit's own Wi-Fi address and the microphone buffer byte for byte.
		assertEquals("10.77.0.1", packet.getSource());
		assertArrayEquals(TONE, packet.getData());
		await(() -> activity.txtTransmitting.getVisibility() == View.VISIBLE && activity.barLevel.getProgress() == 60);

		touch(activity.btnTalk, MotionEvent.ACTION_UP);
		await(() -> activity.txtTransmitting.getVisibility() == View.GONE);
		// Closing the test's socket frees the port before checking that the talkie listens again.
		channel.close();
		assertHeard(31000);
	}

	@Test
	public void otherUnitsArePlayedAndOwnPacketsAreNot() throws Exception {
		activity.btnFullDuplex.performClick();
		powerOn();
		UDPHelper otherUnit = new UDPHelper(true);
		// A DataObject holding a plain string must be ignored; assertHeard then shows the talkie
		// kept running.
		otherUnit.send(new DataObject("not a talkie packet"), NetUtils.getWifiApBroadcastIpAddress(), 31000);
		assertHeard(31000);
		played.clear();
		for (int i = 0; i < 3; i++)
			send(otherUnit, 31000);
		await(() -> played.size() >= 3);
		await(() -> activity.txtReceiving.getVisibility() == View.VISIBLE && activity.barLevel.getProgress() == 60);
		await(() -> activity.txtReceiving.getVisibility() == View.GONE);

		touch(activity.btnTalk, MotionEvent.ACTION_DOWN);
		await(() -> activity.txtTransmitting.getVisibility() == View.VISIBLE);
		// In full duplex the talkie keeps listening while it talks and so receives its own
		// broadcasts; nothing played in half a second shows they are dropped.
		played.clear();
		Thread.sleep(500);
		idle();
		assertTrue(played.isEmpty());
		assertEquals(View.GONE, activity.txtReceiving.getVisibility());
		touch(activity.btnTalk, MotionEvent.ACTION_UP);
	}

	@Test
	public void holdingUpOrDownStepsTheChannelWhichTheTalkieFollows() throws Exception {
		powerOn();
		touch(activity.btnUp, MotionEvent.ACTION_DOWN);
		// Holding for 250 ms of main-looper time steps the channel from 1000 to 1003.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		touch(activity.btnUp, MotionEvent.ACTION_UP);
		assertEquals("1003", activity.txtChannel.getText().toString());
		assertEquals(1003, app.getChannel());
		// The listening port follows the channel: 1003 is heard on 31003.
		assertHeard(31003);

		// One tap up from 9999 wraps to 0000, and one tap down from 0000 wraps back to 9999.
		app.setChannel(9999);
		touch(activity.btnUp, MotionEvent.ACTION_DOWN);
		touch(activity.btnUp, MotionEvent.ACTION_UP);
		assertEquals("0000", activity.txtChannel.getText().toString());
		touch(activity.btnDown, MotionEvent.ACTION_DOWN);
		touch(activity.btnDown, MotionEvent.ACTION_UP);
		assertEquals("9999", activity.txtChannel.getText().toString());
	}

	@Test
	public void micModeSwitchesPushAndToggleToTalk() {
		activity.btnPower.performClick();
		activity.btnStickyMic.performClick();
		assertEquals(View.GONE, activity.btnTalk.getVisibility());
		// A new activity reads the saved mode.
		activity = Robolectric.buildActivity(WiFiTalkieActivity.class).setup().get();
		assertEquals("TOGGLE TO TALK", activity.txtMicMode.getText().toString());
		assertEquals(View.VISIBLE, activity.btnTalkSticky.getVisibility());

		activity.btnPower.performClick();
		activity.btnTalkSticky.performClick();
		activity.btnTalkSticky.performClick();
		// Two taps on the toggle broadcast mic on, then mic off, in that order.
		assertEquals(List.of(WiFiTalkieActivity.ACTION_MIC_ON, WiFiTalkieActivity.ACTION_MIC_OFF), micActions());
	}

	@Test
	public void duplexSwitchReachesTheRunningTalkie() throws Exception {
		powerOn();
		activity.btnFullDuplex.performClick();
		idle();
		assertEquals("FULL DUPLEX", activity.txtDuplexMode.getText().toString());
		assertTrue(app.isFullDuplex());
		// Read by reflection from the running talkie, this shows the switch reached it and not
		// only the saved setting.
		assertTrue(ReflectionHelpers.getField(ReflectionHelpers.getField(service, "wiFiTalkie"), "fullDuplex"));
	}

	@Test
	public void holdingTheHeadsetButtonTalksFromItsFirstRepeat() {
		// A first press with repeat 0 sends nothing; the first auto-repeat turns the mic on and
		// the release turns it off.
		headsetButton(KeyEvent.ACTION_DOWN, 0);
		assertEquals(List.of(), micActions());
		headsetButton(KeyEvent.ACTION_DOWN, 1);
		headsetButton(KeyEvent.ACTION_UP, 0);
		assertEquals(List.of(WiFiTalkieActivity.ACTION_MIC_ON, WiFiTalkieActivity.ACTION_MIC_OFF), micActions());
	}

	@Test
	public void levelIsZeroForSilenceAndAbout90AtFullScale() {
		assertEquals(0, SoundUtils.getDb(new byte[2048]));
		byte[] loud = new byte[2048];
		// High byte 0x80 makes every sample -32768; an rms of 32768 gives 20 * log10(32768) ≈
		// 90.3, cut to 90.
		for (int i = 1; i < loud.length; i += 2)
			loud[i] = (byte) 0x80;
		assertEquals(90, SoundUtils.getDb(loud));
	}

	void powerOn() {
		activity.btnPower.performClick();
		// Robolectric does not run started services, so the intent the click sent is taken and the
		// service is created from it.
		service = Robolectric.buildService(WiFiTalkieService.class, shadowOf(app).getNextStartedService()).create().get();
	}

	void touch(View view, int action) {
		// A raw touch event drives the buttons' touch handling, which performClick would bypass.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
		idle();
	}

	void headsetButton(int action, int repeat) {
		// Media buttons arrive as an ordered broadcast carrying a headset-hook key event; repeat
		// is the key's auto-repeat count.
		activity.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(0, 0, action, KeyEvent.KEYCODE_HEADSETHOOK, repeat)), null);
		idle();
	}

	List<String> micActions() {
		List<String> actions = new ArrayList<>();
		// Keeps the broadcasts in send order and drops those without the mic action prefix.
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (intent.getAction().startsWith("com.caltetec.android.wifitalkie.ACTION_MIC"))
				actions.add(intent.getAction());
		return actions;
	}

	// Another unit on the channel sends until the talkie plays its audio
	void assertHeard(int port) throws Exception {
		// Packets sent before the talkie binds the port are lost, so one packet goes out on every
		// poll until audio plays.
		UDPHelper otherUnit = new UDPHelper(true);
		played.clear();
		await(() -> {
			send(otherUnit, port);
			return !played.isEmpty();
		});
		assertArrayEquals(TONE, played.peek());
		otherUnit.close();
	}

	static void send(UDPHelper otherUnit, int port) throws Exception {
		// The source is another unit's address, so the talkie plays the packet instead of dropping
		// it as its own.
		otherUnit.send(new DataObject(new TalkiePacket("10.77.0.2", TONE)), NetUtils.getWifiApBroadcastIpAddress(), port);
	}

	static boolean canBind(int port) {
		// A successful bind means nothing holds the port; try-with-resources releases it at once.
		try (DatagramSocket socket = new DatagramSocket(port)) {
			return true;
		} catch (SocketException e) {
			return false;
		}
	}

	/**
	 * Unlike Supplier, holds may throw checked exceptions, which send needs.
	 */
	interface Condition {
		boolean holds() throws Exception;
	}

	static void await(Condition condition) throws Exception {
		// Polls every 50 ms for up to 10 s and runs main-looper work between checks; a condition
		// true at once returns without idling.
		for (long end = System.currentTimeMillis() + 10000; !condition.holds(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
		}
	}

	static void idle() {
		// Runs the main-looper tasks due now; the talkie's own threads are not waited on.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
