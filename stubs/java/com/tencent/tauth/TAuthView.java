/*
 * Stand-in for the sign-in screen of the Tencent (QQ) open SDK (com.tencent.tauth), which cannot
 * be had here. It signs in with a QQ number typed on a plain form, talks to no server, and hands
 * the result back as a broadcast of AUTH_BROADCAST with the access token and open id, or with
 * ERROR_RET when the user leaves the form.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TAuthView extends Activity implements View.OnClickListener {

    public static final String AUTH_BROADCAST = "com.tencent.auth.BROWSER";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String EXPIRES_IN = "expires_in";
    public static final String OPENID = "openid";
    public static final String ERROR_RET = "error";

    private EditText account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        account = new EditText(this);
        account.setHint("QQ号码");
        layout.addView(account);
        Button login = new Button(this);
        login.setText("授权并登录");
        login.setOnClickListener(this);
        layout.addView(login);
        setContentView(layout);
    }

    /** Signs in as the typed QQ number on behalf of the app named by the "client_id" extra. */
    @Override
    public void onClick(View v) {
        String number = account.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            return;
        }
        // The token and its fixed expiry are made up here from the app id, the number and the
        // time; the Tencent SDK's sign-in page gets them from QQ's server.
        Intent result = new Intent(AUTH_BROADCAST);
        result.putExtra(ACCESS_TOKEN, "qq-" + getIntent().getStringExtra("client_id") + "-" + number
                + "-" + System.currentTimeMillis());
        result.putExtra(EXPIRES_IN, "7776000");
        result.putExtra(OPENID, "qq" + number);
        sendBroadcast(result);
        finish();
    }

    /** Leaving the form cancels the sign-in; the result then carries ERROR_RET instead of a token. */
    @Override
    public void onBackPressed() {
        sendBroadcast(new Intent(AUTH_BROADCAST).putExtra(ERROR_RET, "access_denied"));
        finish();
    }
}
