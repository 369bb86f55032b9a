/*
 * Shows a two-column product grid under a header holding a horizontal brand strip and a sale
 * carousel, pages more products on scroll, and adds a search box and cart badge to the options
 * menu. Requests go out through the Nucleus presenter, and results come back into onItems,
 * onBrands, onSaleProducts, onAppInfo, searchWordAndFilterBrand and onNetworkError. Loading the
 * brands triggers the sale request, and each listing response triggers the app-info check. The
 * static PAGINATION and WRITE_SEARCH flags decide whether a response appends to the rows or
 * replaces them. isProductFragment, together with a static snapshot written in onPause, decides
 * whether a returning screen reloads or restores its rows.
 */
package br.com.tortevio.racco.modules.main.client.product;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.APINAvigationLog;
import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.main.MainActivity;
import br.com.tortevio.racco.modules.main.client.product.productDetail.ProductDetailFragment;
import br.com.tortevio.racco.modules.model.AppInfo;
import br.com.tortevio.racco.modules.model.Brand;
import br.com.tortevio.racco.modules.model.Content;
import br.com.tortevio.racco.modules.model.Filter;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.model.Sale;
import br.com.tortevio.racco.modules.model.enumerator.Screens;
import br.com.tortevio.racco.modules.util.BadgeDrawable;
import br.com.tortevio.racco.modules.util.BasicFunctions;
import br.com.tortevio.racco.modules.util.EndlessRecyclerViewScrollListener;
import br.com.tortevio.racco.modules.util.Ordination;
import br.com.tortevio.racco.modules.util.Pagination;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.google.firebase.iid.FirebaseInstanceId;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

import java.util.ArrayList;
import java.util.List;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

import retrofit.RetrofitError;

/**
 * Nucleus builds a ProductPresenter for this fragment from the annotation. Taps in the brand strip
 * and events from the product adapter arrive here through the two listener interfaces.
 */
@RequiresPresenter(ProductPresenter.class)
public class ProductsFragment extends NucleusSupportFragment<ProductPresenter> implements BrandsAdapter.OnEventListener, ProductAdapter.OnEventListener {

    private RecyclerView brandsRecyclerView;
    private BrandsAdapter brandsAdapter;
    private List<Brand> brandsList;
    /**
     * The active brand filter, distinct from brandsList, which only feeds the strip;
     * onSelectedBrand wraps it in the Filter sent with each brand page.
     */
    List<Brand> brandList = new ArrayList<>();
    private RelativeLayout relativeLayoutProducts;
    private RelativeLayout relativeLayoutProductBand;
    private LinearLayout mainContent;
    private CoordinatorLayout coordinatorLayout;
    private BasicFunctions basicFunctions = new BasicFunctions();
    /**
     * Static, so shared by every instance: true while a scroll-triggered page is in flight, making
     * responses append; each fresh request path sets it back to false.
     */
    public static boolean PAGINATION = false;
    /**
     * True while a typed search word, not a brand or the default listing, drives the rows; it is
     * static like PAGINATION.
     */
    public static boolean WRITE_SEARCH;
    /**
     * The current query, or null when no search is active; it is saved in the snapshot and put
     * back into the search box by serachProduct.
     */
    private String wordSearch;

    //================ PAGINAÇÃO ==============//
    private Ordination order;
    private Filter filter;
    private Pagination page;
    private List<Ordination> listOrder;

    //=============CARREGAR LISTA ===============//
    private List<Product> productList;
    private ProductAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Static, so the snapshot outlives both the view and this instance; onResume reads it only
     * while isProductFragment is false.
     */
    private static Bundle mBundleRecyclerViewState;
    private final String KEY_RECYCLER_STATE = "recycler_state";
    private final String KEY_RECYCLER_LIST = "recycler_list";
    private final String KEY_PAGE = "recycler_page";
    private final String KEY_WORD_SEARCH = "recycler_word_search";

    //====================================//
    private SearchManager searchManager;
    private SearchView searchView;
    private MenuItem mSearchMenuItem;

    //===================//
    private App application;
    private Content content;

