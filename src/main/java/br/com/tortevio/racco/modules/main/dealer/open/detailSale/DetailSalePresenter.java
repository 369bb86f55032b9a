/*
 * Sends a saler-accept request to the server and hands the reply to a DetailsSaleFragment view
 * through Nucleus's restartable mechanism. request() stores the token and SalerAccept in fields
 * and then starts the restartable registered in onCreate. That restartable's factory reads those
 * fields, so they must be set before start. onSave writes name, token and salerAccept into the
 * Bundle, and onCreate reads them back before registering, so a restart after state restore sends
 * the same payload.
 */
package br.com.tortevio.racco.modules.main.dealer.open.detailSale;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.main.client.product.ProductPresenter;
import br.com.tortevio.racco.modules.model.ProposeFutureDelivery;
import br.com.tortevio.racco.modules.model.SalerAccept;

import nucleus.presenter.RxPresenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

public class DetailSalePresenter extends RxPresenter<DetailsSaleFragment> {
    private static final int REQUEST_ITEMS = 1;
    private static final int GET_ORDER = 2;
    public static final String NAME_1 = "DetailSalePresenter";
    public static final String DEFAULT_NAME = "DetailSalePresenter";
    private static final String NAME_KEY = ProductPresenter.class.getName() + "#name";
    private static final String TOKEN_KEY = DetailSalePresenter.class.getName() + "#token";
    private static final String SALER_ACCEPT_KEY = DetailSalePresenter.class.getName() + "#salerAccept";
    private String name = DEFAULT_NAME;
    SalerAccept salerAccept;
    private long pedido;
    private boolean status;
    String token;
    ProposeFutureDelivery proposeFutureDelivery;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // A null Bundle means a fresh presenter, so the field defaults stay as declared.
        if (savedState != null) {
            name = savedState.getString(NAME_KEY);
            token = savedState.getString(TOKEN_KEY);
            salerAccept = (SalerAccept) savedState.getSerializable(SALER_ACCEPT_KEY);
        }
        // Registered under REQUEST_ITEMS with latest-cache semantics: the last reply or error is
        // kept and delivered whenever a view is attached, so a reply that arrives while the
        // fragment is detached still reaches it later.
        restartableLatestCache(REQUEST_ITEMS,
                new Func0<Observable<SalerAccept>>() {
                    @Override
                    public Observable<SalerAccept> call() {
                        // Observing on the main thread makes both view callbacks below run on the
                        // Android UI thread.
                        return App.getServerAPI().acceptSaler(token, salerAccept).observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<DetailsSaleFragment, SalerAccept>() {
                    @Override
                    public void call(DetailsSaleFragment activity, SalerAccept items) {
                        // The reply goes out with the presenter's name, which is DEFAULT_NAME
                        // unless a saved state supplied another.
                        activity.onItems(items, name);
                    }
                },
                new Action2<DetailsSaleFragment, Throwable>() {
                    @Override
                    public void call(DetailsSaleFragment activity, Throwable error) {
                        activity.onNetworkError(error);
                    }
                });
    }


    @Override
    public void onSave(@NonNull Bundle state) {
        super.onSave(state);
        state.putString(NAME_KEY, name);
        state.putString(TOKEN_KEY, token);
        state.putSerializable(SALER_ACCEPT_KEY, salerAccept);
    }

    /**
     * Calling this again replaces the stored token and payload, and the request restarts with the
     * new values.
     */
    public void request(String token, SalerAccept salerAccept) {
        this.token = token;
        this.salerAccept = salerAccept;
        start(REQUEST_ITEMS);
    }

}
