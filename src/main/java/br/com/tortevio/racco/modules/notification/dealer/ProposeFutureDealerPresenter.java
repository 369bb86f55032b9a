/*
 * Runs four server calls for the dealer's side of a future-delivery proposal on an order:
 * cancelling the order, loading the order from its notification, loading the current
 * future-delivery proposal, and sending a new proposal. Each public method first stores the token
 * and its input in fields and then starts one restartable. That restartable's factory reads those
 * fields when it runs, so the fields have to be set before start. Results and errors reach the
 * attached fragment on the main thread, together with name. The inputs are written in onSave and
 * read back in onCreate, so a restarted request goes out with the same values.
 */
package br.com.tortevio.racco.modules.notification.dealer;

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

public class ProposeFutureDealerPresenter extends RxPresenter<ProposeFutureDealerFragment> {

    /**
     * Tag passed to every fragment callback; only a restore in onCreate changes it.
     */
    public static final String DEFAULT_NAME = "ProposeFutureDealer";

    /**
     * Restartable ids. start and Nucleus's restore path find each request by this number, so the
     * ids must differ within this presenter.
     */
    private static final int REQUEST_ITEMS = 1;
    private static final int GET_ORDER = 2;
    private static final int GET_PROPOSE_FUTURE = 3;
    private static final int REQUEST_FUTURE_DELIVERY = 4;

    /**
     * Bundle keys. onSave writes each field under one of these keys and onCreate reads it back
     * under the same key.
     */
    private static final String NAME_KEY = ProductPresenter.class.getName() + "#name";
    private static final String TOKEN_KEY = ProposeFutureDealerPresenter.class.getName() + "#token";
    private static final String PEDIDO_KEY = ProposeFutureDealerPresenter.class.getName() + "#pedido";
    private static final String ORDER_KEY = ProposeFutureDealerPresenter.class.getName() + "#order";
    private static final String PROPOSE_KEY = ProposeFutureDealerPresenter.class.getName() + "#proposeFutureDelivery";
    public static final String NAME_1 = "ProposeFutureDealer";

    private String name = DEFAULT_NAME;
    /**
     * Shared by all four requests; each public method overwrites it before calling start.
     */
    String token;
    private Order order;
    /**
     * Order id read by both GET_ORDER and GET_PROPOSE_FUTURE. Whichever of getOrder or
     * getProposeFuture ran last sets the id that both requests would use on a restart.
     */
    long pedido;
    ProposeFutureDelivery proposeFutureDelivery;
    OrderAccept orderAccept;

    /**
     * Registers the four requests once per presenter. With restartableLatestCache, the last result
     * or error is kept and handed again to each newly attached view, so a rotation repeats the
     * same fragment callback with the cached value.
     */
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // A null bundle means a first creation, and name keeps DEFAULT_NAME. Otherwise the fields
        // come back before the restartables below are registered and a pending one starts again.
        if (savedState != null) {
            name = savedState.getString(NAME_KEY);
            token = savedState.getString(TOKEN_KEY);
            pedido = savedState.getLong(PEDIDO_KEY);
            order = (Order) savedState.getSerializable(ORDER_KEY);
            proposeFutureDelivery = (ProposeFutureDelivery) savedState.getSerializable(PROPOSE_KEY);
        }

