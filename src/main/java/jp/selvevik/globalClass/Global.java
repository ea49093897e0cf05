/*
 * Sets up an activity's game view and its helper objects, then passes on the activity's lifecycle,
 * key, focus and result callbacks. init must run first: it stores the activity, builds the
 * helpers, derives the screen metrics and installs a GLSurfaceView with the renderer as the
 * content view. Later calls read those fields, and onResume and onPause switch isActive together
 * with the GL view.
 */
package jp.selvevik.globalClass;

import android.content.Intent;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

public class Global {
	public Activity activity;
	public Native mNative;
	public Sound sound;
	public AdController adCtr;
	public Util util;
	public boolean isActive;
	public int windowSizeX, windowSizeY, glViewSizeX, glViewSizeY, glViewCenterOffsetX, glViewCenterOffsetY;
	public int gapRetina4X, gapRetina4Y, originalScreenSizeX, originalScreenSizeY;
	public float glViewScale;
	public static int glviewFrameSizeW, glviewFrameSizeH;
	GLSurfaceView glView;
	myRenderer renderer;

	public static void trace(Object... args) {
		Log.d("mydebug", TextUtils.join(" ", args));
	}

	public void init(Class<?> activityClass, Activity _activity) {
		activity = _activity;
		util = new Util(activity);
		sound = new Sound();
		mNative = new Native();
		adCtr = new AdController();

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		windowSizeX = metrics.widthPixels;
		windowSizeY = metrics.heightPixels;
		// getRealSize gives the full display, which can be larger than the metrics above when
		// system bars are left out of them.
		Point realSize = new Point();
		activity.getWindowManager().getDefaultDisplay().getRealSize(realSize);
		originalScreenSizeX = realSize.x;
		originalScreenSizeY = realSize.y;
		// 320x480 ポイントの画面をウィンドウに収める
		glViewScale = Math.min(windowSizeX / 320f, windowSizeY / 480f);
		// With a 720x1440 window the scale is min(2.25, 3) = 2.25, which gives a 320x640 view, a
		// vertical centre offset of (640-480)/2 = 80 and a 568-tall gap of (640-568)/2 = 36.
		// Taking the smaller factor keeps the whole 320x480 area visible.
		glViewSizeX = (int) (windowSizeX / glViewScale);
		glViewSizeY = (int) (windowSizeY / glViewScale);
		glViewCenterOffsetX = (glViewSizeX - 320) / 2;
		glViewCenterOffsetY = (glViewSizeY - 480) / 2;
		gapRetina4X = (glViewSizeX - 320) / 2;
		gapRetina4Y = (glViewSizeY - 568) / 2;

		glView = new GLSurfaceView(activity);
		// GLSurfaceView needs the ES 2 context version set before setRenderer is called.
		glView.setEGLContextClientVersion(2);
		renderer = new myRenderer();
		// The renderer receives this object only after every metric and helper above is set.
		renderer.init(this);
		glView.setRenderer(renderer);
		activity.setContentView(glView);
	}

	public void onResume() {
		isActive = true;
		glView.onResume();
	}

	public void onPause() {
		isActive = false;
		glView.onPause();
	}

	public void onStart() { trace("Global onStart"); }

	public void onStop() { trace("Global onStop"); }

	public void onDestroy() { trace("Global onDestroy"); }

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves other keys to the system. Back sends the task behind others
		// instead of finishing the activity.
		if (keyCode != KeyEvent.KEYCODE_BACK) return false;
		activity.moveTaskToBack(true);
		return true;
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) setFullScreen();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		trace("Global onActivityResult", requestCode, resultCode);
	}

	public void setFullScreen() {
		// Posting through runOnUiThread lets callers on any thread change the UI flags, which
		// belong to the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
			}
		});
	}

	public void checkNotch() {
		// Display cutouts exist from API 28. The root insets are null until the view is attached,
		// and with no cutout the window layout is left as it is.
		if (Build.VERSION.SDK_INT < 28) return;
		WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
		if (insets == null || insets.getDisplayCutout() == null) return;
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		activity.getWindow().setAttributes(params);
	}
}
