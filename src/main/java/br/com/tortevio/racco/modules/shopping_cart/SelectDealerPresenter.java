/*
 * Runs three server requests for the dealer-selection screen: looking up a dealer by id, placing
 * an order, and calculating shipping for a product list and a cep. Each public method first copies
 * its arguments into fields and then starts a restartable registered in onCreate. The
 * restartable's factory reads those fields only when it builds the request, so the fields must be
 * set before start is called. Results and errors are observed on the main thread and handed to the
 * attached SelectDealerFragment. onSave writes every field a factory reads into the bundle and
 * onCreate reads them back, so a request restarted after the presenter is recreated is rebuilt
 * from the same values.
 */
package br.com.tortevio.racco.modules.shopping_cart;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.base.ServerAPI;
import br.com.tortevio.racco.modules.model.CalculateShippingRequest;
import br.com.tortevio.racco.modules.model.Client;
import br.com.tortevio.racco.modules.model.Order;
import br.com.tortevio.racco.modules.model.Payment;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.model.ProductAmount;
import br.com.tortevio.racco.modules.model.ShippingInformations;

import java.io.Serializable;
import java.util.List;

import nucleus.presenter.RxPresenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

public class SelectDealerPresenter extends RxPresenter<SelectDealerFragment> {

	/**
	 * Initial value of name, kept unless a saved state replaces it. Name is forwarded with every
	 * order response.
	 */
	public static final String DEFAULT_NAME = "SelectDealerPresenter";
    public static final String NAME_1 = "SelectDealerPresenter";
    private static final String NAME_KEY = ShoppingCartPresenter.class.getName() + "#name";
    /**
     * Prefix of the keys that keep the request fields, so a restored presenter restarts its
     * requests with them.
     */
    private static final String KEY = SelectDealerPresenter.class.getName() + "#";
    private String name = DEFAULT_NAME;
    private String token;

    // Restartable ID constants
    private static final int REQUEST_DEALER_BY_ID = 1;
    private static final int REQUEST_ORDER = 2;
    private static final int REQUEST_SHIPPING_VALUE = 3;

    /**
     * Request inputs shared by the three factories. Each is written by the public method that
     * starts its request and read back at subscription time.
     */
    private String addressId, hashPedido, obs, tipoFrete, dsTransp, dsMetodo, cep;
    private Long id_dealer;
    private long deliveryDateFim, deliveryDateIni;
    private Payment payment;
    private List<ProductAmount> productAmountList;
    private double value, productValue, convinienceFee, frete;
    private int prazo, cdTransp, cdMetodo;
    private boolean entregaFrete;
    private List<Product> productList;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        if (savedState != null) {
            // Bundle.getString yields null for a missing key, so a bundle without this entry
            // leaves name null rather than DEFAULT_NAME.
            name = savedState.getString(NAME_KEY);
            // The fields the factories read, saved in onSave.
            token = savedState.getString(KEY + "token");
            addressId = savedState.getString(KEY + "addressId");
            hashPedido = savedState.getString(KEY + "hashPedido");
            obs = savedState.getString(KEY + "obs");
            tipoFrete = savedState.getString(KEY + "tipoFrete");
            dsTransp = savedState.getString(KEY + "dsTransp");
            dsMetodo = savedState.getString(KEY + "dsMetodo");
            cep = savedState.getString(KEY + "cep");
            // id_dealer is a boxed Long saved with putSerializable, so a null id survives the
            // round trip as null instead of becoming 0.
            id_dealer = (Long) savedState.getSerializable(KEY + "id_dealer");
            deliveryDateFim = savedState.getLong(KEY + "deliveryDateFim");
            deliveryDateIni = savedState.getLong(KEY + "deliveryDateIni");
            payment = (Payment) savedState.getSerializable(KEY + "payment");
            // Unchecked cast. It holds because onSave stored this same list under this key.
            productAmountList = (List<ProductAmount>) savedState.getSerializable(KEY + "productAmountList");
            value = savedState.getDouble(KEY + "value");
            productValue = savedState.getDouble(KEY + "productValue");
            convinienceFee = savedState.getDouble(KEY + "convinienceFee");
            frete = savedState.getDouble(KEY + "frete");
            prazo = savedState.getInt(KEY + "prazo");
            cdTransp = savedState.getInt(KEY + "cdTransp");
            cdMetodo = savedState.getInt(KEY + "cdMetodo");
            entregaFrete = savedState.getBoolean(KEY + "entregaFrete");
            productList = (List<Product>) savedState.getSerializable(KEY + "productList");
        }

