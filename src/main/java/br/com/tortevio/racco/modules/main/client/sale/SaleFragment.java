package br.com.tortevio.racco.modules.main.client.sale;

import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.APINAvigationLog;
import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.main.MainActivity;
import br.com.tortevio.racco.modules.main.client.product.ProductsFragment;
import br.com.tortevio.racco.modules.model.Content;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.model.enumerator.Screens;
import br.com.tortevio.racco.modules.util.BadgeDrawable;
import br.com.tortevio.racco.modules.util.EndlessRecyclerViewScrollListener;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

// Fragment responsável em exibir produtos em promoção
@RequiresPresenter(SalePresenter.class)
public class SaleFragment extends NucleusSupportFragment<SalePresenter> implements SaleAdapter.OnEventListener {

    // Atributos para obter array de produtos
    private List<Product> saleList;

    // Atributo para link de utilização de cardView
    private SaleAdapter adapter;

    // Atributo para link de scrollListener
    private EndlessRecyclerViewScrollListener scrollListener;

    // Atributo para exibiçaõ de cardView
    private RecyclerView recyclerView;

    // Referência para layoutManager de grid
    private RecyclerView.LayoutManager mLayoutManager;

    // referência para vinculação de RelativeLayout do layout que exibe ProgressBar e text
    private RelativeLayout relativeLayoutSaler, relativeLayoutBand;

    // atributo para paginação de produtos
    public static boolean PAGINATION = false;

    // Atributo para guardar provisóriamente a página
    private int pageSave;

    // Atributo para link de object content
    private Content content;

    // Atributo para de SharedPreferences para armazenar e obter dados de usuário
    private SharedPreferences settings;

    // Atributo para obter token de autenticação de login
    private String token;

    // Atributo para link de SearchView
    private SearchView searchView;

    // Atributo para obter o posição da página
    private int pageInt;

    // Atributo para possível busca por palavra
    private String wordSearch;

    // Atributo para ter acesso a uma interface de serviço do sistema para obter os serviço de buscar
    // que o utilizaripa tiver
    private SearchManager searchManager;

    // Representa um item no menu
    private MenuItem mSearchMenuItem;

    private Menu mOptionMenu;

    // Atributo para obter temp de navegação
    private APINAvigationLog apinAvigationLog;

    // Atributo para link de application, classe que extend dessa classe
    private App application;
    private final String KEY_RECYCLER_STATE = "recycler_state";
    private final String KEY_RECYCLER_LIST = "recycler_list";
    private final String KEY_PAGE = "recycler_page";
    private final String KEY_WORD_SEARCH = "recycler_word_search";
    /**
     * Static, so the saved state outlives this fragment instance and is shared by every
     * SaleFragment. It is overwritten on each pause.
     */
    private static Bundle mBundleRecyclerViewState;
    /**
     * True means load fresh data. onEvent sets it false when a product detail is opened, so
     * onResume restores the saved list instead of reloading. A search submit sets it true again.
     */
    private boolean isProductFragment = true;

    @Override
    public void onPause() {
        super.onPause();

        // Grab the recycler view's layout manager
        mBundleRecyclerViewState = new Bundle();
        Parcelable listState = recyclerView.getLayoutManager().onSaveInstanceState();
        mBundleRecyclerViewState.putParcelable(KEY_RECYCLER_STATE, listState);
        // A copy, so onResume's clear of saleList leaves the snapshot whole.
        mBundleRecyclerViewState.putSerializable(KEY_RECYCLER_LIST, new ArrayList<>(saleList));
        mBundleRecyclerViewState.putInt(KEY_PAGE, pageInt);
        mBundleRecyclerViewState.putString(KEY_WORD_SEARCH, wordSearch);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is restored only when returning from a product detail screen and something was
        // saved in onPause.
        if (mBundleRecyclerViewState != null && !isProductFragment) {
            saleList.clear();
            // restore RecyclerView state
            Parcelable listState = mBundleRecyclerViewState.getParcelable(KEY_RECYCLER_STATE);
            // Get the layout manager
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
            saleList.addAll((List<Product>) mBundleRecyclerViewState.getSerializable(KEY_RECYCLER_LIST));
            // pageSave lets onLoadMore continue paging after the restored page instead of starting
            // over.
            pageSave = mBundleRecyclerViewState.getInt(KEY_PAGE);
            adapter.notifyDataSetChanged();
            wordSearch = mBundleRecyclerViewState.getString(KEY_WORD_SEARCH);
        }
    }

