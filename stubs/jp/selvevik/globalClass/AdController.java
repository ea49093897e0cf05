// Stand-in for the ad layer: it holds the layout the renderer gives it and shows no ads.
package jp.selvevik.globalClass;

public class AdController {
	public static int glViewSizeX, glViewSizeY, gapRetina4X, gapRetina4Y, originalScreenSizeX, originalScreenSizeY;
	public static float glViewScale;

	public void mainloop() {
	}
}
