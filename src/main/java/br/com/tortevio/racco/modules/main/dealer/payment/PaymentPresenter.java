/*
 * Loads the dealer's payments for PaymentFragment. request stores the token and starts the one
 * registered request. That request calls getPaymentDealer with the token and, on the main thread,
 * delivers the list to onItems or the error to onNetworkError. Only name and token are saved and
 * restored, and the token is the only value the request factory reads.
 */
package br.com.tortevio.racco.modules.main.dealer.payment;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.main.client.product.ProductPresenter;
import br.com.tortevio.racco.modules.model.Payment;
import br.com.tortevio.racco.modules.util.Ordination;
import br.com.tortevio.racco.modules.util.Pagination;

import java.util.List;

import nucleus.presenter.RxPresenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

public class PaymentPresenter extends RxPresenter<PaymentFragment> {

    public static final String DEFAULT_NAME = "PaymentPresenter";
    public static final String NAME_1 = "PaymentPresenter";
    private static final String NAME_KEY = ProductPresenter.class.getName() + "#name";
    private static final String TOKEN_KEY = PaymentPresenter.class.getName() + "#token";
    private static final int REQUEST_ITEMS = 1;
    private static final int CLIENT_ON_OF = 2;
    /**
     * Read by the request factory when the observable is built, so request assigns it before
     * calling start.
     */
    String token;
    List<Ordination> listOrder;
    Ordination order;
    Pagination page;
    private String name = DEFAULT_NAME;
    private boolean status;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // savedState is null on first creation. Otherwise it restores the name and token written by
        // onSave.
        if (null != savedState) {
            name = savedState.getString(NAME_KEY);
            token = savedState.getString(TOKEN_KEY);
        }
        // restartableLatestCache keeps the latest list and hands it to a newly attached fragment,
        // so a result that arrives while the view is detached is still shown.
        restartableLatestCache(REQUEST_ITEMS,
                new Func0<Observable<List<Payment>>>() {
                    @Override
                    public Observable<List<Payment>> call() {
                        return App.getServerAPI()
                                .getPaymentDealer(token)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<PaymentFragment, List<Payment>>() {
                    @Override
                    public void call(PaymentFragment activity, List<Payment> items) {
                        activity.onItems(items, name);
                    }
                },
                new Action2<PaymentFragment, Throwable>() {
                    @Override
                    public void call(PaymentFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                });
    }

    @Override
    public void onSave(@NonNull Bundle state) {
        super.onSave(state);
        state.putString(NAME_KEY, name);
        state.putString(TOKEN_KEY, token);
    }

    /**
     * PaymentFragment passes the token with its "token " prefix already added, and it is sent to
     * the server unchanged.
     */
    public void request(String token) {
        this.token = token;
        start(REQUEST_ITEMS);
    }

}