    // Função para obter a view da tela a view do Fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Obtendo sharedPrefs
        settings = getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        // The stored token gets the "beamer " prefix. If none is saved, string concatenation
        // yields "beamer null". Search requests read the preference directly instead, with the
        // default "token".
        token = "beamer " + settings.getString("user_token", null);

        return inflater.inflate(R.layout.actionbar_sale, container, false);
    }

    // Função executada após a criação da view
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Habilitar menu options
        setHasOptionsMenu(true);

        // Obtendo referência de application da activity
        application = ((App) getActivity().getApplicationContext());

        // Obtendo objeto RecyclerView do layout
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_saleoff);

        // Obtendo os objectos respectivos
        relativeLayoutSaler = (RelativeLayout) view.findViewById(R.id.relative_progress_bar_sale);
        relativeLayoutBand = (RelativeLayout) view.findViewById(R.id.relative_text_progress_bar_sale);

        // Instanciando lista de promoçoes
        saleList = new ArrayList<>();

        // Instanciando adapter de saleFragment
        adapter = new SaleAdapter(getContext(), saleList);

        // Instanciando object content
        content = new Content();

        // Função para obter Grid
        mLayoutManager = new GridLayoutManager(getContext(), 2);

        // White recyclerView (LayoutManager) para recyclerView
        recyclerView.setLayoutManager(mLayoutManager);

        // IF para alinhar produtos na tela
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));

        // addAnimation para recyclerView em casos de remoção de item da lista e etc
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Adicionando adaptado para recyclerView
        recyclerView.setAdapter(adapter);

        adapter.setOnEventListener(this);

        // Função para carrga mais itens de um novo page
        scrollListener = new EndlessRecyclerViewScrollListener((LinearLayoutManager) mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                relativeLayoutBand.setVisibility(View.VISIBLE);
                // With PAGINATION set, onItems and onSearchItems append the response rather than
                // replace the list.
                PAGINATION = true;

                // After a restore, pages continue from the saved one. If page 3 was saved, the
                // next requests are 4, 5, and so on. Otherwise the listener's own page counter is
                // used.
                if (pageSave > 0 && !isProductFragment) {
                    pageSave++;
                    customLoadMoreDataFromApi(pageSave);
                } else {
                    customLoadMoreDataFromApi(page);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // The first load is page 0, and it is skipped when the list is about to be restored in
        // onResume.
        if (isProductFragment) {
            getPresenter().getSale(token, 0);
        }

    }

    /**
     * Each time the fragment becomes visible, one navigation log is sent. It uses the "token "
     * prefix, not the "beamer " prefix used for sale requests.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {

            // Obtendo o token do usuário
            apinAvigationLog = new APINAvigationLog("token " + settings.getString("user_token", "token"),
                    // Obtendo o device id
                    FirebaseInstanceId.getInstance().getToken(),
                    // Obtendo o nome da tela acessada
                    Screens.PROMOCAO.toString(),
                    // Obtendo o nome do aplicativo
                    getString(R.string.app_name),
                    // Obtendo a versão do aparelho
                    Build.VERSION.RELEASE
            );

            // Enviando os valores a api
            apinAvigationLog.sendNavigationLog();
        }
    }

    // Função para criar o menu de opções e configurar a busca
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Using Options Menu for floating search
        super.onCreateOptionsMenu(menu, inflater);

        mOptionMenu = menu;
        updateOptionsMenu();

        // Adicionando ação de busca
        mSearchMenuItem = menu.findItem(R.id.search);

        // Obtendo o serviço de busca do sistema
        searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        // Obtendo objeto SearchView
        searchView = (SearchView) mSearchMenuItem.getActionView();

        // Largura máxima para o SearchView
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Função que cria o efeito de uma quantidade em cima do ícone do carrinho de compras
        if (application.getProductArraylistsize() > 0) {
            MenuItem itemCart = menu.findItem(R.id.shopping_cart);
            LayerDrawable icon = (LayerDrawable) itemCart.getIcon();

            // Update LayerDrawable's BadgeDrawable
            setBadgeCount(getContext(), icon, String.valueOf(application.getProductArraylistsize()));

        }

        // Função para esvaziar a barra de texto de busca quando clicado o ícone X do xml
        ImageView eraseTextSearch = (ImageView) searchView.findViewById(R.id.search_close_btn);
        // Clearing the text keeps the search box open and turns off pagination. The next submitted
        // query decides what is loaded.
        eraseTextSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wordSearch = null;
                searchView.setQuery("", true);
                mSearchMenuItem.expandActionView();
                PAGINATION = false;

            }
        });

        // Função para fazer escuta da escrita ou finalização da escrita
        searchProduct();

        // Função que foi aplicada em função para sumir com o texto e ícone X após clicado voltar
        MenuItemCompat.setOnActionExpandListener(mSearchMenuItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true; // Return true to expand action view
                    }

                    // Closing the search box drops the search word and reloads the first sale
                    // page.
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        wordSearch = null;
                        searchView.setQuery("", true);
                        mSearchMenuItem.expandActionView();
                        PAGINATION = false;
                        getPresenter().getSale(token, 0);
                        return true; // Return true to collapse action view
                    }
                });
    }

    // Função para invalidar menu
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    // Função para definir menu
    private void updateOptionsMenu() {
        if (mOptionMenu != null) {
            onPrepareOptionsMenu(mOptionMenu);
        }
    }

    // Função para atualizar o contador de produto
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

    // Função para fazer a request da api
    public void customLoadMoreDataFromApi(int page) {

        // Which request runs depends on the static WRITE_SEARCH flag, which lives in
        // ProductsFragment and is also set by this fragment's search box, and on this fragment
        // having a search word of its own. Only the sale branch records pageInt for onPause.
        if (ProductsFragment.WRITE_SEARCH && wordSearch != null) {
            // Possível busca por búsca de palavra
            if (PAGINATION) {
                // Verificando o indicador de última página do resultado da busca
                if (!content.isLast()) {
                    getPresenter().getSearchSale(settings.getString("user_token", "token"), wordSearch, page);
                } else {
                    relativeLayoutSaler.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    relativeLayoutBand.setVisibility(View.GONE);
                }
            } else {
                // A search without PAGINATION always restarts at page 0.
                getPresenter().getSearchSale(settings.getString("user_token", "token"), wordSearch, 0);
            }
        } else {
            // Powered by presenter
            pageInt = page;
            getPresenter().getSale(token, page);
        }
    }

    // Função de chamada co presenter em caso de sucesso de leitura de api
    public void onItems(final Content<Product> items, final String name) {

        // Appending keeps the existing rows. The replace branch below also resets the scroll
        // listener so its page count starts again at the first page.
        if (PAGINATION) {
            int curSize = adapter.getItemCount();
            this.saleList.addAll(items.getContentList());
            adapter.notifyItemRangeInserted(curSize, this.saleList.size() - 1);
            adapter.notifyDataSetChanged();
        } else {
            this.saleList.clear();
            this.saleList.addAll(items.getContentList());
            // Scroll to the top.
            recyclerView.smoothScrollToPosition(0);
            adapter.notifyDataSetChanged();
            scrollListener.resetState();
        }

        // definindo que a RelativeLayout band estará ausente
        relativeLayoutBand.setVisibility(View.GONE);
        // definindo que a RelativeLayout saler estará ausente
        relativeLayoutSaler.setVisibility(View.GONE);
    }

    // Função para busca de produtos por palavra
    public void onSearchItems(final Content<Product> content, final String name) {

        // A null response leaves the list untouched, but the loading views are still hidden below.
        if (content != null) {
            // Guardando o resultado da busca
            this.content = content;
            // Verificando se é uma paginação ou uma nova busca
            if (PAGINATION) {
                int curSize = adapter.getItemCount();
                this.saleList.addAll(content.getContentList());
                adapter.notifyItemRangeInserted(curSize, this.saleList.size() - 1);
                adapter.notifyDataSetChanged();
            } else {
                // The "not found" toast only appears for a fresh search started from this screen,
                // not while the list is being restored.
                if (content.getContentList().size() == 0
                        && isProductFragment) {
                    Toast.makeText(getContext(), "Produto não encontrado!", Toast.LENGTH_SHORT).show();
                }

                // When isProductFragment is false, a fresh search result is ignored so the
                // restored list stays in place.
                if (isProductFragment) {
                    this.saleList.clear();
                    this.saleList.addAll(content.getContentList());
                    // Scroll to the top.
                    recyclerView.smoothScrollToPosition(0);
                    adapter.notifyDataSetChanged();
                    scrollListener.resetState();
                }
            }
        }

        // definindo que a RelativeLayout saler estará ausente
        relativeLayoutSaler.setVisibility(View.GONE);

        // definindo que a recyclerView estará visivel
        recyclerView.setVisibility(View.VISIBLE);

        // definindo que a RelativeLayout band estará ausente
        relativeLayoutBand.setVisibility(View.GONE);
    }

    // Função de chamada co presenter em caso de erro de leitura de api
    public void onNetworkError(final Throwable throwable) {
        // The loading views are hidden and the list shown, as after a response, and the message
        // is shown.
        relativeLayoutSaler.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        relativeLayoutBand.setVisibility(View.GONE);
        Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_LONG).show();
    }

    // Ao abrir o detalhe de um produto, a lista deve ser restaurada ao voltar
    @Override
    public void onEvent() {
        // Opening a detail screen marks the list for restoring, both here and in onViewCreated.
        isProductFragment = false;
    }

    // Class responsável em alinhar os itens na tela quando em grid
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

                // Only the first row gets top spacing; every row gets bottom spacing, so rows are
                // separated by one spacing, not two.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Without edges, every row but the first gets top spacing and the outer sides get
                // none.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * The value is scaled by screen density and rounded, so 10dp at density 2.0 gives 20px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    // Função para searchView que esteja devidamente configurada no manifest para poder fazer
    // a busca do produtos
    private void searchProduct() {

        if (searchView != null) {
            // Instancia Searchable Info, isso garante que o SearchView tenha a configuração de busca
            // predeterminada que especificamos em searchable.xml
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

            // Forçando a seleção da SearchView filha do EditTet, ao clciar na opção de busca, ele
            // abre já de pronto, excluindo a necessidadeb de clicar no ícone antes
            searchView.setIconifiedByDefault(false);

            // A previous search word is shown again and submitted. The submit runs
            // onQueryTextSubmit, which reloads results from page 0.
            if (wordSearch != null) {
                ProductsFragment.WRITE_SEARCH = true;
                mSearchMenuItem.expandActionView();
                searchView.setQuery(wordSearch, true);
            }

            // Função para direcionar e fazer busca em caso de enter ou fim de serviço de escrita de
            // teclado
            SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
                // Returning true without searching means results only change on submit, not while
                // typing.
                public boolean onQueryTextChange(String newText) {
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {

                    // Only queries of 3 or more characters search. An empty query reloads the sale
                    // list, and 1 or 2 characters only hide the keyboard.
                    if (query.length() >= 3) {
                        // Método de busca

                        // Guardando a palavra buscada na MainActivity
                        MainActivity.stringSearch = query;
                        relativeLayoutSaler.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        scrollListener.resetState();
                        ProductsFragment.WRITE_SEARCH = true;
                        PAGINATION = false;
                        // isProductFragment is set so that onSearchItems replaces the list with
                        // the new results.
                        isProductFragment = true;
                        SaleFragment.this.wordSearch = query;
                        getPresenter().getSearchSale(settings.getString("user_token", "token"), query, 0);
                    } else if (query.length() == 0) {

                        ProductsFragment.WRITE_SEARCH = false;
                        PAGINATION = false;
                        // definindo que a recyclerView estará visivel
                        recyclerView.setVisibility(View.VISIBLE);

                        // Atualizando lista de promoção
                        getPresenter().getSale(token, 0);
                    }

                    // Pegando o foco a partir da atividade que foi primeiro chamada e depois tirando
                    // o foco do ícone de teclado
                    View viewSearch = ((AppCompatActivity) getContext()).getCurrentFocus();

                    if (viewSearch != null) {
                        // Criando um objeto inputMethodManager
                        InputMethodManager imm = (InputMethodManager) getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);

                        // Fazendo com que o ícone de teclado volte para o estado original
                        imm.hideSoftInputFromWindow(viewSearch.getWindowToken(), 0);
                    }

                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);
        }
    }
}
