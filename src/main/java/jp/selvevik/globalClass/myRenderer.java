/*
 * GLSurfaceView renderer that initialises native rendering once per new surface. It copies view
 * geometry into AdController statics and ticks sound, native and ad loops at a fixed frame rate.
 * onSurfaceCreated arms isDoInit, and the next onSurfaceChanged consumes it. After every surface
 * but the first, drawing is then held until a UI-thread round trip completes. Frames are paced by
 * sleeping until about 1 ms before the deadline and busy-waiting the rest.
 */
package jp.selvevik.globalClass;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class myRenderer implements GLSurfaceView.Renderer{

	private Global global;
	/**
	 * Set for each new surface and cleared by the first onSurfaceChanged, so later size changes on
	 * the same surface only trace.
	 */
	boolean isDoInit;
	private long cycleTime,lastTime = 0;
	/**
	 * With the default 30, cycleTime is floor(1e9/30) = 33,333,333 ns.
	 */
	private int FPS = 30;
	
	public void init(Global _global){
		global = _global;
	}

	/**
	 * Starts at -1, so the first init only raises it to 0 and frames keep running. The second init
	 * raises 0 to 1, which holds frames until the UI thread resets it.
	 */
	volatile int uiCheckState = -1;
	volatile int uiCheckWaitFrames = 0;

	@Override
	public void onDrawFrame(GL10 gl) {
		// While held, each frame skips sound, drawing and pacing. The reset runnable is posted
		// only on the first held frame because the counter then goes above 0. The UI thread clears
		// both values.
		if (uiCheckState > 0) {
			Global.trace("uiCheckState", uiCheckWaitFrames);
			if (uiCheckWaitFrames == 0) {
				global.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Global.trace("uiCheckState end");
						uiCheckState = 0;
						uiCheckWaitFrames = 0;
					}
				});
			}
			uiCheckWaitFrames++;
			return;
		}

		global.sound.loop();

			if (global.isActive) {
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

				global.mNative.mainLoop(-1);
				global.adCtr.mainloop();

			} else {
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			}

			// 次のフレームまで待機（約1ms前までsleep、残りはビジーウェイト）
			long sleepTime = cycleTime - (System.nanoTime() - lastTime) - 1000000;
			// Example at 30 FPS with a 10 ms frame: 33,333,333 − 10,000,000 − 1,000,000 =
			// 22,333,333 ns of sleep, then about 1 ms of spinning. A frame over budget skips both.
			// While lastTime is still 0, the first frame never waits.
			if (sleepTime > 0) {
				try {
					TimeUnit.NANOSECONDS.sleep(sleepTime);
				} catch (InterruptedException e) {
				}
			}
			while (cycleTime - (System.nanoTime() - lastTime) > 0) {
			}
			// Taken after the wait, so each period runs from the end of one wait to the end of the
			// next.
			lastTime = System.nanoTime();


	}

	@Override
	public void onSurfaceChanged(GL10 gl, final int width, final int height) {
		Global.trace("@@@@@ onSurfaceChanged initSurface _width",width,height,global.windowSizeX,global.windowSizeY);

		if (!isDoInit) return;
		isDoInit = false;

		uiCheckState++;
		uiCheckWaitFrames = 0;

		{
			GLES20.glViewport(0, 0, width, height);

			// Passes window size, GL view size, centring offsets, the real frame size in pixels
			// and the view scale.
			global.mNative.initSurface(
					global.windowSizeX,				//	_width,
					global.windowSizeY,				//	_height,
					global.glViewSizeX, 			//	_widthGL,
					global.glViewSizeY,				//	_heightGL,
					global.glViewCenterOffsetX,		//	_u0Size,
					global.glViewCenterOffsetY,		//	_v0Size,
					1,								//	_androidVer,
					1,								//  _is_M_later,
					width,							//	_glviewFrameSizeW,
					height,							//	_glviewFrameSizeH
					global.glViewScale,   			//	scale
					1.0f
			);

			Global.glviewFrameSizeW = width;
			Global.glviewFrameSizeH = height;

			AdController.glViewSizeX = global.glViewSizeX;
			AdController.glViewSizeY = global.glViewSizeY;
			AdController.glViewScale = global.glViewScale;

			Global.trace("check glViewScale onSurfaceChanged",AdController.glViewScale);

			AdController.gapRetina4X = global.gapRetina4X;
			AdController.gapRetina4Y = global.gapRetina4Y;
			AdController.originalScreenSizeX = global.originalScreenSizeX;
			AdController.originalScreenSizeY = global.originalScreenSizeY;

			if (global.sound != null && global.isActive) {
				global.sound.onStart();
			}

			// The notch check runs on the UI thread, while setFullScreen is called here on the GL
			// thread.
			global.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					global.checkNotch();
				}
			});
			global.setFullScreen();

		}

	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Global.trace("@@@@@ onSurfaceCreated @@@@@");
		isDoInit = true;

		global.mNative.onSurfaceCreated();
		// Recomputes cycleTime from the stored FPS on every new surface.
		setFPS(FPS);

	}

	/**
	 * fps must be positive; 60 gives floor(1e9/60) = 16,666,666 ns. The value is stored so the
	 * next onSurfaceCreated reapplies it.
	 */
	public void setFPS(int fps){
		FPS = fps;
		cycleTime = (long)Math.floor((double) TimeUnit.SECONDS.toNanos(1L) / FPS);
	}

}
