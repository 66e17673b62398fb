/*
 * Forwards each AuthListener callback, with its argument unchanged, to the listener field of the
 * WeiboAuthManager it was built with. That field is read at each call, so a listener replaced on
 * the manager receives all later events.
 */
package unnamed;

import android.os.Bundle;

/**
 * Hands the results of the web authorization on to the listener that started it.
 */
public class WebAuthListener implements AuthListener {
	final WeiboAuthManager manager;

	public WebAuthListener(WeiboAuthManager manager) {
		this.manager = manager;
	}

	@Override
	public void onCancel() {
		manager.listener.onCancel();
	}

	@Override
	public void onComplete(Bundle values) {
		manager.listener.onComplete(values);
	}

	@Override
	public void onWeiboException(WeiboDialogError e) {
		manager.listener.onWeiboException(e);
	}

	@Override
	public void onFailure(AuthException e) {
		manager.listener.onFailure(e);
	}
}
