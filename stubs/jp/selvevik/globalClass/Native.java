// Stand-in for the game's native engine (a C++ library not in this repository): it takes the calls the
// Java side makes, traces what it receives and counts the frames it is asked to run.
package jp.selvevik.globalClass;

public class Native {
	public int frames;

	public void onSurfaceCreated() {
		Global.trace("Native onSurfaceCreated");
	}

	public void initSurface(int width, int height, int widthGL, int heightGL, int u0Size, int v0Size, int androidVer,
			int isMLater, int glviewFrameSizeW, int glviewFrameSizeH, float scale, float density) {
		Global.trace("Native initSurface", width, height, widthGL, heightGL, u0Size, v0Size, androidVer, isMLater,
				glviewFrameSizeW, glviewFrameSizeH, scale, density);
	}

	public void mainLoop(int time) {
		frames++;
		Global.trace("Native mainLoop", frames);
	}

	public void onDeepLinkQuery(String query) {
		Global.trace("Native onDeepLinkQuery", query);
	}
}
