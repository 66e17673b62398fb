/*
 * Touch listener for smiley buttons. On finger up, after a down has been seen, it appends the
 * smiley for the touched view's id to the input text.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.taobao.hupan.activity.ShareNoMapActivity;

public class SmileyTouchListener implements View.OnTouchListener {
    private boolean pressed;
    
    final ShareNoMapActivity activity;
    
    public SmileyTouchListener(ShareNoMapActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) { 
        case MotionEvent.ACTION_DOWN: 
            pressed = true; 
            break; 
        case MotionEvent.ACTION_UP: 
            // Only a handled up event returns true. Down and other actions return false, so the
            // view still handles them.
            if (pressed) { 
                activity.appendTextToInputText(v.getId());
                return true; 
            }
            break;
        default:
            break;
        } 
        return false;
    }
}
