/*
 * Runs the password save for AlterPassWordFragment through Nucleus's restartable requests.
 * savePerfil stores the token and client in fields and starts REQUEST_PERFIL; the factory
 * registered in onCreate reads those fields when the request runs. The result or error reaches the
 * attached fragment through onSavePerfil or onNetworkError, and onSave keeps token and client in
 * the bundle so a restart after recreation sends the same values.
 */
package br.com.tortevio.racco.modules.perfil;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.model.Client;

import nucleus.presenter.RxPresenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

/**
 * The save request is registered once in onCreate and is only run when savePerfil calls start, or
 * again when a presenter restored from saved state had it started.
 */
public class AlterPassWordPresenter extends RxPresenter<AlterPassWordFragment> {
    public static final String DEFAULT_NAME = "AlterPassWordPresenter";
    public static final String NAME_1 = "AlterPassWordPresenter";
    /**
     * The same id links the registration in onCreate with start in savePerfil.
     */
    private static final int REQUEST_PERFIL = 1;

    private static final String NAME_KEY = PerfilPresenter.class.getName() + "#name";
    /**
     * Passed to the fragment's onSavePerfil as its msg argument.
     */
    private String name = NAME_1;
    private String token;
    private Client client;
    private static final String TOKEN_KEY = AlterPassWordPresenter.class.getName() + "#token";
    private static final String CLIENT_KEY = AlterPassWordPresenter.class.getName() + "#client";

    @Override
    public void onCreate(Bundle savedState) {
        // Restores the requested ids, so a save started before recreation runs again with the
        // token and client kept by onSave.
        super.onCreate(savedState);
        if (savedState != null) {
            token = savedState.getString(TOKEN_KEY);
            client = (Client) savedState.getSerializable(CLIENT_KEY);
        }
        // restartableLatestCache keeps the latest result or error and delivers it once a view is
        // attached, so a response arriving while the fragment is detached reaches it on reattach.
        restartableLatestCache(REQUEST_PERFIL,
                new Func0<Observable<Client>>() {
                    @Override
                    public Observable<Client> call() {
                        // observeOn moves delivery to the main thread, so the fragment callbacks
                        // can touch views.
                        return App.getServerAPI()
                            .savePerfil(token, client)
                            .observeOn(AndroidSchedulers.mainThread());
                    }
                },

            new Action2<AlterPassWordFragment, Client>() {
                @Override
                public void call(AlterPassWordFragment activity, Client response) {
                    activity.onSavePerfil(response, name);
                }
            },
            new Action2<AlterPassWordFragment, Throwable>() {
                @Override
                public void call(AlterPassWordFragment activity, Throwable throwable) {
                    activity.onNetworkError(throwable);
                }
            }
        );
    }

    @Override
    public void onSave(@NonNull Bundle state) {
        super.onSave(state);
        state.putString(TOKEN_KEY, token);
        state.putSerializable(CLIENT_KEY, client);
    }

    /**
     * The fields must be set before start, because the factory reads token and client when the
     * request is created.
     */
    public void savePerfil(Client client, String token) {
        this.token = token;
        this.client = client;

        start(REQUEST_PERFIL);
    }
}
