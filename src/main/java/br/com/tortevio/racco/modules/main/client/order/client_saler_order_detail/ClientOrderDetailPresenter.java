/*
 * Runs the server calls behind the client's order detail screen and hands each result or error
 * back to ClientOrderDetailFragment. onCreate registers seven Nucleus restartable requests, each
 * keyed by an int ID, that pair an App.getServerAPI() observable with a success callback and an
 * error callback on the fragment. The public methods store the token and the order or order number
 * in fields and then call start with an ID, so each factory reads whatever those fields hold at
 * the moment it runs. Results are observed on the Android main thread and, through latest-cache
 * delivery, handed to the fragment once it is attached. The name field is saved and restored
 * across state saves and passed along with most successful results.
 */
package br.com.tortevio.racco.modules.main.client.order.client_saler_order_detail;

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

public class ClientOrderDetailPresenter extends RxPresenter<ClientOrderDetailFragment> {

    /**
     * Initial value of name when there is no saved state.
     */
    public static final String DEFAULT_NAME = "ClientOrderDetailPresenter";
    /**
     * Holds the same text as DEFAULT_NAME.
     */
    public static final String NAME_1 = "ClientOrderDetailPresenter";
    /**
     * Bundle key under which onSave stores name and onCreate reads it back; it is built from
     * ProductPresenter's class name, not from this class's.
     */
    private static final String NAME_KEY = ProductPresenter.class.getName() + "#name";

    /**
     * Request IDs passed to start; each one must match an ID registered in onCreate, and they only
     * need to be distinct within this presenter.
     */
    private static final int REQUEST_ITEMS = 1;
    private static final int REQUEST_FUTURE_DELIVERY_ACCEPT = 2;
    private static final int REQUEST_ORDER_DELIVERED = 3;
    private static final int REQUEST_CANCEL_ORDER = 4;
    private static final int ACCEPT_ORDER = 5;
    private static final int GET_WAIT_PROPOSE = 6;
    private static final int GET_ORDER = 7;

    /**
     * Inputs shared between the public starter methods and the factories in onCreate; a factory
     * reads them when it runs, so they must be set before start is called.
     */
    private String token;
    private Order order;
    /**
     * Read by the ACCEPT_ORDER and REQUEST_FUTURE_DELIVERY_ACCEPT factories.
     */
    private OrderAccept orderAccept;
    private String name = DEFAULT_NAME;
    /**
     * Order number sent by the GET_ORDER and GET_WAIT_PROPOSE requests; package-private, unlike
     * the other inputs.
     */
    long pedido;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // On a fresh start savedState is null and name keeps DEFAULT_NAME; after a restore name
        // takes the saved value, which is null if the key was never written.
        if (savedState != null) {
            name = savedState.getString(NAME_KEY);
        }

