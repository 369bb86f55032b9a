/*
 * Runs the network requests of a dealer sign-up screen: CEP lookup, bank list, profile items,
 * profile and address saving, the sign-up itself and brand saving. Each public method stores its
 * arguments in fields and calls start with a request id. onCreate registers one factory per id,
 * and each factory reads those fields only when its request is built. Results and errors go back
 * to the fragment on the main thread, together with name. onSave and onCreate carry the same
 * fields across recreation, so a restarted request is rebuilt from the values it was first started
 * with.
 */
package br.com.tortevio.racco.modules.login;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.base.ServerAPI;
import br.com.tortevio.racco.modules.model.Address;
import br.com.tortevio.racco.modules.model.Bank;
import br.com.tortevio.racco.modules.model.BrandPerfil;
import br.com.tortevio.racco.modules.model.Cep;
import br.com.tortevio.racco.modules.model.Client;
import br.com.tortevio.racco.modules.model.request.BrandPerfilRequest;
import br.com.tortevio.racco.modules.model.request.SignUpRequest;

import java.util.ArrayList;
import java.util.List;

import nucleus.presenter.RxPresenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

/**
 * A Nucleus RxPresenter tied to the fragment; every registered request delivers its result or
 * error to that fragment.
 */
public class SignUpDealerAdditionalInfoPresenter extends RxPresenter<SignUpDealerAdditionalInfoFragment> {

    /**
     * Simple class name, returned in every success callback unless a saved state replaces it.
     */
    public static final String DEFAULT_NAME =  SignUpDealerAdditionalInfoPresenter.class.getSimpleName();

    // Request IDs for `presenter.start()`s
    private static final int REQUEST_ITEMS = 1;
    /**
     * Ids passed to start(); each one must equal the id given to restartableLatestCache in
     * onCreate for that request.
     */
    private static final int REQUEST_CEP = 2;
    private static final int REQUEST_BANK = 3;
    private static final int GET_PERFIL = 4;
    private static final int REQUEST_PERFIL_FACEBOOK = 5;
    private static final int REQUEST_ADDRESS = 6;
    private static final int REQUEST_PERFIL = 7;
    private static final int REQUEST_BRAND = 8;

    // Name kept across state saves
    private String name = DEFAULT_NAME;
    /**
     * Every key is prefixed with the full class name so it can't clash with other entries in the
     * same Bundle.
     */
    private static final String NAME_KEY = SignUpDealerAdditionalInfoPresenter.class.getName() + "#name";
    private static final String CEP_KEY = SignUpDealerAdditionalInfoPresenter.class.getName() + "#cep";
    private static final String TOKEN_KEY = SignUpDealerAdditionalInfoPresenter.class.getName() + "#token";
    private static final String ADDRESS_STRING_KEY = SignUpDealerAdditionalInfoPresenter.class.getName() + "#addressString";
    private static final String NUMBER_KEY = SignUpDealerAdditionalInfoPresenter.class.getName() + "#number";
    private static final String ADDITIONAL_ADDRESS_DETAIL_KEY = SignUpDealerAdditionalInfoPresenter.class.getName() + "#additionalAddressDetail";
    private static final String CITY_KEY = SignUpDealerAdditionalInfoPresenter.class.getName() + "#city";
    private static final String UF_KEY = SignUpDealerAdditionalInfoPresenter.class.getName() + "#uf";
    private static final String BAIRRO_KEY = SignUpDealerAdditionalInfoPresenter.class.getName() + "#bairro";
    private static final String CLIENT_KEY = SignUpDealerAdditionalInfoPresenter.class.getName() + "#client";
    private static final String ADDRESS_KEY = SignUpDealerAdditionalInfoPresenter.class.getName() + "#address";
    private static final String BRANDS_KEY = SignUpDealerAdditionalInfoPresenter.class.getName() + "#brands";
    public static final String NAME_1 = SignUpDealerAdditionalInfoPresenter.class.getSimpleName();

