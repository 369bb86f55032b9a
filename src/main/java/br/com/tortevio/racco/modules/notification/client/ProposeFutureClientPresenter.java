/*
 * Runs the client side's future-delivery calls through Nucleus restartables. Each public method
 * stores its arguments in fields and starts one of six registered requests, whose factory reads
 * those fields when it runs. Results are moved to the main thread and handed to a matching
 * ProposeFutureClientFragment callback, and errors go to one of two error callbacks. token is
 * shared by all six requests and pedido by three, so a later call overwrites what an earlier
 * request would read on restart. The fields are written to and read back from the Bundle, so a
 * re-created presenter can rerun started requests with the same arguments.
 */
package br.com.tortevio.racco.modules.notification.client;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.main.client.product.ProductPresenter;
import br.com.tortevio.racco.modules.model.Order;
import br.com.tortevio.racco.modules.model.OrderAccept;
import br.com.tortevio.racco.modules.model.ProposeFutureDelivery;

import nucleus.presenter.RxPresenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

public class ProposeFutureClientPresenter extends RxPresenter<ProposeFutureClientFragment> {

    public static final String DEFAULT_NAME = "ProposeFutureClient";
    /**
     * Ids under which each request is registered and later started; they must stay distinct, since
     * start(id) picks the request by this number alone.
     */
    private static final int REQUEST_ITEMS = 1;
    private static final int GET_ORDER = 2;
    private static final int ACCEPT_ORDER = 3;
    private static final int GET_PROPOSE_FUTURE = 4;
    private static final int GET_WAIT_PROPOSE = 5;
    private static final int REQUEST_FUTURE_DELIVERY = 6;

    /**
     * Bundle keys, each prefixed with a class name to keep them apart from other keys in the same
     * state; NAME_KEY takes its prefix from ProductPresenter.
     */
    private static final String NAME_KEY = ProductPresenter.class.getName() + "#name";
    private static final String TOKEN_KEY = ProposeFutureClientPresenter.class.getName() + "#token";
    private static final String ORDER_KEY = ProposeFutureClientPresenter.class.getName() + "#order";
    private static final String PEDIDO_KEY = ProposeFutureClientPresenter.class.getName() + "#pedido";
    private static final String ORDER_ACCEPT_KEY = ProposeFutureClientPresenter.class.getName() + "#orderAccept";
    private static final String ID_KEY = ProposeFutureClientPresenter.class.getName() + "#id";
    /**
     * Request arguments, set by the public methods just before start(); the factories read them
     * when the request runs, not when it is registered.
     */
    String token;
    private Order order;
    long pedido;
    OrderAccept orderAccept;
    /**
     * Handed to every success callback except the cancel one; apart from the Bundle restore in
     * onCreate, nothing here changes it from NAME_1.
     */
    private String name = NAME_1;
    public static final String NAME_1 = "ProposeFutureClient";
    private long id;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // savedState is null on a first creation, so the fields keep their defaults (null, and 0
        // for pedido and id); when present, the saved values are restored before the restartables
        // below can be rerun with them.
        if (savedState != null) {
            name = savedState.getString(NAME_KEY);
            token = savedState.getString(TOKEN_KEY);
            order = (Order) savedState.getSerializable(ORDER_KEY);
            pedido = savedState.getLong(PEDIDO_KEY);
            orderAccept = (OrderAccept) savedState.getSerializable(ORDER_ACCEPT_KEY);
            id = savedState.getLong(ID_KEY);
        }

