/*
 * Restyles a MaterialLoginView in code and hands the entered credentials to the web manager.
 * onCreate binds the views, then finds the library's inner views by id to set the title, hints,
 * colours and card width. It hides the register button and pre-fills both fields from the cached
 * login info. A login with a blank password shows a toast and stops. Otherwise
 * loginAndGetBoardInfo is called with this activity, and what follows a login is decided there.
 */
package com.pelravex.localcontrol;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;

import org.apache.commons.lang3.StringUtils;

import shem.com.materiallogin.MaterialLoginView;
import shem.com.materiallogin.MaterialLoginViewListener;

public class LocalControlLoginActivity extends AppCompatActivity {
    public static int REQUEST_CODE_FROM_MAIN = 1;
    public static int REQUEST_CODE_FROM_SETTING = 2;

    @BindView(R.id.login)
    MaterialLoginView login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localcontrol_login);
        // Binding must follow setContentView so the login field can be found in the inflated
        // layout. Every lookup below goes through it.
        ButterKnife.bind(this);

        TextView loginTitleView = login.findViewById(R.id.login_title);
        loginTitleView.setText("用户登录");
        loginTitleView.setTextColor(Color.BLACK);

        CardView cardView = login.findViewById(R.id.login_card);
        cardView.setBackgroundResource(R.drawable.bg_login_window);
        ViewGroup.LayoutParams lp = cardView.getLayoutParams();
        // The card width comes from a design size of 894 scaled by Injection.getFittedDimension.
        // The progress window uses the same width.
        lp.width = Injection.getFittedDimension(894);
        cardView.setLayoutParams(lp);

        // Registration is hidden. onRegister below only writes a log line.
        login.findViewById(R.id.register_fab).setVisibility(View.GONE);

        TextView loginBtn = login.findViewById(R.id.login_btn);
        loginBtn.setText("登录");
        loginBtn.setTextColor(Color.WHITE);
        loginBtn.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        loginBtn.setBackgroundResource(R.drawable.btn_gradient);
        ((ViewGroup)loginBtn.getParent()).setBackground(null);

        TextInputLayout usernameView = login.findViewById(R.id.login_user);
        usernameView.setHint("用户名");
        usernameView.setHintTextColor(ColorStateList.valueOf(Color.BLACK));
        usernameView.setDefaultHintTextColor(ColorStateList.valueOf(Color.BLACK));

        TextInputLayout passwordView = login.findViewById(R.id.login_pass);
        passwordView.setHint("密码");
        passwordView.setHintTextColor(ColorStateList.valueOf(Color.BLACK));
        passwordView.setDefaultHintTextColor(ColorStateList.valueOf(Color.BLACK));

        CloudCache.LoginInfo lastLoginInfo = CloudCache.getCachedLoginInfo();
        // With no cached login both fields stay empty. Otherwise the last username and password
        // are filled in as stored.
        if(lastLoginInfo != null) {
            usernameView.getEditText().setText(lastLoginInfo.loginUserName);
            passwordView.getEditText().setText(lastLoginInfo.loginPassword);
        }

        login.setListener(new MaterialLoginViewListener() {
            @Override
            public void onRegister(TextInputLayout registerUser, TextInputLayout registerPass,
                                   TextInputLayout registerPassRepeat) {
                Log.e("12341234", "12341234");
            }

            @Override
            public void onLogin(TextInputLayout loginUser, TextInputLayout loginPass) {
                String username = loginUser.getEditText().getText().toString();
                String password = loginPass.getEditText().getText().toString();
                // Only the password is checked. Trimming makes a whitespace-only password count as
                // empty, but the untrimmed text is what gets sent. The username is passed as
                // typed, even when empty.
                if(StringUtils.isEmpty(password.trim())) {
                    Injection.showToast("请输入密码");
                    return;
                }
                WebManager.getInstance().loginAndGetBoardInfo(LocalControlLoginActivity.this, username, password);
            }
        });
    }
}
