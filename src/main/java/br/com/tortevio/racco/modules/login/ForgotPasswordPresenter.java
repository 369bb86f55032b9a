/*
 * Sends the password-recovery request for one email and delivers the result to the attached
 * ForgotPasswordFragment on the main thread. forgotPassword stores the email in a field and starts
 * the restartable registered in onCreate, whose factory reads that field when it runs. The email
 * and name go into the saved Bundle, so a request restarted after the presenter is recreated goes
 * out with the same address. Success goes to onItems and any error to onNetworkError.
 */
package br.com.tortevio.racco.modules.login;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.base.ServerAPI;
import br.com.tortevio.racco.modules.model.request.ForgotPasswordRequest;

import nucleus.presenter.RxPresenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

/**
 * Classe de comunicação entre Presenter e Fragment
 */

public class ForgotPasswordPresenter extends RxPresenter<ForgotPasswordFragment> {

    public static final String NAME_1 = "ForgotPasswordPresenter";
    public static final String DEFAULT_NAME = NAME_1;


    /**
     * Links start() in forgotPassword to the restartable registered under the same id in onCreate.
     */
    private static final int REQUEST_ITEMS = 1;//define tipo de solicitação

    /**
     * Passed as the message argument to the fragment's onItems.
     */
    private String name = NAME_1;//variavél de check para saber a origem da requsição
    private String email;
    /**
     * Sent as the first argument of every forgotPassword call to the server.
     */
    private String idApplication = "1";


    /**
     * Keys are prefixed with the class name so they do not clash with other entries in the same
     * saved Bundle.
     */
    private final static String NAME_KEY = ForgotPasswordPresenter.class.getName() + "#name";
    private final static String EMAIL_KEY = ForgotPasswordPresenter.class.getName() + "#email";

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        if (savedState != null) {
            name = savedState.getString(NAME_KEY);
            // The factory reads email, so a restarted request goes out with it.
            email = savedState.getString(EMAIL_KEY);
        }

        // Registered in onCreate so it exists before forgotPassword can call start(). Only the
        // latest result is cached and delivered once a view is attached, so a response that
        // arrives while the fragment is detached still reaches it.
        restartableLatestCache(REQUEST_ITEMS,
                new Func0<Observable<ServerAPI.ForgotPasswordResponse>>() {
                    @Override
                    public Observable<ServerAPI.ForgotPasswordResponse> call() {

                        // Results are moved to the main thread because both callbacks touch views
                        // and show toasts.
                        return App.getServerAPI().forgotPassword(idApplication, new ForgotPasswordRequest(email))
                                .observeOn(AndroidSchedulers.mainThread());

                    }
                },

                new Action2<ForgotPasswordFragment, ServerAPI.ForgotPasswordResponse>() {
                    @Override
                    public void call(ForgotPasswordFragment activity, ServerAPI.ForgotPasswordResponse forgotPasswordResponse) {
                        activity.onItems(forgotPasswordResponse, name);
                    }
                },
                new Action2<ForgotPasswordFragment, Throwable>() {
                    @Override
                    public void call(ForgotPasswordFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                });

    }

    @Override
    public void onSave(@NonNull Bundle state) {
        super.onSave(state);
        state.putString(NAME_KEY, name);
        state.putString(EMAIL_KEY, email);
    }

    /**
     * The email must be set before start(), because the factory reads the field only when the
     * request is built.
     */
    public void forgotPassword(String email) {
        this.email = email;
        start(REQUEST_ITEMS);
    }

}
