/*
 * Shows the current user's avatar over a LockPatternView and checks each finished pattern against
 * the encoded pattern stored under "lock_password" in the per-user preferences file "user_<id>". A
 * match closes the screen, first opening ShareListActivity unless the launch intent carries
 * "back_to_front" set to true. A mismatch spends one of the attempts that onResume sets up, and
 * the last failure goes through forgotLock, which clears the stored lock, logs out and sends the
 * user to EntryActivity. The view reports to this activity through the PatternListener callbacks
 * that onCreate registers.
 */
package com.taobao.hupan.lock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.obrilia.android.activity.BaseActivity;
import com.obrilia.android.activity.BaseActivityManager;
import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.EntryActivity;
import com.taobao.hupan.activity.ShareListActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.User;

import java.util.List;

import unnamed.ForgotLockClickListener;
import unnamed.PatternCell;
import unnamed.PatternDisplayMode;
import unnamed.PatternListener;
import unnamed.PatternSerializer;

public class ConfirmLockActivity extends BaseActivity implements PatternListener {
    private TextView forgotText;
    private TextView instructionText;
    private ImageViewEx     mAvatar;
    private LockPatternView mLockPatternView;
    private User user;
    /**
     * Remaining attempts; 0 means not yet initialised, and onResume turns that into 5.
     */
    private int count;

    /**
     * Opens EntryActivity with the "from_lock" extra, then clears has_lock and the stored pattern
     * so LockReceiver, which needs both, stops bringing this screen back; it reads user, so it
     * depends on onCreate having found a current user.
     */
    public final void forgotLock() {
        Intent intent = new Intent(this, EntryActivity.class);
        intent.putExtra("from_lock", "from_lock");
        startActivity(intent);
        finish();
        SharedPreferences mSharedPreference = getSharedPreferences("user_" + user.getUserId(), MODE_PRIVATE);
        mSharedPreference.edit().putBoolean("has_lock", false).putString("lock_password", "").commit();
        HupanApplication.getInstance().logout();
        BaseActivityManager.getInstance().recycle();
    }

    @Override
    public void onBackPressed() {
        // Back does not reveal the locked screen underneath: it calls
        // BaseActivityManager.recycle() and then closes this activity.
        BaseActivityManager.getInstance().recycle();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_lock);
        this.mLockPatternView = ((LockPatternView) findViewById(R.id.lockview));
        this.forgotText = ((TextView) findViewById(R.id.forget_lock_text));
        this.instructionText = ((TextView) findViewById(R.id.instruction_text));
        this.mAvatar = ((ImageViewEx) findViewById(R.id.my_avatar));
        user = HupanApplication.getInstance().getCurrentUser();
        // Without a current user the screen closes before any listener is attached, so no pattern
        // can reach onPatternDetected with a null user.
        if (user == null) {
            finish();
        } else {
            mAvatar.loadImage(user.getAvatar(), HupanApplication.getInstance().getDefaultAvatarBmp());
            this.mLockPatternView.setOnPatternListener(this);
            this.forgotText.setOnClickListener(new ForgotLockClickListener(this));
        }
    }

    @Override
    protected void onDestroy() {
        // Runs even after the early finish in onCreate, because the view is looked up before the
        // user check.
        this.mLockPatternView.releaseBitmaps();
        super.onDestroy();
    }

    @Override
    public void onPatternCellAdded(List<PatternCell> pattern) {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternDetected(List<PatternCell> cellList) {
        SharedPreferences mSharedPreference = getSharedPreferences("user_" + user.getUserId(), MODE_PRIVATE);
        String password = mSharedPreference.getString("lock_password", "");
        // Compares serialized strings, so the stored value must have been written with the same
        // PatternSerializer.encodePattern.
        if (password.equals(PatternSerializer.encodePattern(cellList))) {
            mLockPatternView.setDisplayMode(PatternDisplayMode.Correct);
            // LockReceiver sets "back_to_front" when it relaunches this screen over the running
            // app, so finishing alone returns to the previous screen; without it the app continues
            // to ShareListActivity.
            if (!getIntent().getBooleanExtra("back_to_front", false)) {
                startActivity(new Intent(this, ShareListActivity.class));
            }
            finish();
        } else if (count > 1) {
            count--;
            instructionText.setText(getString(R.string.error_confirm_pattern, count));
            mLockPatternView.setDisplayMode(PatternDisplayMode.Wrong);
            mLockPatternView.clearPattern();
        } else {
            forgotLock();
        }
    }

    @Override
    public void onPatternStart() {
        // Replaces any error text left by a wrong attempt as soon as a new pattern begins.
        this.instructionText.setTextColor(getResources().getColor(R.color.lockpath));
        this.instructionText.setText(R.string.pattern_start);
    }

    @Override
	protected void onResume()
	{
		// Set only on the first resume, so leaving and returning keeps the remaining attempts.
		if (count == 0) {
			count = 5;
		}
		super.onResume();
	}
}
