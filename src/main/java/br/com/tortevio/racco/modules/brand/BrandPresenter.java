/*
 * Fetches the item list from the server API for BrandFragment through a Nucleus restartable.
 * onCreate registers the request under REQUEST_ITEMS, and request stores a requester name and
 * starts it. Results or errors are handed to the fragment on the main thread. The name is kept
 * across state saves, so the fragment gets the same requester after recreation.
 */
package br.com.tortevio.racco.modules.brand;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.base.ServerAPI;

import java.util.List;

import nucleus.presenter.RxPresenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

public class BrandPresenter extends RxPresenter<BrandFragment> {

    public static final String NAME = "BrandPresenter";
    public static final String DEFAULT_NAME = "BrandPresenter";

    private static final int REQUEST_ITEMS = 1;
    private static final String NAME_KEY = BrandPresenter.class.getName() + "#name";

    private String name = BrandPresenter.NAME;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        if (savedState != null) {
            // A saved state without this key yields null here.
            name = savedState.getString(NAME_KEY);
        }
        // The latest-cache variant keeps the most recent emission and hands it to whichever view
        // is attached, so a result that arrives while the view is detached is not lost.
        restartableLatestCache(REQUEST_ITEMS,
                new Func0<Observable<List<ServerAPI.Item>>>() {
                    @Override
                    public Observable<List<ServerAPI.Item>> call() {
                        // observeOn moves delivery to the main thread because both callbacks touch
                        // views.
                        return App.getServerAPI()
                            .getItems()
                            .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<BrandFragment, List<ServerAPI.Item>>() {
                    @Override
                    public void call(BrandFragment activity, List<ServerAPI.Item> response) {
                        activity.onItems(response, name);
                    }
                },
                new Action2<BrandFragment, Throwable>() {
                    @Override
                    public void call(BrandFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                });
    }


    @Override
    public void onSave(@NonNull Bundle state) {
        super.onSave(state);
        state.putString(NAME_KEY, name);
    }

    /**
     * The name must be set before start, since the result callback reads the field when it runs.
     */
    public void request(String name) {
        this.name = name;
        start(REQUEST_ITEMS);
    }
}
