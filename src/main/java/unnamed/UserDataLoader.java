/*
 * Starts the friend-list and profile requests. The request classes write the results to the
 * database rather than returning them.
 */
package unnamed;

import android.content.Context;

public class UserDataLoader {
	public static void loadFriends(Context context) {
		FriendsRequest request = new FriendsRequest(context);
		request.execute((RequestParams) null);
	}

	public static void loadProfile(Context context, long uid) {
		RequestParams rp = new RequestParams();
		// The uid is sent as its decimal string.
		rp.put("uid", "" + uid);
		ProfileRequest request = new ProfileRequest(context);
		request.execute(rp);
	}
}
