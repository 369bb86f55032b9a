/*
 * Runs the two requests behind the address form: saving an address on the app server and looking
 * up a CEP through App.getViaCEP(). setAddress and request copy their arguments into fields and
 * then start a restartable. That restartable's factory builds the call from those fields, so the
 * fields have to be set before start. Results and errors reach the attached fragment on the main
 * thread, through getCep, onAddAddres and onNetworkError. Every field is written to the saved
 * state and read back in onCreate.
 */
package br.com.tortevio.racco.modules.perfil;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.model.Address;
import br.com.tortevio.racco.modules.model.Cep;

import nucleus.presenter.RxPresenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

public class AddAddressPresenter extends RxPresenter<AddAddressFragment> {

    /**
     * Tag passed to both fragment callbacks; only a restore in onCreate changes it.
     */
    public static final String DEFAULT_NAME = "AddAddressPresenter";

    /**
     * Ids of the two restartables; start and the restore path find each request by its number.
     */
    private static final int REQUEST_ITEMS = 1;
    private static final int REQUEST_CEP = 2;

    /**
     * onSave writes each field under one of these keys, and onCreate reads it back under the same
     * key.
     */
    private static final String NAME_KEY = AddAddressPresenter.class.getName() + "#name";
    private static final String ID_KEY = AddAddressPresenter.class.getName() + "#id";
    private static final String TOKEN_KEY = AddAddressPresenter.class.getName() + "#token";
    private static final String CEP_KEY = AddAddressPresenter.class.getName() + "#cep";
    private static final String ADDRESS_KEY = AddAddressPresenter.class.getName() + "#address";
    private static final String BAIRRO_KEY = AddAddressPresenter.class.getName() + "#bairro";
    private static final String NUMBER_KEY = AddAddressPresenter.class.getName() + "#number";
    private static final String ADDITIONAL_ADDRESS_DETAIL_KEY = AddAddressPresenter.class.getName() + "#additionalAddressDetail";
    private static final String CITY_KEY = AddAddressPresenter.class.getName() + "#city";
    private static final String UF_KEY = AddAddressPresenter.class.getName() + "#uf";
    public static final String NAME_1 = "AddAddressPresenter";

    private String name = DEFAULT_NAME;
    /**
     * Passed unchanged into the new Address; the fragment sends the id from its arguments, which
     * is null when none was given.
     */
    private String id;
    private String token;
    /**
     * Read by both requests. A call to request therefore also changes the cep that a restarted
     * save would send, and setAddress changes the cep that a restarted lookup would use.
     */
    private String cep;
    private String address;
    private String bairro;
    private String number;
    private String additionalAddressDetail;
    private String city;
    private String uf;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        if (savedState != null) {
            name = savedState.getString(NAME_KEY);
            // The fields the factories read, so restarted requests go out with them.
            id = savedState.getString(ID_KEY);
            token = savedState.getString(TOKEN_KEY);
            cep = savedState.getString(CEP_KEY);
            address = savedState.getString(ADDRESS_KEY);
            bairro = savedState.getString(BAIRRO_KEY);
            number = savedState.getString(NUMBER_KEY);
            additionalAddressDetail = savedState.getString(ADDITIONAL_ADDRESS_DETAIL_KEY);
            city = savedState.getString(CITY_KEY);
            uf = savedState.getString(UF_KEY);
        }

        // Builds a new Address from the stored fields each time the request starts. The
        // constructor order is id, cep, street, number, complement, city, state, district, which
        // matches setAddress's parameter order with the token left out.
        restartableLatestCache(REQUEST_ITEMS,
                new Func0<Observable<Address>>() {
                    @Override
                    public Observable<Address> call() {
                        return App.getServerAPI().addAddres(
                                token,
                                new Address(
                                        id,
                                        cep,
                                        address,
                                        number,
                                        additionalAddressDetail,
                                        city,
                                        uf,
                                        bairro)).observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<AddAddressFragment, Address>() {
                    @Override
                    public void call(AddAddressFragment activity, Address response) {
                        // The Address the server returns goes to onAddAddres, which treats an
                        // empty id as a failed save.
                        activity.onAddAddres(response, name);
                    }
                },
                new Action2<AddAddressFragment, Throwable>() {
                    @Override
                    public void call(AddAddressFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                });

        // Looks up the stored cep; the latest-cache mode keeps the last result, so a view attached
        // later still receives getCep with it.
        restartableLatestCache(REQUEST_CEP,
                new Func0<Observable<Cep>>() {
                    @Override
                    public Observable<Cep> call() {
                        return App.getViaCEP().getCep(cep).observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<AddAddressFragment, Cep>() {
                    @Override
                    public void call(AddAddressFragment activity, Cep response) {
                        activity.getCep(response, name);
                    }
                },
                new Action2<AddAddressFragment, Throwable>() {
                    @Override
                    public void call(AddAddressFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                });
    }

    /**
     * Saves every field the two factories read, the token included.
     */
    @Override
    public void onSave(@NonNull Bundle state) {
        super.onSave(state);
        state.putString(NAME_KEY, name);
        state.putString(ID_KEY, id);
        state.putString(TOKEN_KEY, token);
        state.putString(CEP_KEY, cep);
        state.putString(ADDRESS_KEY, address);
        state.putString(BAIRRO_KEY, bairro);
        state.putString(NUMBER_KEY, number);
        state.putString(ADDITIONAL_ADDRESS_DETAIL_KEY, additionalAddressDetail);
        state.putString(CITY_KEY, city);
        state.putString(UF_KEY, uf);
    }

    /**
     * The fields are overwritten before start, and start replaces any save already running, so
     * only the newest values are sent.
     */
    public void setAddress(String id,
                           String cep,
                           String address,
                           String number,
                           String additionalAddressDetail,
                           String city,
                           String uf,
                           String bairro, String token) {
        this.id = id;
        this.token = token;
        this.cep = cep;
        this.address = address;
        this.number = number;
        this.additionalAddressDetail = additionalAddressDetail;
        this.city = city;
        this.uf = uf;
        this.bairro = bairro;

        start(REQUEST_ITEMS);
    }

    /**
     * Sets only cep; the other fields keep the values from the last setAddress call.
     */
    public void request(String cep) {
        this.cep = cep;

        start(REQUEST_CEP);
    }
}