        restartableLatestCache(REQUEST_ITEMS,
                new Func0<Observable<Order>>() {
                    @Override
                    public Observable<Order> call() {
                        // token and order are read when start runs, not when the request is
                        // registered, which is why request sets them before calling start.
                        return App.getServerAPI().cancelOrder(token, order)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ProposeFutureDealerFragment, Order>() {
                    @Override
                    public void call(ProposeFutureDealerFragment activity, Order response) {
                        activity.onCancelOrder(response, name);
                    }
                },
                new Action2<ProposeFutureDealerFragment, Throwable>() {
                    @Override
                    public void call(ProposeFutureDealerFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                });

        // Loads the order identified by pedido; its errors go to a different fragment handler from
        // the cancel request.
        restartableLatestCache(GET_ORDER,
                new Func0<Observable<Order>>() {
                    @Override
                    public Observable<Order> call() {
                        return App.getServerAPI().getOrderNotification(token, pedido)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ProposeFutureDealerFragment, Order>() {
                    @Override
                    public void call(ProposeFutureDealerFragment activity, Order response) {
                        activity.onGetOrder(response, name);
                    }
                },
                new Action2<ProposeFutureDealerFragment, Throwable>() {
                    @Override
                    public void call(ProposeFutureDealerFragment activity, Throwable throwable) {
                        activity.onNetworkErrorGetOrder(throwable);
                    }
                });

        // Loads the existing proposal for pedido; its errors share onNetworkErrorGetOrder with
        // GET_ORDER.
        restartableLatestCache(GET_PROPOSE_FUTURE,
                new Func0<Observable<ProposeFutureDelivery>>() {
                    @Override
                    public Observable<ProposeFutureDelivery> call() {
                        return App.getServerAPI().getFutureDelivery(token, pedido)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ProposeFutureDealerFragment, ProposeFutureDelivery>() {
                    @Override
                    public void call(ProposeFutureDealerFragment activity, ProposeFutureDelivery response) {
                        activity.onGetProposeFuture(response, name);
                    }
                },
                new Action2<ProposeFutureDealerFragment, Throwable>() {
                    @Override
                    public void call(ProposeFutureDealerFragment activity, Throwable throwable) {
                        activity.onNetworkErrorGetOrder(throwable);
                    }
                });

        // Sends the stored proposeFutureDelivery; the proposal the server returns goes to
        // onNewPropose.
        restartableLatestCache(REQUEST_FUTURE_DELIVERY,
                new Func0<Observable<ProposeFutureDelivery>>() {
                    @Override
                    public Observable<ProposeFutureDelivery> call() {
                        return App.getServerAPI().proposeFuture(token, proposeFutureDelivery)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ProposeFutureDealerFragment, ProposeFutureDelivery>() {
                    @Override
                    public void call(ProposeFutureDealerFragment activity, ProposeFutureDelivery response) {
                        activity.onNewPropose(response, name);
                    }
                },
                new Action2<ProposeFutureDealerFragment, Throwable>() {
                    @Override
                    public void call(ProposeFutureDealerFragment activity, Throwable throwable) {
                        activity.onNetworkErrorNewPropose(throwable);
                    }
                });

    }


    /**
     * Writes the fields the factories read, so a request restarted after the process is recreated
     * uses them. Order and ProposeFutureDelivery are stored as Serializable.
     */
    @Override
    public void onSave(@NonNull Bundle state) {
        super.onSave(state);
        state.putString(NAME_KEY, name);
        state.putString(TOKEN_KEY, token);
        state.putLong(PEDIDO_KEY, pedido);
        state.putSerializable(ORDER_KEY, order);
        state.putSerializable(PROPOSE_KEY, proposeFutureDelivery);
    }

    /**
     * Cancels an order: for example, request(t, o) stores t and o, then start builds
     * cancelOrder(t, o).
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

    /**
     * Stores idPedido in the same pedido field that getOrder uses, then starts the proposal
     * lookup.
     */
    public void getProposeFuture(String token, long idPedido) {
        this.token = token;
        this.pedido = idPedido;
        start(GET_PROPOSE_FUTURE);
    }

    /**
     * The proposal stays in proposeFutureDelivery until the next call replaces it, and it is saved
     * with the presenter state.
     */
    public void sendFutureDelivery(String token, ProposeFutureDelivery proposeFutureDelivery) {
        this.token = token;
        this.proposeFutureDelivery = proposeFutureDelivery;
        start(REQUEST_FUTURE_DELIVERY);
    }
}
