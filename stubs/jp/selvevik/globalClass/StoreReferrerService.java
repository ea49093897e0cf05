// Stand-in for the Play Store's install referrer service, the host side of the install referrer library:
// it answers with the referrer that it was made with.
package jp.selvevik.globalClass;

import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

public class StoreReferrerService extends IGetInstallReferrerService.Stub {
	private final String referrer;

	public StoreReferrerService(String _referrer) {
		referrer = _referrer;
	}

	@Override
	public Bundle c(Bundle request) {
		Bundle answer = new Bundle();
		answer.putString("install_referrer", referrer);
		return answer;
	}
}
