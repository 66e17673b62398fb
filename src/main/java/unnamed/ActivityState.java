/*
 * Decides whether a context counts as a destroyed activity: a null context counts as destroyed, a
 * context that is not an Activity never does, and a finishing activity always does.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.obrilia.android.activity.BaseActivity;

/**
 * API检查Activity是否被destroyed.
 */
@TargetApi(17)
public class ActivityState {

	
	public static boolean isActivityDestroyed2(Context context){
		boolean isDestroyed = true;
		if(context != null){
			if(Activity.class.isInstance(context)){
				Activity activity = (Activity)context;
				if(activity.isFinishing()){
					isDestroyed = true;
				}
				else {
					// A BaseActivity answers from its own flag; other activities use
					// Activity.isDestroyed only from API 17 up and otherwise count as alive.
					if(BaseActivity.class.isInstance(activity)){
						isDestroyed = ((BaseActivity)activity).isActivityDestroyed();
					}
					else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
						isDestroyed = activity.isDestroyed();
					}
					else {
						isDestroyed = false;
					}
				}
			}
			else{
				isDestroyed = false;
			}
		}
		return isDestroyed;
	}
			
}
