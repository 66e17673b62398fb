/*
 * Handles the response to a favourite toggle for the topic shown in ShareDetailsActivity. When
 * update is true, like flips between 0 and 1 with a matching toast, and the new state and time are
 * saved on the topic details and pushed through updateTopic; otherwise an error toast is shown.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareDetailsActivity;

import org.json.JSONObject;

public class FavoriteHandler extends ApiRequest {

	final ShareDetailsActivity activity;

	public FavoriteHandler( ShareDetailsActivity activity, Context context ) {
		super( context );
		this.activity = activity;
	}

	@Override
	public void onSuccess( JSONObject response ) {
		JSONObject data = JsonUtils.getObjectFromObject( response, "data" );
		boolean isCollectSuccess = JsonUtils.getBooleanFromObject( data, "update" );
		if( isCollectSuccess ) {
			
			// Only 0 counts as not liked; any other value is treated as liked and becomes 0.
			if (activity.like == 0) {
				activity.like = 1;
				Toast.makeText( context,
						context.getString( R.string.collect_success ),
						Toast.LENGTH_SHORT ).show();
			} else {
				activity.like = 0;
				Toast.makeText( context,
						context.getString( R.string.cancle_collect ),
						Toast.LENGTH_SHORT ).show();
			}
			activity.initLikeBtn( activity.like );
			activity.mTopicDetails.setLike( activity.like );
			// The like time is kept in whole seconds since the epoch.
			activity.mTopicDetails.setLike_time( System.currentTimeMillis() / 1000l );
			activity.updateTopic();
		} else {
			Toast.makeText( context, context.getString( R.string.error_favorite ),
					Toast.LENGTH_SHORT ).show();
		}
	}

	@Override
	public String getUrl() {
		return activity.getString( R.string.url_like, activity.mTopicId );
	}

	@Override
	public void onFinish() {
		super.onFinish();
		// isLiking is cleared after the parent's finish handling.
		activity.isLiking = false;
	}

}
