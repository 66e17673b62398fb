/*
 * Shows and edits the signed-in user's profile, notification switches and local media options, and
 * starts the password, phone, mail, lock-screen and login screens. onCreate binds every row to
 * this one click listener, reads the per-user preference file into the toggles and calls
 * initMessageSetting and GetPreferences, passing null params. onResume refreshes name, masked
 * phone, gender, mail and birthday from the current User each time the screen returns. Edits go
 * out as RequestParams maps holding a "PUT" key and are passed to the matching callback. Gender
 * changes are posted to myHandler rather than sent directly. Name editing is a two-state swap
 * between a TextView and an EditText, committed by ChangeName.
 */
package com.taobao.hupan.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obrilia.android.activity.BaseActivity;
import com.obrilia.android.core.ApplicationHelper;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.CurrentUserInfo;
import com.taobao.hupan.model.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import unnamed.BirthdayDateSetListener;
import unnamed.BirthdayUpdateCallback;
import unnamed.FriendPreferencesCallback;
import unnamed.GenderUpdateCallback;
import unnamed.LogoutClickListener;
import unnamed.NetworkUtil;
import unnamed.NicknameUpdateCallback;
import unnamed.PushMsgCallback;
import unnamed.PushToggleCallback;
import unnamed.RequestParams;
import unnamed.SettingsHandler;
import unnamed.SettingsPreferencesCallback;
import unnamed.StringUtils;
import unnamed.TopicUtils;
import unnamed.UpgradeDialogHelper;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Message code that onCheckedChanged posts to myHandler, with the chosen gender string as the
     * message object.
     */
    public static final int REQUEST_GENDER = 2;

    public boolean invited;

    public boolean receive_share;

    public boolean reply;

    private View board;

    private View divider1;

    private View divider2;

    private View divider3;

    private ImageButton mBackBtn;

    private RelativeLayout mModifyAccount;

    private RelativeLayout passwordLayout;

    public ToggleButton mAddMe;

    private ViewGroup mBirthdayLayout;

    public ToggleButton mPreferences;

    public TextView mBirthday;

    private ToggleButton mPictureButton;

    public EditText mNameEdit;

    public TextView mNameText;

    public ToggleButton mReplyMe;

    public RadioButton mMaleButton;

    public RadioButton mFemailButton;

    public ToggleButton mShareToMe;

    /**
     * Preference file named "user_" plus the current user id, so user 42 reads "user_42". It is
     * set in onCreate before UpdateNotify, which reads it.
     */
    public SharedPreferences mSp;

    private RadioGroup mGenderGroup;

    public InputMethodManager mImm;

    private Context mContext;

    public ProgressDialog mProgressDialog;

    /**
     * Receives the REQUEST_GENDER messages posted by onCheckedChanged.
     */
    public SettingsHandler myHandler;

    private RelativeLayout nameLayout;

    /**
     * Seeds the birthday DatePickerDialog: year 1980, month 0 in Calendar's zero-based months
     * (January), day 1. onUpdateInfor overwrites all three when the stored birthday parses.
     */
    public int mYear = 1980;

    public int mMonth = 0;

    public int mDay = 1;

    /**
     * Account source code read from the current user in onCreate. It stays 0 when there is no
     * user; 1 and 2 or 3 hide different rows.
     */
    private int outSite;

    private DatePickerDialog.OnDateSetListener mDateSetListener = new BirthdayDateSetListener(this);

    private TextView tbNameView;

    public boolean isSendGender = false;

    private RelativeLayout mailLayout;

    private RelativeLayout tbnameLayout;

    private RelativeLayout mRltGesturesLockscreen;

    private ImageView mailArrow;

    private TextView mailText;

    private ToggleButton mVideoTransmissonCondition;

    private ToggleButton mVideoAutoSave;

    private String versionName;

    private String newVersionName;

    /**
     * Commits the name editor if it is showing and reports whether it handled the event. It
     * returns false when the editor is hidden, or when there is no network, in which case it
     * closes the editor and drops the typed text. It returns true once it has sent a changed name,
     * closed the editor for an unchanged name, or shown the empty-name toast. onClick stops on
     * true, so a tap made while editing only commits the name.
     */
    private boolean ChangeName( ) {
        if ( mNameEdit.getVisibility( ) != View.VISIBLE ) {
            return false;
        }

        User mCurrentUser = HupanApplication.getInstance( ).getCurrentUser( );
        String name = mCurrentUser.getUserName( );
        // The trimmed text is written back and the cursor moved to its end, so the user sees
        // exactly the value that is checked and sent.
        String newName = StringUtils.trimSpaces( mNameEdit.getText( ).toString( ) );
        mNameEdit.setText( newName );
        mNameEdit.setSelection( newName.length( ) );

        if ( NetworkUtil.isNetworkAvailable( this ) ) {
            if ( newName.length( ) > 0 ) {
                // Comparing with the stored name avoids sending a request when nothing changed. In
                // that case the editor is simply closed.
                if ( !newName.equals( name ) ) {

                    RequestParams params = new RequestParams( );
                    params.put( "uid", String.valueOf( mCurrentUser.getUserId( ) ) );
                    params.put( "name", newName );
                    params.put( "PUT", "" );
                    NicknameUpdateCallback callback = new NicknameUpdateCallback( this, newName );
                    callback.execute( params );
                } else {
                    mImm.hideSoftInputFromWindow( mNameEdit.getWindowToken( ), 0 );
                    mNameText.setVisibility( View.VISIBLE );
                    mNameEdit.setVisibility( View.GONE );
                    // Tapping the board no longer needs to commit a name once the editor is
                    // closed.
                    board.setOnClickListener( null );
                }
            } else {
                // An empty name is refused and the editor stays open for another try.
                Toast.makeText( mContext, getString( R.string.account_name_dont_empty ), 0 ).show( );
            }
        } else {
            mImm.hideSoftInputFromWindow( mNameEdit.getWindowToken( ), 0 );
            mNameText.setVisibility( View.VISIBLE );
            mNameEdit.setVisibility( View.GONE );
            return false;
        }
        return true;
    }

    private void GetPreferences( ) {
        SettingsPreferencesCallback callback = new SettingsPreferencesCallback( this );
        RequestParams params = null;
        callback.execute( params );
    }

    /**
     * Sends the friend preference switch state under key "friend" to FriendPreferencesCallback.
     */
    private void SetPreferences( boolean value ) {
        RequestParams params = new RequestParams( );
        params.put( "friend", Boolean.valueOf( value ) );
        params.put( "PUT", "" );
        FriendPreferencesCallback callback = new FriendPreferencesCallback( this );
        callback.execute( params );
    }

    /**
     * Copies stored switch states into the toggles. The three notification keys are ints where 1
     * means on and a missing key counts as 1. The others are booleans with their own defaults:
     * video save on; video Wi-Fi, picture save and friend preference off.
     */
    private void UpdateNotify( ) {
        Boolean isReplayMeOn = this.mSp.getInt( "notify_replay_me", 1 ) == 1;
        Boolean isAddMeOn = this.mSp.getInt( "notify_add_me", 1 ) == 1;
        Boolean isShareToMeOn = this.mSp.getInt( "notify_share_to_me", 1 ) == 1;
        Boolean isPreferences = this.mSp.getBoolean( "notify_friend_preferences", false );
        boolean isVideoWifi = this.mSp.getBoolean( "notify_video_wifi", false );
        boolean isVideoSave = this.mSp.getBoolean( "notify_video_save", true );
        boolean isPictureSave = this.mSp.getBoolean( "notify_picture_save", false );
        this.mPictureButton.setChecked( isPictureSave );
        this.mReplyMe.setChecked( isReplayMeOn );
        // These four toggles get their open or closed background set by hand to match the checked
        // state. The video and picture toggles do not.
        if ( this.mReplyMe.isChecked( ) ) {
            this.mReplyMe.setBackgroundResource( R.drawable.toggle_open );
        } else {
            this.mReplyMe.setBackgroundResource( R.drawable.toggle_close );
        }
        this.mAddMe.setChecked( isAddMeOn );
        if ( this.mAddMe.isChecked( ) ) {
            this.mAddMe.setBackgroundResource( R.drawable.toggle_open );
        } else {
            this.mAddMe.setBackgroundResource( R.drawable.toggle_close );
        }

        this.mShareToMe.setChecked( isShareToMeOn );
        if ( this.mShareToMe.isChecked( ) ) {
            this.mShareToMe.setBackgroundResource( R.drawable.toggle_open );
        } else {
            this.mShareToMe.setBackgroundResource( R.drawable.toggle_close );
        }

        this.mPreferences.setChecked( isPreferences );
        if ( this.mPreferences.isChecked( ) ) {
            this.mPreferences.setBackgroundResource( R.drawable.toggle_open );
        } else {
            this.mPreferences.setBackgroundResource( R.drawable.toggle_close );
        }

        this.mVideoTransmissonCondition.setChecked( isVideoWifi );
        this.mVideoAutoSave.setChecked( isVideoSave );

        User mCurrentUser = HupanApplication.getInstance( ).getCurrentUser( );
        if ( mCurrentUser != null ) {
            // The listener is already attached to mGenderGroup, so checking a radio button here
            // fires onCheckedChanged and posts a REQUEST_GENDER message.
            if ( getString( R.string.man ).equals( mCurrentUser.getGender( ) ) ) {
                mMaleButton.setChecked( true );
            } else if ( getString( R.string.women ).equals( mCurrentUser.getGender( ) ) ) {
                mFemailButton.setChecked( true );
            }
        }

    }

    /**
     * Shows the optional upgrade dialog when ApplicationHelper reports an update. Otherwise it
     * shows an alert whose message ends with the local version name.
     */
    private void checkVersion( ) {
        if ( ApplicationHelper.isShouldUpdate( ) ) {
            UpgradeDialogHelper mDialogHelper = new UpgradeDialogHelper( );
            mDialogHelper.showOptionalUpgradeDialog( mContext, ApplicationHelper.getUpdateDesc( ) );
        } else {
            new AlertDialog.Builder( mContext ).setTitle( R.string.soft_upgrade )
                                               .setMessage( getString( R.string.soft_dont_upgrade_message ) + this.versionName )
                                               .setPositiveButton( R.string.ok_btn, null ).show( );
        }
    }

    private void initMessageSetting( ) {
        PushMsgCallback callback = new PushMsgCallback( this );
        RequestParams params = null;
        callback.execute( params );

    }

    /**
     * Clears the login through the application and opens EntryActivity. This activity is not
     * finished here.
     */
    final public void logout( ) {
        HupanApplication.getInstance( ).logout( );
        startActivity( new Intent( SettingsActivity.this, EntryActivity.class ) );
    }

    /**
     * The button's tag is the request key and its checked state, as "true" or "false", is the
     * value. For example, checking mReplyMe sends "reply" = "true". The button goes to
     * PushToggleCallback together with the params.
     */
    private void messageSetting( ToggleButton switchButton ) {
        RequestParams params = new RequestParams( );
        params.put( (String)switchButton.getTag( ), switchButton.isChecked( ) + "" );
        params.put( "PUT", "" );
        PushToggleCallback callback = new PushToggleCallback( this, switchButton );
        callback.execute( params );

    }

    /**
     * Refreshes the visible profile rows from the current User. It runs from onResume, so changes
     * made in screens started from onClick appear on return.
     */
    private void onUpdateInfor( ) {
        User mCurrentUser = HupanApplication.getInstance( ).getCurrentUser( );
        String mName = mCurrentUser.getUserName( );

        if ( mName == null ) {
            mNameText.setText( "" );
        } else {
            mNameText.setText( mName );
        }

        String account = mCurrentUser.getPhoneNum( );
        if ( account != null && !"".equals( account ) ) {
            StringBuffer sb = new StringBuffer( account );
            // Hides characters 3 to 6 of the phone number, so "13812345678" is shown as
            // "138****5678". It expects at least three characters; a shorter end is clamped by
            // StringBuffer.replace.
            sb.replace( 3, 7, "****" );
            ( (TextView)findViewById( R.id.account ) ).setText( sb.toString( ) );
        } else {
            ( (TextView)findViewById( R.id.account ) ).setText( "" );
        }

        String gender = mCurrentUser.getGender( );
        if ( !TextUtils.isEmpty( gender ) ) {
            if ( getString( R.string.man ).equals( gender ) ) {
                // Checking the group here also fires onCheckedChanged, just as in UpdateNotify.
                mGenderGroup.check( R.id.gender_male );
            } else if ( getString( R.string.women ).equals( gender ) ) {
                mGenderGroup.check( R.id.gender_female );
            }
        }

        setEmail( mCurrentUser );

        String birthday = mCurrentUser.getBirthday( );
        if ( !TextUtils.isEmpty( birthday ) ) {
            this.mBirthday.setText( birthday );
            try {
                // Parses with the default-locale date format. Calendar.MONTH is zero-based, which
                // is what DatePickerDialog expects. If parsing fails, the exception is swallowed
                // and the previous mYear, mMonth and mDay stay.
                Date date = SimpleDateFormat.getDateInstance( ).parse( birthday );
                Calendar calendar = Calendar.getInstance( );
                calendar.setTime( date );
                this.mYear = calendar.get( Calendar.YEAR );
                this.mMonth = calendar.get( Calendar.MONTH );
                this.mDay = calendar.get( Calendar.DATE );

            } catch ( Exception e ) {
            }

        }

    }

    /**
     * Sends the birthday string with the user id and hands both to BirthdayUpdateCallback.
     */
    public final void requestBirthday( String birthday ) {
        RequestParams params = new RequestParams( );
        params.put( "uid", String.valueOf( HupanApplication.getInstance( ).getCurrentUser( ).getUserId( ) ) );
        params.put( "birthday", birthday );
        params.put( "PUT", "" );
        BirthdayUpdateCallback callback = new BirthdayUpdateCallback( this, birthday );
        callback.execute( params );
    }

    /**
     * Sends the gender string with the user id and hands both to GenderUpdateCallback.
     */
    public final void requestGender( String gender ) {
        RequestParams params = new RequestParams( );
        params.put( "uid", String.valueOf( HupanApplication.getInstance( ).getCurrentUser( ).getUserId( ) ) );
        params.put( "gender", gender );
        params.put( "PUT", "" );
        GenderUpdateCallback callback = new GenderUpdateCallback( this, gender );
        callback.execute( params );
    }

    /**
     * When isMailCheck is false, the stored address is shown, and the arrow is hidden if there is
     * none. When it is true, the no_validate text is shown instead of the address.
     */
    private void setEmail( User user ) {
        boolean check = user.isMailCheck( );
        if ( !check ) {
            String email = user.getEmail( );
            if ( !TextUtils.isEmpty( email ) ) {
                mailText.setText( email );
            } else {
                mailText.setText( "" );
                mailArrow.setVisibility( View.GONE );
            }
        } else {
            mailText.setText( getString( R.string.no_validate ) );
        }
    }

    @Override
    public void onCheckedChanged( RadioGroup group, int checkId ) {
        // Other ids are ignored. The request itself is left to myHandler.
        switch ( checkId ) {
            case R.id.gender_male:
                this.myHandler.sendMessage( this.myHandler.obtainMessage( REQUEST_GENDER, getString( R.string.man ) ) );
                break;
            case R.id.gender_female:
                this.myHandler.sendMessage( this.myHandler.obtainMessage( REQUEST_GENDER, getString( R.string.women ) ) );
                break;

        }
    }

    @Override
    public void onClick( View v ) {
        if ( ChangeName( ) ) {
            return;
        }
        switch ( v.getId( ) ) {
            case R.id.name_item:
                // The editor opens only when online and not already open. Registering the board as
                // a click target means a tap outside the field reaches ChangeName through onClick.
                if ( NetworkUtil.isNetworkAvailable( mContext ) && this.mNameText.getVisibility( ) == View.VISIBLE ) {
                    mNameText.setVisibility( View.GONE );
                    mNameEdit.setVisibility( View.VISIBLE );
                    mNameEdit.setText( mNameText.getText( ) );
                    mNameEdit.requestFocus( );
                    board.setOnClickListener( this );
                    mImm.showSoftInput( mNameEdit, InputMethodManager.SHOW_IMPLICIT );
                }
                break;

            case R.id.modify_pw_item:
                Intent mPWIntent = new Intent( this, ModifyPwdActivity.class );
                mPWIntent.putExtra( "Mode", "Modify" );
                startActivity( mPWIntent );
                break;

            case R.id.modify_account_item:
                String account = HupanApplication.getInstance( ).getCurrentUser( ).getPhoneNum( );
                // Both branches open AccountActivatingActivity. The "Mode" = "Modify" extra is
                // added only when a phone number already exists.
                if ( account == null || "".equals( account ) ) {
                    Intent mActivateIntent = new Intent( this, AccountActivatingActivity.class );
                    startActivity( mActivateIntent );
                } else {
                    Intent mAccountIntent = new Intent( this, AccountActivatingActivity.class );
                    mAccountIntent.putExtra( "Mode", "Modify" );
                    startActivity( mAccountIntent );
                }
                break;

            case R.id.setting_birthday_layout:
                // Dialog id 1 is built once in onCreateDialog and reset to the current date fields
                // in onPrepareDialog before each showing.
                showDialog( 1 );
                break;

            case R.id.btn_notify_replay_me:
                messageSetting( mReplyMe );
                break;

            case R.id.btn_notify_add_me:
                messageSetting( mAddMe );
                break;

            case R.id.btn_notify_share_to_me:
                messageSetting( mShareToMe );
                break;

            case R.id.btn_video_transmission_condition:
                // The video and picture switches are stored only in the local preference file,
                // under the keys UpdateNotify reads.
                this.mSp.edit( ).putBoolean( "notify_video_wifi", this.mVideoTransmissonCondition.isChecked( ) ).commit( );
                break;

            case R.id.btn_video_auto_save_at_album:
                this.mSp.edit( ).putBoolean( "notify_video_save", this.mVideoAutoSave.isChecked( ) ).commit( );
                break;
            case R.id.btn_picture_preferences:
                this.mSp.edit( ).putBoolean( "notify_picture_save", mPictureButton.isChecked( ) ).commit( );
                break;

            case R.id.btn_friend_preferences:
                SetPreferences( this.mPreferences.isChecked( ) );
                break;
            case R.id.gestures_lockscreen_item:
                // Records that the lock-screen entry was opened before starting its screen.
                this.mSp.edit( ).putBoolean( "new_function_lockscreen", true ).commit( );
                startActivity( new Intent( this, LockscreenSettingActivity.class ) );
                break;

            case R.id.version_update:
                checkVersion( );
                break;

            case R.id.logoff_item:
                CurrentUserInfo info = HupanApplication.getInstance( ).getLoginedUserInfo( );
                String message;

                // The shorter exit message is used only when the user has no phone number and
                // there is no logged-in user info. Otherwise the second message is used.
                if ( HupanApplication.getInstance( ).getCurrentUser( ).getPhoneNum( ) == null && info == null ) {
                    message = getString( R.string.exit_hupan_message );
                } else {
                    message = getString( R.string.exit_hupan_message2 );
                }
                new AlertDialog.Builder( this ).setTitle( R.string.label_logoff ).setMessage( message )
                                               .setPositiveButton( R.string.ok_btn, new LogoutClickListener( this ) )
                                               .setNegativeButton( R.string.cancel_btn, null ).show( );
                break;

            case R.id.back_btn:
                // Hides the keyboard in case the name editor was open when leaving.
                mImm.hideSoftInputFromWindow( mNameEdit.getWindowToken( ), 0 );
                finish( );
                break;

            case R.id.mail_layout:
                Intent mIntent = new Intent( this, ModifyMailActivity.class );
                startActivity( mIntent );
                break;
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {

        // The layout must be set before any findViewById. mImm and myHandler are created before
        // the listeners that use them can fire.
        super.onCreate( savedInstanceState );
        setContentView( R.layout.settings );
        myHandler = new SettingsHandler( this );
        mImm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
        mContext = this;

        this.mBackBtn = (ImageButton)findViewById( R.id.back_btn );
        this.mBackBtn.setOnClickListener( this );

        this.mModifyAccount = (RelativeLayout)findViewById( R.id.modify_account_item );
        this.mModifyAccount.setOnClickListener( this );

        findViewById( R.id.main_setting ).setOnClickListener( this );

        this.nameLayout = (RelativeLayout)findViewById( R.id.name_item );
        this.nameLayout.setOnClickListener( this );
        this.mNameText = (TextView)findViewById( R.id.edit_name );
        this.mNameEdit = (EditText)findViewById( R.id.edit_name_2 );
        this.mNameEdit.setOnFocusChangeListener( this );
        // Caps the name editor at 12, with name_limit as the message.
        TopicUtils.setLengthFilter( this, this.mNameEdit, 12, getString( R.string.name_limit ) );

        this.passwordLayout = (RelativeLayout)findViewById( R.id.modify_pw_item );
        this.passwordLayout.setOnClickListener( this );

        mReplyMe = (ToggleButton)findViewById( R.id.btn_notify_replay_me );
        mReplyMe.setTag( "reply" );
        mReplyMe.setOnClickListener( this );

        mAddMe = (ToggleButton)findViewById( R.id.btn_notify_add_me );
        mAddMe.setTag( "invited" );
        mAddMe.setOnClickListener( this );

        mPreferences = (ToggleButton)findViewById( R.id.btn_friend_preferences );
        mPreferences.setOnClickListener( this );

        this.mShareToMe = (ToggleButton)findViewById( R.id.btn_notify_share_to_me );
        this.mShareToMe.setTag( "receive_share" );
        this.mShareToMe.setOnClickListener( this );

        this.mPictureButton = (ToggleButton)findViewById( R.id.btn_picture_preferences );
        this.mPictureButton.setOnClickListener( this );

        this.mGenderGroup = (RadioGroup)findViewById( R.id.gender_choose );
        this.mGenderGroup.setOnCheckedChangeListener( this );
        this.mMaleButton = (RadioButton)findViewById( R.id.gender_male );
        this.mFemailButton = (RadioButton)findViewById( R.id.gender_female );

        findViewById( R.id.version_update ).setOnClickListener( this );
        findViewById( R.id.logoff_item ).setOnClickListener( this );

        findViewById( R.id.board ).setOnClickListener( this );

        mVideoTransmissonCondition = (ToggleButton)findViewById( R.id.btn_video_transmission_condition );
        mVideoTransmissonCondition.setOnClickListener( this );

        mVideoAutoSave = (ToggleButton)findViewById( R.id.btn_video_auto_save_at_album );
        mVideoAutoSave.setOnClickListener( this );

        board = findViewById( R.id.board );

        this.mBirthday = (TextView)findViewById( R.id.setting_birthday_text );
        this.mBirthdayLayout = (ViewGroup)findViewById( R.id.setting_birthday_layout );
        this.mBirthdayLayout.setOnClickListener( this );

        String smallPicString1 = getString( R.string.setting_big_image );
        String smallPicString2 = getString( R.string.setting_image_mode_ds );
        String smallPicString = smallPicString1 + smallPicString2;
        SpannableStringBuilder builder = new SpannableStringBuilder( smallPicString );
        ForegroundColorSpan blackSpan = new ForegroundColorSpan( getResources( ).getColor( R.color.message_read_color ) );
        builder.setSpan( blackSpan, 0, smallPicString1.length( ), Spannable.SPAN_INCLUSIVE_INCLUSIVE );
        AbsoluteSizeSpan smallSpan = new AbsoluteSizeSpan( HupanApplication.dipToPx( mContext, 21.0F ) );
        builder.setSpan( smallSpan, 0, smallPicString1.length( ), Spannable.SPAN_INCLUSIVE_INCLUSIVE );
        ForegroundColorSpan greySpan = new ForegroundColorSpan( getResources( ).getColor( R.color.settings_gray_title ) );
        builder.setSpan( greySpan, smallPicString1.length( ), smallPicString.length( ), Spannable.SPAN_INCLUSIVE_INCLUSIVE );
        AbsoluteSizeSpan smallSpan2 = new AbsoluteSizeSpan( HupanApplication.dipToPx( mContext, 14.0F ) );
        builder.setSpan( smallSpan2, smallPicString1.length( ), smallPicString.length( ), Spannable.SPAN_INCLUSIVE_INCLUSIVE );

        User mCurrentUser = HupanApplication.getInstance( ).getCurrentUser( );
        // Reads the current user without a null check, unlike the check further down at outSite.
        mSp = getSharedPreferences( "user_" + mCurrentUser.getUserId( ), Context.MODE_PRIVATE );

        TextView mVersionNow = (TextView)findViewById( R.id.txtVersionNow );
        versionName = ApplicationHelper.getStrLocalversion( );
        newVersionName = ApplicationHelper.getStrServerversion( );
        // Shows the local version as "(v" + version + ")". The new-version row is visible only
        // when an update is reported.
        mVersionNow.setText( "(v" + versionName + ")" );
        RelativeLayout versionLayout = (RelativeLayout)findViewById( R.id.version_new );

        if ( ApplicationHelper.isShouldUpdate( ) ) {
            versionLayout.setVisibility( View.VISIBLE );
            ( (TextView)findViewById( R.id.txtVersionValue ) ).setText( newVersionName );
        } else {
            versionLayout.setVisibility( View.GONE );
        }

        this.mailLayout = (RelativeLayout)findViewById( R.id.mail_layout );
        mailLayout.setOnClickListener( this );
        this.mailArrow = (ImageView)findViewById( R.id.mail_arrow );
        this.mailText = (TextView)findViewById( R.id.mail );

        this.tbnameLayout = (RelativeLayout)findViewById( R.id.tb_name_item );
        this.tbNameView = (TextView)findViewById( R.id.tb_name );

        this.divider1 = findViewById( R.id.divider1 );
        this.divider2 = findViewById( R.id.divider2 );
        this.divider3 = findViewById( R.id.divider3 );
        User user = HupanApplication.getInstance( ).getCurrentUser( );
        if ( user != null ) {
            outSite = user.getOutSite( );
        }
        // Value 1 shows the outside-name row in place of mail, phone and password. Values 2 and 3
        // hide the same rows and the first divider, and restyle the birthday row as the last item.
        if ( outSite == 1 ) {
            // 如果是淘宝账户，隐藏账户绑定手机号与修改密码
            divider2.setVisibility( View.GONE );
            divider3.setVisibility( View.GONE );
            mailLayout.setVisibility( View.GONE );
            mModifyAccount.setVisibility( View.GONE );
            passwordLayout.setVisibility( View.GONE );
            tbnameLayout.setVisibility( View.VISIBLE );
            tbNameView.setText( mCurrentUser.getOutName( ) );
        } else if ( outSite == 2 || outSite == 3 ) {
            divider2.setVisibility( View.GONE );
            divider3.setVisibility( View.GONE );
            mailLayout.setVisibility( View.GONE );
            mModifyAccount.setVisibility( View.GONE );
            passwordLayout.setVisibility( View.GONE );
            mBirthdayLayout.setBackgroundResource( R.drawable.setting_item_bottom );
            divider1.setVisibility( View.GONE );
        }

        this.mRltGesturesLockscreen = (RelativeLayout)findViewById( R.id.gestures_lockscreen_item );
        mRltGesturesLockscreen.setOnClickListener( this );

        // These run last, after every view they touch is bound and mSp is set.
        UpdateNotify( );
        initMessageSetting( );
        GetPreferences( );
    }

    @Override
    protected Dialog onCreateDialog( int id ) {
        Dialog dialog = null;
        switch ( id ) {
            case 1:
                // Only id 1 exists. Any other id returns null, so showDialog with it shows
                // nothing.
                dialog = new DatePickerDialog( this, mDateSetListener, mYear, mMonth, mDay );
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy( ) {
        super.onDestroy( );
    }

    @Override
    public void onFocusChange( View v, boolean hasFocus ) {
        // Losing focus on the name editor commits it the same way a click does.
        if ( v.getId( ) == R.id.edit_name_2 && !hasFocus ) {
            ChangeName( );
        }

    }

    @Override
    protected void onPause( ) {
        super.onPause( );
    }

    @Override
    protected void onPrepareDialog( int id, Dialog dialog ) {
        switch ( id ) {
            case 1:
                ( (DatePickerDialog)dialog ).updateDate( mYear, mMonth, mDay );
                break;
        }
    }

    @Override
    protected void onResume( ) {
        // Runs on every resume, including the first one after onCreate, so the profile rows are
        // filled before the screen is shown.
        onUpdateInfor( );
        super.onResume( );
    }
}
