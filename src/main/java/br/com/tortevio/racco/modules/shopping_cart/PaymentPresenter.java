/*
 * Sends an order, and separately a request for an order id, to the server through a Nucleus
 * RxPresenter attached to a PaymentFragment. makeOrder and getIdOrder copy their arguments into
 * fields and then start a restartable. That restartable's factory builds the request from the
 * fields at the moment it runs, so the fields must be set before start. Results and errors come
 * back on the main thread to the fragment's onOrder, onIdOrderResponse or onNetworkError. onSave
 * writes every field to the Bundle, and onCreate reads them back before registering the
 * restartables, so a request restarted after recreation uses the same data.
 */
package br.com.tortevio.racco.modules.shopping_cart;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.base.ServerAPI;
import br.com.tortevio.racco.modules.model.CreditCardTransactionResponse;
import br.com.tortevio.racco.modules.model.Order;
import br.com.tortevio.racco.modules.model.Payment;
import br.com.tortevio.racco.modules.model.ProductAmount;

import java.io.Serializable;
import java.util.List;

import nucleus.presenter.RxPresenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

public class PaymentPresenter extends RxPresenter<PaymentFragment> {

    public final static String DEFAULT_NAME = "PaymentPresenter";

    /**
     * Starting value of name. onOrder receives it unless onCreate restores another value from the
     * saved state.
     */
    public static final String NAME_1 = "PaymentPresenter";

    /**
     * Restartable ids passed to start. Each must be distinct within this presenter, or the second
     * registration would clash with the first.
     */
    private final static int REQUEST_ITEMS = 1;

    private final static int REQUEST_IDORDER = 2;

    /**
     * Bundle key for name. Prefixing it with the class name keeps it apart from keys that other
     * code writes into the same Bundle.
     */
    private final static String NAME_KEY = PaymentPresenter.class.getName() + "#name";
    /**
     * Prefix of the keys that keep the order fields, so a restored presenter restarts the order
     * with them.
     */
    private final static String KEY = PaymentPresenter.class.getName() + "#";

    private String name = NAME_1;
    private String token;
    private String addressId;

    private String hashPedido;
    private String bandeiraCard, discountCoupon;
    private String cpf;
    private String obs;
    /**
     * Boxed so it can be null, which is why it is saved with putSerializable rather than putLong.
     */
    private Long id_dealer;
    private boolean entregaFrete;
    private String tipoFrete;
    private double frete;
    private int prazo;
    private int cdMetodo;
    private int cdTransp;
    private String dsTransp;
    private String dsMetodo;

