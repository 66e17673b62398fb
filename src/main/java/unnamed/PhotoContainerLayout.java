/*
 * Plain LinearLayout used as the inner container of PhotoItemView; it stores the share activity
 * but adds no behaviour.
 */
package unnamed;

import android.content.Context;
import android.widget.LinearLayout;

import com.taobao.hupan.activity.ShareActivity;

public class PhotoContainerLayout extends LinearLayout {

	final ShareActivity activity;

	public PhotoContainerLayout(ShareActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

}
