/*
 * Callbacks for how an authorization attempt ends: cancelled, completed or failed.
 */
package unnamed;

import android.os.Bundle;

public interface AuthListener {
	void onCancel();

	void onComplete(Bundle values);

	void onWeiboException(WeiboDialogError e);

	void onFailure(AuthException e);
}
