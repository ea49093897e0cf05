// Stand-in for the native engine's sound player: it plays nothing.
package jp.selvevik.globalClass;

public class Sound {
	public void loop() {
	}

	public void onStart() {
		Global.trace("Sound onStart");
	}
}
