/*
 * Relays a completed tap on a view to the share activity, which appends text chosen by that view's
 * id to its input field.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.taobao.hupan.activity.ShareActivity;

/**
 * 添加文字表情
 * 
 */
public class AppendTextTouchListener implements View.OnTouchListener {

	final ShareActivity activity;

	private boolean pressed;

	/** 添加文字表情的事件监听器 */
	public AppendTextTouchListener(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressed = true;
			break;

		case MotionEvent.ACTION_UP:
			if (pressed) {
				activity.appendTextToInputText(view.getId());
				// Only a release that follows a recorded press is consumed; every other event
				// returns false.
				return true;
			}
			break;

		}
		return false;
	}
}
