/*
 * Runs a filtered product search against the server API for FilterResultFragment, one page at a
 * time. setRequestFilter records a requester name and a Pagination, then starts the restartable
 * registered in onCreate. Its factory reads the page field when it runs, so each start uses the
 * Pagination most recently set. Results go to onFilterResult with the name and failures to
 * onNetworkError, both on the main thread.
 */
package br.com.tortevio.racco.modules.filter;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.model.Content;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.util.Pagination;

import nucleus.presenter.RxPresenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

public class FilterResultPresenter extends RxPresenter<FilterResultFragment> {
    public static final String NAME = "FiltersPresenter";
    public static final String DEFAULT_NAME = "FiltersPresenter";

    private static final int REQUEST_FILTER = 1;
    private static final String NAME_KEY = FilterResultPresenter.class.getName() + "#name";

    private String name = NAME;
    /**
     * Only name is written to the saved bundle; page starts as a fresh Pagination in a new
     * instance.
     */
    private Pagination page = new Pagination();

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        if (savedState != null) {
            name = savedState.getString(NAME_KEY);
        }
        // With latest-cache, the last page result is kept and handed again to a newly attached
        // view.
        restartableLatestCache(REQUEST_FILTER,
                new Func0<Observable<Content<Product>>>() {
                    @Override
                    public Observable<Content<Product>> call() {
                        // observeOn moves delivery to the main thread because both callbacks touch
                        // the fragment's views.
                        return App.getServerAPI()
                                .apllyFilter(page)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<FilterResultFragment, Content<Product>>() {
                    @Override
                    public void call(FilterResultFragment activity, Content response) {
                        activity.onFilterResult(response, name);
                    }
                },
                new Action2<FilterResultFragment, Throwable>() {
                    @Override
                    public void call(FilterResultFragment activity, Throwable throwable) {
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
     * Both fields are set before start, since the factory and the result callback read them when
     * they run.
     */
    public void setRequestFilter(String name, Pagination page) {
        this.name = name;
        this.page = page;
        start(REQUEST_FILTER);
    }

}
