/*
 * Collects credentials and sends one login request to the chosen server. Normally they come from
 * the form; right after an app update they come from saved preferences. On success the returned
 * profile is written to shared preferences key by key. The flow then either hands the token back
 * to a calling activity, or runs data initialisation and moves on to pattern setup, a
 * default-password screen or MainActivity. The fields mUserID, mPassword, mServerURL and remmberMe
 * carry values from getLogin or autoLogin into sendLoginRequest, and later into saveUserInfo and
 * goToMainActivity. One progress dialog stays open across both the request and initialisation.
 */
package com.zallevan.officehelper.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.helper.HelperActivity;
import com.zallevan.officehelper.activity.resetpasswd.ResetPasswdActivity;
import com.zallevan.officehelper.activity.setting.pattern.PatternInitActivity;
import com.zallevan.officehelper.activity.setting.pattern.PatternUtil;
import com.zallevan.officehelper.base.InitData;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.result.UserInfoResult;
import com.zallevan.officehelper.protocol.send.UserLogin;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.setting.AppUpdate;
import com.zallevan.officehelper.setting.LanguageSetting;
import com.zallevan.officehelper.util.AppUtil;
import com.zallevan.officehelper.util.PlatformUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

/**
 * 用户登录界面
 *
 */
public class LoginActivity extends Activity{

    // Values for user and password at the time of the login attempt.
    private String mUserID;
    /**
     * Plain-text password; it is saved to preferences on success and compared with the default
     * password in goToMainActivity.
     */
    private String mPassword;

    private String mServerURL;

    /**
     * Saved as the remember-login flag, which HomeActivity reads to decide whether login can be
     * skipped.
     */
    private boolean remmberMe;

    private SharedPreferences mSharedPreferences;

    // UI references.
    private EditText mUserIdView;
    private EditText mPasswordView;
    private EditText mServerURLView;
    private CheckBox remmberMeBox;
    private CheckBox server;
    private TextView sercer_tv;
    private Button submitBtn;
    private ProgressDialog progressDialog;
    private ImageView appNameImage;
    private RelativeLayout loginLayout;
    public static final String EXT_IS_AUTHOR_LOGIN = "isAuthorLogin";
    public static final String ACTION_LOGIN_BY_SHARE_MSG = "login.by.share.msg";
    public static final String EXT_TOKEN = "token";
    /**
     * Counts long presses on the logo and is never reset, so the server URL field becomes visible
     * from the third press onward and stays visible.
     */
    private int showServerView = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 与BaseActivity一样，先应用所选语言
        LanguageSetting.updateLocaleConfig(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must be set before initLoginForm, which reads it and may start an automatic login.
        mSharedPreferences = MyApplication.getPref();
        init();
        initLoginForm();
        showHelper();
        CheckNewVersion();
    }

    private void CheckNewVersion() {
        AppUpdate updater = new AppUpdate(this);
        updater.setShowToast(false);
        updater.checkNewVersion();
    }

    private void dialog(String str){
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setMessage(str);
        builder.setPositiveButton(getString(R.string.but_submit), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        AlertDialog dialog =builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // 首次使用时显示帮助页面
    private void showHelper() {
        // The help screen opens on top of this one whenever the flag is missing or false.
        Boolean isShow=mSharedPreferences.getBoolean("hasShowHelp", false);
        if (!isShow){
            Intent i = new Intent(this, HelperActivity.class);
            startActivity(i);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * 实例化活动中的成员变量，包括按钮、文本框、布局等
     */
    private void init(){
        appNameImage = (ImageView) findViewById(R.id.home_logo_iv);
        loginLayout = (RelativeLayout) findViewById(R.id.login_layout);
        // Set up the login form.
        mUserIdView = (EditText) findViewById(R.id.user_id);
        mPasswordView = (EditText) findViewById(R.id.password);
        mServerURLView = (EditText) findViewById(R.id.login_server_url);
        remmberMeBox = (CheckBox) findViewById(R.id.loging_remmber_user_checkbox);
        server=(CheckBox)findViewById(R.id.server);
        submitBtn=(Button)findViewById(R.id.sign_in_button);
        sercer_tv=(TextView)findViewById(R.id.sercer_tv);
        sercer_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(LoginActivity.this,ServerActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化成员变量中控件，包括按钮、文本框等
     */
    private void initLoginForm() {
        // The saved server URL fills the field even while the field is hidden, so a login made
        // without revealing it uses the stored or default address.
        mServerURLView.setText(mSharedPreferences.getString("serverURL", "https://server.example"));
        // Remember-login defaults to true here, while autoLogin reads the same key with a default
        // of false.
        remmberMeBox.setChecked(mSharedPreferences.getBoolean("remmberloginstatus", true));
        server.setChecked(mSharedPreferences.getBoolean("server", true));
        if (mSharedPreferences.getBoolean("remmberloginstatus", true))
            mUserIdView.setText(MyApplication.getPref().getString("fullUserid", ""));

        this.findViewById(R.id.login_forgot_password_tv).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent i = new Intent(LoginActivity.this, ResetPasswdActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                });

        loginLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Util.hideKeyboard(null, LoginActivity.this);
            }
        });

        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Both the send and the done keyboard actions submit the form; returning true
                // consumes the action.
                if (id == EditorInfo.IME_ACTION_SEND || id == EditorInfo.IME_ACTION_DONE) {
                    getLogin();
                    return true;
                }
                return false;
            }
        });

