/*
 * Fetches all categories from the server API for CategoryFilterFragment through a Nucleus
 * restartable registered in onCreate. request stores a requester name and starts it. Each result
 * goes to onItems with that name, and each failure goes to onNetworkError. The name survives state
 * saves under NAME_KEY.
 */
package br.com.tortevio.racco.modules.filter;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.model.Category;

import java.util.List;

import nucleus.presenter.RxPresenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

public class CategoryFilterPresenter extends RxPresenter<CategoryFilterFragment> {

    public static final String NAME = "CategoryFilterPresenter";
    /**
     * Holds the same value as NAME.
     */
    public static final String DEFAULT_NAME = "CategoryFilterPresenter";

    private static final int REQUEST_ITEMS = 1;
    private static final String NAME_KEY = CategoryFilterPresenter.class.getName() + "#name";

    private String name = CategoryFilterPresenter.NAME;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        if (savedState != null) {
            // A saved state without this key yields null here.
            name = savedState.getString(NAME_KEY);
        }
        // The latest-cache restartable keeps the last result and redelivers it when a view
        // attaches, which the fragment relies on after recreation.
        restartableLatestCache(REQUEST_ITEMS,
                new Func0<Observable<List<Category>>>() {
                    @Override
                    public Observable<List<Category>> call() {
                        // Delivery is moved to the main thread because both callbacks update
                        // views.
                        return App.getServerAPI()
                                .getItemsCategories()
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<CategoryFilterFragment, List<Category>>() {
                    @Override
                    public void call(CategoryFilterFragment activity, List<Category> response) {
                        activity.onItems(response, name);
                    }
                },
                new Action2<CategoryFilterFragment, Throwable>() {
                    @Override
                    public void call(CategoryFilterFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                });
    }


    @Override
    public void onSave(@NonNull Bundle state) {
        super.onSave(state);
        state.putString(NAME_KEY, name);
    }

    public void request(String name) {
        // Set before start so the callback reads the new requester.
        this.name = name;
        start(REQUEST_ITEMS);
    }
}
