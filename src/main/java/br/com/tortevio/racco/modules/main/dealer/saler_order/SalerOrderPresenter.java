package br.com.tortevio.racco.modules.main.dealer.saler_order;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.main.client.product.ProductPresenter;
import br.com.tortevio.racco.modules.model.Order;

import java.util.List;

import nucleus.presenter.RxPresenter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

/**
 * Loads the orders the dealer took and delivers them to SalerOrderFragment.
 */
public class SalerOrderPresenter extends RxPresenter<SalerOrderFragment> {

    public static final String DEFAULT_NAME = "SalerOrderPresenter";
    private static final String NAME_KEY = ProductPresenter.class.getName() + "#name";
    private static final String TOKEN_KEY = SalerOrderPresenter.class.getName() + "#token";
    private static final int REQUEST_ITEMS = 1;
    private String token;
    private String name = DEFAULT_NAME;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        if (null != savedState) {
            name = savedState.getString(NAME_KEY);
            token = savedState.getString(TOKEN_KEY);
        }
        restartableLatestCache(REQUEST_ITEMS,
                new Func0<Observable<List<Order>>>() {
                    @Override
                    public Observable<List<Order>> call() {
                        return App.getServerAPI()
                                .getOrderDealer(token)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<SalerOrderFragment, List<Order>>() {
                    @Override
                    public void call(SalerOrderFragment fragment, List<Order> items) {
                        fragment.onItems(items, name);
                    }
                },
                new Action2<SalerOrderFragment, Throwable>() {
                    @Override
                    public void call(SalerOrderFragment fragment, Throwable throwable) {
                        fragment.onNetworkError(throwable);
                    }
                });
    }

    @Override
    public void onSave(@NonNull Bundle state) {
        super.onSave(state);
        state.putString(NAME_KEY, name);
        state.putString(TOKEN_KEY, token);
    }

    public void request(String token) {
        this.token = token;
        start(REQUEST_ITEMS);
    }
}