        // appNameImage长按显示ServerView
        appNameImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showServerView += 1;
                if (showServerView >= 3) {
                    mServerURLView.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.sign_in_button:
                        getLogin(); //登陆
                        break;
                }
            }
        });

        // Runs last, after listeners and fields are set up, and sends saved credentials rather
        // than the form contents.
        if (needAutoLogin()){ //判断是否自动登陆
            autoLogin();
        }

    }

    /**
     * 自动登录
     */
    protected void autoLogin() {
        // Reads the values written by saveUserInfo after an earlier success; an empty saved
        // password makes sendLoginRequest stop with a toast.
        mUserID = mSharedPreferences.getString("fullUserid", "");
        mPassword = mSharedPreferences.getString("userpasswd", "");
        mServerURL = mSharedPreferences.getString("serverURL", "https://server.example");
        remmberMe = mSharedPreferences.getBoolean("remmberloginstatus", false);
        sendLoginRequest();
    }

    /**
     * 获取账户信息：账号对应的UserId、password、ServerURL、RememberMe（勾选信息）
     */
    private void getLogin() {

        // A manual login requires the server checkbox to be ticked; autoLogin skips this check.
        if (!server.isChecked()) {
            Util.sendToast(R.string.server_toast);
            return;
        }

        mUserID = mUserIdView.getText().toString();
        mPassword = mPasswordView.getText().toString();
        mServerURL = mServerURLView.getText().toString();
        remmberMe = remmberMeBox.isChecked();

        sendLoginRequest();
    }

    /**
     * 发送请求数据到服务器端（包含账号对应的UserId、password及客户端信息）
     */
    private void sendLoginRequest(){
        // A blank password gives a toast and sends no request, so no progress dialog appears
        // either.
        if (StringUtil.isBlank(mPassword)) {
            Util.sendToast(R.string.passwd_null_error);
        } else {
            UserLogin loginSend = new UserLogin();
            loginSend.setUserId(mUserID);
            try {
                // A fixed suffix is appended to the password and the result is Base64-encoded; if
                // encoding throws, the request is still sent without a password set.
                String textToBase64 = StringUtil.textToBase64(mPassword + "PASSWORD_SALT_PLACEHOLDER");
                loginSend.setPassword(textToBase64);
            } catch (Exception e) {
                e.printStackTrace();
            }
            loginSend.setClientType(PlatformUtil.getClientInfo());
            loginSend.setVersion(AppUtil.getCurrentVersion());
            // Sent without a token; the reply is parsed as USERINFO and delivered to requestLogin.
            HttpProtocolService.sendProtocol(mServerURL + "/helper/login/do", loginSend,
                    "POST.NOTOKEN", ProtocolType.USERINFO,
                    requestLogin);
            // The dialog stays open until the request fails, the token is handed back, or
            // initDataCallBack finishes.
            showProgress();
        }
    }

    RequestResult requestLogin = new RequestResult() {
        @Override
        public ProtocolType getType() {
            return ProtocolType.USERINFO;
        }

        @Override
        public void onSuccess(Object obj) {
            super.onSuccess(obj);

            // Compared before saveUserInfo overwrites fullUserid; when a different user logs in,
            // the saved showApps value is cleared.
            if (!mSharedPreferences.getString("fullUserid", "").equals(
                    mUserID)) {
                putString("showApps", null);
            }

            UserInfoResult userInfo = ((UserInfoResult) obj);
            saveUserInfo(userInfo); //保存用户信息

            // A caller that set EXT_IS_AUTHOR_LOGIN gets RESULT_OK with the token in EXT_TOKEN,
            // and no data initialisation runs.
            if (getIntent().getBooleanExtra(EXT_IS_AUTHOR_LOGIN, false)) {
                Intent data = new Intent();
                if (userInfo != null) {
                    data.putExtra(EXT_TOKEN, userInfo.getToken());
                }
                setResult(RESULT_OK, data);
                progressDialog.dismiss();
                finish();
            } else {
                InitData initData = new InitData(LoginActivity.this);
                // The same dialog is reused with a new message while initialisation runs;
                // initDataCallBack closes it.
                initData.startUpdate(initDataCallBack, true, true);
                progressDialog.setMessage(getString(R.string.init_data_progress));
            }
        }

        @Override
        public void onFailure(CharSequence errorMessage) {
            progressDialog.dismiss();
            Util.sendToast(LoginActivity.this, errorMessage.toString());

        }

        @Override
        public void OnErrorResult(CharSequence info) {
            progressDialog.dismiss();
            Util.sendToast(R.string.login_failed);
        }
    };

    private InitData.InitDataCallBack initDataCallBack = new InitData.InitDataCallBack() {
        @Override
        public void onFinish() {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A launch with the share-message action returns RESULT_OK to its caller instead of
            // opening the main screen.
            if (ACTION_LOGIN_BY_SHARE_MSG.equals(getIntent().getAction())) {
                setResult(RESULT_OK);
                finish();
            } else {
                goToMainActivity();
            }
        }
    };

    /**
     * The dialog is created on the first attempt and reused on later ones.
     */
    private void showProgress() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog
                .setMessage(getString(R.string.login_progress_signing_in));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

    }

    private void goToMainActivity() {
        MyApplication.cancelForceShowPattern();
        // Pattern setup comes first; the default-password check below only runs when no pattern
        // setup is needed.
        if (PatternUtil.isPasswordNeedInit()){
            startActivity(new Intent(this, PatternInitActivity.class));
            finish();
            overridePendingTransition(0, 0);
        }else {
            MyApplication.cancelForceShowPattern();
            Intent intent = new Intent();
            Class<?> goToClazz = MainActivity.class;
            // Guests never see the default-password screen; other users see it when mPassword
            // equals the fixed default string. This also applies to auto login, because autoLogin
            // loads the saved password.
            boolean isGuest = mSharedPreferences.getBoolean("isGuestUser", false);
            // 仍在使用默认密码时，先跳转到修改默认密码页面
            if (!isGuest && "DEFAULT_PASSWORD_PLACEHOLDER".equals(mPassword))
                goToClazz = ModifyDefaultPasswordActivity.class;
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, goToClazz);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.activity_zoom_in, R.anim.activity_zoom_out);
        }
    }

    private void putString(String key, String value) {
        // commit writes synchronously, so each key is stored before the next put begins.
        mSharedPreferences.edit().putString(key, value).commit();
    }

    private void putBoolean(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).commit();
    }



    private void putInt(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).commit();
    }

    /**
     * 保存用户信息
     */
    private void saveUserInfo(UserInfoResult userInfo) {
        // Everything sits in one try block, so an exception partway, such as a null userInfo or
        // nested object, keeps the keys already written and skips the rest.
        try {
            Log.i("resetPasswd", "user info is: " + userInfo.getUserInfo().getName());
            putString("fullUserid", mUserID);

            putString("serverURL", mServerURL);
            putBoolean("remmberloginstatus", remmberMe);
            putString("lastdomain", userInfo.getUserInfo().getDomain());
            putString("currenttoken", userInfo.getToken()); //当前会话token
            putString("userid", userInfo.getUserInfo().getId());
            putString("userpasswd", mPassword);
            putString("username", userInfo.getUserInfo().getName());
            putString("userphotoweb", userInfo.getUserInfo().getPhotoURL());
            putString("usermoblie", userInfo.getUserInfo().getMobilePhone());
            putString("useripphone", userInfo.getUserInfo().getIpPhone());
            putString("userhomephone", userInfo.getUserInfo().getHomePhone());
            putString("useremail", userInfo.getUserInfo().getEmail());
            putString("userjob", userInfo.getUserInfo().getJob());
            putString("userdept", getDeptInfo(userInfo.getUserInfo().getDept()));
            int domainType = userInfo.getUserInfo().getDomainType();
            putInt("domainType", domainType);
            // Domain type 3 marks a guest; any other value stores false, so a guest flag left by
            // an earlier user is replaced.
            if (3 == domainType) {
                putBoolean("isGuestUser", true);
            } else {
                putBoolean("isGuestUser", false);
            }
            putString("minaServer", userInfo.getUserInfo().getParam().getMinaServer());
            putInt("minaPort", userInfo.getUserInfo().getParam().getMinaPort());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: "k=A,k=B" splits on '=' and ',' into k, A, k, B; the odd indices read from the end
     * give B then A, joined as "B - A" once the last three characters, the trailing " - ", are
     * cut. Input with no odd index, such as a single token, leaves the builder empty, so substring
     * throws and null is returned; blank input also returns null.
     */
    private String getDeptInfo(String deptInfo) {
        String result = null;
        if (!StringUtil.isBlank(deptInfo)) {
            try {
                String[] deptInfos = deptInfo.split("[=,]");
                StringBuilder mBuilder = new StringBuilder();
                // 倒序取出奇数位置的值，以" - "连接
                for (int i = deptInfos.length - 1; i >= 0; i--) {
                    if (i%2==1) {
                        mBuilder.append(deptInfos[i]).append(" - ");
                    }
                }
                result = mBuilder.substring(0, mBuilder.length()-3);
            } catch (Exception e){
                result = null;
            }
        }
        return  result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 是否需要自动登录
     */
    protected boolean needAutoLogin() {
        // Auto login happens only when AppUpdate reports the first login after an update.
        return AppUpdate.isFirstLoginAfterUpdate();
    }


}
