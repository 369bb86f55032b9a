/*
 * Presenter that loads product data from the server API for a products fragment and hands each
 * result back to it. onCreate builds a default product query and registers six requests as
 * restartables. Each public method stores its arguments in fields and then starts the matching
 * request. That request's factory reads those fields at the moment it runs, so they must be set
 * before start. Item and search requests share the pagination query, while the filter-brand
 * request uses a query the caller supplies. Successful results go to fragment callbacks on the
 * main thread, and failures go to onNetworkError.
 */
package br.com.tortevio.racco.modules.main.client.product;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.model.AppInfo;
import br.com.tortevio.racco.modules.model.Brand;
import br.com.tortevio.racco.modules.model.Category;
import br.com.tortevio.racco.modules.model.Content;
import br.com.tortevio.racco.modules.model.Filter;
import br.com.tortevio.racco.modules.model.FilterPrice;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.model.Sale;
import br.com.tortevio.racco.modules.util.Ordination;
import br.com.tortevio.racco.modules.util.Pagination;

import java.util.ArrayList;
import java.util.List;

import nucleus.presenter.RxPresenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

public class ProductPresenter extends RxPresenter<ProductsFragment> {

    public static final String DEFAULT_NAME = "ProductPresenter";
    public static final String NAME_1 = "ProductPresenter";

    /**
     * Ids that pair each registered factory with its callbacks in restartableLatestCache and
     * start; every id must stay distinct or one request would replace another.
     */
    private static final int REQUEST_ITEMS = 1;

    private static final int REQUEST_SEARCH = 2;

    private static final int REQUEST_BRANDS = 3;

    private static final int REQUEST_FILTER_BRAND = 5;

    private static final int REQUEST_SALE_PRODUCTS = 4;

    private static final int REQUEST_APP_INFO = 6;

    private static final int brand = 1;

    /**
     * Query shared by REQUEST_ITEMS and REQUEST_SEARCH; searchProduct swaps in a new instance,
     * which later item requests then reuse.
     */
    Pagination pagination;

    List<Ordination> listOrder;

    Ordination order, orderValue;

    private List<Brand> marcas;

    private List<FilterPrice> valores;

    private List<Category> categorias, subcategorias;

    private List<String> generos, linhas;

    private Filter filter;

    /**
     * Zero until request or searchProduct sets it, so the query built in onCreate asks for page 0.
     */
    private int pageNumber;

    /**
     * Read by both the search and the sale request, whichever method set it last.
     */
    String token;

    String word;

    /**
     * Label handed back with item, search, brand and filter results; it is the only field written
     * to the saved state.
     */
    private String name = DEFAULT_NAME;

    /**
     * Query for REQUEST_FILTER_BRAND; an empty Pagination until setRequestFilter replaces it with
     * the caller's object.
     */
    private Pagination page = new Pagination();

    /**
     * Offset and size for the sale request; nothing in this class changes them, so sale requests
     * always ask for 5 entries starting at 0.
     */
    private int firstPage = 0;

    private int amount = 5;

    private String applicationID = "1";

    /**
     * Prefixing the key with the class name keeps it from clashing with other entries in the same
     * bundle.
     */
    private static final String NAME_KEY = ProductPresenter.class.getName() + "#name";

