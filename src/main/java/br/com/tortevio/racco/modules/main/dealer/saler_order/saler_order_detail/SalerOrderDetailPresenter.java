/*
 * Runs the two server requests for the order detail screen: fetching an order by its number and
 * validating a delivery PIN for an order id. Each public method stores its inputs in fields, then
 * starts a Nucleus restartable whose factory reads those fields lazily when it subscribes. The
 * result or error is delivered on the main thread to the attached fragment's callbacks. The fields
 * are written to and read back from saved state, so a request restarted after a restore uses the
 * same token, ids and PIN.
 */
package br.com.tortevio.racco.modules.main.dealer.saler_order.saler_order_detail;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.main.client.product.ProductPresenter;
import br.com.tortevio.racco.modules.model.Order;
import br.com.tortevio.racco.modules.model.OrderPin;

import nucleus.presenter.RxPresenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

public class SalerOrderDetailPresenter extends RxPresenter<SalerOrderDetailFragment> {

    /**
     * Restartable ids; each must be unique within this presenter, since start() and the saved
     * restartable state are keyed by them.
     */
    private static final int GET_ORDER = 1;
    private static final int VALIDATE_PIN_NUMBER = 2;
    public static final String DEFAULT_NAME = "SalerOrderPresenterDetail";
    public static final String NAME_1 = "SalerOrderPresenterDetail";
    private String name = NAME_1;
    /**
     * The key prefix for the name is taken from ProductPresenter, while the other keys use this
     * class.
     */
    private static final String NAME_KEY = ProductPresenter.class.getName() + "#name";
    private static final String TOKEN_KEY = SalerOrderDetailPresenter.class.getName() + "#token";
    private static final String NUM_PEDIDO_KEY = SalerOrderDetailPresenter.class.getName() + "#numPedido";
    private static final String ID_PEDIDO_KEY = SalerOrderDetailPresenter.class.getName() + "#idPedido";
    private static final String PIN_KEY = SalerOrderDetailPresenter.class.getName() + "#pin";
    private String token;

    /**
     * Held as a Long and saved with putSerializable, so a null order number survives a save and
     * restore; idPedido is a primitive and defaults to 0.
     */
    private Long numPedido;
    private long idPedido;
    private String pin;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // The name and the request fields are restored from saved state, before the restartables
        // below are registered. On a fresh start name stays NAME_1.
        if (savedState != null) {
            name = savedState.getString(NAME_KEY);
            token = savedState.getString(TOKEN_KEY);
            numPedido = (Long) savedState.getSerializable(NUM_PEDIDO_KEY);
            idPedido = savedState.getLong(ID_PEDIDO_KEY);
            pin = savedState.getString(PIN_KEY);

        }

        // restartableLatestCache keeps only the latest value or error and delivers it when a view
        // is attached. The factory is called on each start, and again after a restore if the
        // request was running.
        restartableLatestCache(GET_ORDER,
                new Func0<Observable<Order>>() {
                    @Override
                    public Observable<Order> call() {
                        // The token and order number are read when the request starts, not when it
                        // is registered, so getOrder must set them before calling start.
                        return App.getServerAPI().getOrderNotification(token, numPedido)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<SalerOrderDetailFragment, Order>() {
                    @Override
                    public void call(SalerOrderDetailFragment activity, Order response) {
                        // The stored name is passed through to the fragment along with the order.
                        activity.onItems(response, name);
                    }
                },
                new Action2<SalerOrderDetailFragment, Throwable>() {
                    @Override
                    public void call(SalerOrderDetailFragment activity, Throwable ex) {
                        activity.onNetworkError(ex);
                    }
                });

        restartableLatestCache(VALIDATE_PIN_NUMBER,
                new Func0<Observable<Order>>() {
                    @Override
                    public Observable<Order> call() {
                        // The body is built fresh from the current idPedido and pin on each start,
                        // so validatePinNumber's assignments must come first.
                        return App.getServerAPI().validatePinNumber(token, new OrderPin(idPedido, pin))
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<SalerOrderDetailFragment, Order>() {
                    @Override
                    public void call(SalerOrderDetailFragment activity, Order response) {
                        activity.onValidatePinNumber(response);
                    }
                },
                new Action2<SalerOrderDetailFragment, Throwable>() {
                    @Override
                    public void call(SalerOrderDetailFragment activity, Throwable ex) {
                        activity.onValidatePinError(ex);
                    }
                });
    }

    @Override
    public void onSave(@NonNull Bundle bundle) {
        // The super call saves Nucleus's own restartable state in the same bundle.
        super.onSave(bundle);
        // The name, and the token, ids and PIN that the requests read.
        bundle.putString(NAME_KEY, name);
        bundle.putString(TOKEN_KEY, token);
        bundle.putSerializable(NUM_PEDIDO_KEY, numPedido);
        bundle.putLong(ID_PEDIDO_KEY, idPedido);
        bundle.putString(PIN_KEY, pin);
    }

    /**
     * Stores the token and order number, then starts the order request; the result arrives through
     * onItems or onNetworkError.
     */
    public void getOrder(String token, Long pedido) {
        this.token = token;
        numPedido = pedido;
        start(GET_ORDER);
    }

    public void validatePinNumber(String token, long idPedido, String pin) {
        this.token = token;
        this.idPedido = idPedido;
        this.pin = pin;
        // Starting after the three assignments is required, because the request factory reads
        // those fields at subscription time.
        start(VALIDATE_PIN_NUMBER);

    }

}
