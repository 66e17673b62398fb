/*
 * Runs a two-pass setup of an unlock pattern. A first pattern of at least four cells is encoded
 * into tempPassword and enables Next; Next clears the view and moves to StepSecond. A second
 * pattern with the same encoding is kept in password and gives the Confirm button a
 * SaveLockClickListener, while a mismatch disables Confirm and clears the view. step only moves
 * from Start to StepFirst to StepSecond, and patterns under four cells are shown as Wrong in any
 * step without changing it.
 */
package com.taobao.hupan.lock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrilia.android.activity.BaseActivity;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareListActivity;

import java.util.List;

import unnamed.PatternCell;
import unnamed.PatternDisplayMode;
import unnamed.PatternListener;
import unnamed.PatternSerializer;
import unnamed.SaveLockClickListener;
import unnamed.SetLockStep;

public class SetLockActivity extends BaseActivity implements View.OnClickListener,PatternListener {

	private LockPatternView mLockPatternView;
	private Button btnLeft;
	private Button btnNext;
	private Button btnConfirm;
	private ImageButton btnBack;
	private Button btnMain;

	private TextView instructionText;
	private String tempPassword; //用于第二次确认的用户输入password备份
	/**
	 * Set on every second-pass attempt, mismatched ones included, so it equals tempPassword only
	 * after the latest second try matched.
	 */
	public String password; //用于保存的用户输入Password
	/**
	 * Holds the "from_lock" extra; when it is non-null the main button is shown instead of the
	 * back button.
	 */
	public String fromLock;
	private SetLockStep step = SetLockStep.Start;

	public void back(){
		finish();
    }
	public void gomain(){
		startActivity(new Intent(this, ShareListActivity.class));
    }

	/**
	 * In StepFirst this acts as retry: it clears the drawn pattern and disables Next, and the step
	 * stays StepFirst, so the next valid pattern replaces tempPassword. In any other step it
	 * closes the screen.
	 */
	public void leftBtnClick(View v){
		if(step == SetLockStep.StepFirst){
			mLockPatternView.clearPattern();
			btnNext.setBackgroundResource(R.drawable.btn_disabled);
			btnNext.setTextColor(this.getResources().getColor(R.color.lock_font_gray));
			btnNext.setOnClickListener(null);
		}else{
			finish();
		}
	}
	@Override
	public void onClick(View v)
	{
		int viewId = v.getId();
		switch(viewId){
		case R.id.button_next:
			// Next gets its listener only after a valid first pattern, and it acts only in
			// StepFirst.
			if(step == SetLockStep.StepFirst) //确认状态 则更改为阶段2
			{
				mLockPatternView.clearPattern();
				btnNext.setVisibility(View.GONE);
				btnConfirm.setVisibility(View.VISIBLE);
				// The left button now reads cancel, which in StepSecond closes the screen through
				// leftBtnClick.
				btnLeft.setText(R.string.cancle);
				step = SetLockStep.StepSecond;
			}
			break;
		case R.id.back_btn:
			back();
			break;
		case R.id.main_btn:
			gomain();
			break;
		default:
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_lock);
		btnLeft = ((Button)findViewById(R.id.button_left));
		btnNext = ((Button)findViewById(R.id.button_next));
		btnConfirm = ((Button)findViewById(R.id.button_confirm));
		btnBack = ((ImageButton)findViewById(R.id.back_btn));
		btnBack.setOnClickListener(this);
		btnMain = ((Button)findViewById(R.id.main_btn));
		btnMain.setOnClickListener(this);

		fromLock = getIntent().getStringExtra("from_lock");
		if(fromLock != null){
			btnMain.setVisibility(View.VISIBLE);
		}else{
			btnBack.setVisibility(View.VISIBLE);
		}

		instructionText = ((TextView)findViewById(R.id.instruction_text));
		mLockPatternView = ((LockPatternView)findViewById(R.id.lockview));
		mLockPatternView.setOnPatternListener(this);
	}
	@Override
	protected void onDestroy()
	{
		mLockPatternView.releaseBitmaps();
		super.onDestroy();
	}

	@Override
	public void onPatternCellAdded(List<PatternCell> pattern)
	{
	}

	@Override
	public void onPatternCleared()
	{

	}

	@Override
	public void onPatternDetected(List<PatternCell> cellList)//List.size() >=1 ,已经做了判断
	{
		// Fewer than four cells shows the length-limit text and the Wrong mode, leaving the step
		// and any stored pattern unchanged.
		if(cellList.size() >= 4){
			// Until Next is pressed, each valid pattern overwrites tempPassword.
			if(step == SetLockStep.Start || step == SetLockStep.StepFirst ){
				step = SetLockStep.StepFirst;
				mLockPatternView.setDisplayMode(PatternDisplayMode.Correct);
				tempPassword =  PatternSerializer.encodePattern(cellList);
				instructionText.setText(R.string.reinput_pattern);
				btnLeft.setText(R.string.retry);
				btnNext.setBackgroundResource(R.drawable.btn_login);
				btnNext.setTextColor(this.getResources().getColor(R.color.white));
				btnNext.setOnClickListener(this);
			}
			else{
				mLockPatternView.setDisplayMode(PatternDisplayMode.Correct);
				password = (PatternSerializer.encodePattern(cellList));
				// A mismatch removes the Confirm listener, so a save is only possible after a
				// matching second pattern.
				if(!password.equals(tempPassword))
				{
					instructionText.setText(R.string.inconformity_pattern);
					btnConfirm.setBackgroundResource(R.drawable.btn_disabled);
					btnConfirm.setTextColor(this.getResources().getColor(R.color.lock_font_gray));
					mLockPatternView.clearPattern();
					btnConfirm.setOnClickListener(null);
				}else{
					instructionText.setText(R.string.pattern_end);
					btnConfirm.setBackgroundResource(R.drawable.btn_login);
					btnConfirm.setTextColor(this.getResources().getColor(R.color.white));
					btnConfirm.setOnClickListener(new SaveLockClickListener(this));
				}
			}
		}else{
			instructionText.setText(R.string.patternlimit);
			mLockPatternView.setDisplayMode(PatternDisplayMode.Wrong);
		}
	}

	@Override
	public void onPatternStart()
	{
		// Shows the start prompt in green, replacing any earlier error or instruction text.
		instructionText.setTextColor(getResources().getColor(R.color.lock_font_green));
		instructionText.setText(R.string.pattern_start);
	}
}
