/*
 * Password login screen built on the social-login base. Leaving the username field triggers a
 * staff check that shows or hides the two-factor token field. The login action validates username
 * and password, then sends them with the trimmed token; on success it fetches the user profile,
 * stores it along with the credentials, and opens the post-login screen. Both network chains run
 * on the IO scheduler, deliver on the main thread and are dropped when the activity is destroyed.
 * Failures go first to the shared response-exception handler and only otherwise to an alert
 * dialog.
 */
package com.solvilix.biz.account.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.R;
import com.solvilix.api.account.AccountApi;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.account.LoginFallbackHelper;
import com.solvilix.biz.account.LoginSuccessIntents;
import com.solvilix.biz.account.PasswordVisibilityToggle;
import com.solvilix.biz.account.forgetpassword.ForgetPasswordEntranceActivity;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.api.service.DAccountService;
import com.solvilix.biz.common.model.User;
import com.solvilix.biz.common.mvp.ToastUtils;

import org.apache.commons.lang.StringUtils;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;

public class LoginActivity extends SnsLoginActivity {

    private EditText usernameInput;
    private EditText passwordInput;
    private EditText tokenInput;
    private TextInputLayout twoFactorContainer;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_login);

        passwordInput = (EditText) findViewById(R.id.password);
        PasswordVisibilityToggle.bindToggle(passwordInput, 0, 0);

        usernameInput = (EditText) findViewById(R.id.username);
        // Only losing focus triggers the check, so the token field updates after the user moves
        // past the username, not on every keystroke.
        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    checkTwoFactorAuth();
                }
            }
        });

        tokenInput = (EditText) findViewById(R.id.token);
        twoFactorContainer = (TextInputLayout) findViewById(R.id.two_factor_auth_container);

        // jump to retrieve pwd page
        TextView forgetPwdBtn = (TextView) findViewById(R.id.forget_password);
        // The layout may lack this view, and the listener is attached only when it is found. The
        // forgot-password screen is started without finishing login, so Back returns here.
        if (forgetPwdBtn != null) {
            forgetPwdBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LoginActivity.this, ForgetPasswordEntranceActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override public void onBackPressed() {
        finish();
    }

    @Override public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * Its View parameter is unused; the signature is the one a layout android:onClick attribute
     * requires.
     */
    public void login(View view) {
        doLogin();
    }

    private void doLogin() {
        final String username = usernameInput.getText().toString();
        final String password = passwordInput.getText().toString();
        // The token is optional: trimToEmpty turns null or whitespace into an empty string, so a
        // login without a token still sends a value.
        final String token = StringUtils.trimToEmpty(tokenInput.getText().toString());
        // Checks run in order and stop at the first blank field, so a blank username shows the
        // username prompt even when the password is also blank.
        if (StringUtils.isBlank(username)) {
            showToast("请输入用户名");
        } else if (StringUtils.isBlank(password)) {
            showToast("请输入密码");
        } else {
            showProgressDialog();
            AccountApi.getInstance(LoginActivity.this).login(username, password, token)
                    .doOnNext(new Action1<JsonElement>() {
                        public void call(JsonElement jsonElement) {
                            onLoginResponse(jsonElement);
                        }

                        void onLoginResponse(JsonElement jsonElement) {
                        }
                    }).flatMap(new Func1<JsonElement, Observable<User>>() {
                        public Observable<User> call(JsonElement jsonElement) {
                            return fetchUserInfo(jsonElement);
                        }

                        Observable<User> fetchUserInfo(JsonElement jsonElement) {
                            return DAccountService.getInstance(getApplicationContext()).getUserInfo();
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                    .subscribe(new SBRespHandler<User>() {
                        @Override
                        public void onSuccess(User user) {
                            handleUser(user);
                        }

                        void handleUser(User user) {
                            UserPreferences.saveUser(getApplicationContext(), user);
                            // remember the credentials of this login
                            LoginFallbackHelper.saveMagicNumber(LoginActivity.this, username, password);
                            // The activity is not finished here, and the progress dialog is
                            // dismissed only after the next screen has been started.
                            startLoginSuccess();
                            dismissProgressDialog();
                        }

                        @Override
                        public void onFailure(RespException error) {
                            LoginActivity.this.dismissProgressDialog();
                            // When the shared handler takes the error, no dialog is shown.
                            if (ToastUtils.handleRespException(error)) {
                                return;
                            }
                            LoginActivity.this.showError(error.getMessage());
                        }
                    });
        }
    }

    private void checkTwoFactorAuth() {
        final String username = usernameInput.getText().toString();
        // A blank username returns early, leaving the token field in whatever visibility it
        // already had.
        if (StringUtils.isBlank(username)) return;
        DAccountService.getInstance(this).checkStaff(username)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        onStaffCheckResult(data);
                    }

                    void onStaffCheckResult(JsonElement data) {
                        // Any successful response shows the token field; the response body is not
                        // read.
                        twoFactorContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // Any failure hides the field, so two-factor input only appears after a
                        // successful check.
                        twoFactorContainer.setVisibility(View.GONE);
                    }
                });
    }

    private void showError(String message) {
        // Skips the dialog while the activity is finishing or when there is no message, since an
        // empty alert would add nothing.
        if (this.isFinishing() || StringUtils.isBlank(message)) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("确认", null)
                .show();
    }

    public void startLoginSuccess() {
        startActivity(LoginSuccessIntents.buildLoginSuccessIntent(this));
    }

}
