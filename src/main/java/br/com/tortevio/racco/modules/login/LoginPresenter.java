/*
 * Runs the four login-related server calls for LoginFragment: form login, Facebook login, device
 * FCM registration and saved-token checking. Each public method first stores its inputs in fields
 * and then starts a restartable registered in onCreate; the factories read those fields when they
 * run, and results come back on the main thread to the matching fragment callback. All input
 * fields go into the saved Bundle, so a restarted request is rebuilt with the same values. The
 * facebookToken field is shared: loginFacebook writes the Facebook access token there, and
 * tokenFCM later overwrites it with the "Token ..." authorization string that the FCM request
 * sends.
 */
package br.com.tortevio.racco.modules.login;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.base.ServerAPI;
import br.com.tortevio.racco.modules.model.UserDispositive;
import br.com.tortevio.racco.modules.model.request.FacebookLoginRequest;
import br.com.tortevio.racco.modules.model.request.LoginRequest;

import nucleus.presenter.RxPresenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

/**
 * Classe de comunicação entre Presenter e Fragment
 */

public class LoginPresenter extends RxPresenter<LoginFragment> {

    public static final String NAME_1 = "LoginPresenter";
    public static final String DEFAULT_NAME = NAME_1;

    /**
     * Each id pairs a start() call below with the restartable registered under it in onCreate, so
     * the four values must stay distinct.
     */
    private static final int REQUEST_ITEMS = 1;//define tipo de solicitação
    private static final int LOGIN_FACEBOOK = 2;//Login Facebook
    private static final int FCM_TOKEN = 3;//Envio de informação do dispositivo fcm
    private static final int CHECK_TOKEN = 4;//Checagem do token

    /**
     * Passed as the message argument to the success callbacks.
     */
    private String name = NAME_1;//variavél de check para saber a origem da requsição
    /**
     * Base64 of "email||password" as built by LoginFragment, sent in LoginRequest.
     */
    private String hash;
    private String facebookToken;
    /**
     * LoginFragment passes the Facebook access token's application id here.
     */
    private String userId;
    /**
     * Stored with putSerializable, so the value is read back with getSerializable and a cast; it
     * stays null if tokenFCM was never called before the save.
     */
    private UserDispositive userDispositive;
    private boolean checkToken;
    /**
     * Holds the "Token <saved token>" string that LoginFragment builds for checkToken.
     */
    private String userToken;


    /**
     * Keys are prefixed with the class name so they cannot clash with other Bundle entries.
     */
    private final static String NAME_KEY = LoginPresenter.class.getName() + "#name";
    private final static String HASH_KEY = LoginPresenter.class.getName() + "#hash";
    private final static String FACEBOOK_TOKEN_KEY = LoginPresenter.class.getName() + "#facebookToken";
    private final static String USER_ID_KEY = LoginPresenter.class.getName() + "#userId";
    private final static String USER_DISPOSITIVE_KEY = LoginPresenter.class.getName() + "#userDispositive";
    private final static String USER_TOKEN_KEY = LoginPresenter.class.getName() + "#userToken";

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        if (savedState != null) {
            name = savedState.getString(NAME_KEY);
            // The fields the factories read, so restarted requests go out with them.
            hash = savedState.getString(HASH_KEY);
            facebookToken = savedState.getString(FACEBOOK_TOKEN_KEY);
            userId = savedState.getString(USER_ID_KEY);
            userDispositive = (UserDispositive) savedState.getSerializable(USER_DISPOSITIVE_KEY);
            userToken = savedState.getString(USER_TOKEN_KEY);
        }

        // Form login: errors go to onLoginError, which shows a toast for a "401 " message and
        // another for a network-kind RetrofitError.
        restartableLatestCache(REQUEST_ITEMS,
                new Func0<Observable<ServerAPI.LoginResponse>>() {
                    @Override
                    public Observable<ServerAPI.LoginResponse> call() {

                        return App.getServerAPI().login(new LoginRequest(hash))
                                .observeOn(AndroidSchedulers.mainThread());

                    }
                },

                new Action2<LoginFragment, ServerAPI.LoginResponse>() {
                    @Override
                    public void call(LoginFragment activity, ServerAPI.LoginResponse loginResponse) {
                        activity.onLogin(loginResponse, name);
                    }
                },
                new Action2<LoginFragment, Throwable>() {
                    @Override
                    public void call(LoginFragment activity, Throwable throwable) {
                        activity.onLoginError(throwable);
                    }
                });


