/*
 * Runs two server requests for ProductDetailFragment through Nucleus restartable caches: the
 * category list and one line by its id. getCategorie and getLinhaById store their argument in a
 * field, then start the request, whose factory reads that field. Results and errors are delivered
 * on the main thread to the fragment's onItems, onLinhaResponse or onNetworkError. name and id are
 * saved in onSave and restored in onCreate, so a request restarted after restore uses the same
 * values.
 */
package br.com.tortevio.racco.modules.main.client.product.productDetail;

import android.os.Bundle;
import android.support.annotation.NonNull;

import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.main.client.product.ProductPresenter;
import br.com.tortevio.racco.modules.model.Category;
import br.com.tortevio.racco.modules.model.Linha;
import br.com.tortevio.racco.modules.util.Ordination;
import br.com.tortevio.racco.modules.util.Pagination;

import java.util.ArrayList;
import java.util.List;

import nucleus.presenter.RxPresenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

public class ProductDetailPresenter extends RxPresenter<ProductDetailFragment> {


    /**
     * Bundle keys under which onSave stores name and id and onCreate reads them back.
     */
    private static final String NAME_KEY = ProductPresenter.class.getName() + "#name";
    private static final String ID_KEY = ProductDetailPresenter.class.getName() + "#id";
    public static final String DEFAULT_NAME = "ProductDetailPresenter";
    private static final int REQUEST_ITEMS = 1, REQUEST_LINHA = 2;
    public static final String NAME_1 = "ProductDetailPresenter";

    String word, token;
    private Long id;
    List<Ordination> listOrder;
    Pagination pagination;
    Ordination order;
    private int pageNumber;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        listOrder = new ArrayList<>();

        pagination = new Pagination();

        order = new Ordination();

        pagination.setQuantidade(40);
        pagination.setPagina(pageNumber);

        order.setCampo("nome");
        order.setTipo("DESC");

        listOrder.add(order);

        pagination.setOrdenacao(listOrder);

        // Restored before the restartables are registered, so a request Nucleus restarts after
        // restore reads the saved name and id.
        if (savedState != null) {
            name = savedState.getString(NAME_KEY);
            id = (Long) savedState.getSerializable(ID_KEY);
        }

        // The factory runs on each start(REQUEST_ITEMS). The latest result is cached and handed to
        // the fragment once it is attached.
        restartableLatestCache(REQUEST_ITEMS, new Func0<Observable<List<Category>>>() {
            @Override
            public Observable<List<Category>> call() {
                return App.getServerAPI()
                        .getItemsCategories()
                        .observeOn(AndroidSchedulers.mainThread());
            }
        }, new Action2<ProductDetailFragment, List<Category>>() {
            @Override
            public void call(ProductDetailFragment activity, List<Category> response) {
                // Returns the stored name, which is the value last passed to getCategorie.
                activity.onItems(response, name);
            }
        }, new Action2<ProductDetailFragment, Throwable>() {
            @Override
            public void call(ProductDetailFragment activity, Throwable throwable) {
                activity.onNetworkError(throwable);
            }
        });

        // The factory reads id when the request starts, so id must be set before
        // start(REQUEST_LINHA), as getLinhaById does.
        restartableLatestCache(REQUEST_LINHA, new Func0<Observable<Linha>>() {
            @Override
            public Observable<Linha> call() {
                return App.getServerAPI()
                        .getLinhasById(id)
                        .observeOn(AndroidSchedulers.mainThread());
            }
        }, new Action2<ProductDetailFragment, Linha>() {
            @Override
            public void call(ProductDetailFragment activity, Linha response) {
                activity.onLinhaResponse(response, name);
            }
        }, new Action2<ProductDetailFragment, Throwable>() {
            @Override
            public void call(ProductDetailFragment activity, Throwable throwable) {
                activity.onNetworkError(throwable);
            }
        });
    }
    /**
     * Default name, used until getCategorie or a restore replaces it.
     */
    private String name = NAME_1;

    /**
     * Saves what the factories read, so a request restarted on restore is sent with the same
     * name and id.
     */
    @Override
    public void onSave(@NonNull Bundle state) {
        super.onSave(state);
        state.putString(NAME_KEY, name);
        state.putSerializable(ID_KEY, id);
    }

    public void getCategorie(String name) {
        //Passa o nome para recuperado para que a variavel name tenha esse nome
        this.name = name;

        // The value must be stored before start, because the callback reads name when the result
        // is delivered.
        start(REQUEST_ITEMS);
    }
    public void getLinhaById(Long id) {

        // Stored first, because the request's factory reads this field when start runs it.
        this.id = id;

        start(REQUEST_LINHA);

    }
}
