/*
 * Test helpers that drive the app under Robolectric as a device would: a launcher start with
 * optional deep-link extras, a Play Store that answers install referrer queries, a GL thread
 * feeding surfaces and frames, and a reader for the stored referrer. run chains them, takes its
 * inputs from system properties and prints the log to standard output.
 */
package jp.selvevik.globalClass;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import selvevik.app.starVanisherBR.MainActivity;

/** Starts the app as the launcher would: mvn -q test -Dtest=Launch [-Ddata=deep link] [-Dreferrer=install referrer] */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	static ActivityController<MainActivity> launch(String data) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
		// These are the extras the app reads as a deep link from the website.
		if (data != null) intent.putExtra("isFromWebSite", true).putExtra("data", data);
		// setup drives the activity through create, start and resume, so the game is running when
		// this returns.
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** Plays the device's Play Store, which answers the install referrer query with the given referrer. */
	static void store(String referrer) {
		PackageInfo vending = new PackageInfo();
		// Installing this package and binding its service name to StoreReferrerService lets the
		// app's referrer query connect and get the given referrer back.
		vending.packageName = "com.android.vending";
		vending.versionCode = 80837300;
		ServiceInfo service = new ServiceInfo();
		service.packageName = vending.packageName;
		service.name = "com.google.android.finsky.externalreferrer.GetInstallReferrerService";
		vending.services = new ServiceInfo[] {service};
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(vending);
		ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
		application.setComponentNameAndServiceForBindService(new ComponentName(vending.packageName, service.name),
				new StoreReferrerService(referrer));
		// Unbinding then does not report a disconnect to the client.
		application.setUnbindServiceCallsOnServiceDisconnected(false);
	}

	static String storedReferrer() {
		// Null when nothing is stored under INSTALL_REFERRER.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("INSTALL_REFERRER", null);
	}

	/** Plays the GL thread: a new surface, then frames, while the main looper runs what the renderer posts. */
	static void surface(myRenderer renderer, int width, int height, int frames) throws InterruptedException {
		Thread gl = new Thread(() -> {
			renderer.onSurfaceCreated(null, null);
			renderer.onSurfaceChanged(null, width, height);
			for (int i = 0; i < frames; i++) renderer.onDrawFrame(null);
		});
		gl.start();
		// Idling between short joins lets work the renderer posts to the main thread run while the
		// GL thread is still alive. The last idle runs anything posted just before it ended.
		while (gl.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			gl.join(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void run() throws InterruptedException {
		// Sends the log to standard output so the traced lines show on the console.
		ShadowLog.stream = System.out;
		String referrer = System.getProperty("referrer");
		if (referrer != null) store(referrer);
		Global global = launch(System.getProperty("data")).get().global;
		// Uses the window size as the surface size, then runs three frames.
		surface(global.renderer, global.windowSizeX, global.windowSizeY, 3);
		if (referrer != null) Global.trace("INSTALL_REFERRER", storedReferrer());
	}
}
