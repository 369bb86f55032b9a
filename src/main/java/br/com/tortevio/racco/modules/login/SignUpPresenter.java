/*
 * Holds the sign-up form values and the inputs of later calls, and runs four server requests as
 * Nucleus restartables: sign-up, profile save, push-token registration and retail-code validation.
 * Each public method copies its arguments into fields and then calls start with a request id. The
 * factory registered under that id in onCreate reads those fields only when it builds the
 * observable, so the fields must be written before start. Results and errors reach the attached
 * SignUpFragment on the main thread, and onSave and onCreate carry some of the fields across
 * presenter recreation.
 */
package br.com.tortevio.racco.modules.login;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.base.ServerAPI;
import br.com.tortevio.racco.modules.model.Client;
import br.com.tortevio.racco.modules.model.Retail;
import br.com.tortevio.racco.modules.model.UserDispositive;
import br.com.tortevio.racco.modules.model.request.SignUpRequest;

import java.util.List;

import nucleus.presenter.RxPresenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

@SuppressWarnings("WeakerAccess")
public class SignUpPresenter extends RxPresenter<SignUpFragment> {

    public static final String NAME_1 = "SignUpPresenter";
    /**
     * Tag handed to onItems, onSavePerfil and onSaveFcmToken as their second argument; it is
     * replaced by the saved value when state is restored.
     */
    public static final String DEFAULT_NAME = "SignUpPresenter";
    /**
     * Keys are the class name plus "#" and a field name, such as
     * "br.com.tortevio.racco.modules.login.SignUpPresenter#name", so they do not collide with
     * other entries in the shared saved-state Bundle.
     */
    private static final String NAME_KEY = SignUpPresenter.class.getName() + "#name";
    private static final String EMAIL_KEY = SignUpPresenter.class.getName() + "#email";
    private static final String PHONE_KEY = SignUpPresenter.class.getName() + "#phone";
    private static final String USER_NAME_KEY = SignUpPresenter.class.getName() + "#userName";
    private static final String PASSWORD_KEY = SignUpPresenter.class.getName() + "#password";
    private static final String PERFIL_KEY = SignUpPresenter.class.getName() + "#perfil";
    private static final String TOKEN_KEY = SignUpPresenter.class.getName() + "#token";
    private static final String CLIENT_KEY = SignUpPresenter.class.getName() + "#client";
    private static final String USER_DISPOSITIVE_KEY = SignUpPresenter.class.getName() + "#userDispositive";
    private static final String CODIGO_RACCO_KEY = SignUpPresenter.class.getName() + "#codigoRacco";
    /**
     * Restartable ids: start(id) runs the factory registered under the same id, so each id must
     * map to the request it is meant to start.
     */
    private static final int REQUEST_ITEMS = 1;
    private static final int REQUEST_PERFIL = 2;
    private static final int FCM_TOKEN = 3;
    private static final int REQUEST_RETAIL = 4;

    private String name = DEFAULT_NAME;
    private String email;
    private String confirmPassword;
    private String phone;
    private String userName;
    private String password;
    private String perfil;
    private String cep;

    private String address;
    private String number;
    private String additionalAddressDetail;
    private String city;
    private String uf;
    private List<Integer> marcas;
    private String district;
    private String cpf;
    private String bank;
    private String ag;
    private String account;
    private String operation;
    /**
     * Left unassigned, this primitive goes into the sign-up request as 0.
     */
    private long id_banco;

    /**
     * The three owner fields are the last SignUpRequest arguments; they start as false, null and
     * null.
     */
    private boolean accountOwner = false;
    private String nameOwner = null;
    private String cpfOwner = null;

    /**
     * Shared by REQUEST_PERFIL and FCM_TOKEN: savePerfil and tokenFCM both overwrite it, so
     * whichever ran last decides the token a restarted request sends.
     */
    private String token;
    private UserDispositive userDispositive;
    private Client client;

