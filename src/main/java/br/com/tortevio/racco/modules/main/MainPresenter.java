/*
 * Loads the signed-in client's profile, uploads a photo file and fetches an order by id, each as a
 * Nucleus restartable that reports to MainActivity on the main thread. request, postFile and
 * getOrder each store the session token plus their own input in fields and then start their id,
 * and the matching factory in onCreate reads those fields. All three requests share the token
 * field, so each call replaces the token the others would send if restarted.
 */
package br.com.tortevio.racco.modules.main;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.base.ServerAPI;
import br.com.tortevio.racco.modules.main.client.product.ProductPresenter;
import br.com.tortevio.racco.modules.model.Client;
import br.com.tortevio.racco.modules.model.Order;

import nucleus.presenter.RxPresenter;

import retrofit.mime.TypedFile;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

@SuppressWarnings("WeakerAccess")
public class MainPresenter extends RxPresenter<MainActivity> {

    public static final String NAME_1 = "MainPresenter";
    public static final String DEFAULT_NAME = "MainPresenter";
    private static final String NAME_KEY = ProductPresenter.class.getName() + "#name";
    private static final String TOKEN_KEY = MainPresenter.class.getName() + "#token";
    private static final String PEDIDO_KEY = MainPresenter.class.getName() + "#pedido";
    /**
     * Ids passed to start(); each maps to one restartableLatestCache registered in onCreate.
     */
    private static final int REQUEST_PERFIL = 1;
    private static final int REQUEST_PHOTO = 2;
    private static final int GET_ORDER = 3;

    private String token;
    private TypedFile file;
    private String contentType;
    /**
     * Order id read by the GET_ORDER factory. It is 0 until getOrder sets it, and getLong also
     * gives 0 when the restored Bundle has no entry.
     */
    private long pedido;

    private String name = DEFAULT_NAME;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        if (savedState != null) {
            name = savedState.getString(NAME_KEY);
            // The token and order id the factories read. The photo file is not kept: TypedFile
            // is neither Serializable nor Parcelable.
            token = savedState.getString(TOKEN_KEY);
            pedido = savedState.getLong(PEDIDO_KEY);
        }

        // The profile fetch needs only the token; on success the Client and the tag go to
        // onItemsPerfil.
        restartableLatestCache(REQUEST_PERFIL,
                new Func0<Observable<Client>>() {
                    @Override
                    public Observable<Client> call() {
                        return App
                                .getServerAPI()
                                .getItemsPerfil(token)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },

                new Action2<MainActivity, Client>() {
                    @Override
                    public void call(MainActivity activity, Client response) {
                        activity.onItemsPerfil(response, name);
                    }
                },

                new Action2<MainActivity, Throwable>() {
                    @Override
                    public void call(MainActivity activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                }
        );

        // The upload has its own error callback, onErrorItemPostPhoto, so MainActivity can handle
        // a failed upload apart from other errors.
        restartableLatestCache(REQUEST_PHOTO,
                new Func0<Observable<ServerAPI.returnImage>>() {
                    @Override
                    public Observable<ServerAPI.returnImage> call() {
                        return App
                                .getServerAPI()
                                .postFile(
                                        file,
                                        token)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },

                new Action2<MainActivity, ServerAPI.returnImage>() {
                    @Override
                    public void call(final MainActivity activity, ServerAPI.returnImage response) {
                        activity.onItemPostPhoto(response, name);
                    }
                },

                new Action2<MainActivity, Throwable>() {
                    @Override
                    public void call(MainActivity activity, Throwable throwable) {

                        activity.onErrorItemPostPhoto(throwable);
                    }
                }
        );

        // Order fetch errors also go to their own callback, onNetworkErrorGetOrder.
        restartableLatestCache(GET_ORDER,
                new Func0<Observable<Order>>() {
                    @Override
                    public Observable<Order> call() {
                        return App.getServerAPI()
                                .getOrderNotification(
                                        token,
                                        pedido)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },

                new Action2<MainActivity, Order>() {
                    @Override
                    public void call(MainActivity activity, Order response) {
                        activity.onGetOrder(response, name);
                    }
                },

                new Action2<MainActivity, Throwable>() {
                    @Override
                    public void call(MainActivity mainActivity, Throwable throwable) {
                        mainActivity.onNetworkErrorGetOrder(throwable);
                    }
                }
        );
    }

    @Override
    public void onSave(@NonNull Bundle state) {
        super.onSave(state);
        // Read back in onCreate, so the tag, token and order id survive recreation.
        state.putString(NAME_KEY, name);
        state.putString(TOKEN_KEY, token);
        state.putLong(PEDIDO_KEY, pedido);
    }

    /**
     * Starting an id that is already running replaces its subscription, so repeated calls leave
     * only the newest profile request.
     */
    public void request(String token) {
        this.token = token;

        start(REQUEST_PERFIL);
    }

    /**
     * The file is held only in memory; onCreate notes why it is not saved.
     */
    public void postFile(String token, TypedFile file) {
        this.token = token;
        this.file = file;

        start(REQUEST_PHOTO);
    }

    /**
     * pedido is written in onSave, so after recreation a restarted GET_ORDER asks for the same
     * order.
     */
    public void getOrder(String token, long pedido) {
        this.token = token;
        this.pedido = pedido;

        start(GET_ORDER);
    }
}
