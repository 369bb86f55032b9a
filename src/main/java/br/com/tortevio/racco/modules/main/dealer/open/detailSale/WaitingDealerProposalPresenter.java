/*
 * Runs three server requests for the dealer's order-detail screen and hands each result to
 * WaitingDealerProposalFragment: load an Open by order id, send a SalerAccept, and cancel an
 * Order. Each public method stores its arguments in fields and then starts its request. Each
 * request factory reads those fields only when its observable is built, so the arguments must be
 * set before start. The token field is shared by all three requests, so each call replaces the
 * token the others use on a restart. onSave writes every field to the Bundle, so onCreate can
 * restore them before a restarted request rebuilds its observable.
 */
package br.com.tortevio.racco.modules.main.dealer.open.detailSale;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.main.client.product.ProductPresenter;
import br.com.tortevio.racco.modules.model.Open;
import br.com.tortevio.racco.modules.model.Order;
import br.com.tortevio.racco.modules.model.SalerAccept;

import nucleus.presenter.RxPresenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

public class WaitingDealerProposalPresenter extends RxPresenter<WaitingDealerProposalFragment> {

    public static final String DEFAULT_NAME = "WaitingDealerProposalPresenter";
    public static final String NAME_1 = "WaitingDealerProposalPresenter";
    /**
     * Bundle keys are a class name plus a suffix, so onCreate reads each entry back under the same
     * string onSave used.
     */
    private static final String NAME_KEY = ProductPresenter.class.getName() + "#name";
    private static final String TOKEN_KEY = WaitingDealerProposalPresenter.class.getName() + "#token";
    private static final String PEDIDO_KEY = WaitingDealerProposalPresenter.class.getName() + "#pedido";
    private static final String SALER_ACCEPT_KEY = WaitingDealerProposalPresenter.class.getName() + "#salerAccept";
    private static final String ORDER_KEY = WaitingDealerProposalPresenter.class.getName() + "#order";
    /**
     * Restartable ids: onCreate registers each id once, and the matching public method passes it
     * to start.
     */
    private static final int GET_ORDER_BY_ID = 1;
    private static final int REQUEST_NEW_ORDER = 2;
    private static final int REQUEST_CANCEL_ORDER = 3;
    /**
     * Shared by all three requests; whichever public method ran last decides the token used by any
     * later restart.
     */
    String token;
    private String name = DEFAULT_NAME;
    /**
     * Starts as an empty SalerAccept so it is non-null before makeNewOrder runs; a restored Bundle
     * replaces it.
     */
    private SalerAccept salerAccept = new SalerAccept();
    /**
     * Order id sent by getOrderById; it stays zero until getOrderById or a restore sets it.
     */
    private long pedido;
    private Order order;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // savedState is null on first creation. Otherwise it restores what onSave wrote, before
        // the restartables below are registered and a pending one starts again.
        if (null != savedState) {
            name = savedState.getString(NAME_KEY);
            token = savedState.getString(TOKEN_KEY);
            pedido = savedState.getLong(PEDIDO_KEY);
            salerAccept = (SalerAccept) savedState.getSerializable(SALER_ACCEPT_KEY);
            order = (Order) savedState.getSerializable(ORDER_KEY);
        }
        // restartableLatestCache keeps the latest emission and delivers it when a fragment is
        // attached, so a result that arrives while the view is detached reaches it on reattach;
        // observeOn moves delivery onto the main thread.
        restartableLatestCache(GET_ORDER_BY_ID,
                new Func0<Observable<Open>>() {
                    @Override
                    public Observable<Open> call() {
                        return App.getServerAPI()
                                .getOrderById(token, pedido)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<WaitingDealerProposalFragment, Open>() {
                    @Override
                    public void call(WaitingDealerProposalFragment activity, Open itens) {
                        activity.onGetResultOrderById(itens);
                    }
                },
                new Action2<WaitingDealerProposalFragment, Throwable>() {
                    @Override
                    public void call(WaitingDealerProposalFragment activity, Throwable throwable) {
                        // Errors from this request go to their own handler, while the other two
                        // requests share onNetworkError.
                        activity.onNetworkErrorGetOrder(throwable);
                    }
                });

        restartableLatestCache(REQUEST_NEW_ORDER,
                new Func0<Observable<SalerAccept>>() {
                    @Override
                    public Observable<SalerAccept> call() {
                        return App.getServerAPI()
                                .acceptSaler(token, salerAccept)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<WaitingDealerProposalFragment, SalerAccept>() {
                    @Override
                    public void call(WaitingDealerProposalFragment activity, SalerAccept response) {
                        activity.onMakeNewOrder(response);
                    }
                },
                new Action2<WaitingDealerProposalFragment, Throwable>() {
                    @Override
                    public void call(WaitingDealerProposalFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                });

        restartableLatestCache(REQUEST_CANCEL_ORDER,
                new Func0<Observable<Order>>() {
                    @Override
                    public Observable<Order> call() {
                        return App.getServerAPI()
                                .cancelOrder(token, order)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<WaitingDealerProposalFragment, Order>() {
                    @Override
                    public void call(WaitingDealerProposalFragment activity, Order o) {
                        // The Order the server returns is not passed on; the fragment is told only
                        // that the cancel completed.
                        activity.onCancelOrder();
                    }
                },
                new Action2<WaitingDealerProposalFragment, Throwable>() {
                    @Override
                    public void call(WaitingDealerProposalFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                });
    }

    @Override
    public void onSave(@NonNull Bundle state) {
        // All five values are written so that a restart after recreation rebuilds each request
        // with the same arguments.
        super.onSave(state);
        state.putString(NAME_KEY, name);
        state.putString(TOKEN_KEY, token);
        state.putLong(PEDIDO_KEY, pedido);
        state.putSerializable(SALER_ACCEPT_KEY, salerAccept);
        state.putSerializable(ORDER_KEY, order);
    }

    /**
     * Example: getOrderById(t, 42) stores token t and pedido 42, then start builds getOrderById(t,
     * 42) from those fields.
     */
    public void getOrderById(String token, long pedido) {
        this.token = token;
        this.pedido = pedido;
        start(GET_ORDER_BY_ID);
    }

    public void makeNewOrder(String token, SalerAccept salerAccept) {
        this.token = token;
        this.salerAccept = salerAccept;
        start(REQUEST_NEW_ORDER);
    }

    /**
     * Same pattern as the other two methods: the fields are set first because the factory reads
     * order and token when the request starts.
     */
    public void setRequestCancelOrder(String token, Order order){
        this.token = token;
        this.order = order;
        start(REQUEST_CANCEL_ORDER);
    }

}
