/*
 * Robolectric tests that launch MainActivity and check the screen fit, the renderer's calls into
 * the engine, deep links, the install referrer, lifecycle, keys, focus, activity results and
 * notification permission denials. They check these through the fields of its Global and the lines
 * traced under the mydebug tag.
 */
package jp.selvevik.globalClass;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import selvevik.app.starVanisherBR.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * True when any message logged under mydebug equals the whole line, so expected strings must
	 * match word for word, including the float formatting.
	 */
	static boolean traced(String line) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mydebug")) if (item.msg.equals(line)) return true;
		return false;
	}

	@Test
	@Config(qualifiers = "w360dp-h720dp-xhdpi")
	public void launchShowsTheGlViewFittedToTheScreen() {
		Global g = Launch.launch(null).get().global;
		assertSame(g.glView, ((ViewGroup) g.activity.findViewById(android.R.id.content)).getChildAt(0));
		// An xhdpi 360x720 dp screen is 720x1440 px. Scale 2.25 gives a 320x640 view, offsets 0
		// and (640-480)/2 = 80, and gaps 0 and (640-568)/2 = 36.
		assertArrayEquals(new int[] {720, 1440, 720, 1440, 320, 640, 0, 80, 0, 36}, new int[] {g.windowSizeX, g.windowSizeY,
				g.originalScreenSizeX, g.originalScreenSizeY, g.glViewSizeX, g.glViewSizeY, g.glViewCenterOffsetX,
				g.glViewCenterOffsetY, g.gapRetina4X, g.gapRetina4Y});
		assertEquals(2.25f, g.glViewScale, 0);
	}

	@Test
	public void framesInitTheEngineWithTheMetricsThenRunIt() throws InterruptedException {
		Global g = Launch.launch(null).get().global;
		Launch.surface(g.renderer, 300, 400, 2);
		// The default screen is 320x470 at density 1. The scale is min(1, 470/480) = 0.9791667,
		// the view is 326x480 (320/0.979 rounded down), and the offsets are 3 and 0. The 300x400
		// surface arrives as the frame size.
		assertTrue(traced("Native initSurface 320 470 326 480 3 0 1 1 300 400 0.9791667 1.0"));
		// The vertical gap (480-568)/2 = -44 goes negative when the view is shorter than 568.
		assertArrayEquals(new int[] {300, 400, 326, 480, 3, -44, 320, 470}, new int[] {Global.glviewFrameSizeW, Global.glviewFrameSizeH,
				AdController.glViewSizeX, AdController.glViewSizeY, AdController.gapRetina4X, AdController.gapRetina4Y,
				AdController.originalScreenSizeX, AdController.originalScreenSizeY});
		assertEquals(g.glViewScale, AdController.glViewScale, 0);
		// Two onDrawFrame calls give two engine frames.
		assertEquals(2, g.mNative.frames);
	}

	@Test
	public void afterASecondSurfaceDrawingWaitsForTheUiReset() throws InterruptedException {
		Global g = Launch.launch(null).get().global;
		Launch.surface(g.renderer, 320, 470, 0);
		Thread gl = new Thread(() -> {
			g.renderer.onSurfaceCreated(null, null);
			g.renderer.onSurfaceChanged(null, 320, 470);
			g.renderer.onDrawFrame(null);
			g.renderer.onDrawFrame(null);
		});
		gl.start();
		gl.join();
		// Frames drawn after the second surface, before the main looper runs what it was given,
		// reach no engine frame. After idling, the next draw does.
		assertEquals(0, g.mNative.frames);
		shadowOf(Looper.getMainLooper()).idle();
		g.renderer.onDrawFrame(null);
		assertEquals(1, g.mNative.frames);
	}

	@Test
	public void deepLinksReachTheEngineAtLaunchAndWhileRunning() {
		ActivityController<MainActivity> controller = Launch.launch("abc");
		assertTrue(traced("Native onDeepLinkQuery abc"));
		controller.newIntent(new Intent().putExtra("isFromWebSite", true).putExtra("data", "def"));
		assertTrue(traced("Native onDeepLinkQuery def"));
	}

	@Test
	public void firstStartStoresTheReferrerAndPassesOnOneFromTheStore() {
		Launch.store("utm_source=web&isFromStore=1");
		Launch.launch(null);
		assertEquals("utm_source=web&isFromStore=1", Launch.storedReferrer());
		// A referrer containing isFromStore=1 is both stored and passed to the engine. The next
		// test shows that one without it is only stored.
		assertTrue(traced("Native onDeepLinkQuery utm_source=web&isFromStore=1"));
	}

	@Test
	public void firstStartStoresAnotherReferrerOnly() {
		Launch.store("utm_source=web");
		Launch.launch(null);
		assertEquals("utm_source=web", Launch.storedReferrer());
		assertFalse(traced("Native onDeepLinkQuery utm_source=web"));
	}

	@Test
	public void firstStartWithoutAStoreStoresFail() {
		Launch.launch(null);
		// With no store to answer, the stored value is fail.
		assertEquals("fail", Launch.storedReferrer());
	}

	@Test
	public void laterStartsDoNotAskForTheReferrer() {
		// A value already stored marks a later start, so the store's answer is never read and fail
		// stays.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("INSTALL_REFERRER", "fail").commit();
		Launch.store("utm_source=web&isFromStore=1");
		Launch.launch(null);
		assertEquals("fail", Launch.storedReferrer());
	}

	@Test
	public void pauseAndResumeSwitchTheGameOffAndOn() {
		ActivityController<MainActivity> controller = Launch.launch(null);
		Global g = controller.get().global;
		controller.pause();
		g.renderer.onDrawFrame(null);
		assertEquals(0, g.mNative.frames);
		// An entry put in while paused must be gone after resume.
		g.activity.isAllowMap.put("allow", true);
		controller.resume();
		g.renderer.onDrawFrame(null);
		assertEquals(1, g.mNative.frames);
		assertTrue(g.activity.isAllowMap.isEmpty());
	}

	@Test
	public void backSendsTheGameBackAndOtherKeysAreLeftToTheSystem() {
		MainActivity activity = Launch.launch(null).get();
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(shadowOf(activity).isTaskMovedToBack());
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}

	@Test
	public void focusPutsTheGameBackToFullScreen() {
		MainActivity activity = Launch.launch(null).get();
		int fullScreen = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		// Before focus none of the three flags are set. The idle runs the flag change that
		// setFullScreen posted.
		assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & fullScreen);
		activity.onWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(fullScreen, activity.getWindow().getDecorView().getSystemUiVisibility() & fullScreen);
	}

	@Test
	public void activityResultsAreTracedKeyByKey() {
		MainActivity activity = Launch.launch(null).get();
		activity.onActivityResult(7, -1, new Intent().putExtra("key", "value"));
		// The activity traces the code, the result and a third number, then each extra as key and
		// value, before Global traces the code and result.
		assertTrue(traced("Activity onActivityResult 7 -1 0"));
		assertTrue(traced("Activity extras key value"));
		assertTrue(traced("Global onActivityResult 7 -1"));
	}

	/**
	 * Launches afresh, requests notification permission and answers it as denied, with the given
	 * rationale flag. Returns the denial count kept in preferences, which survive across launches
	 * within one test.
	 */
	static int deny(boolean rationale) {
		MainActivity activity = Launch.launch(null).get();
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(POST_NOTIFICATIONS, rationale);
		activity.requestPermissionLauncher.launch(POST_NOTIFICATIONS);
		activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
				new String[] {POST_NOTIFICATIONS}, new int[] {PackageManager.PERMISSION_DENIED});
		return activity.global.util.getPreferencesInt("requestPermissionLauncher", "count", 0);
	}

	@Test
	public void notificationDenialsAreCountedAfterTheFirstWithARationale() {
		// A denial without a rationale leaves 0, one with a rationale makes 1, and a later denial
		// without a rationale still makes 2.
		assertEquals(0, deny(false));
		assertEquals(1, deny(true));
		assertEquals(2, deny(false));
	}

	@Test
	public void traceLogsItsArgumentsInOneLine() {
		Global.trace("a", 1, null, 2.5f);
		// null prints as null and 2.5f as 2.5, all separated by spaces.
		assertTrue(traced("a 1 null 2.5"));
	}
}