    @Override
    public void onCreate(Bundle savedState) {
        // RxPresenter reads back which restartables were started before the state was saved, so
        // registering them afterwards lets those requests run again.
        super.onCreate(savedState);

        // The default filter narrows results to this single fixed brand; every other filter list
        // starts empty.
        Brand marca = new Brand( 50719, "Racco");

        listOrder = new ArrayList<>();
        pagination = new Pagination();
        order = new Ordination();
        orderValue = new Ordination();
        marcas = new ArrayList<>();
        marcas.add(marca);
        valores = new ArrayList<>();
        categorias = new ArrayList<>();
        subcategorias = new ArrayList<>();
        generos = new ArrayList<>();
        linhas = new ArrayList<>();
        filter = new Filter(valores, categorias, subcategorias, generos, marcas, linhas, false, false);

        // Default query: 40 items per page, page from pageNumber (0 here), the filter above,
        // sorted by the "ordenador" field in descending order.
        pagination.setQuantidade(40);
        pagination.setPagina(pageNumber);
        pagination.setFilter(filter);
        order.setCampo("ordenador");
        order.setTipo("DESC");
        listOrder.add(order);
        pagination.setOrdenacao(listOrder);

        // Bundle.getString returns null when the key is absent, so a bundle without it leaves name
        // null rather than DEFAULT_NAME.
        if (savedState != null) {
            name = savedState.getString(NAME_KEY);
        }

        // The factory is called on every start, and only the latest result is cached. That result
        // is delivered again whenever a fragment attaches, for example after a rotation.
        restartableLatestCache(REQUEST_ITEMS,
                new Func0<Observable<Content<Product>>>() {
                    @Override
                    public Observable<Content<Product>> call() {
                        return App.getServerAPI().getFiltersResult(pagination).observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ProductsFragment, Content<Product>>() {
                    @Override
                    public void call(ProductsFragment activity, Content response) {
                        // name is read at delivery time, so a cached result that is redelivered
                        // carries whatever name the most recent method stored.
                        activity.onItems(response, name);
                    }
                },
                new Action2<ProductsFragment, Throwable>() {
                    @Override
                    public void call(ProductsFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                }
        );

        restartableLatestCache(REQUEST_SEARCH,
                new Func0<Observable<Content<Product>>>() {
                    @Override
                    public Observable<Content<Product>> call() {
                        return App.getServerAPI().searchProducts(token, pagination).observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ProductsFragment, Content<Product>>() {
                    @Override
                    public void call(ProductsFragment activity, Content response) {
                        // Search results and filter-brand results share this fragment callback;
                        // only the query they send differs.
                        activity.searchWordAndFilterBrand(response, name);
                    }
                },
                new Action2<ProductsFragment, Throwable>() {
                    @Override
                    public void call(ProductsFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                }
        );

        restartableLatestCache(REQUEST_BRANDS,
                new Func0<Observable<List<Brand>>>() {
                    @Override
                    public Observable<List<Brand>> call() {
                        return App.getServerAPI().getRandomBrandsList().observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ProductsFragment, List<Brand>>() {
                    @Override
                    public void call(ProductsFragment activity, List<Brand> response) {
                        activity.onBrands(response, name);
                    }
                },
                new Action2<ProductsFragment, Throwable>() {
                    @Override
                    public void call(ProductsFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                }
        );

        restartableLatestCache(REQUEST_FILTER_BRAND,
                new Func0<Observable<Content<Product>>>() {
                    @Override
                    public Observable<Content<Product>> call() {
                        // Uses the caller's page, not the shared pagination, so filter requests
                        // leave the item and search query untouched.
                        return App.getServerAPI().getFiltersResult(page).observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ProductsFragment, Content<Product>>() {
                    @Override
                    public void call(ProductsFragment activity, Content response) {
                        activity.searchWordAndFilterBrand(response, name);
                    }
                },
                new Action2<ProductsFragment, Throwable>() {
                    @Override
                    public void call(ProductsFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                }
        );

        restartableLatestCache(REQUEST_SALE_PRODUCTS,
                new Func0<Observable<Content<Sale>>>() {
                    @Override
                    public Observable<Content<Sale>> call() {
                        // Sends the stored token, with firstPage and amount giving the slice of
                        // sales.
                        return App.getServerAPI().getListSale(token, firstPage, amount, 1).observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ProductsFragment, Content<Sale>>() {
                    @Override
                    public void call(ProductsFragment activity, Content<Sale> response) {
                        activity.onSaleProducts(response);
                    }
                },
                new Action2<ProductsFragment, Throwable>() {
                    @Override
                    public void call(ProductsFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                }
        );

        restartableLatestCache(REQUEST_APP_INFO,
                new Func0<Observable<AppInfo>>() {
                    @Override
                    public Observable<AppInfo> call() {
                        // Asks for the app info of the fixed applicationID.
                        return App.getServerAPI().getAppInfo(applicationID).observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new Action2<ProductsFragment, AppInfo>() {
                    @Override
                    public void call(ProductsFragment activity, AppInfo response) {
                        activity.onAppInfo(response);
                    }
                },
                new Action2<ProductsFragment, Throwable>() {
                    @Override
                    public void call(ProductsFragment activity, Throwable throwable) {
                        activity.onNetworkError(throwable);
                    }
                }
        );
    }

    @Override
    public void onSave(@NonNull Bundle state) {
        super.onSave(state);

        // Only name is written to the bundle; queries and token start again from their defaults
        // after recreation.
        state.putString(NAME_KEY, name);
    }

    /**
     * Keeps the current filter and ordering but clears the search word. For example, after
     * searchProduct("x", t, 2), request("n", 0) sends page 0 with no word.
     */
    public void request(String name, int page) {
        this.name = name;

        pageNumber = page;

        pagination.setPagina(page);
        pagination.setPesquisa(null);

        // start stops any running request with the same id before subscribing again, so rapid
        // calls keep only the newest response.
        this.start(REQUEST_ITEMS);
    }

    /**
     * Rebuilds the whole query with the one-brand filter and stores the word, token and page that
     * the search factory reads.
     */
    public void searchProduct(String word, String token, int page) {

        Brand marca = new Brand( 50719, "Racco");

        listOrder = new ArrayList<>();
        // The whole query is rebuilt, so page, filter and ordering set by earlier calls do not
        // carry over. REQUEST_ITEMS reads this same field; request() clears the search word.
        pagination = new Pagination();
        order = new Ordination();
        marcas = new ArrayList<>();
        marcas.add(marca);
        valores = new ArrayList<>();
        categorias = new ArrayList<>();
        subcategorias = new ArrayList<>();
        generos = new ArrayList<>();
        linhas = new ArrayList<>();
        filter = new Filter(valores, categorias, subcategorias, generos, marcas, linhas, false, false);

        pagination.setQuantidade(40);
        pagination.setPagina(page);
        pagination.setPesquisa(word);
        order.setCampo("ordenador");
        order.setTipo("DESC");
        listOrder.add(order);
        pagination.setOrdenacao(listOrder);
        pagination.setFilter(filter);

        this.token = token;

        this.word = word;

        this.pageNumber = page;

        // Fields are assigned before start because the factory reads token and pagination when it
        // is called.
        this.start(REQUEST_SEARCH);
    }

    /**
     * Stores the label, then fetches a brand list that is passed to onBrands.
     */
    public void randomBrandsRequest(String name){
        this.name = name;
        this.start(REQUEST_BRANDS);
    }

    /**
     * Also replaces the token that later search requests send.
     */
    public void getSale(String token){
        this.token = token;
        this.start(REQUEST_SALE_PRODUCTS);
    }

    /**
     * Keeps a reference to the caller's Pagination, so later changes the caller makes to it affect
     * any restart of this request.
     */
    public void setRequestFilter(String name, Pagination page){
        this.name = name;
        this.page = page;
        this.start(REQUEST_FILTER_BRAND);
    }

    /**
     * Needs no arguments because applicationID is fixed.
     */
    public void getAppInfo(){
        this.start(REQUEST_APP_INFO);
    }
}