        // restartableLatestCache only registers the request; nothing is sent until
        // start(REQUEST_ITEMS). The latest result or error is kept and delivered once a view is
        // attached, so a rotation in mid-request still reaches the new fragment.
        restartableLatestCache(REQUEST_ITEMS,
                new Func0<Observable<Order>>() {
                    @Override
                    public Observable<Order> call() {
                        // Sends the cancel for the stored order; observeOn moves the result to the
                        // main thread so the callbacks can touch views.
                        return App.getServerAPI()
                                .cancelOrder(token, order)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ProposeFutureClientFragment, Order>() {
                    @Override
                    public void call(ProposeFutureClientFragment activity, Order response) {
                        // The cancel response body is not passed on; only the fact of success
                        // reaches the fragment.
                        activity.onCancelOrder();
                    }
                },
                new Action2<ProposeFutureClientFragment, Throwable>() {
                    @Override
                    public void call(ProposeFutureClientFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                });

        restartableLatestCache(GET_ORDER,
                new Func0<Observable<Order>>() {
                    @Override
                    public Observable<Order> call() {
                        // Fetches the order whose number getOrder stored in pedido.
                        return App.getServerAPI()
                                .getOrderNotification(token, pedido)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ProposeFutureClientFragment, Order>() {
                    @Override
                    public void call(ProposeFutureClientFragment activity, Order response) {
                        activity.onGetOrder(response, name);
                    }
                },
                new Action2<ProposeFutureClientFragment, Throwable>() {
                    @Override
                    public void call(ProposeFutureClientFragment activity, Throwable throwable) {
                        // Errors of this request and the next three share onNetworkErrorGetOrder;
                        // only the cancel and the id-based request use onNetworkError.
                        activity.onNetworkErrorGetOrder(throwable);
                    }
                });

        restartableLatestCache(ACCEPT_ORDER,
                new Func0<Observable<Order>>() {
                    @Override
                    public Observable<Order> call() {
                        // Sends the stored OrderAccept; the reply is an Order, passed on together
                        // with name.
                        return App.getServerAPI()
                                .getAcceptFutureDelivery(token, orderAccept)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ProposeFutureClientFragment, Order>() {
                    @Override
                    public void call(ProposeFutureClientFragment activity, Order response) {
                        activity.onAcceptOrder(response, name);
                    }
                },
                new Action2<ProposeFutureClientFragment, Throwable>() {
                    @Override
                    public void call(ProposeFutureClientFragment activity, Throwable throwable) {
                        activity.onNetworkErrorGetOrder(throwable);
                    }
                });

        restartableLatestCache(GET_PROPOSE_FUTURE,
                new Func0<Observable<ProposeFutureDelivery>>() {
                    @Override
                    public Observable<ProposeFutureDelivery> call() {
                        // Same server call as REQUEST_FUTURE_DELIVERY, but keyed by pedido and
                        // answered through onGetProposeFuture.
                        return App.getServerAPI()
                                .getFutureDelivery(token, pedido)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ProposeFutureClientFragment, ProposeFutureDelivery>() {
                    @Override
                    public void call(ProposeFutureClientFragment activity, ProposeFutureDelivery response) {
                        activity.onGetProposeFuture(response, name);
                    }
                },
                new Action2<ProposeFutureClientFragment, Throwable>() {
                    @Override
                    public void call(ProposeFutureClientFragment activity, Throwable throwable) {
                        activity.onNetworkErrorGetOrder(throwable);
                    }
                });

        restartableLatestCache(GET_WAIT_PROPOSE,
                new Func0<Observable<ProposeFutureDelivery>>() {
                    @Override
                    public Observable<ProposeFutureDelivery> call() {
                        // Asks the server to wait for a new proposal for pedido; the reply goes to
                        // onWaitPropose.
                        return App.getServerAPI()
                                .getWaitFutureDelivery(token, pedido)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ProposeFutureClientFragment, ProposeFutureDelivery>() {
                    @Override
                    public void call(ProposeFutureClientFragment activity, ProposeFutureDelivery response) {
                        activity.onWaitPropose(response, name);
                    }
                },
                new Action2<ProposeFutureClientFragment, Throwable>() {
                    @Override
                    public void call(ProposeFutureClientFragment activity, Throwable throwable) {
                        activity.onNetworkErrorGetOrder(throwable);
                    }
                });

        restartableLatestCache(REQUEST_FUTURE_DELIVERY,
                new Func0<Observable<ProposeFutureDelivery>>() {
                    @Override
                    public Observable<ProposeFutureDelivery> call() {
                        // Keyed by id rather than pedido, so it neither reads nor disturbs the
                        // order number the other requests use.
                        return App.getServerAPI()
                                .getFutureDelivery(token, id)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ProposeFutureClientFragment, ProposeFutureDelivery>() {
                    @Override
                    public void call(ProposeFutureClientFragment activity, ProposeFutureDelivery response) {
                        activity.onFutureDelivery(response, name);
                    }
                },
                new Action2<ProposeFutureClientFragment, Throwable>() {
                    @Override
                    public void call(ProposeFutureClientFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                });
    }

    /**
     * name goes into the Bundle with token, order, pedido, orderAccept and id, which a re-created
     * presenter's restarted requests read.
     */
    @Override
    public void onSave(@NonNull Bundle state) {
        super.onSave(state);
        state.putString(NAME_KEY, name);
        state.putString(TOKEN_KEY, token);
        state.putSerializable(ORDER_KEY, order);
        state.putLong(PEDIDO_KEY, pedido);
        state.putSerializable(ORDER_ACCEPT_KEY, orderAccept);
        state.putLong(ID_KEY, id);
    }

    /**
     * Each public method keeps one order: store token and its own argument, then start. The
     * factory reads the fields when it runs, so swapping the steps would send the previous values.
     */
    public void request(String token, Order order) {
        this.token = token;
        this.order = order;
        start(REQUEST_ITEMS);
    }

    public void getOrder(String token, long pedido) {
        this.token = token;
        this.pedido = pedido;
        start(GET_ORDER);
    }

    public void getAcceptOrder(String token, OrderAccept orderAccept) {
        this.token = token;
        this.orderAccept = orderAccept;
        start(ACCEPT_ORDER);
    }

    /**
     * Writes the same pedido field as getOrder and getWaitPropose; if two of these are started in
     * turn, a later restart of the first one reads the second one's number.
     */
    public void getProposeFuture(String token, long idPedido) {
        this.token = token;
        this.pedido = idPedido;
        start(GET_PROPOSE_FUTURE);
    }

    public void getWaitPropose(String token, long pedido) {
        this.token = token;
        this.pedido = pedido;
        start(GET_WAIT_PROPOSE);
    }

    /**
     * Sets id, not pedido, so REQUEST_FUTURE_DELIVERY is the only request it feeds.
     */
    public void getIdFutureDelivery(String token, long id) {
        this.token = token;
        this.id = id;
        start(REQUEST_FUTURE_DELIVERY);
    }
}
