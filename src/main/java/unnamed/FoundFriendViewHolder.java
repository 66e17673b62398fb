/*
 * Row holder for the found-friends list, tied to its FoundMoreFriendsActivity. Its view fields
 * start null and hold whatever views were last assigned.
 */
package unnamed;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.activity.FoundMoreFriendsActivity;

/**
 * @describe listview 中每一项的控件
 */
public class FoundFriendViewHolder {

	/**
	 * Holds the views of one list row. The adapter fills the fields when it builds the row.
	 */
	final FoundMoreFriendsActivity activity;
	
	public FoundFriendViewHolder( FoundMoreFriendsActivity activity) {
		this.activity = activity;
	}

	public ImageViewEx avatarView;
	public TextView nameText;
	public TextView infoText;
	public Button addButton;
	public Button refuseButton;
	public ProgressBar progressBar;
}
