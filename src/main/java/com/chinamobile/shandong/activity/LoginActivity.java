/*
 * Login screen. The username and password fields are prefilled from saved preferences unless the
 * screen is opened with isforgetPwd. The login button is enabled only while the username has
 * exactly 11 characters and the password at least 4. Logging in posts both values to VerifyAccount
 * through HttpHelper, and a successful reply is parsed and handed to LoginLogoutAction with the
 * entered credentials. The register and forgot-password buttons open RegActivity in different
 * modes and close this screen. Back exits the application and kills the process.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.anony.okhttp.BaseResponseHandler;
import com.anony.okhttp.RequestParams;
import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.http.HttpHelper;
import com.chinamobile.shandong.http.HttpRequestUrl;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.GSApplication;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.LoginLogoutAction;
import com.chinamobile.shandong.util.SharedPreferencesHelper;
import com.chinamobile.shandong.util.VpAux;
import com.chinamobile.shandong.util.ZteUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi", "HandlerLeak"})
@SuppressWarnings("deprecation")
public class LoginActivity extends BaseActivity {

    private EditText et_username = null;
    private EditText et_password = null;
    private Button btn_forgetpw = null;
    private Button btn_login = null;

    private SharedPreferencesHelper mHelper = null;

    // Captured when login is tapped, so the response callback passes the values that were sent,
    // not any later edits.
    private String username = "";
    private String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mHelper = SharedPreferencesHelper.getInstance(this);
        initialization();
        // ADJUST_PAN pans the window to keep the focused field visible instead of resizing the
        // layout.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The font file must exist in assets; otherwise Typeface.createFromAsset throws.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/lantxh.TTF");
        btn_login.setTypeface(tf);
    }

    private void initialization() {

        initView();
        // The extra defaults to false, so a normal launch prefills the saved credentials.
        boolean isforgetPwd = getIntent().getBooleanExtra("isforgetPwd", false);

        if (!isforgetPwd)
        {
            // The watchers are already attached, so these setText calls run the enable rule.
            // Setting the username first disables the button because the password is still empty,
            // and setting the password then enables it if both lengths fit.
            et_username.setText(mHelper.getStringValue(Contents.Shared.username));
            et_password.setText(mHelper.getStringValue(Contents.Shared.password));
        }
    }


    @Override
    public void onBackPressed() {
        // super finishes this activity, then the application-wide exit runs and the process is
        // killed, which also ends every other activity.
        super.onBackPressed();
        GSApplication.getInstance().exit(this);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void login() {
        username = et_username.getText().toString();
        password = et_password.getText().toString();
        // Checked again here because login is public and can be called without the button; if
        // either field is empty, only a toast is shown and no request is sent.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            ZteUtil.showToast(this,
                    getString(R.string.LoginActivity_login_input),
                    Toast.LENGTH_SHORT);
            return;
        }

        // Dismissed in onFinish, which runs after either onSuccess or onFailure.
        LoadingDialog.showLoading(this);

        RequestParams params = new RequestParams();
        params.put(Contents.HttpKey.Username, username);
        params.put(Contents.HttpKey.Password, password);
        HttpHelper.loadHttpData(HttpRequestUrl.VerifyAccount, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int code, String responseString) {
                Log.e("HttpHelper", "========== login \uff1a  " + responseString);
                // When HttpHelper.isSuccess rejects the reply, this callback does nothing more.
                if (!HttpHelper.isSuccess(LoginActivity.this, responseString, true)) {
                    return;
                }else{
                    try {
                        JSONObject json = new JSONObject(responseString);

                        LoginLogoutAction.onLoginSuccessFromLoginActivity(
                                LoginActivity.this, json, username, password);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int code, String responseString) {
                super.onFailure(code, responseString);
                HttpHelper.httpFailure(LoginActivity.this, code, responseString);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingDialog.dismissLoading();
            }
        });
    }

    public void preview(View view) {
    }

    // The login extra tells RegActivity which mode to open in. This screen finishes, so back from
    // registration does not return here.
    public void register(View view) {
        Intent intent = new Intent(this, RegActivity.class);
        intent.putExtra(Contents.IntentKey.login, Contents.IntentValue.reg);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        finish();
    }

    public void forgetpwd(View view) {
        Intent intent = new Intent(this, RegActivity.class);
        intent.putExtra(Contents.IntentKey.login, Contents.IntentValue.fogetpwd);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        finish();
    }

    private void initView() {

        et_username = (EditText) findViewById(R.id.edit_login_username);
        et_password = (EditText) findViewById(R.id.edit_login_pwd);
        btn_forgetpw = (Button) findViewById(R.id.btn_forget_pw);
        btn_login = (Button) findViewById(R.id.btn_login);

        // Appends " ?" to the label text from the layout.
        btn_forgetpw.setText(btn_forgetpw.getText() + " ?");


        et_username.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Log.e("onTextChanged", "===onTextChanged===CharSequence===\uff1a    "
                        + s);
                Log.e("onTextChanged", "===onTextChanged===start===\uff1a    "
                        + start);
                Log.e("onTextChanged", "===onTextChanged===before===\uff1a    "
                        + before);
                Log.e("onTextChanged", "===onTextChanged===count===\uff1a    "
                        + count);

                String pass = et_password.getText().toString().trim();
                // An 11-character username (not trimmed) with a trimmed password of 4 or more
                // characters enables the button; a 10-character username or a 3-character password
                // disables it.
                if (s.length() == 11 && pass.length() >= 4) {
                    btn_login.setEnabled(true);
                    btn_login.setBackgroundResource(R.drawable.edit_bg3);
                } else {
                    btn_login.setEnabled(false);
                    btn_login.setBackgroundResource(R.drawable.edit_bg2);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        et_password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only the length is logged, never the password itself
                Log.e("onTextChanged",
                        "===onTextChanged2===CharSequence===\uff1a    " + s.length());
                Log.e("onTextChanged", "===onTextChanged2===start===\uff1a    "
                        + start);
                Log.e("onTextChanged", "===onTextChanged2===before===\uff1a    "
                        + before);
                Log.e("onTextChanged", "===onTextChanged2===count===\uff1a    "
                        + count);

                // Mirrors the username watcher, but here the username is trimmed and the password
                // is not.
                String uname = et_username.getText().toString().trim();

                if (s.length() >= 4 && uname.length() == 11) {
                    btn_login.setEnabled(true);
                    btn_login.setBackgroundResource(R.drawable.edit_bg3);
                } else {
                    btn_login.setEnabled(false);
                    btn_login.setBackgroundResource(R.drawable.edit_bg2);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // login() runs only while the button is enabled, which the two watchers decide.
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    @Override
    protected void onDestroy() {
        destoryImageBackGround();
        super.onDestroy();
    }

    // Passes the activity and each of the screen's views to VpAux.destroyView.
    private void destoryImageBackGround()
    {
        VpAux.destroyView(this);
        VpAux.destroyView(findViewById(R.id.img_logo));
        VpAux.destroyView(findViewById(R.id.edit_login_username));
        VpAux.destroyView(findViewById(R.id.edit_login_pwd));
        VpAux.destroyView(findViewById(R.id.btn_Preview));
        VpAux.destroyView(findViewById(R.id.btn_login));
        VpAux.destroyView(findViewById(R.id.btn_forget_pw));
        VpAux.destroyView(findViewById(R.id.btn_register));
    }
}
