package br.com.tortevio.racco.modules.main.dealer.open;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.main.client.product.ProductPresenter;
import br.com.tortevio.racco.modules.model.AppInfo;
import br.com.tortevio.racco.modules.model.Client;
import br.com.tortevio.racco.modules.model.Open;
import br.com.tortevio.racco.modules.model.request.ClientOnOfRequest;

import java.util.List;

import nucleus.presenter.RxPresenter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

/**
 * Loads the open orders of this application, the dealer's push switch and the app version for
 * OpenFragment, and turns the push switch on or off.
 */
public class OpenPresenter extends RxPresenter<OpenFragment> {

    public static final String DEFAULT_NAME = "OpenPresenter";
    private static final String NAME_KEY = ProductPresenter.class.getName() + "#name";
    private static final String TOKEN_KEY = OpenPresenter.class.getName() + "#token";
    private static final String STATUS_KEY = OpenPresenter.class.getName() + "#status";
    private static final int REQUEST_ITEMS = 1;
    private static final int STATUS_PUSH = 2;
    private static final int CLIENT_ON_OF = 3;
    private static final int APP_INFO = 4;
    private String token;
    private boolean status;
    private String name = DEFAULT_NAME;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        if (null != savedState) {
            name = savedState.getString(NAME_KEY);
            token = savedState.getString(TOKEN_KEY);
            status = savedState.getBoolean(STATUS_KEY);
        }
        restartableLatestCache(REQUEST_ITEMS,
                new Func0<Observable<List<Open>>>() {
                    @Override
                    public Observable<List<Open>> call() {
                        return App.getServerAPI()
                                .getOpenOrdersByApplicationId(token, 1)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<OpenFragment, List<Open>>() {
                    @Override
                    public void call(OpenFragment fragment, List<Open> items) {
                        fragment.onItems(items, name);
                    }
                },
                new Action2<OpenFragment, Throwable>() {
                    @Override
                    public void call(OpenFragment fragment, Throwable throwable) {
                        fragment.onNetworkError(throwable);
                    }
                });

        restartableLatestCache(STATUS_PUSH,
                new Func0<Observable<ClientOnOfRequest>>() {
                    @Override
                    public Observable<ClientOnOfRequest> call() {
                        return App.getServerAPI()
                                .getStatusPush(token)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<OpenFragment, ClientOnOfRequest>() {
                    @Override
                    public void call(OpenFragment fragment, ClientOnOfRequest response) {
                        fragment.recivePush(response, name);
                    }
                },
                new Action2<OpenFragment, Throwable>() {
                    @Override
                    public void call(OpenFragment fragment, Throwable throwable) {
                        fragment.onNetworkError(throwable);
                    }
                });

        restartableLatestCache(CLIENT_ON_OF,
                new Func0<Observable<Client>>() {
                    @Override
                    public Observable<Client> call() {
                        return App.getServerAPI()
                                .clientOnOfRequest(token, new ClientOnOfRequest(status))
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<OpenFragment, Client>() {
                    @Override
                    public void call(OpenFragment fragment, Client response) {
                        fragment.onlineOffline(response, name);
                    }
                },
                new Action2<OpenFragment, Throwable>() {
                    @Override
                    public void call(OpenFragment fragment, Throwable throwable) {
                        fragment.onNetworkError(throwable);
                    }
                });

        restartableLatestCache(APP_INFO,
                new Func0<Observable<AppInfo>>() {
                    @Override
                    public Observable<AppInfo> call() {
                        return App.getServerAPI()
                                .getAppInfo("1")
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<OpenFragment, AppInfo>() {
                    @Override
                    public void call(OpenFragment fragment, AppInfo response) {
                        fragment.onAppInfo(response);
                    }
                },
                new Action2<OpenFragment, Throwable>() {
                    @Override
                    public void call(OpenFragment fragment, Throwable throwable) {
                        fragment.onNetworkError(throwable);
                    }
                });
    }

    @Override
    public void onSave(@NonNull Bundle state) {
        super.onSave(state);
        state.putString(NAME_KEY, name);
        state.putString(TOKEN_KEY, token);
        state.putBoolean(STATUS_KEY, status);
    }

    public void request(String token) {
        this.token = token;
        start(REQUEST_ITEMS);
    }

    public void statuPush(String token) {
        this.token = token;
        start(STATUS_PUSH);
    }

    public void on_Of(String token, boolean on) {
        this.token = token;
        this.status = on;
        start(CLIENT_ON_OF);
    }

    public void getAppInfo() {
        start(APP_INFO);
    }
}
