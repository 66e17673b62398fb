/*
 * Relays the sign-in result intent, extras and all, to a new EntryActivity.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taobao.hupan.activity.EntryActivity;

/**
 * Takes the result of the QQ sign-in screen, once, back to the entry screen (which closed when the
 * sign-in screen opened): with a token it logs in from there, after a cancel it is just shown.
 */
public class QQAuthReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Unregistering before anything else makes the receiver fire once; the call is made on the
		// application context, so the receiver must have been registered there.
		context.getApplicationContext().unregisterReceiver(this);
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's context.
		context.startActivity(new Intent(context, EntryActivity.class).putExtras(intent)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
