// Stand-in for the Facebook login SDK (sign-in service not available here): a click signs in with the token in the system property racco.facebook.token, or cancels when it is not set.
package com.facebook.login.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
    private static final String APPLICATION_ID = "racco-facebook-app";
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Entrar com Facebook");
        }
    }

    /** The stand-in asks for no permissions. */
    public void setReadPermissions(String... permissions) {
    }

    /** The stand-in needs no fragment: the result goes straight to the registered callback. */
    public void setFragment(Fragment fragment) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        String token = System.getProperty("racco.facebook.token");
        if (token == null) {
            callback.onCancel();
        } else {
            AccessToken accessToken = new AccessToken(token, APPLICATION_ID);
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        }
        return super.performClick();
    }
}
