/*
 * Runs three token-authenticated requests for the shopping-cart screen: the address list, the
 * client profile and a discount-coupon lookup. Each public method stores token, and coupon for the
 * lookup, then starts the matching restartable. The factories read these fields when they
 * subscribe. Results are observed on the main thread and delivered to ShoppingCartFragment, and
 * all three failures go to onNetworkError. onSave keeps name, token and coupon, so requests
 * restarted after recreation use the same values.
 */
package br.com.tortevio.racco.modules.shopping_cart;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.model.Address;
import br.com.tortevio.racco.modules.model.Client;
import br.com.tortevio.racco.modules.model.DiscountCoupon;

import java.util.List;

import nucleus.presenter.RxPresenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

public class ShoppingCartPresenter extends RxPresenter<ShoppingCartFragment> {

	public static final String DEFAULT_NAME = "ShoppingCartPresenter";
    public static final String NAME_1 = "ShoppingCartPresenter";
    /**
     * The keys are prefixed with the class name so they are distinct within the shared bundle.
     */
    private static final String NAME_KEY = ShoppingCartPresenter.class.getName() + "#name";
    private static final String TOKEN_KEY = ShoppingCartPresenter.class.getName() + "#token";
    private static final String COUPON_KEY = ShoppingCartPresenter.class.getName() + "#coupon";
    private String name = DEFAULT_NAME;

    // Restartable ID constants
    private static final int REQUEST_ITEMS = 1;
    private static final int REQUEST_CLIENT_INFO = 2;
    private static final int REQUEST_DISCOUNT_COUPON = 3;

    /**
     * One token serves all three requests, so the last method called sets the token every later or
     * restarted request uses.
     */
    private String token;
    private String coupon;


    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        if (savedState != null) {
            // A bundle missing a key yields null for that field, including for name.
            name = savedState.getString(NAME_KEY);
            // The fields the factories read, saved in onSave.
            token = savedState.getString(TOKEN_KEY);
            coupon = savedState.getString(COUPON_KEY);
        }

        restartableLatestCache(REQUEST_ITEMS,
                new Func0<Observable<List<Address>>>() {
                    @Override
                    public Observable<List<Address>> call() {

                        return App.getServerAPI().getAddresList(token)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ShoppingCartFragment, List<Address>>() {
                    @Override
                    public void call(ShoppingCartFragment activity, List<Address> response) {

                        // The address list goes to the fragment together with the presenter's
                        // name.
                        activity.onAddressList(response, name);
                    }
                }, new Action2<ShoppingCartFragment, Throwable>() {
                    @Override
                    public void call(ShoppingCartFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                });

        restartableLatestCache(REQUEST_CLIENT_INFO,
                new Func0<Observable<Client>>() {
                    @Override
                    public Observable<Client> call() {

                        return App.getServerAPI().getItemsPerfil(token)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ShoppingCartFragment, Client>() {
                    @Override
                    public void call(ShoppingCartFragment activity, Client response) {

                        // The fragment's handler shares its name with this presenter's request
                        // method.
                        activity.getClientInfo(response);
                    }
                }, new Action2<ShoppingCartFragment, Throwable>() {
                    @Override
                    public void call(ShoppingCartFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                });

        restartableLatestCache(REQUEST_DISCOUNT_COUPON,
                new Func0<Observable<DiscountCoupon>>() {
                    @Override
                    public Observable<DiscountCoupon> call() {

                        // Both token and coupon are read at subscription, so getDiscountCoupon
                        // assigns them before start.
                        return App.getServerAPI().getDiscountCoupon(token, coupon)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ShoppingCartFragment, DiscountCoupon>() {
                    @Override
                    public void call(ShoppingCartFragment activity, DiscountCoupon response) {

                        activity.onDiscountCoupon(response);
                    }
                }, new Action2<ShoppingCartFragment, Throwable>() {
                    @Override
                    public void call(ShoppingCartFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                });
    }

    @Override
    public void onSave(@NonNull Bundle state) {
        super.onSave(state);

        // These three values are everything the factories read, and onCreate restores them under
        // the same keys.
        state.putString(NAME_KEY, name);
        state.putString(TOKEN_KEY, token);
        state.putString(COUPON_KEY, coupon);
    }

    public void getAddressList(String token) {

        // Assigning token before start matters because the factory reads the field, not an
        // argument.
        this.token = token;
        start(REQUEST_ITEMS);
    }

    public void getClientInfo(String token){

        this.token = token;
        start(REQUEST_CLIENT_INFO);
    }

    public void getDiscountCoupon(String token, String coupon){

        this.token = token;
        // Coupon is written only here. A restart uses the last coupon requested.
        this.coupon = coupon;
        start(REQUEST_DISCOUNT_COUPON);
    }

}