    //==========================
    private boolean isProductFragment = true;
    /**
     * Page number restored from the snapshot; while above zero, onLoadMore counts up from it.
     * Every fresh list sets it back to 0.
     */
    private int pageSave;
    private List<Sale> saleProductsList;
    CarouselView carouselView;
    private LinearLayout linearImage;
    private Menu mOptionMenu;

    private APINAvigationLog apinAvigationLog;
    private SharedPreferences settings;
    /**
     * Last page asked for on the brand or default listing.
     */
    private int pageInt;

    //====================//
    private Boolean isStarted = false;
    private Boolean isVisible = false;

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        if (isVisible && isStarted) {
            viewDidAppear();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        this.isVisible = isVisible;
        if (this.isStarted && this.isVisible) {
            viewDidAppear();
        }
    }

    /**
     * Sends one navigation log for this screen, built from the stored user token prefixed with
     * "token ", the Firebase instance token, the screen name, the app name and the OS release.
     * settings must already be loaded; onCreateView loads it, and the isStarted gate keeps this
     * call after onStart.
     */
    public void viewDidAppear() {
        apinAvigationLog = new APINAvigationLog("token " + settings.getString("user_token", "token"), FirebaseInstanceId.getInstance().getToken(), Screens.VITRINE.toString(), getString(R.string.app_name), Build.VERSION.RELEASE);
        apinAvigationLog.sendNavigationLog();
    }