        // Facebook login: errors go to onNetworkError, the same callback used for the FCM request.
        restartableLatestCache(LOGIN_FACEBOOK,
                new Func0<Observable<ServerAPI.LoginResponse>>() {
                    @Override
                    public Observable<ServerAPI.LoginResponse> call() {

                        return App.getServerAPI().loginFacebook(
                                new FacebookLoginRequest(facebookToken, userId))
                                .observeOn(AndroidSchedulers.mainThread());

                    }
                },

                new Action2<LoginFragment, ServerAPI.LoginResponse>() {
                    @Override
                    public void call(LoginFragment activity, ServerAPI.LoginResponse loginResponse) {
                        activity.onLoginFacebook(loginResponse, name);
                    }
                },
                new Action2<LoginFragment, Throwable>() {
                    @Override
                    public void call(LoginFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                });


        restartableLatestCache(FCM_TOKEN,
                new Func0<Observable<UserDispositive>>() {
                    @Override
                    public Observable<UserDispositive> call() {

                        // The first argument is facebookToken, which tokenFCM has just set to
                        // "Token " plus the server token.
                        return App.getServerAPI().fcmToken(facebookToken, userDispositive)
                                .observeOn(AndroidSchedulers.mainThread());

                    }
                },

                new Action2<LoginFragment, UserDispositive>() {
                    @Override
                    public void call(LoginFragment activity, UserDispositive loginResponse) {
                        activity.onLoginFcmToken(loginResponse, name);
                    }
                },
                new Action2<LoginFragment, Throwable>() {
                    @Override
                    public void call(LoginFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                });


        // Errors go to erroToken, which clears the stored preferences and logs out of Facebook
        // when the message is "401 ".
        restartableLatestCache(CHECK_TOKEN,
                new Func0<Observable<ServerAPI.LoginResponse>>() {
                    @Override
                    public Observable<ServerAPI.LoginResponse> call() {

                        return App.getServerAPI().checkToken(userToken)
                                .observeOn(AndroidSchedulers.mainThread());

                    }
                },

                new Action2<LoginFragment, ServerAPI.LoginResponse>() {
                    @Override
                    public void call(LoginFragment activity, ServerAPI.LoginResponse loginResponse) {
                        activity.onCheckToken(loginResponse, name);
                    }
                },
                new Action2<LoginFragment, Throwable>() {
                    @Override
                    public void call(LoginFragment activity, Throwable throwable) {
                        activity.erroToken(throwable);
                    }
                });

    }

    /**
     * Saves every field that a factory reads, matching the reads in onCreate.
     */
    @Override
    public void onSave(@NonNull Bundle state) {
        super.onSave(state);
        state.putString(NAME_KEY, name);
        state.putString(HASH_KEY, hash);
        state.putString(FACEBOOK_TOKEN_KEY, facebookToken);
        state.putString(USER_ID_KEY, userId);
        state.putSerializable(USER_DISPOSITIVE_KEY, userDispositive);
        state.putString(USER_TOKEN_KEY, userToken);
    }

    /**
     * Método login via formulário de cadastro
     */
    public void login(String hash) {
        // Set before start() because the factory reads hash only when it builds the request.
        this.hash = hash;
        start(REQUEST_ITEMS);
    }

    /**
     * Login Facebook
     * @param facebookToken
     * @param userId
     */
    public void loginFacebook(String facebookToken, String userId) {
        // Both fields must be set before start(); the factory builds FacebookLoginRequest from
        // them.
        this.facebookToken = facebookToken;
        this.userId = userId;
        start(LOGIN_FACEBOOK);
    }

    /**
     * Envio de inforamções do usuário
     */
    public void tokenFCM(UserDispositive userDispositive, String token_user){
        this.userDispositive = userDispositive;
        // The authorization string is stored in facebookToken, the field the FCM factory sends.
        this.facebookToken = token_user;
        start(FCM_TOKEN);
    }

    /**Checando se o tokne é valido no server*/
    public void checkToken (String token){
        // For example "Token abc" is sent as is; the fragment adds the "Token " prefix, not this
        // method.
        this.userToken = token;
        start(CHECK_TOKEN);
    }

}
