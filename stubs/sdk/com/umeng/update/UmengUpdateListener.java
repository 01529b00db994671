// Stands in for the Umeng update service's UmengUpdateListener, an outside update service that is
// not rebuilt here.
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int status, UpdateResponse updateResponse);
}
