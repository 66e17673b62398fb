/*
 * Lets SyncResponse.parse hand removed and changed users to a handler that builds their records.
 */
package unnamed;

import com.taobao.hupan.model.User;

public interface SyncCallback {

	User onUserRemoved(long userId, SyncResponse sr);

	User onUserChanged(UserRelation ur, SyncResponse sr);
}
