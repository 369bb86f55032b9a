/*
 * Fetches sale products for SaleFragment through two Nucleus restartables: one for the filtered
 * product listing and one for a name search. getSale and getSearchSale each build a fresh
 * Pagination request and store it and the token in fields, then start their restartable. The
 * factories read those fields only when they run, so the fields must be set before start is
 * called. Results and errors come back on the main thread to the attached fragment, tagged with
 * name, and onSave keeps the request so a restarted factory can rebuild the same call.
 */
package br.com.tortevio.racco.modules.main.client.sale;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.model.Brand;
import br.com.tortevio.racco.modules.model.Category;
import br.com.tortevio.racco.modules.model.Content;
import br.com.tortevio.racco.modules.model.Filter;
import br.com.tortevio.racco.modules.model.FilterPrice;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.util.Ordination;
import br.com.tortevio.racco.modules.util.Pagination;

import java.util.ArrayList;
import java.util.List;

import nucleus.presenter.RxPresenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

/**
 * Loads sale products for SaleFragment, either the filtered listing or a name search, and keeps
 * the display name and the request across process restarts.
 */
public class SalePresenter extends RxPresenter<SaleFragment> {

    public static final String DEFAULT_NAME = "SalePresenter";
    /**
     * Keys are prefixed with the class name so they don't clash with other entries stored in the
     * same Bundle.
     */
    private static final String NAME_KEY = SalePresenter.class.getName() + "#name";
    private static final String PAGINATION_KEY = SalePresenter.class.getName() + "#pagination";
    private static final String TOKEN_KEY = SalePresenter.class.getName() + "#token";
    public static final String NAME_1 = "SalePresenter";
    private String name = DEFAULT_NAME;
    private static final int REQUEST_ITEMS = 1;
    private static final int REQUEST_SEARCH_SALE = 2;
    private Ordination order;
    private Brand racco;
    private Pagination pagination;
    private ArrayList<Ordination> listOrder;
    private Filter filter;
    private List<Brand> marcas;
    private List<FilterPrice> valores;
    private List<Category> categorias;
    private List<Category> subcategorias;
    private List<String> generos;
    private List<String> linhas;
    private int quantidade = 30;
    private String word;
    private int pageNumber;
    private static final int brand = 1;
    private String token;


    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // savedState is null on first creation; then name keeps DEFAULT_NAME, and pagination and
        // token stay null until getSale or getSearchSale sets them.
        if (savedState != null) {
            name = savedState.getString(NAME_KEY);
            pagination = (Pagination) savedState.getSerializable(PAGINATION_KEY);
            token = savedState.getString(TOKEN_KEY);
        }

        // restartableLatestCache keeps the latest result and hands it to whichever view is
        // attached, so a fragment recreated after rotation gets the last listing again without a
        // new call; the factory reads pagination only at call time.
        restartableLatestCache(REQUEST_ITEMS,
                new Func0<Observable<Content<Product>>>() {
                    @Override
                    public Observable<Content<Product>> call() {
                        return App.getServerAPI()
                                .getFiltersResult(pagination)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<SaleFragment, Content<Product>>() {
                    @Override
                    public void call(SaleFragment activity, Content<Product> response) {
                        activity.onItems(response, name);
                    }
                },
                new Action2<SaleFragment, Throwable>() {
                    @Override
                    public void call(SaleFragment saleActivity, Throwable throwable) {
                        saleActivity.onNetworkError(throwable);
                    }
                });

        // Same pattern as REQUEST_ITEMS, but the search call also sends token and the result goes
        // to onSearchItems instead of onItems.
        restartableLatestCache(REQUEST_SEARCH_SALE,
                new Func0<Observable<Content<Product>>>() {
                    @Override
                    public Observable<Content<Product>> call() {
                        return App.getServerAPI()
                                .searchProducts(token,pagination)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<SaleFragment, Content<Product>>() {
                    @Override
                    public void call(SaleFragment activity, Content<Product> response) {
                        activity.onSearchItems(response, name);
                    }
                },
                new Action2<SaleFragment, Throwable>() {
                    @Override
                    public void call(SaleFragment saleActivity, Throwable throwable) {
                        saleActivity.onNetworkError(throwable);
                    }
                });

    }

    @Override
    public void onSave(@NonNull Bundle state) {
        super.onSave(state);

        // onCreate reads these keys back, so name and the request a restarted factory sends
        // survive recreation of the presenter.
        state.putString(NAME_KEY, name);
        state.putSerializable(PAGINATION_KEY, pagination);
        state.putString(TOKEN_KEY, token);
    }

    /**
     * Builds a listing request for the given page with 40 products per page, ordered by the
     * ordenador field descending and filtered to a single fixed brand.
     */
    public void getSale(String tok,int page) {

        listOrder = new ArrayList<>();
        pagination = new Pagination();
        order = new Ordination();



        // Every filter list is created anew on each call, so nothing from a previous request
        // carries over; only marcas gets an entry.
        racco = new Brand(50719, "Racco");

        marcas = new ArrayList<>();
        marcas.add(racco);
        valores = new ArrayList<>();
        categorias = new ArrayList<>();
        subcategorias = new ArrayList<>();
        generos = new ArrayList<>();
        linhas = new ArrayList<>();
        filter = new Filter(valores, categorias, subcategorias, generos, marcas, linhas, false, true);

        pagination.setQuantidade(40);
        pagination.setPagina(page);

        order.setCampo("ordenador");
        order.setTipo("DESC");
        pagination.setFilter(filter);
        listOrder.add(order);
        pagination.setOrdenacao(listOrder);

        token = tok;
        pageNumber = page;
        // Nucleus start stops a running request with the same id before starting again, so only
        // the latest call's response is delivered.
        start(REQUEST_ITEMS);
    }

    /**
     * Same setup as getSale but for a search: 30 products per page, pesquisa carries the searched
     * text, and results are ordered by nome descending.
     */
    public void getSearchSale(String tok, String pesquisa, int page) {
        listOrder = new ArrayList<>();
        pagination = new Pagination();
        order = new Ordination();
        racco = new Brand(50719, "Racco");
        marcas = new ArrayList<>();
        marcas.add(racco);
        valores = new ArrayList<>();
        categorias = new ArrayList<>();
        subcategorias = new ArrayList<>();
        generos = new ArrayList<>();
        linhas = new ArrayList<>();
        filter = new Filter(valores, categorias, subcategorias, generos, marcas, linhas, false, true);
        pagination.setQuantidade(30);
        pagination.setPagina(page);
        pagination.setPesquisa(pesquisa);

        order.setCampo("nome");
        order.setTipo("DESC");

        listOrder.add(order);
        pagination.setOrdenacao(listOrder);
        pagination.setFilter(filter);
        // quantidade and pageNumber mirror the request just built, for example 30 and the page
        // that was passed in.
        quantidade = pagination.getQuantidade();
        pageNumber = pagination.getPagina();
        token = tok;

        start(REQUEST_SEARCH_SALE);
    }

}
