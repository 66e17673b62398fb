package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taobao.hupan.activity.EntryActivity;
import com.tencent.tauth.TAuthView;

/**
 * Takes the result of the QQ sign-in screen and logs in with it, once.
 */
public class QQAuthReceiver extends BroadcastReceiver {
	final EntryActivity activity;

	public QQAuthReceiver(EntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.getApplicationContext().unregisterReceiver(this);
		String token = intent.getStringExtra(TAuthView.ACCESS_TOKEN);
		if (token != null) {
			activity.thirdLoginUtils.loginWithThirdParty("qq", token, intent.getStringExtra(TAuthView.OPENID));
		} else {
			// cancelled: back to the entry screen, which closed when the sign-in screen opened
			activity.startActivity(new Intent(activity, EntryActivity.class));
		}
	}
}
