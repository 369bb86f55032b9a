/*
 * Runs the order-list request through a Nucleus restartable and hands the result or the error to
 * the attached OrderFragment on the main thread. The auth header lives in token: request sets it
 * before starting, the factory reads it when the call runs, and onSave and onCreate carry it
 * across recreation. The other public methods likewise store their arguments in fields and then
 * start a request id.
 */
package br.com.tortevio.racco.modules.main.client.order;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.main.client.product.ProductPresenter;
import br.com.tortevio.racco.modules.model.Order;
import br.com.tortevio.racco.modules.model.OrderAccept;
import br.com.tortevio.racco.modules.util.Ordination;
import br.com.tortevio.racco.modules.util.Pagination;

import java.util.List;

import nucleus.presenter.RxPresenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

/**
 * Loads the user's orders for the order list. The auth header string is saved across recreation.
 */
public class OrderPresenter extends RxPresenter<OrderFragment> {

    public final static String NAME_1 = "Order";
    public final static String DEFAULT_NAME = "Order";
    /**
     * Bundle key under which onSave stores the token and onCreate reads it back.
     */
    private static final String NAME_KEY = ProductPresenter.class.getName() + "#name";
    private static final int REQUEST_ITEMS = 1;
    private String token = NAME_1;
    private Integer idApp = 1;
    private Order order;
    private OrderAccept orderAccept;
    long idProposta;
    private static final int REQUEST_FUTURE_DELIVERY = 2;
    long id;
    private static final int REQUEST_FUTURE_DELIVERY_ACCEPT = 3;
    long idPedido;
    private static final int REQUEST_ORDER_DELIVERED = 4;
    Pagination page;
    List<Ordination> listOrder;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        if (savedState != null) {
            token = savedState.getString(NAME_KEY);
        }

        // restartableLatestCache keeps the last result and delivers it to whichever fragment
        // instance is attached, so a recreated screen gets the list again without a new call.
        restartableLatestCache(REQUEST_ITEMS,
                new Func0<Observable<List<Order>>>() {
                    @Override
                    public Observable<List<Order>> call() {
                        // The app id is fixed at 1 by idApp. observeOn moves delivery to the main
                        // thread because both callbacks touch views.
                        return App.getServerAPI().getOrdersByAppId(token, idApp)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<OrderFragment, List<Order>>() {
                    @Override
                    public void call(OrderFragment activity, List<Order> response) {
                        activity.onItems(response, token);
                    }
                },
                new Action2<OrderFragment, Throwable>() {
                    @Override
                    public void call(OrderFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                });

        // After recreation Nucleus restarts restartables that were running, so an explicit start
        // is needed only on a fresh create.
        if (savedState == null) {
            start(REQUEST_ITEMS);
        }
    }

    @Override
    public void onSave(@NonNull Bundle state) {
        super.onSave(state);
        state.putString(NAME_KEY, token);
    }

    /**
     * token is set before start because the factory reads it when the request runs.
     */
    public void request(String authToken) {
        this.token = authToken;
        start(REQUEST_ITEMS);
    }

    public void getIdFutureDelivery(String authToken, long id) {
        this.token = authToken;
        this.id = id;
        start(REQUEST_FUTURE_DELIVERY);
    }

    public void getAcceptFutureDelivery(String token, OrderAccept orderAccept) {
        this.token = token;
        this.orderAccept = orderAccept;
        start(REQUEST_FUTURE_DELIVERY_ACCEPT);
    }

    public void getOrderDelivered(String token, Order order) {
        this.token = token;
        this.order = order;
        start(REQUEST_FUTURE_DELIVERY_ACCEPT);
    }

}
