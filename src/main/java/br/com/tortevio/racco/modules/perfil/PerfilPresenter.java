/*
 * Loads, saves and deletes the user's profile data over the server API for the profile screen,
 * using the Nucleus presenter lifecycle. Each public method first stores the arguments its request
 * needs in a field, then calls start with one of seven request ids. The factory registered for
 * that id in onCreate reads those fields, calls the server, and moves the result to the main
 * thread. The latest result or error is cached and handed to the attached PerfilFragment. The
 * fields are written to the Bundle in onSave and read back in onCreate, so a recreated presenter
 * can rerun an interrupted request with the same inputs.
 */
package br.com.tortevio.racco.modules.perfil;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.base.ServerAPI;
import br.com.tortevio.racco.modules.model.Address;
import br.com.tortevio.racco.modules.model.Bank;
import br.com.tortevio.racco.modules.model.BrandPerfil;
import br.com.tortevio.racco.modules.model.Client;
import br.com.tortevio.racco.modules.model.Retail;
import br.com.tortevio.racco.modules.model.request.BrandPerfilRequest;

import java.util.ArrayList;
import java.util.List;

import nucleus.presenter.RxPresenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

public class PerfilPresenter extends RxPresenter<PerfilFragment> {

    public static final String DEFAULT_NAME = "PerfilPresenter";
    public static final String NAME_1 = "PerfilPresenter";
    /**
     * Restartable ids: each value must be unique, because start and the cached result are keyed by
     * it.
     */
    private static final int REQUEST_ITEMS = 1;
    private static final int REQUEST_ADRESS = 2;
    private static final int REQUEST_PERFIL = 3;
    private static final int DELETE_ADDRESS = 4;
    private static final int REQUEST_BRAND = 5;
    private static final int REQUEST_BANK = 6;
    private static final int REQUEST_RETAIL = 7;


    private Client client;
    private String token;
    /**
     * Passed unchanged to every success callback except the retail one; nothing in this class
     * changes it after construction.
     */
    private String name = DEFAULT_NAME;
    private int idAddress;
    private List<Integer> brand;
    private Integer codigoRacco;

    /**
     * Bundle keys are prefixed with the class name so they cannot collide with keys the Nucleus
     * base class writes into the same Bundle.
     */
    private static final String CLIENT_KEY = PerfilPresenter.class.getName() + "#client";
    private static final String TOKEN_KEY = PerfilPresenter.class.getName() + "#token";
    private static final String ID_ADDRESS_KEY = PerfilPresenter.class.getName() + "#idAddress";
    private static final String BRAND_KEY = PerfilPresenter.class.getName() + "#brand";
    private static final String CODIGO_RACCO_KEY = PerfilPresenter.class.getName() + "#codigoRacco";

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // The fields the factories read, so restarted requests go out with them.
        if (savedState != null) {
            client = (Client) savedState.getSerializable(CLIENT_KEY);
            token = savedState.getString(TOKEN_KEY);
            idAddress = savedState.getInt(ID_ADDRESS_KEY);
            brand = savedState.getIntegerArrayList(BRAND_KEY);
            codigoRacco = (Integer) savedState.getSerializable(CODIGO_RACCO_KEY);
        }