    /**
     * Builds one carousel page for the sale at the given position. Each page shows the product
     * name, a price prefixed with "R$", and an image fetched from caminhoImagem + "/" + the
     * display string + ".png".
     */
    ViewListener viewListener = new ViewListener() {
        @Override
        public View setViewForPosition(final int position) {
            final View customView = getActivity().getLayoutInflater().inflate(R.layout.carousel_view, null);
            final String display = basicFunctions.displayMetrics(getContext());
            TextView txtNameProduct = (TextView) customView.findViewById(R.id.txt_title_img);
            final ImageView imgProduct = (ImageView) customView.findViewById(R.id.img_carousel_header);
            // The field is overwritten on every inflate, so it holds the most recently built
            // page's layout.
            linearImage = (LinearLayout) customView.findViewById(R.id.linear_img_header);
            TextView cardProductPrice = (TextView) customView.findViewById(R.id.card_product_price);
            txtNameProduct.setText(saleProductsList.get(position).produto.getName());
            cardProductPrice.setText("R$" + basicFunctions.formatValueNumer(saleProductsList.get(position).produto.getPrice().doubleValue()));
            basicFunctions.loadingImage(getContext(), saleProductsList.get(position).caminhoImagem + "/" + display + ".png", imgProduct);
            customView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    ProductDetailFragment productDetailFragment = new ProductDetailFragment();
                    Bundle bundle = new Bundle();
                    // The product travels under the key "ojbProduct", so the receiving fragment
                    // must read that exact key.
                    bundle.putSerializable("ojbProduct", saleProductsList.get(position).produto);
                    productDetailFragment.setArguments(bundle);
                    // Kept on the back stack, so Back returns here; the snapshot taken in onPause
                    // then lets onResume restore the rows.
                    fragmentTransaction.replace(R.id.flContent, productDetailFragment).addToBackStack("ProductDetailFragment");
                    fragmentTransaction.commit();
                }
            });
            mainContent.setVisibility(View.VISIBLE);
            return customView;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, and the search box and cart
        // badge never appear.
        setHasOptionsMenu(true);
    }

    /**
     * Snapshot taken on every pause. It holds a copy of the rows, so onResume can clear the list
     * before refilling it from the snapshot.
     */
    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        // A fresh bundle on each pause replaces the previous snapshot completely.
        mBundleRecyclerViewState = new Bundle();
        Parcelable listState = recyclerView.getLayoutManager().onSaveInstanceState();
        mBundleRecyclerViewState.putParcelable(KEY_RECYCLER_STATE, listState);
        mBundleRecyclerViewState.putSerializable(KEY_RECYCLER_LIST, new ArrayList<>(productList));
        mBundleRecyclerViewState.putInt(KEY_PAGE, pageInt);
        mBundleRecyclerViewState.putString(KEY_WORD_SEARCH, wordSearch);
    }

    @Override
    public void onResume() {
        super.onResume();

        // isProductFragment is false only after onEvent, so a screen that reloaded itself does not
        // get old rows pushed back over it.
        if (mBundleRecyclerViewState != null && !isProductFragment){
            Parcelable listState = mBundleRecyclerViewState.getParcelable(KEY_RECYCLER_STATE);
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
            // The list is recreated empty in onViewCreated, but not when the app only went to the
            // background, so it is cleared before the snapshot refills it.
            productList.clear();
            // Unchecked cast of the ArrayList that onPause stored.
            productList.addAll((List<Product>) mBundleRecyclerViewState.getSerializable(KEY_RECYCLER_LIST));
            // Restored so the next onLoadMore continues from the saved page instead of the
            // listener's own count.
            pageSave = mBundleRecyclerViewState.getInt(KEY_PAGE);
            adapter.notifyDataSetChanged();
            wordSearch = mBundleRecyclerViewState.getString(KEY_WORD_SEARCH);
        }
    }

    /**
     * Wires the search view and the cart badge each time the menu is built. It relies on
     * application having been set in onViewCreated.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mOptionMenu = menu;
        updateOptionsMenu();
        mSearchMenuItem = menu.findItem(R.id.search);
        searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) mSearchMenuItem.getActionView();
        // Lifts the default width cap so the search box can span the whole action bar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        if (application.getProductArraylistsize() > 0) {
            MenuItem itemCart = menu.findItem(R.id.shopping_cart);
            // The cart icon must be a LayerDrawable for this cast, and setBadgeCount draws the
            // count into its ic_badge layer.
            LayerDrawable icon = (LayerDrawable) itemCart.getIcon();
            setBadgeCount(getContext(), icon, String.valueOf(application.getProductArraylistsize()));
        }
        // The close button clears the word and the query but keeps the search view expanded.
        // Setting PAGINATION false makes the next response replace the rows.
        ImageView searchClose = (ImageView) searchView.findViewById(R.id.search_close_btn);
        searchClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // set the value of the EditText to empty string      
                wordSearch = null;
                searchView.setQuery("", true);
                mSearchMenuItem.expandActionView();
                PAGINATION = false;
            }
        });
        // Runs after searchView is assigned, because serachProduct configures that view.
        serachProduct();

        //================== Evento para expandir o componente de busca e retornar para tela inicial ==============//
        MenuItemCompat.setOnActionExpandListener(mSearchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // The word is dropped first, so neither onPause nor a later serachProduct brings
                // the old query back.
                wordSearch = null;
                searchView.setQuery("", true);
                mSearchMenuItem.expandActionView();
                // The default listing comes back, as a fresh list, only in place of a search
                // result; a brand page that collapses the search keeps its paging.
                if (WRITE_SEARCH) {
                    PAGINATION = false;
                    WRITE_SEARCH = false;
                    getPresenter().request("ProductPresenter", 0);
                }
                return true;
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * settings is loaded before anything else, because every request path and viewDidAppear read
     * the user token from it. The default page 0 is requested only while isProductFragment is
     * true; after onEvent the restored rows stay.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        settings = getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        if (isProductFragment) {
            getPresenter().request("ProductPresenter", 0);
        }
        return inflater.inflate(R.layout.actionbar_products, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Vitrine");

        // Starts the header chain: onBrands then asks for the sales, and onSaleProducts fills the
        // carousel.
        getPresenter().randomBrandsRequest("ProductPresenter");

        application = (App) getActivity().getApplicationContext();

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        relativeLayoutProducts = (RelativeLayout) view.findViewById(R.id.relative_progress_bar_products);
        relativeLayoutProductBand = (RelativeLayout) view.findViewById(R.id.relative_text_progress_bar_products);
        mainContent = (LinearLayout) view.findViewById(R.id.main_content);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);
        // A new empty list on every view creation, with the adapter bound to this exact instance;
        // the rest of the code changes it in place and never reassigns it.
        productList = new ArrayList<>();
        adapter = new ProductAdapter(getContext(), productList);
        // Two columns. The scroll listener below casts this to GridLayoutManager, so another
        // manager type would fail that cast.
        mLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        // Spacing of 10dp on every side, outer edges included. At a density of 1.5 that is 15
        // pixels.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        adapter.setOnEventListener(this);

        //Pagination
        PAGINATION = false;
        // A blank Content until a search response replaces it; customLoadMoreDataFromApi reads its
        // isLast to stop search paging.
        content = new Content();
        scrollListener = new EndlessRecyclerViewScrollListener((GridLayoutManager) mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView recyclerView) {
                //=========================On load more para banner produtos ===============//
                relativeLayoutProductBand.setVisibility(View.VISIBLE);
                PAGINATION = true;
                // After a restore, paging continues from the saved pageSave rather than from the
                // listener's own page, until a fresh list replaces the restored one.
                if (pageSave > 0) {
                    pageSave++;
                    customLoadMoreDataFromApi(pageSave);
                } else {
                    customLoadMoreDataFromApi(page);
                }
            }
        };
        // Adiciona o listener que ira notificar quando chegar no final da lista
        recyclerView.addOnScrollListener(scrollListener);
        RecyclerViewHeader header = (RecyclerViewHeader) view.findViewById(R.id.header);
        // =============== recyclerBrands ========//
        brandsList = new ArrayList<>();
        brandsAdapter = new BrandsAdapter(getContext(), brandsList);
        brandsAdapter.setOnEventListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        brandsRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_brands);
        brandsRecyclerView.setLayoutManager(layoutManager);
        brandsRecyclerView.setAdapter(brandsAdapter);
        // The header is attached only after the brand strip is configured, so it scrolls away with
        // the product grid.
        header.attachTo(recyclerView);

        saleProductsList = new ArrayList<>();
        carouselView = (CarouselView) view.findViewById(R.id.carouselView);

    }

    /**
     * resetState is called whenever a fresh list replaces the rows, so its page count starts again
     * from zero.
     */
    private EndlessRecyclerViewScrollListener scrollListener;

    /**
     * Search paging stops once the last search response reports isLast. The static flag may be
     * left by another screen or instance, so only a word of this one's own is paged. A non-empty
     * brandList means a brand filter is active, and its first brand is used. Otherwise the
     * default listing is asked for.
     */
    public void customLoadMoreDataFromApi(int page) {
        if (WRITE_SEARCH && wordSearch != null) {
            if (PAGINATION) {
                if (content.isLast() != true) {
                    // Pages the search with the stored word and the stored user token.
                    getPresenter().searchProduct(wordSearch, settings.getString("user_token", "token"), page);
                } else {
                    relativeLayoutProducts.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    relativeLayoutProductBand.setVisibility(View.GONE);
                }
            } else {
                // The first search page is 0, sent when no scroll-triggered load is in progress.
                getPresenter().searchProduct(wordSearch, settings.getString("user_token", "token"), 0);
            }
        } else {
            // Set back to true so the response for this page is applied even after onEvent cleared
            // it.
            isProductFragment = true;
            // Kept so that onPause can snapshot the brand or default listing page.
            pageInt = page;
            if (brandList.size() > 0) {
                onSelectedBrand(brandList.get(0), page);
            } else {
                getPresenter().request("ProductPresenter", page);
            }
        }
    }

    /**
     * Builds a brand request of 40 products per page, sorted by "valor" ascending and filtered by
     * brandList, then sends it to the presenter. The strip calls this with a page number, and so
     * does customLoadMoreDataFromApi when it pages an active brand.
     */
    @Override
    public void onSelectedBrand(Brand brand, int pageNumber) {
        // ============== Limpar lista caso o item marcado for outro ===========//
        if (brandList.size() > 0 && brandList.get(0).nome != brand.nome) {
            productList.clear();
            brandList.clear();
            scrollListener.resetState();
        }
        // Selecting a brand ends any search, so later paging goes to the brand branch of
        // customLoadMoreDataFromApi.
        WRITE_SEARCH = false;
        wordSearch = null;
        // Cleared above, so the collapse listener does not reload the default listing.
        if (mSearchMenuItem.isActionViewExpanded()) {
            mSearchMenuItem.collapseActionView();
        }
        brandList.add(brand);
        listOrder = new ArrayList<Ordination>();

        page = new Pagination();
        order = new Ordination();
        filter = new Filter(brandList);

        page.setQuantidade(40);
        page.setPagina(pageNumber);

        order.setCampo("valor");
        order.setTipo("ASC");

        page.setFilter(filter);

        listOrder.add(order);
        page.setOrdenacao(listOrder);
        // Page 0 means a new listing, so its response must replace the rows. Higher pages leave
        // PAGINATION as onLoadMore set it.
        if (page.getPagina() == 0) {
            PAGINATION = false;
            isProductFragment = true;
        }
        getPresenter().setRequestFilter("ProductPresenter", page);
    }

    /**
     * Clearing this flag makes onResume restore the snapshot and onCreateView skip its reload.
     * Non-paged responses also leave the rows alone until a load or search path sets the flag to
     * true again.
     */
    @Override
    public void onEvent() {
        isProductFragment = false;
    }

    /**
     * Converts density-independent pixels to pixels and rounds to the nearest one; 10dp at a
     * density of 2 gives 20.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    //================================ RESPONSES ================================//

    public void onItems(Content items, String name) {
        if (items != null) {
            if (PAGINATION) {
                int curSize = adapter.getItemCount();
                productList.addAll(items.getContentList());
                adapter.notifyItemRangeInserted(curSize, productList.size() - 1);
                adapter.notifyDataSetChanged();
            } else {
                if (isProductFragment) {
                    productList.clear();
                    productList.addAll(items.getContentList());
                    recyclerView.smoothScrollToPosition(0);
                    adapter.notifyDataSetChanged();
                    scrollListener.resetState();
                    // Both counters are zeroed, so the next onLoadMore uses the listener's own
                    // page again.
                    pageInt = pageSave = 0;
                }
            }
            // Progress views are hidden for any non-null response, including one that was not
            // applied.
            relativeLayoutProducts.setVisibility(View.GONE);
            relativeLayoutProductBand.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            mainContent.setVisibility(View.VISIBLE);
        }
        // Called even when items is null, so every listing response is followed by a version
        // check.
        getPresenter().getAppInfo();
    }

    /**
     * Replaces the whole strip with the response, then chains the sale request using the stored
     * user token.
     */
    public void onBrands(List<Brand> response, String name) {
        brandsList.clear();
        brandsList.addAll(response);
        brandsAdapter.notifyDataSetChanged();
        getPresenter().getSale(settings.getString("user_token", "token"));
    }

    /**
     * An empty response leaves the carousel without a listener or a page count; otherwise it gets
     * one page per sale.
     */
    public void onSaleProducts(Content<Sale> response) {
        if (response.getContentList().size() > 0) {
            saleProductsList = response.getContentList();
            carouselView.setViewListener(viewListener);
            carouselView.setPageCount(saleProductsList.size());
        }
    }

    public void onAppInfo(AppInfo response) {
        // Any version text other than "1.14", lower or higher, shows the update prompt. Its action
        // opens the app's store listing.
        if (!response.versao.equals("1.14")) {
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, "Atualização disponível!", Snackbar.LENGTH_LONG);
            snackbar.setAction("Atualizar", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=br.com.tortevio.racco"));
                    startActivity(intent);
                }
            });

            snackbar.setActionTextColor(Color.RED);
            snackbar.show();
        }
    }

    /**
     * Handles search and filtered results the way onItems handles listings, with two differences.
     * It stores the response in content, so isLast can stop search paging. It also shows the "not
     * found" toast when a fresh result is empty and would be applied.
     */
    public void searchWordAndFilterBrand(Content items, String name) {
        if (items != null) {
            content = items;
            if (PAGINATION) {
                int curSize = adapter.getItemCount();
                productList.addAll(items.getContentList());
                adapter.notifyItemRangeInserted(curSize, productList.size() - 1);
                adapter.notifyDataSetChanged();
            } else {
                if (items.getContentList().size() == 0 && isProductFragment) {
                    Toast.makeText(getContext(), "Produto não encontrado!", Toast.LENGTH_SHORT).show();
                }
                if (isProductFragment) {
                    productList.clear();
                    productList.addAll(items.getContentList());
                    recyclerView.smoothScrollToPosition(0);
                    adapter.notifyDataSetChanged();
                    scrollListener.resetState();
                    pageInt = pageSave = 0;
                }
            }
        }
        // Unlike onItems, the list is shown again even when items is null.
        relativeLayoutProducts.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        relativeLayoutProductBand.setVisibility(View.GONE);
        mainContent.setVisibility(View.VISIBLE);
    }

    /**
     * Progress views are hidden and the list shown, as after a response. Only RetrofitError of
     * kind NETWORK produces a message. Every other error is silent.
     */
    public void onNetworkError(Throwable e) {
        relativeLayoutProducts.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        relativeLayoutProductBand.setVisibility(View.GONE);
        if (e instanceof RetrofitError) {
            RetrofitError error = (RetrofitError) e;

            if (error.getKind() == RetrofitError.Kind.NETWORK) {
                Toast.makeText(getContext(), "Verifique sua conexão com a internet!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Quando clica no icone de busca ou enter edittext que pesquisa o produto de
     * acordo com a palavra digitada.
     */
    private void serachProduct() {
        // Does nothing until onCreateOptionsMenu has assigned searchView.
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setIconifiedByDefault(false);

            //===== Preencher o edittex ao voltar da page de detalhe do produto ======//
            if (wordSearch != null) {
                WRITE_SEARCH = true;
                mSearchMenuItem.expandActionView();
                searchView.setQuery(wordSearch, true);
            }

            SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

                public boolean onQueryTextChange(String newText) {
                    return true;
                }

                public boolean onQueryTextSubmit(String query) {
                    // Queries of 3 or more characters start a new search from page 0. An empty
                    // query returns to the default listing. Queries of 1 or 2 characters send
                    // nothing; "ab", for example, only hides the keyboard.
                    if (query.length() >= 3) {
                        // The query is also stored in MainActivity.stringSearch.
                        MainActivity.stringSearch = query;
                        relativeLayoutProducts.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        // Resets the scroll page count, so paging for the new word starts again
                        // from the first page.
                        scrollListener.resetState();
                        wordSearch = query;
                        WRITE_SEARCH = true;
                        PAGINATION = false;
                        isProductFragment = true;
                        getPresenter().searchProduct(query, settings.getString("user_token", "token"), 0);
                    } else if (query.length() == 0) {
                        WRITE_SEARCH = false;
                        PAGINATION = false;
                        recyclerView.setVisibility(View.VISIBLE);
                        getPresenter().request("ProductPresenter", 0);
                    }
                    // The keyboard is hidden whatever the query length.
                    View view = ((AppCompatActivity) getContext()).getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);
        }
    }

    /**
     * Draws count into the icon's ic_badge layer, reusing the BadgeDrawable already there when one
     * exists instead of building a new one. mutate gives this icon its own drawable state, so the
     * badge does not spread to other users of the same resource.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {
        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        badge.setCount(count);
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    /**
     * Gives every grid cell equal gaps through integer arithmetic. With 2 columns, spacing 20 and
     * edges on, column 0 gets left 20 and right 10, and column 1 gets left 10 and right 20. That
     * makes the outer margins 20 and the middle gap 10 + 10 = 20. Only the first row gets a top
     * gap; every row gets a bottom gap.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Only reruns onPrepareOptionsMenu on the stored menu, which at present just calls the
     * superclass.
     */
    private void updateOptionsMenu() {
        if (mOptionMenu != null) {
            onPrepareOptionsMenu(mOptionMenu);
        }
    }
}
