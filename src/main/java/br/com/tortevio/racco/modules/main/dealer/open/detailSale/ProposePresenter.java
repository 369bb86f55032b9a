/*
 * Runs the three server requests of the proposal screen and hands each result or failure back to
 * ProposeFragment. Each public method stores the token and request data in fields and then starts
 * a restartable registered in onCreate. The observable factory reads those fields when it runs,
 * and the result reaches the attached fragment on the main thread. onSave stores the fields and
 * onCreate restores them, so a request restarted after recreation still has its inputs.
 */
package br.com.tortevio.racco.modules.main.dealer.open.detailSale;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.model.Order;
import br.com.tortevio.racco.modules.model.ProposeFutureDelivery;
import br.com.tortevio.racco.modules.model.SalerAccept;

import nucleus.presenter.RxPresenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

public class ProposePresenter extends RxPresenter<ProposeFragment> {
    public static final String DEFAULT_NAME = "ProposePresenter";

    /**
     * Prefixing the keys with the class name keeps them apart from other entries in the saved
     * Bundle.
     */
    private static final String NAME_KEY = ProposePresenter.class.getName() + "#name";
    private static final String TOKEN_KEY = ProposePresenter.class.getName() + "#token";
    private static final String PROPOSE_FUTURE_DELIVERY_KEY = ProposePresenter.class.getName() + "#proposeFutureDelivery";
    private static final String PEDIDO_KEY = ProposePresenter.class.getName() + "#pedido";

    /**
     * These ids tie each start call to a restartable registered in onCreate. start needs an id
     * that was registered there.
     */
    private static final int REQUEST_ITEMS = 1;
    private static final int REQUEST_FUTURE_DELIVERY = 2;
    private static final int GET_PROPOSE_FUTURE = 3;
    private static final int GET_ORDER = 4;

    public static final String NAME_1 = "ProposePresenter";
    /**
     * Shared by all three requests. Each public method overwrites it, so any later restart uses
     * the token from the most recent call.
     */
    String token;
    ProposeFutureDelivery proposeFutureDelivery;
    SalerAccept salerAccept;

    /**
     * Changed only by the restore in onCreate, and passed to every success callback.
     */
    private String name = DEFAULT_NAME;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The name, token, pedido and the proposal survive recreation, restored before the
        // restartables below are registered.
        if (savedState != null) {
            name = savedState.getString(NAME_KEY);
            token = savedState.getString(TOKEN_KEY);
            proposeFutureDelivery = (ProposeFutureDelivery) savedState.getSerializable(PROPOSE_FUTURE_DELIVERY_KEY);
            // getLong returns 0 when the key is missing.
            pedido = savedState.getLong(PEDIDO_KEY);
        }

        // restartableLatestCache keeps the latest result and delivers it once a fragment is
        // attached, so a result that arrives while none is attached is held until one is.
        restartableLatestCache(
                REQUEST_FUTURE_DELIVERY,
                new Func0<Observable<ProposeFutureDelivery>>() {
                    @Override
                    public Observable<ProposeFutureDelivery> call() {
                        // observeOn moves the callbacks to the main thread, where the fragment
                        // touches views.
                        return App.getServerAPI()
                                .proposeFuture(token, proposeFutureDelivery)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ProposeFragment, ProposeFutureDelivery>() {
                    @Override
                    public void call(ProposeFragment activity, ProposeFutureDelivery response) {
                        activity.onFutureDelivery(response, name);
                    }
                },
                new Action2<ProposeFragment, Throwable>() {
                    @Override
                    public void call(ProposeFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                }
        );

        restartableLatestCache(
                GET_PROPOSE_FUTURE,
                new Func0<Observable<ProposeFutureDelivery>>() {
                    @Override
                    public Observable<ProposeFutureDelivery> call() {
                        // Fetches the stored proposal for pedido.
                        return App.getServerAPI()
                                .getFutureDelivery(token, pedido)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ProposeFragment, ProposeFutureDelivery>() {
                    @Override
                    public void call(ProposeFragment activity, ProposeFutureDelivery response) {
                        activity.onGetProposeFuture(response, name);
                    }
                },
                new Action2<ProposeFragment, Throwable>() {
                    @Override
                    public void call(ProposeFragment activity, Throwable throwable) {
                        // Shares the order's error callback, so both fetch failures show the same
                        // connection message.
                        activity.onNetworkErrorGetOrder(throwable);
                    }
                }
        );

        restartableLatestCache(
                GET_ORDER,
                new Func0<Observable<Order>>() {
                    @Override
                    public Observable<Order> call() {
                        // The order fetch, which the fragment starts first in the id path.
                        return App.getServerAPI()
                                .getOrderNotification(token, pedido )
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ProposeFragment, Order>() {
                    @Override
                    public void call(ProposeFragment activity, Order response) {
                        activity.onGetOrder(response, name);
                    }
                },
                new Action2<ProposeFragment, Throwable>() {
                    @Override
                    public void call(ProposeFragment activity, Throwable throwable) {
                        activity.onNetworkErrorGetOrder(throwable);
                    }
                }
        );

    }

    /**
     * Stores the name and the request fields so onCreate can restore them after recreation.
     */
    @Override
    public void onSave(@NonNull Bundle state) {
        super.onSave(state);
        state.putString(NAME_KEY, name);
        state.putString(TOKEN_KEY, token);
        state.putSerializable(PROPOSE_FUTURE_DELIVERY_KEY, proposeFutureDelivery);
        state.putLong(PEDIDO_KEY, pedido);
    }

    /**
     * The fields are set before start because the factory reads them when the request runs, not
     * when it was registered.
     */
    public void sendFutureDelivery(String token, ProposeFutureDelivery proposeFutureDelivery) {
        this.token = token;
        this.proposeFutureDelivery = proposeFutureDelivery;
        start(REQUEST_FUTURE_DELIVERY);
    }

    /**
     * Shared by the order fetch and the proposal fetch. The fragment passes the same number to
     * both.
     */
    private long pedido;
    private boolean status;
    public void getProposeFuture(String token, long idPedido) {
        this.token = token;
        this.pedido = idPedido;
        start(GET_PROPOSE_FUTURE);
    }

    /**
     * When this succeeds, the fragment calls getProposeFuture with the same number.
     */
    public void getOrder(String token, long pedido) {
        this.token = token;
        this.pedido = pedido;
        start(GET_ORDER);
    }

}