        // Registered on every creation so that a restartable Nucleus restores after recreation has
        // a factory to rerun. restartableLatestCache keeps the latest result for delivery once a
        // view is attached.
        restartableLatestCache(REQUEST_DEALER_BY_ID,
                new Func0<Observable<Client>>() {
                    @Override
                    public Observable<Client> call() {

                        // id_dealer is read here, at subscription, which is why findDealerById
                        // assigns it before calling start.
                        return App.getServerAPI().getDealerById(id_dealer)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<SelectDealerFragment, Client>() {
                    @Override
                    public void call(SelectDealerFragment activity, Client response) {

                        activity.onResultRequestDealerById(response);
                    }
                }, new Action2<SelectDealerFragment, Throwable>() {
                    @Override
                    public void call(SelectDealerFragment activity, Throwable throwable) {
                        activity.onResultRequestDealerByIdError(throwable);
                    }
                });

        restartableLatestCache(REQUEST_ORDER,
                new Func0<Observable<ServerAPI.returnError>>() {
                    @Override
                    public Observable<ServerAPI.returnError> call() {

                        // The order is built from the fields as they are when the request starts,
                        // not when makeOrder was called. The arguments go in the order
                        // deliveryDateFim then deliveryDateIni, and three positions are passed as
                        // null.
                        Order order = new Order(addressId, deliveryDateFim, deliveryDateIni, payment,
                                productAmountList, value, productValue, convinienceFee, hashPedido, null, null, null, obs, id_dealer, entregaFrete, tipoFrete, frete, prazo, cdMetodo, cdTransp, dsTransp, dsMetodo);
                        
                        return App.getServerAPI().makeOrder(token, order)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<SelectDealerFragment, ServerAPI.returnError>() {
                    @Override
                    public void call(SelectDealerFragment activity, ServerAPI.returnError response) {

                        // Name goes with the response so the fragment receives the presenter's
                        // name alongside the order result.
                        activity.onOrder(response, name);
                    }
                }, new Action2<SelectDealerFragment, Throwable>() {
                    @Override
                    public void call(SelectDealerFragment activity, Throwable throwable) {
                        // Order failures reach the generic onNetworkError, while dealer-lookup
                        // failures go to their own handler.
                        activity.onNetworkError(throwable);
                    }
                });

        restartableLatestCache(REQUEST_SHIPPING_VALUE,
                new Func0<Observable<ShippingInformations>>() {
                    @Override
                    public Observable<ShippingInformations> call() {

                        // The request is built from productList and cep as stored by
                        // requestShippingValue.
                        return App.getServerAPI().calculateShipping(new CalculateShippingRequest(productList, cep))
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<SelectDealerFragment, ShippingInformations>() {
                    @Override
                    public void call(SelectDealerFragment activity, ShippingInformations response) {

                        activity.onShippingInformations(response);
                    }
                },
                new Action2<SelectDealerFragment, Throwable>() {
                    @Override
                    public void call(SelectDealerFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                });
    }

    @Override
    public void onSave(@NonNull Bundle state) {
        // super.onSave lets Nucleus record its own restartable state next to the fields saved
        // below.
        super.onSave(state);

        // name and the request inputs go into the bundle, so restarted requests read the same
        // fields.
        state.putString(NAME_KEY, name);
        state.putString(KEY + "token", token);
        state.putString(KEY + "addressId", addressId);
        state.putString(KEY + "hashPedido", hashPedido);
        state.putString(KEY + "obs", obs);
        state.putString(KEY + "tipoFrete", tipoFrete);
        state.putString(KEY + "dsTransp", dsTransp);
        state.putString(KEY + "dsMetodo", dsMetodo);
        state.putString(KEY + "cep", cep);
        // putSerializable is used because putLong cannot hold a null Long.
        state.putSerializable(KEY + "id_dealer", id_dealer);
        state.putLong(KEY + "deliveryDateFim", deliveryDateFim);
        state.putLong(KEY + "deliveryDateIni", deliveryDateIni);
        state.putSerializable(KEY + "payment", payment);
        // The cast succeeds only if the runtime list is Serializable, for example an ArrayList. A
        // non-serializable list throws ClassCastException here. A null list passes through.
        state.putSerializable(KEY + "productAmountList", (Serializable) productAmountList);
        state.putDouble(KEY + "value", value);
        state.putDouble(KEY + "productValue", productValue);
        state.putDouble(KEY + "convinienceFee", convinienceFee);
        state.putDouble(KEY + "frete", frete);
        state.putInt(KEY + "prazo", prazo);
        state.putInt(KEY + "cdTransp", cdTransp);
        state.putInt(KEY + "cdMetodo", cdMetodo);
        state.putBoolean(KEY + "entregaFrete", entregaFrete);
        state.putSerializable(KEY + "productList", (Serializable) productList);
    }

    /**
     * Stores the id and starts the lookup. A repeat call restarts the request with the new id.
     */
    public void findDealerById(Long id_dealer) {

        this.id_dealer = id_dealer;
        start(REQUEST_DEALER_BY_ID);
    }

    /**
     * The dates arrive as Ini then Fim, and each is stored in its matching field. Every argument
     * is stored before start, because the factory reads only fields.
     */
    public void makeOrder(String addressId, long deleveryDateIni, long deleveryDateFim, Payment payment,
                          List<ProductAmount> productAmountList, double value, double productValue, double convinienceFee, String token, String hashPedido, String obs, Long id_dealer, boolean entregaFrete, String tipoFrete, double frete, int prazo, int cdMetodo, int cdTransp, String dsTransp, String dsMetodo) {

        this.addressId = addressId;
        this.deliveryDateIni = deleveryDateIni;
        this.deliveryDateFim = deleveryDateFim;
        this.payment = payment;
        this.productAmountList = productAmountList;
        this.value = value;
        this.productValue = productValue;
        this.convinienceFee = convinienceFee;
        // Token is assigned only here and is read only by the order request.
        this.token = token;
        this.hashPedido = hashPedido;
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
        start(REQUEST_ORDER);
    }

    public void requestShippingValue(List<Product> products, String cep){

        // Both inputs must be assigned before start, since the factory reads them when it
        // subscribes.
        this.productList = products;
        this.cep = cep;
        start(REQUEST_SHIPPING_VALUE);
    }
}
