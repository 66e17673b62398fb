/*
 * Dialog button handler that copies the text of the view saved by the long-click listener into the
 * details activity's clipboard.
 */
package unnamed;

import android.content.DialogInterface;

class CopyTextListener implements DialogInterface.OnClickListener {

	final TopicLongClickListener owner;

	CopyTextListener(TopicLongClickListener listener) {
		owner = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.clipboard.setText(owner.activity.mTopicText.getText());
	}

}