    /**
     * Boxed so it can go through putSerializable and getSerializable; it is null until
     * validateRetail sets it or a saved value is restored.
     */
    private Integer codigoRacco;

    /**
     * Saved inputs are restored before the restartables are registered, because Nucleus can
     * restart a request that was running before recreation, and its factory then reads these
     * fields.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // savedState is null on first creation; the fields then keep their defaults and name stays
        // DEFAULT_NAME.
        if (savedState != null) {
            name = savedState.getString(NAME_KEY);
            // The fields the factories read, so restarted requests go out with them.
            email = savedState.getString(EMAIL_KEY);
            phone = savedState.getString(PHONE_KEY);
            userName = savedState.getString(USER_NAME_KEY);
            password = savedState.getString(PASSWORD_KEY);
            perfil = savedState.getString(PERFIL_KEY);
            token = savedState.getString(TOKEN_KEY);
            // Client, UserDispositive and the Integer code were written with putSerializable, so
            // these casts match what onSave stored under the same keys.
            client = (Client) savedState.getSerializable(CLIENT_KEY);
            userDispositive = (UserDispositive) savedState.getSerializable(USER_DISPOSITIVE_KEY);
            codigoRacco = (Integer) savedState.getSerializable(CODIGO_RACCO_KEY);
        }

        // restartableLatestCache keeps the latest result and hands it to the view once one is
        // attached, so a response that arrives while the fragment is detached is delivered when it
        // reattaches.
        restartableLatestCache(REQUEST_ITEMS,
                new Func0<Observable<ServerAPI.LoginResponse>>() {
                    @Override
                    public Observable<ServerAPI.LoginResponse> call() {
                        // The request is built only when start(REQUEST_ITEMS) runs, so it takes
                        // the field values of that moment. observeOn moves emissions to the main
                        // thread, where the callbacks below touch the fragment.
                        return App
                                .getServerAPI()
                                .signup(new SignUpRequest(
                                        email,
                                        phone,
                                        userName,
                                        password,
                                        perfil,
                                        cep,
                                        address,
                                        number,
                                        additionalAddressDetail,
                                        city,
                                        uf,
                                        marcas,
                                        district,
                                        cpf,
                                        bank,
                                        ag,
                                        account,
                                        operation,
                                        id_banco,
                                        accountOwner,
                                        nameOwner,
                                        cpfOwner))
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },

                new Action2<SignUpFragment, ServerAPI.LoginResponse>() {
                    @Override
                    public void call(SignUpFragment activity, ServerAPI.LoginResponse response) {

                        activity.onItems(response, name);
                    }
                },

                new Action2<SignUpFragment, Throwable>() {
                    @Override
                    public void call(SignUpFragment activity, Throwable throwable) {

                        // Every restartable in this presenter sends its errors to the same
                        // onNetworkError, so that callback alone does not show which request
                        // failed.
                        activity.onNetworkError(throwable);
                    }
                }
        );

        restartableLatestCache(REQUEST_PERFIL,
                new Func0<Observable<Client>>() {
                    @Override
                    public Observable<Client> call() {
                        // Sends the profile under the session token; both come from savePerfil, or
                        // from the Bundle after recreation.
                        return App
                                .getServerAPI()
                                .savePerfil(
                                        token,
                                        client)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },

                new Action2<SignUpFragment, Client>() {
                    @Override
                    public void call(SignUpFragment activity, Client response) {

                        activity.onSavePerfil(response, name);
                    }
                },

                new Action2<SignUpFragment, Throwable>() {
                    @Override
                    public void call(SignUpFragment activity, Throwable throwable) {

                        activity.onNetworkError(throwable);
                    }
                }
        );

        restartableLatestCache(FCM_TOKEN,
                new Func0<Observable<UserDispositive>>() {
                    @Override
                    public Observable<UserDispositive> call() {
                        // Sends the device record under token; tokenFCM sets both fields just
                        // before starting this id.
                        return App
                                .getServerAPI()
                                .fcmToken(
                                        token,
                                        userDispositive)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },

                new Action2<SignUpFragment, UserDispositive>() {
                    @Override
                    public void call(SignUpFragment activity, UserDispositive response) {

                        activity.onSaveFcmToken(response, name);
                    }
                },

                new Action2<SignUpFragment, Throwable>() {
                    @Override
                    public void call(SignUpFragment activity, Throwable throwable) {

                        activity.onNetworkError(throwable);
                    }
                }
        );

        restartableLatestCache(FCM_TOKEN,
                new Func0<Observable<UserDispositive>>() {
                    @Override
                    public Observable<UserDispositive> call() {
                        return App
                                .getServerAPI()
                                .fcmToken(
                                        token,
                                        userDispositive)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },

                new Action2<SignUpFragment, UserDispositive>() {
                    @Override
                    public void call(SignUpFragment activity, UserDispositive response) {

                        activity.onSaveFcmToken(response, name);
                    }
                },

                new Action2<SignUpFragment, Throwable>() {
                    @Override
                    public void call(SignUpFragment activity, Throwable throwable) {

                        activity.onNetworkError(throwable);
                    }
                }
        );

        restartableLatestCache(REQUEST_RETAIL,
                new Func0<Observable<Retail>>() {
                    @Override
                    public Observable<Retail> call() {
                        // Sends the code exactly as validateRetail stored it. The Retail result
                        // goes to onRetail, the only success callback here that gets no name tag.
                        return App
                                .getServerAPI()
                                .validateRetail(codigoRacco)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },

                new Action2<SignUpFragment, Retail>() {
                    @Override
                    public void call(SignUpFragment activity, Retail response) {

                        activity.onRetail(response);
                    }
                },

                new Action2<SignUpFragment, Throwable>() {
                    @Override
                    public void call(SignUpFragment activity, Throwable throwable) {

                        activity.onNetworkError(throwable);
                    }
                }
        );
    }

    /**
     * Writes the keys onCreate reads back. Only these fields outlive recreation; the address, bank
     * and owner fields start over from their defaults.
     */
    @Override
    public void onSave(@NonNull Bundle state) {
        super.onSave(state);
        state.putString(NAME_KEY, name);
        state.putString(EMAIL_KEY, email);
        state.putString(PHONE_KEY, phone);
        state.putString(USER_NAME_KEY, userName);
        state.putString(PASSWORD_KEY, password);
        state.putString(PERFIL_KEY, perfil);
        state.putString(TOKEN_KEY, token);
        state.putSerializable(CLIENT_KEY, client);
        state.putSerializable(USER_DISPOSITIVE_KEY, userDispositive);
        state.putSerializable(CODIGO_RACCO_KEY, codigoRacco);
    }

    /**
     * Nucleus start first stops a running restartable with the same id, so a second call while a
     * sign-up is in flight drops the earlier request and sends one with the new values.
     */
    public void signup(
            String email,
            String phone,
            String userName,
            String password,
            String confirmPassword,
            String perfil
    ) {

        this.email = email;
        this.phone = phone;
        this.userName = userName;
        this.password = password;
        this.confirmPassword = confirmPassword;
        this.perfil = perfil;

        start(REQUEST_ITEMS);
    }

    /**
     * The arguments come in the order client, token, the reverse of the server call
     * savePerfil(token, client) that the factory makes.
     */
    public void savePerfil(Client client, String token) {
        this.token = token;
        this.client = client;

        start(REQUEST_PERFIL);
    }

    /**
     * Like savePerfil, this overwrites the shared token before starting its request.
     */
    public void tokenFCM(UserDispositive userDispositive, String token) {
        this.userDispositive = userDispositive;
        this.token = token;

        start(FCM_TOKEN);
    }

    /**
     * The code is not checked here; whatever is passed, null included, is sent to validateRetail
     * on the server API.
     */
    public void validateRetail(Integer codigoRacco) {
        this.codigoRacco = codigoRacco;

        start(REQUEST_RETAIL);
    }
}