    /**
     * These strings hold the latest arguments from the public methods; the factories read them at
     * subscription time, not at registration.
     */
    private String cep;
    private String uf;
    private String city;
    private String number;
    private String ag;
    private String bank;
    private String account;
    private String perfil;
    private String token;
    private String password;
    private String additionalAddressDetail;
    private String cpf;
    private String bairro;
    private String id;
    private String district;
    private String addressString;
    private String confirmPassword;
    private String email;
    private String userName;
    private String phone;

    /**
     * Read field by field by the sign-up factory and stored as Serializable in onSave.
     */
    private Client client;
    private Address address;
    private List<Integer> marcas;
    /**
     * Sent by both the sign-up and the brand requests; it starts as an ArrayList so the cast in
     * onSave holds.
     */
    private List<Integer> brands = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedState) {

        // The fields are restored before any factory is registered, since Nucleus can restart a
        // request that was pending at save time as soon as its factory is registered.
        super.onCreate(savedState);

        // If there is a savedState bundle, restore `name` from bundle
        if (savedState != null) {
            name = savedState.getString(NAME_KEY);
            // The fields the factories read, so restarted requests go out with them.
            cep = savedState.getString(CEP_KEY);
            token = savedState.getString(TOKEN_KEY);
            addressString = savedState.getString(ADDRESS_STRING_KEY);
            number = savedState.getString(NUMBER_KEY);
            additionalAddressDetail = savedState.getString(ADDITIONAL_ADDRESS_DETAIL_KEY);
            city = savedState.getString(CITY_KEY);
            uf = savedState.getString(UF_KEY);
            bairro = savedState.getString(BAIRRO_KEY);
            client = (Client) savedState.getSerializable(CLIENT_KEY);
            address = (Address) savedState.getSerializable(ADDRESS_KEY);
            brands = savedState.getIntegerArrayList(BRANDS_KEY);
        }

        // The CEP lookup uses App.getViaCEP(), a client separate from the server API, with the cep
        // stored by request().
        restartableLatestCache(REQUEST_CEP,
                () -> App.getViaCEP().getCep(cep)
                        .observeOn(AndroidSchedulers.mainThread()),
                (activity, response) -> activity.getCep(response, name),
                (activity, throwable) -> activity.onNetworkError(throwable)
        );

        // Takes no input, so it can be started without setting any field first.
        restartableLatestCache(REQUEST_BANK,
                () -> App.getServerAPI().getBank()
                        .observeOn(AndroidSchedulers.mainThread()),
                (activity, response) -> activity.getBank(response, name),
                (activity, throwable) -> activity.onNetworkError(throwable)
        );

        // Uses the token stored by requestPerfil().
        restartableLatestCache(GET_PERFIL,
                () -> App.getServerAPI().getItemsPerfil(token)
                        .observeOn(AndroidSchedulers.mainThread()),
                (activity, response) -> activity.onItemsPerfil(response, name),
                (activity, throwable) -> activity.onNetworkError(throwable)
        );

        // Reads both token and client, which savePerfilFacebook() sets together before starting.
        restartableLatestCache(REQUEST_PERFIL_FACEBOOK,
                () -> App.getServerAPI().savePerfil(token, client)
                        .observeOn(AndroidSchedulers.mainThread()),
                (activity, response) -> activity.onSavePerfilFacebook(response, name),
                (activity, throwable) -> activity.onNetworkError(throwable)
        );

        // Builds a new Address from the separate string fields on each subscription, with the id
        // field as its first argument.
        restartableLatestCache(REQUEST_ADDRESS,
                () -> App.getServerAPI().addAddres(token, new Address(id, cep, addressString, number, additionalAddressDetail, city, uf, bairro))
                        .observeOn(AndroidSchedulers.mainThread()),
                (activity, response) -> activity.onAddAddres(response, name),
                (activity, throwable) -> activity.onNetworkError(throwable)
        );

        // client and address must both be non-null here, because their fields are read directly
        // when the request is built. onSave keeps them, so a restored presenter has them too.
        restartableLatestCache(REQUEST_PERFIL,
                () -> App.getServerAPI().signup(new SignUpRequest(
                        client.email, client.celular, client.nome, client.senha, client.perfil,
                        address.cep, address.rua, address.numero, address.complemento, address.cidade,
                        address.estado, brands, address.bairro, client.cpf, client.banco, client.agencia,
                        client.conta, client.operacao, client.id_banco, client.titularConta,
                        client.nomeTitular, client.cpfTitular)).observeOn(AndroidSchedulers.mainThread()),
                (activity, response) -> activity.onSavePerfil(response, name),
                (activity, throwable) -> activity.onNetworkError(throwable)
        );

        // Wraps the current brands list, including any ids appended by earlier calls.
        restartableLatestCache(REQUEST_BRAND,
                () -> App.getServerAPI().saveBrand(token, new BrandPerfilRequest(brands)).observeOn(AndroidSchedulers.mainThread()),
                (activity, response) -> activity.onSaveBrands(response, name),
                (activity, throwable) -> activity.onNetworkError(throwable)
        );

    }

    @Override
    public void onSave(@NonNull Bundle state) {
        // The superclass stores the presenter's own request state first; the fields below are
        // added to the same bundle.
        super.onSave(state);
        // Persist `name` so it can be restored in onCreate
        state.putString(NAME_KEY, name);
        // Every field a factory reads is saved, so a request restarted after recreation is built
        // from the same values.
        state.putString(CEP_KEY, cep);
        state.putString(TOKEN_KEY, token);
        state.putString(ADDRESS_STRING_KEY, addressString);
        state.putString(NUMBER_KEY, number);
        state.putString(ADDITIONAL_ADDRESS_DETAIL_KEY, additionalAddressDetail);
        state.putString(CITY_KEY, city);
        state.putString(UF_KEY, uf);
        state.putString(BAIRRO_KEY, bairro);
        state.putSerializable(CLIENT_KEY, client);
        state.putSerializable(ADDRESS_KEY, address);
        // The cast works because brands comes either from the ArrayList initializer or from
        // getIntegerArrayList.
        state.putIntegerArrayList(BRANDS_KEY, (ArrayList<Integer>) brands);
    }

    // Looks up the address for the given CEP
    public void request(String cep) {
        // The field must be set before start, because the factory reads cep when the request is
        // created.
        this.cep = cep;
        start(REQUEST_CEP);
    }

    /**
     * Starts the bank-list request; the result reaches the fragment's getBank.
     */
    public void getBanksList() {
        start(REQUEST_BANK);
    }

    /**
     * Stores the token the profile-items factory reads, then starts that request.
     */
    public void requestPerfil(String token) {
        this.token = token;
        start(GET_PERFIL);
    }

    /**
     * Both fields are assigned before start so the factory sees this client and token, not earlier
     * ones.
     */
    public void savePerfilFacebook(Client client, String token) {
        this.token = token;
        this.client = client;
        start(REQUEST_PERFIL_FACEBOOK);
    }

    /**
     * The address string goes into addressString, not the Address field, so the sign-up payload
     * isn't touched by this call.
     */
    public void setAddress(String cep, String address, String number, String additionalAddressDetail, String city, String uf, String bairro, String token) {
        this.token = token;
        this.cep = cep;
        this.addressString = address;
        this.number = number;
        this.additionalAddressDetail = additionalAddressDetail;
        this.city = city;
        this.uf = uf;
        this.bairro = bairro;
        start(REQUEST_ADDRESS);
    }

    /**
     * Sets the two objects the sign-up factory dereferences, appends the fixed id 50719 to brands,
     * and then starts the request.
     */
    public void savePerfil(Client client, Address address) {
        this.client = client;
        this.address = address;
        brands.add(50719);
        start(REQUEST_PERFIL);
    }

    /**
     * Appends the same fixed id before starting, so the brand request always carries at least that
     * one entry.
     */
    public void saveBrand(String token) {
        this.token = token;
        brands.add(50719);
        start(REQUEST_BRAND);
    }

}
