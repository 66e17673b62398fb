/*
 * Dialog click handler for the sharing screen whose onClick takes no action, leaving any closing
 * to the dialog itself.
 */
package unnamed;

import android.content.DialogInterface;

import com.taobao.hupan.activity.ShareNoMapActivity;

public class DismissClickListener implements DialogInterface.OnClickListener {
    
    final ShareNoMapActivity activity;
    
    public DismissClickListener(ShareNoMapActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
     
    }
}
