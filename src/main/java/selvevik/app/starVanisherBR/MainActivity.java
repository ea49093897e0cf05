/*
 * Launcher activity: runs the inherited onCreate, then the inherited start().
 */
package selvevik.app.starVanisherBR;

import android.os.Bundle;

public class MainActivity extends jp.selvevik.globalClass.Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		start();
	}
}
