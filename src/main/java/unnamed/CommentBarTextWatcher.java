/*
 * Watches the comment bar's text and checks its length after every edit. The two other TextWatcher
 * hooks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.CommentBarActivity;

public class CommentBarTextWatcher implements TextWatcher {

    final CommentBarActivity mActivity;

    public CommentBarTextWatcher(CommentBarActivity activity) {
        mActivity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // As on the publish screens: at 1000 characters or more only a toast, the text is not cut.
        if (s != null && s.length() >= 1000) {
            Toast.makeText(mActivity, mActivity.getString(R.string.reply_limit), Toast.LENGTH_SHORT).show();
        }
    }

}
