/*
 * Base FragmentActivity that builds a Global in start() and forwards lifecycle, key, focus and
 * activity-result callbacks to it. It also passes deep-link query strings to
 * global.mNative.onDeepLinkQuery, both from launch intents and, on first launch, from the Play
 * install referrer. start() has to run before any forwarded callback. The referrer lookup runs
 * only while the "INSTALL_REFERRER" preference is unset. The push_ and setPushAllow methods are
 * empty defaults that return false where a value is needed.
 */
package jp.selvevik.globalClass;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.concurrent.ConcurrentHashMap;

public class Activity extends FragmentActivity {
	/**
	 * Null until start() runs, and every lifecycle override dereferences it, so start() must be
	 * called before the activity reaches onStart.
	 */
	protected Global global = null;

	public void start() {
		global = new Global(); // global クラス　起動
		global.init(Activity.class, this);
		Intent intent = getIntent();
		// A launch intent carrying isFromWebSite=true hands its "data" string to native code as a
		// deep-link query; onNewIntent does the same for intents delivered later.
		if (intent.getBooleanExtra("isFromWebSite", false)) {
			Log.d("mydebug", "起動 リファラ:"+intent.getStringExtra("data"));
			global.mNative.onDeepLinkQuery(intent.getStringExtra("data"));
		}

		//Web経由の起動即時起動対応
		{
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			// Any stored value, including the "fail" marker, skips the lookup, so it runs only
			// until one outcome is recorded.
			String referrerUrl = pref.getString("INSTALL_REFERRER", null);
			//初回起動時の一回のみ
			if (referrerUrl == null) {
				Log.d("mydebug", "初回起動 インストールリファラ チェック");
				// Kept in a field so the async callback can reach it, and nulled after
				// endConnection so the later cleanup does not end it twice.
				mReferrerClient = InstallReferrerClient.newBuilder(this).build();
				mReferrerClient.startConnection(new InstallReferrerStateListener() {
					@Override
					public void onInstallReferrerSetupFinished(int responseCode) {
						Log.d("mydebug", "インストールリファラ OK "+responseCode);
						switch (responseCode) {
							case InstallReferrerClient.InstallReferrerResponse.OK:
								try {
									// If this throws, nothing is stored; the connection is ended
									// below and the lookup repeats on the next start().
									ReferrerDetails response = mReferrerClient.getInstallReferrer();
									String referrerUrl = response.getInstallReferrer();
									// Ended here on success; a failed read and other responses end it
									// after the switch.
									mReferrerClient.endConnection();
									mReferrerClient = null;
									pref.edit().putString("INSTALL_REFERRER", referrerUrl).apply();
									// Only referrers containing "isFromStore" are forwarded as
									// deep links; others are just recorded so the lookup does not
									// run again.
									if (referrerUrl.indexOf("isFromStore") >= 0) {
										Log.d("mydebug", "インストールリファラ referrerUrl:"+referrerUrl);
										global.mNative.onDeepLinkQuery(referrerUrl);
									} else {
										Log.d("mydebug", "インストールリファラ なし referrerUrl:"+referrerUrl);
									}
								} catch (RemoteException e) {
									e.printStackTrace();
								}
								break;
						}
						// Still non-null for every response except a successful OK read, so each
						// outcome closes the connection.
						if (mReferrerClient != null) {
							mReferrerClient.endConnection();
							mReferrerClient = null;
						}

						// Only these two codes and a disconnect store "fail"; other codes leave
						// the key unset, so the next start() retries.
						if (responseCode == InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE) {
							pref.edit().putString("INSTALL_REFERRER", "fail").apply();
						}
						if (responseCode == InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED) {
							pref.edit().putString("INSTALL_REFERRER", "fail").apply();
						}

					}
					@Override
					public void onInstallReferrerServiceDisconnected() {
						Log.d("mydebug", "インストールリファラ 失敗");
						pref.edit().putString("INSTALL_REFERRER", "fail").apply();
					}
				});
			}
		}

		push_init();
	}

	@Override
	protected void onResume() {
		global.onResume();
		super.onResume();
		// Dialog states recorded before the pause are dropped on every resume.
		isAllowMap.clear();
	}

	@Override
	protected void onPause() {
		global.onPause();
		super.onPause();
	}

	@Override
	protected void onStart() { super.onStart(); global.onStart(); }

	@Override
	protected void onStop() { super.onStop(); global.onStop(); }

	@Override
	protected void onDestroy() { super.onDestroy(); global.onDestroy(); }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return global.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Global.trace("Activity onNewIntent");
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("isFromWebSite", false)) {
			global.mNative.onDeepLinkQuery(intent.getStringExtra("data"));
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		global.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Logs the request code, result code and intent flags, with -1 standing in for the flags
		// when there is no data, then logs each extra.
		Global.trace("Activity onActivityResult", requestCode, resultCode, data!=null ? data.getFlags() : -1);
		if (data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				for (String key : extras.keySet()) {
					Global.trace("Activity extras", key, extras.get(key));
				}
			}
		}
		// Super runs first so FragmentActivity can deliver the result, then Global gets it.
		super.onActivityResult(requestCode, resultCode, data);
		global.onActivityResult(requestCode, resultCode, data);
	}

	// --------------------------------------------------------------------------------
	// 通知許可ダイアログ
	// --------------------------------------------------------------------------------

	public ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
		@Override
		public void onActivityResult(Boolean localNotificationIsAllow) {
			Global.trace("localNotificationRegister localNotificationIsAllow?:", localNotificationIsAllow);

			// The rationale flag is true once the user has denied the request without blocking
			// further prompts. For example, a first denial gives true with count 0, so count
			// becomes 1. A later callback with the flag false and count 1 raises count to 2.
			boolean preAllow = ActivityCompat.shouldShowRequestPermissionRationale(global.activity, Manifest.permission.POST_NOTIFICATIONS);
			int count = global.util.getPreferencesInt("requestPermissionLauncher","count",0);
			String pre_text;
			if (preAllow) {
				pre_text = "１回目の不許可";
			}else{
				pre_text = "それ以外";
			}
			Global.trace("localNotificationIsAllow",pre_text,"  count:",count);
			// && binds tighter than ||, so this reads (preAllow && count==0) || (!preAllow &&
			// count>0). With the flag false and count 0, nothing is stored, whatever
			// localNotificationIsAllow is.
			if (preAllow && count == 0 || (!preAllow && count>0)) {
				global.util.setPreferencesInt("requestPermissionLauncher","count",count + 1);
			}
		}
	});

	private InstallReferrerClient mReferrerClient;

	// 許可ダイアログ状態
	protected ConcurrentHashMap<String,Boolean> isAllowMap = new ConcurrentHashMap<>();

	public void setPushAllow(boolean isAllow){}

	public boolean push_isSubscription(){ return false; }
	public void push_init(){}
	public boolean push_isAllow(String allowText){ return false; }
	public void push_setSubscription(boolean isSubscription){}
	public void push_setTag(String tag,String value){}
	public void push_showSettingPage(){}
	public void push_showAuthorizationAlert(){}
	public void push_setUserAllow(boolean isAllow){}
}