        // Fields must be restored above this point, because Nucleus re-launches a restartable that
        // was running before the restart as soon as its id is registered here, and the factory
        // then runs at once.
        restartableLatestCache(REQUEST_ITEMS,
                new Func0<Observable<Client>>() {
                    @Override
                    public Observable<Client> call() {
                        return App.getServerAPI().getItemsPerfil(token)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<PerfilFragment, Client>() {
                    @Override
                    public void call(PerfilFragment activity, Client response) {
                        activity.onItemsPerfil(response, name);
                    }
                },
                new Action2<PerfilFragment, Throwable>() {
                    @Override
                    public void call(PerfilFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                }
        );

        restartableLatestCache(REQUEST_ADRESS,
                new Func0<Observable<List<Address>>>() {
                    @Override
                    public Observable<List<Address>> call() {
                        return App.getServerAPI().getAddresList(token)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<PerfilFragment, List<Address>>() {
                    @Override
                    public void call(PerfilFragment activity, List<Address> response) {
                        activity.onItemsAdress(response, name);
                    }
                },
                new Action2<PerfilFragment, Throwable>() {
                    @Override
                    public void call(PerfilFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                }
        );

        // Sends the whole client object held in the field, so savePerfil must have set it; after a
        // restore it comes back through the serializable entry.
        restartableLatestCache(REQUEST_PERFIL,
                new Func0<Observable<Client>>() {
                    @Override
                    public Observable<Client> call() {
                        return App.getServerAPI().savePerfil(token, client)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<PerfilFragment, Client>() {
                    @Override
                    public void call(PerfilFragment activity, Client response) {
                        activity.onSavePerfil(response, name);
                    }
                },
                new Action2<PerfilFragment, Throwable>() {
                    @Override
                    public void call(PerfilFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                }
        );

        // idAddress is a primitive int, so it is 0 until deleteAddress sets it or a Bundle
        // supplies it.
        restartableLatestCache(DELETE_ADDRESS,
                new Func0<Observable<ServerAPI.returnDeleteAddress>>() {
                    @Override
                    public Observable<ServerAPI.returnDeleteAddress> call() {
                        return App.getServerAPI().deleteAddress(token, idAddress)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<PerfilFragment, ServerAPI.returnDeleteAddress>() {
                    @Override
                    public void call(PerfilFragment activity, ServerAPI.returnDeleteAddress response) {
                        activity.onDeleteAddress(response, name);
                    }
                },
                new Action2<PerfilFragment, Throwable>() {
                    @Override
                    public void call(PerfilFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                }
        );
        // The brand id list is wrapped in a request object at call time, so a restart sends
        // whatever list the field then holds.
        restartableLatestCache(REQUEST_BRAND,
                new Func0<Observable<List<BrandPerfil>>>() {
                    @Override
                    public Observable<List<BrandPerfil>> call() {
                        return App.getServerAPI().saveBrand(token, new BrandPerfilRequest(brand))
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<PerfilFragment, List<BrandPerfil>>() {
                    @Override
                    public void call(PerfilFragment activity, List<BrandPerfil> response) {
                        activity.onSaveBrands(response, name);
                    }
                },
                new Action2<PerfilFragment, Throwable>() {
                    @Override
                    public void call(PerfilFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                }
        );
        // The only request that sends no token; the bank list does not depend on the signed-in
        // user.
        restartableLatestCache(REQUEST_BANK,
                new Func0<Observable<ArrayList<Bank>>>() {
                    @Override
                    public Observable<ArrayList<Bank>> call() {
                        return App.getServerAPI().getBank()
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<PerfilFragment, ArrayList<Bank>>() {
                    @Override
                    public void call(PerfilFragment activity, ArrayList<Bank> response) {
                        activity.getBank(response, name);
                    }
                },
                new Action2<PerfilFragment, Throwable>() {
                    @Override
                    public void call(PerfilFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                }
        );
        // A null codigoRacco survives onSave and onCreate because it is stored as a Serializable
        // rather than as a primitive int.
        restartableLatestCache(REQUEST_RETAIL,
                new Func0<Observable<Retail>>() {
                    @Override
                    public Observable<Retail> call() {
                        return App.getServerAPI().validateRetail(codigoRacco)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<PerfilFragment, Retail>() {
                    @Override
                    public void call(PerfilFragment activity, Retail response) {
                        activity.onRetail(response);
                    }
                },
                new Action2<PerfilFragment, Throwable>() {
                    @Override
                    public void call(PerfilFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                }
        );

        // On a fresh start the profile load begins at once; after a restore the base class
        // restarts the requests that were running, so starting here would run the load twice.
        if (savedState == null){
            start(REQUEST_ITEMS);
        }
    }

    @Override
    public void onSave(@NonNull Bundle state) {
        super.onSave(state);
        state.putSerializable(CLIENT_KEY, client);
        state.putString(TOKEN_KEY, token);
        state.putInt(ID_ADDRESS_KEY, idAddress);
        // putIntegerArrayList takes an ArrayList, so brand is cast here; saveBrand stores the list
        // it is given as is.
        state.putIntegerArrayList(BRAND_KEY, (ArrayList<Integer>) brand);
        state.putSerializable(CODIGO_RACCO_KEY, codigoRacco);
    }

    /**
     * Each entry point overwrites the shared token field, so the last token given is the one every
     * later or restarted request sends.
     */
    public void request(String token){
        this.token = token;
        start(REQUEST_ITEMS);
    }

    public void getAddress(String token){
        this.token = token;
        start(REQUEST_ADRESS);
    }
    public void saveBrand(String token, List<Integer> brand){
        this.token = token;
        this.brand = brand;
        start(REQUEST_BRAND);
    }
    public void deleteAddress(String token, int id){
        this.token = token;
        this.idAddress = id;
        start(DELETE_ADDRESS);
    }
    public void savePerfil(Client client, String token){
        this.token = token;
        this.client = client;
        start(REQUEST_PERFIL);
    }
    /**
     * Reuses whatever token is stored but does not need one; it can be called before any other
     * method.
     */
    public void getBank(){
        start(REQUEST_BANK);
    }
    /**
     * Calling this again before the first reply arrives starts the request again with the new
     * code, and only the latest result is delivered.
     */
    public void validateRetail(Integer codigoRacco){
        this.codigoRacco = codigoRacco;
        start(REQUEST_RETAIL);
    }
}