    private long deliveryDateIni, deliveryDateFim;
    private Payment payment;
    private List<ProductAmount> productAmountList;
    private double value, productValue, convinienceFee;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // savedState is null on a first creation, which leaves every field at its default. A
        // missing primitive key reads back as 0 or false.
        if (savedState != null) {
            this.name = savedState.getString(NAME_KEY);
            // The fields the factories read, saved in onSave.
            token = savedState.getString(KEY + "token");
            addressId = savedState.getString(KEY + "addressId");
            hashPedido = savedState.getString(KEY + "hashPedido");
            bandeiraCard = savedState.getString(KEY + "bandeiraCard");
            discountCoupon = savedState.getString(KEY + "discountCoupon");
            cpf = savedState.getString(KEY + "cpf");
            obs = savedState.getString(KEY + "obs");
            id_dealer = (Long) savedState.getSerializable(KEY + "id_dealer");
            entregaFrete = savedState.getBoolean(KEY + "entregaFrete");
            tipoFrete = savedState.getString(KEY + "tipoFrete");
            frete = savedState.getDouble(KEY + "frete");
            prazo = savedState.getInt(KEY + "prazo");
            cdMetodo = savedState.getInt(KEY + "cdMetodo");
            cdTransp = savedState.getInt(KEY + "cdTransp");
            dsTransp = savedState.getString(KEY + "dsTransp");
            dsMetodo = savedState.getString(KEY + "dsMetodo");
            deliveryDateIni = savedState.getLong(KEY + "deliveryDateIni");
            deliveryDateFim = savedState.getLong(KEY + "deliveryDateFim");
            payment = (Payment) savedState.getSerializable(KEY + "payment");
            productAmountList = (List<ProductAmount>) savedState.getSerializable(KEY + "productAmountList");
            value = savedState.getDouble(KEY + "value");
            productValue = savedState.getDouble(KEY + "productValue");
            convinienceFee = savedState.getDouble(KEY + "convinienceFee");
        }
        // Registered after the fields are restored because Nucleus starts a restartable again as
        // soon as it is registered if it was running when the state was saved. The factory reads
        // the fields at that moment. With the latest-cache variant, the last result is kept and
        // delivered again to a fragment that attaches later, for example after a rotation.
        restartableLatestCache(REQUEST_ITEMS,
                new Func0<Observable<ServerAPI.returnError>>() {
                    @Override
                    public Observable<ServerAPI.returnError> call() {
                        // observeOn moves delivery to the main thread so the fragment callbacks
                        // can update views.
                        return App.getServerAPI()
                                .makeOrder(token, new Order(addressId, deliveryDateFim, deliveryDateIni, payment, productAmountList,
                                        value, productValue, convinienceFee, hashPedido, bandeiraCard, discountCoupon, cpf, obs, id_dealer,
                                        entregaFrete, tipoFrete, frete, prazo, cdMetodo, cdTransp, dsTransp, dsMetodo))
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },

                new Action2<PaymentFragment, ServerAPI.returnError>() {
                    @Override
                    public void call(PaymentFragment activity, ServerAPI.returnError response) {
                        // The server reply is passed together with name, which stays NAME_1 unless
                        // a saved state restored something else.
                        activity.onOrder(response, name);
                    }
                },

                new Action2<PaymentFragment, Throwable>() {
                    @Override
                    public void call(PaymentFragment activity, Throwable throwable) {
                        // Every error the request emits ends here, whatever its cause.
                        activity.onNetworkError(throwable);
                    }
                }
        );
        restartableLatestCache(REQUEST_IDORDER,
                new Func0<Observable<CreditCardTransactionResponse>>() {
                    @Override
                    public Observable<CreditCardTransactionResponse> call() {
                        // Only token is sent, so this request can run before any order field has
                        // been set.
                        return App.getServerAPI()
                                .getIdOrder(token)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },

                new Action2<PaymentFragment, CreditCardTransactionResponse>() {
                    @Override
                    public void call(PaymentFragment activity, CreditCardTransactionResponse response) {
                        activity.onIdOrderResponse(response);
                    }
                },

                new Action2<PaymentFragment, Throwable>() {
                    @Override
                    public void call(PaymentFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                }
        );
    }

    @Override
    public void onSave(@NonNull Bundle state) {
        // super.onSave records which restartables are running, and the fields saved below let
        // onCreate rebuild their requests.
        super.onSave(state);
        state.putString(NAME_KEY, name);
        state.putString(KEY + "token", token);
        state.putString(KEY + "addressId", addressId);
        state.putString(KEY + "hashPedido", hashPedido);
        state.putString(KEY + "bandeiraCard", bandeiraCard);
        state.putString(KEY + "discountCoupon", discountCoupon);
        state.putString(KEY + "cpf", cpf);
        state.putString(KEY + "obs", obs);
        state.putSerializable(KEY + "id_dealer", id_dealer);
        state.putBoolean(KEY + "entregaFrete", entregaFrete);
        state.putString(KEY + "tipoFrete", tipoFrete);
        state.putDouble(KEY + "frete", frete);
        state.putInt(KEY + "prazo", prazo);
        state.putInt(KEY + "cdMetodo", cdMetodo);
        state.putInt(KEY + "cdTransp", cdTransp);
        state.putString(KEY + "dsTransp", dsTransp);
        state.putString(KEY + "dsMetodo", dsMetodo);
        state.putLong(KEY + "deliveryDateIni", deliveryDateIni);
        state.putLong(KEY + "deliveryDateFim", deliveryDateFim);
        state.putSerializable(KEY + "payment", payment);
        // The cast requires the list given to makeOrder to be a Serializable implementation such
        // as ArrayList. Any other list makes saving throw ClassCastException.
        state.putSerializable(KEY + "productAmountList", (Serializable) productAmountList);
        state.putDouble(KEY + "value", value);
        state.putDouble(KEY + "productValue", productValue);
        state.putDouble(KEY + "convinienceFee", convinienceFee);
    }


    /**
     * Stores every order field and starts REQUEST_ITEMS. Calling it again while a request is
     * running stops that request and starts a new one built from the new fields.
     */
    public void makeOrder(String addressId, long deleveryDateIni, long deleveryDateFim, Payment payment, List<ProductAmount> productAmountList, double value, double productValue, double convinienceFee, String token, String hashPedido, String bandeiraCard, String discountCoupon, String cpf, String obs, Long id_dealer, boolean entregaFrete, String tipoFrete, double frete, int prazo, int cdMetodo, int cdTransp, String dsTransp, String dsMetodo) {
        this.addressId = addressId;
        this.deliveryDateIni = deleveryDateIni;
        this.deliveryDateFim = deleveryDateFim;
        this.payment = payment;
        this.productAmountList = productAmountList;
        this.value = value;
        this.productValue = productValue;
        this.convinienceFee = convinienceFee;
        this.token = token;
        this.hashPedido = hashPedido;
        this.bandeiraCard = bandeiraCard;
        this.discountCoupon = discountCoupon;
        this.cpf = cpf;
        this.obs = obs;
        this.id_dealer = id_dealer;
        this.entregaFrete = entregaFrete;
        this.tipoFrete = tipoFrete;
        this.frete = frete;
        this.prazo = prazo;
        this.cdMetodo = cdMetodo;
        this.cdTransp = cdTransp;
        this.dsTransp = dsTransp;
        this.dsMetodo = dsMetodo;
        // Must come after the assignments, since the factory reads the fields when start runs it.
        start(REQUEST_ITEMS);
    }

    public void getIdOrder(String token) {
        // Only token changes here. The order fields keep whatever makeOrder or onCreate last set.
        this.token = token;
        start(REQUEST_IDORDER);
    }
}