        // Each request is registered after super.onCreate, which lets Nucleus restart it straight
        // away if it was running when the state was saved; with latest-cache delivery the newest
        // result waits until a fragment is attached and is delivered again on each reattach.
        restartableLatestCache(REQUEST_ORDER_DELIVERED,
                new Func0<Observable<Order>>() {
                    @Override
                    public Observable<Order> call() {
                        // The observable is built anew on every start, so it sends the token and
                        // order current at that moment.
                        return App.getServerAPI()
                                .getOrderDelivered(token, order)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ClientOrderDetailFragment, Order>() {
                    @Override
                    public void call(ClientOrderDetailFragment activity, Order response) {
                        activity.onOrderDelivery(response, name);
                    }
                },
                new Action2<ClientOrderDetailFragment, Throwable>() {
                    @Override
                    public void call(ClientOrderDetailFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                }
        );

        // Sends orderAccept to the future-delivery accept endpoint and reports success through
        // onAcceptFutureDelivery.
        restartableLatestCache(REQUEST_FUTURE_DELIVERY_ACCEPT,
                new Func0<Observable<Order>>() {
                    @Override
                    public Observable<Order> call() {
                        return App.getServerAPI()
                                .getAcceptFutureDelivery(token, orderAccept)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ClientOrderDetailFragment, Order>() {
                    @Override
                    public void call(ClientOrderDetailFragment activity, Order response) {
                        activity.onAcceptFutureDelivery(response, name);
                    }
                },
                new Action2<ClientOrderDetailFragment, Throwable>() {
                    @Override
                    public void call(ClientOrderDetailFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                }
        );

        // Cancels the stored order; the success callback ignores the returned Order and only
        // notifies the fragment.
        restartableLatestCache(REQUEST_CANCEL_ORDER,
                new Func0<Observable<Order>>() {
                    @Override
                    public Observable<Order> call() {
                        return App.getServerAPI()
                                .cancelOrder(token, order)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ClientOrderDetailFragment, Order>() {
                    @Override
                    public void call(ClientOrderDetailFragment activity, Order response) {
                        activity.onCancelOrder();
                    }
                },
                new Action2<ClientOrderDetailFragment, Throwable>() {
                    @Override
                    public void call(ClientOrderDetailFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                }
        );

        // Calls the same getAcceptFutureDelivery endpoint with orderAccept as
        // REQUEST_FUTURE_DELIVERY_ACCEPT, but reports success through onAcceptOrder and errors
        // through onNetworkErrorGetOrder.
        restartableLatestCache(ACCEPT_ORDER,
                new Func0<Observable<Order>>() {
                    @Override
                    public Observable<Order> call() {
                        return App.getServerAPI()
                                .getAcceptFutureDelivery(token, orderAccept)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ClientOrderDetailFragment, Order>() {
                    @Override
                    public void call(ClientOrderDetailFragment activity, Order response) {
                        activity.onAcceptOrder(response, name);
                    }
                },
                new Action2<ClientOrderDetailFragment, Throwable>() {
                    @Override
                    public void call(ClientOrderDetailFragment activity, Throwable throwable) {
                        activity.onNetworkErrorGetOrder(throwable);
                    }
                }
        );

        // Started by request(); calls cancelOrder with the stored order and passes the result to
        // onCancelProposeFuture.
        restartableLatestCache(REQUEST_ITEMS,
                new Func0<Observable<Order>>() {
                    @Override
                    public Observable<Order> call() {
                        return App.getServerAPI()
                                .cancelOrder(token, order)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ClientOrderDetailFragment, Order>() {
                    @Override
                    public void call(ClientOrderDetailFragment activity, Order response) {
                        activity.onCancelProposeFuture(response, name);
                    }
                },
                new Action2<ClientOrderDetailFragment, Throwable>() {
                    @Override
                    public void call(ClientOrderDetailFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                }
        );

        // Looks up the pending future-delivery proposal by the order number in pedido; errors go
        // to onErrorWaiPropose rather than to the general network handler.
        restartableLatestCache(GET_WAIT_PROPOSE,
                new Func0<Observable<ProposeFutureDelivery>>() {
                    @Override
                    public Observable<ProposeFutureDelivery> call() {
                        return App.getServerAPI()
                                .getWaitFutureDelivery(token, pedido)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ClientOrderDetailFragment, ProposeFutureDelivery>() {
                    @Override
                    public void call(ClientOrderDetailFragment activity, ProposeFutureDelivery response) {
                        activity.onWaitPropose(response, name);
                    }
                },
                new Action2<ClientOrderDetailFragment, Throwable>() {
                    @Override
                    public void call(ClientOrderDetailFragment activity, Throwable throwable) {
                        activity.onErrorWaiPropose(throwable);
                    }
                }
        );

        // Started by getOrder(); fetches a single order by number through getOrderNotification.
        restartableLatestCache(GET_ORDER,
                new Func0<Observable<Order>>() {
                    @Override
                    public Observable<Order> call() {
                        return App.getServerAPI()
                                .getOrderNotification(token, pedido)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ClientOrderDetailFragment, Order>() {
                    @Override
                    public void call(ClientOrderDetailFragment activity, Order response) {
                        activity.onGetOrder(response, name);
                    }
                },
                new Action2<ClientOrderDetailFragment, Throwable>() {
                    @Override
                    public void call(ClientOrderDetailFragment activity, Throwable throwable) {
                        activity.onNetworkErrorGetOrder(throwable);
                    }
                }
        );


    }

    @Override
    public void onSave(@NonNull Bundle state) {
        // super.onSave runs first so Nucleus also records which requests are running, and name is
        // stored under NAME_KEY for onCreate to read back.
        super.onSave(state);
        state.putString(NAME_KEY, name);
    }

    /**
     * The fields are set before start because the factory reads fields, not arguments; Nucleus's
     * start stops any running REQUEST_ORDER_DELIVERED subscription first, so a second call
     * replaces both inputs and restarts the request.
     */
    public void getOrderDelivered(String token, Order order) {
        this.token = token;
        this.order = order;
        start(REQUEST_ORDER_DELIVERED);
    }

    /**
     * Same pattern as getOrderDelivered, for the REQUEST_CANCEL_ORDER request.
     */
    public void setRequestCancelOrder(String token, Order order) {
        this.token = token;
        this.order = order;
        start(REQUEST_CANCEL_ORDER);
    }

    /**
     * Stores the inputs and starts REQUEST_ITEMS, whose result goes to onCancelProposeFuture.
     */
    public void request(String token, Order order) {
        this.token = token;
        this.order = order;
        start(REQUEST_ITEMS);
    }

    /**
     * Sets pedido rather than order, since the GET_ORDER factory sends the order number.
     */
    public void getOrder(String token, long pedido) {
        this.token = token;
        this.pedido = pedido;
        start(GET_ORDER);
    }

}
