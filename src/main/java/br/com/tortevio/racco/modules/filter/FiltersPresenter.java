/*
 * Loads brands, genres and linhas from the server API for FiltersFragment through Nucleus
 * restartables. onCreate registers one restartable per request id. Each one fetches through
 * App.getServerAPI() and switches to the main thread, then hands the result to the matching view
 * callback or the error to onNetworkError. The request methods record a name and start their
 * restartable; the name is saved with the presenter's state and restored from it.
 */
package br.com.tortevio.racco.modules.filter;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.model.Brand;
import br.com.tortevio.racco.modules.model.Linha;

import java.util.List;

import nucleus.presenter.RxPresenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

public class FiltersPresenter extends RxPresenter<FiltersFragment> {

    /**
     * Restartable ids; each must match the id passed to start in its request method.
     */
    private static final int REQUEST_GENRE = 1;
    private static final int REQUEST_BRANDS = 2;
    private static final int REQUEST_LINHA = 3;
    /**
     * Bundle key under which onSave stores name, qualified with the class name.
     */
    private static final String NAME_KEY = FiltersPresenter.class.getName() + "#name";
    /**
     * Initial value of name, and the value FiltersFragment passes in its requests.
     */
    public static final String DEFAULT_NAME = "FiltersPresenter";
    private String name = DEFAULT_NAME;
    public static final String NAME_1 = "FiltersPresenter";

    @Override
    public void onCreate(Bundle savedState) {

        super.onCreate(savedState);

        if (savedState != null) {
            // Restores the name from the last request; getString gives null if the key is absent
            // from the bundle.
            name = savedState.getString(NAME_KEY);
        }

        // Registration happens in onCreate, before any start call can run. restartableLatestCache
        // keeps the latest result and delivers it whenever a view is attached, so a recreated
        // fragment receives it again.
        restartableLatestCache(REQUEST_BRANDS,
                new Func0<Observable<List<Brand>>>() {
                    @Override
                    public Observable<List<Brand>> call() {
                        // observeOn moves the deliver and error actions to the main thread, where
                        // the fragment updates its views.
                        return App.getServerAPI().getBrandsList()
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<FiltersFragment, List<Brand>>() {
                    @Override
                    public void call(FiltersFragment activity, @NonNull List<Brand> response) {
                        // The attached FiltersFragment receives the list together with the current
                        // name.
                        activity.onBrands(response, name);
                    }
                },
                new Action2<FiltersFragment, Throwable>() {
                    @Override
                    public void call(FiltersFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                }
        );

        restartableLatestCache(REQUEST_GENRE,
                new Func0<Observable<List<String>>>() {
                    @Override
                    public Observable<List<String>> call() {
                        return App.getServerAPI().getGenreList()
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<FiltersFragment, List<String>>() {
                    @Override
                    public void call(FiltersFragment activity, @NonNull List<String> response) {
                        activity.onGenres(response, name);
                    }
                },
                new Action2<FiltersFragment, Throwable>() {
                    @Override
                    public void call(FiltersFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                }
        );

        restartableLatestCache(REQUEST_LINHA,
                new Func0<Observable<List<Linha>>>() {
                    @Override
                    public Observable<List<Linha>> call() {
                        return App.getServerAPI().getLinhas()
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<FiltersFragment, List<Linha>>() {
                    @Override
                    public void call(FiltersFragment activity, @NonNull List<Linha> response) {
                        // Unlike the other two callbacks, the linha callback is passed no name.
                        activity.onLinha(response);
                    }
                },
                new Action2<FiltersFragment, Throwable>() {
                    @Override
                    public void call(FiltersFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                }
        );
    }

    @Override
    public void onSave(@NonNull Bundle state) {

        super.onSave(state);
        // Saves name so onCreate can restore it when the presenter is rebuilt from state.
        state.putString(NAME_KEY, name);
    }

    /**
     * Each request method stores the name before starting, since the deliver actions read the
     * field when results arrive.
     */
    public void brandRequest(String name) {
        this.name = name;
        start(REQUEST_BRANDS);
    }

    public void genreRequest(String name) {
        this.name = name;
        start(REQUEST_GENRE);
    }

    public void genreLinha(String name) {
        this.name = name;
        start(REQUEST_LINHA);
    }

}
