/*
 * Robolectric tests that drive the client's shopping screens in MainActivity against a
 * ReplacementServer, which setUp starts fresh for each test and tearDown shuts down. A test first
 * edits the server's JSON in server.data, then signs in through home or Backend.signIn, acts on
 * views, and polls with Backend.waitFor until adapter counts or texts match. RecyclerViews get no
 * layout pass of their own here, so laidOut must run before any getChildAt. The fields server and
 * main are shared by the helpers, so menu, search, drawer and openDetail only work once home or
 * signIn has set main. Some tests also read server.asked, the log of requests as "METHOD path
 * body" strings, to check which requests went out.
 */
package br.com.tortevio.racco.modules.main.client.product;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import br.com.tortevio.racco.Backend;
import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.main.MainActivity;
import br.com.tortevio.racco.modules.main.client.sale.SaleFragment;
import br.com.tortevio.racco.server.ReplacementServer;

import java.util.ArrayList;
import java.util.List;

/** The client's shopping screens: showcase, search, brand strip, promotions, detail, favourites, brands. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {

    /**
     * Replaced in every setUp; tests change its data directly, both before a screen loads and
     * while it is open, to shape or break later responses.
     */
    private ReplacementServer server;
    /**
     * Set by home or Backend.signIn and overwritten on each call, so after a second home call the
     * helpers act on the newest activity only.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Each test gets its own server, so products added or brands removed in one test never
        // reach the next.
        server = Backend.start();
        // A new process starts with the shared search flag off.
        ProductsFragment.WRITE_SEARCH = false;
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /** Adds n active Racco products named prefix + number, on sale when discount > 0. */
    private void addProducts(String prefix, int n, double discount) {
        // Each new product is a deep copy of the seeded entry at index 8, so the template stays as
        // it is; id and codigo come from the array size before the add, which keeps them unique
        // across calls. With 10 entries the first copy gets id 1010 and code X10, the next 1011
        // and X11. ordenador runs -1, -2, ... and every copy gets valorAnterior 40 and the given
        // desconto.
        JsonArray products = server.data.getAsJsonArray("produtos");
        for (int i = 0; i < n; i++) {
            JsonObject p = products.get(8).getAsJsonObject().deepCopy();
            p.addProperty("id", 1000 + products.size());
            p.addProperty("codigo", "X" + products.size());
            p.addProperty("nome", prefix + " " + i);
            p.addProperty("ordenador", -1 - i);
            p.addProperty("desconto", discount);
            p.addProperty("valorAnterior", 40);
            products.add(p);
        }
    }

    /**
     * Measures and lays the list out in a fixed 1080x4000 box so its visible rows exist as
     * children. Calling it again after scrollToPosition applies the scroll, which binds the rows
     * near the end and lets the list ask for its next page.
     */
    private static RecyclerView laidOut(View root, int id) {
        RecyclerView recycler = (RecyclerView) root.findViewById(id);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        return recycler;
    }

    /**
     * Reads the adapter's item count, not the child count, so rows that are not laid out still
     * count; the paging tests rely on this, e.g. 55 rows when only part of them fit in the box.
     */
    private static int count(Fragment fragment, int id) {
        return ((RecyclerView) fragment.getView().findViewById(id)).getAdapter().getItemCount();
    }

    /** Signs the client in and shows the home pager's page (0 Vitrine, 1 Promoções) once it has n rows. */
    private Fragment home(int position, final int id, final int n) throws Exception {
        // Every call signs in again and replaces main with a new activity, which is how the
        // search-then-showcase test gets a second, fresh showcase.
        main = Backend.signIn("token-cliente", 0);
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.flContent);
        ((ViewPager) home.getView().findViewById(R.id.viewpager)).setCurrentItem(position);
        // Takes the pager's child fragment by list index, so this relies on the child fragment
        // list following the pager order.
        final Fragment page = home.getChildFragmentManager().getFragments().get(position);
        // n is the size of the first page the caller expects, e.g. 40 when 45 products are added
        // to the 10 seeded ones, or 10 with no products added.
        Backend.waitFor(() -> count(page, id) == n);
        return page;
    }

    /**
     * The toolbar menu changes with the screen in flContent, so its items must be looked up again
     * after each navigation rather than kept.
     */
    private Menu menu() {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    private SearchView search() {
        return (SearchView) menu().findItem(R.id.search).getActionView();
    }

    /** Taps the name of the showcase row showing this product and waits for its detail. */
    private Fragment openDetail(Fragment vitrine, String name) throws Exception {
        // Every row whose title equals name is clicked, so a name shown twice opens twice; only
        // laid-out rows are searched, which is why callers scroll to the row first.
        RecyclerView grid = laidOut(vitrine.getView(), R.id.recycler_view);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = (TextView) grid.getChildAt(i).findViewById(R.id.shopping_cart_product_name);
            if (name.equals(title.getText().toString())) {
                title.performClick();
            }
        }
        // Done once the fragment now in flContent shows its detail content; the fragment is then
        // read again because the tap replaced the showcase.
        Backend.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.flContent).getView()
                .findViewById(R.id.linear_layout_content_detail_product).getVisibility() == View.VISIBLE);
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * executePendingTransactions makes the chosen screen sit in flContent when this returns, so
     * callers can read its views right away.
     */
    private void drawer(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        main.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void showcaseListsTheFirstPageAndLoadsTheNextOnScrolling() throws Exception {
        // The 10 seeded products plus 45 added make 55, listed in a first page of 40; scrolling to
        // row 39 asks for the rest, giving 55.
        addProducts("Sabonete Extra", 45, 0);
        Fragment vitrine = home(0, R.id.recycler_view, 40);

        ((RecyclerView) vitrine.getView().findViewById(R.id.recycler_view)).scrollToPosition(39);
        Backend.waitFor(() -> count(vitrine, R.id.recycler_view) == 55);
    }

    @Test
    public void searchFindsByWordAndTheClearedSearchListsEverythingAgain() throws Exception {
        addProducts("Sabonete Extra", 45, 0);
        Fragment vitrine = home(0, R.id.recycler_view, 40);

        // The true argument submits the query; "floral" matches a single seeded product.
        search().setQuery("floral", true);
        Backend.waitFor(() -> count(vitrine, R.id.recycler_view) == 1);
        assertEquals("Perfume Floral 100ml", text(openDetail(vitrine, "Perfume Floral 100ml"), R.id.txt_name_product));
        main.onBackPressed();
        // Back from the detail, the showcase menu with its search item has to come back before the
        // next query can be typed.
        Backend.waitFor(() -> menu().findItem(R.id.search) != null);

        search().setQuery("xyzzy", true);
        Backend.waitFor(() -> "Produto não encontrado!".equals(ShadowToast.getTextOfLatestToast()));
        // Collapsing the search closes it; the list must go back to the first 40 rows of the plain
        // listing, not stay on the failed search.
        menu().findItem(R.id.search).collapseActionView();
        Backend.waitFor(() -> count(vitrine, R.id.recycler_view) == 40);
        // The default listing pages again once the search is closed.
        ((RecyclerView) vitrine.getView().findViewById(R.id.recycler_view)).scrollToPosition(39);
        Backend.waitFor(() -> count(vitrine, R.id.recycler_view) == 55);
    }

    @Test
    public void aTapOnABrandOfTheStripShowsOnlyItsProductsAlsoWithTheSearchOpen() throws Exception {
        JsonArray brands = server.data.getAsJsonArray("marcas");
        // Index 2 goes before index 0 so that each index still names the seeded entry; in the
        // other order the second removal would hit the shifted list. One brand is left, so the
        // strip has a single row.
        brands.remove(2);
        brands.remove(0);
        Fragment vitrine = home(0, R.id.recycler_view_brands, 1);
        Backend.waitFor(() -> count(vitrine, R.id.recycler_view) == 10);
        menu().findItem(R.id.search).expandActionView();
        search().setQuery("floral", true);
        Backend.waitFor(() -> count(vitrine, R.id.recycler_view) == 1);

        // Requests counted before the tap are skipped later, so only those the brand tap caused
        // are checked.
        int before = server.asked.size();
        laidOut(vitrine.getView(), R.id.recycler_view_brands).getChildAt(0)
                .findViewById(R.id.imageview_random_brands).performClick();
        // The brand's product appears even though the search for "floral" is still open.
        Backend.waitFor(() -> "Body Splash Concept 200ml".equals(((TextView) laidOut(vitrine.getView(), R.id.recycler_view)
                .getChildAt(0).findViewById(R.id.shopping_cart_product_name)).getText().toString()));
        // Any other listing asked for at the same time would have come back by now.
        long settled = System.currentTimeMillis() + 1000;
        // Passes one second after the product appears, long enough for a late listing to overwrite
        // the rows if one had been asked.
        Backend.waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(1, count(vitrine, R.id.recycler_view));
        // Copied before streaming because the server keeps adding to the log while the test reads
        // it.
        List<String> asked = new ArrayList<>(server.asked);
        // Exactly one page-0 listing request went out after the tap; a second one would mean the
        // search and the brand both asked for a listing.
        assertEquals(1, asked.subList(before, asked.size()).stream()
                .filter(a -> a.startsWith("POST /produtos/loja/paginacao {\"pagina\":0,")).count());
    }

    @Test
    public void promotionsListProductsOnSaleAndTheirSearchPages() throws Exception {
        addProducts("Oferta", 35, 50);
        // 38 rows: the 35 added products on sale plus 3 seeded ones that appear on the promotions
        // page.
        Fragment sale = home(1, R.id.recycler_view_saleoff, 38);
        assertTrue(sale instanceof SaleFragment);
        View first = laidOut(sale.getView(), R.id.recycler_view_saleoff).getChildAt(0);
        assertEquals("Perfume Floral 100ml", ((TextView) first.findViewById(R.id.textview_sale_product_name)).getText().toString());
        assertEquals("18.8% OFF", ((TextView) first.findViewById(R.id.textview_sale_product_discount)).getText().toString());

        search().setQuery("oferta", true);
        // At least 30 rows: the first page of the "oferta" search; scrolling to row 29 asks for
        // the rest, up to the 35 added matches.
        Backend.waitFor(() -> count(sale, R.id.recycler_view_saleoff) >= 30);
        ((RecyclerView) sale.getView().findViewById(R.id.recycler_view_saleoff)).scrollToPosition(29);
        Backend.waitFor(() -> count(sale, R.id.recycler_view_saleoff) == 35);
    }

    @Test
    public void detailShowsCategoryAndLineAndTheChosenColourGoesIntoTheCartOnce() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Fragment vitrine = home(0, R.id.recycler_view, 10);
        Fragment detail = openDetail(vitrine, "Batom Matte");
        assertEquals("Batons", text(detail, R.id.txt_categorie_product));
        // The category shows at once, but the line arrives with a later request, so it is waited
        // for.
        Backend.waitFor(() -> "Essencial".equals(text(detail, R.id.text_view_linha)));

        View add = detail.getView().findViewById(R.id.btn_add_cart);
        // Adding with no colour chosen only shows a toast; the cart stays empty, as the next
        // assertions show.
        add.performClick();
        assertEquals("Nenhuma cor selecionada.", ShadowToast.getTextOfLatestToast());
        // The second swatch is chosen; its sub-product code is what lands in the cart.
        laidOut(detail.getView(), R.id.recycler_pallete_color).getChildAt(1).performClick();
        add.performClick();
        assertEquals(1, app.getProductArraylistsize());
        assertEquals("R104-ND", app.getProducts(0).subProducts.codigo);

        // A second add of the same colour is refused with a toast and leaves one cart entry.
        add.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Produto já adionado"));
        assertEquals(1, app.getProductArraylistsize());
        // A failed category load still shows the product, without the spinner.
        main.onBackPressed();
        Backend.waitFor(() -> vitrine.getView() != null);
        // Replacing the categorias array with a plain string makes the category request fail for
        // the next detail.
        server.data.addProperty("categorias", "none");
        assertEquals(View.GONE, openDetail(vitrine, "Perfume Floral 100ml").getView().findViewById(R.id.progress_bar_detail_product).getVisibility());
    }

    @Test
    public void aFavouriteStillShowsAfterTheAppIsCreatedAgain() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Fragment vitrine = home(0, R.id.recycler_view, 10);
        openDetail(vitrine, "Perfume Floral 100ml");
        // favorite_off is the action of the detail menu that marks the open product as a
        // favourite.
        menu().performIdentifierAction(R.id.favorite_off, 0);
        main.onBackPressed();

        // The App is created again, as in a new process: no favourites in memory, then onCreate.
        app.myProductFavorite = new ArrayList<>();
        app.onCreate();
        // The same activity is kept, so its showcase is read again through the fragment now in
        // flContent.
        Fragment restored = main.getSupportFragmentManager().findFragmentById(R.id.flContent);
        final Fragment page = restored.getChildFragmentManager().getFragments().get(0);
        Backend.waitFor(() -> count(page, R.id.recycler_view) == 10);
        openDetail(page, "Colônia Cítrica 75ml");
        menu().performIdentifierAction(R.id.favorite_off, 0);

        // Two favourites: the one marked before onCreate ran again and the one marked after,
        // listed in that order, so the first one was restored.
        drawer(R.id.nav_favorites);
        RecyclerView list = laidOut(main.getSupportFragmentManager().findFragmentById(R.id.flContent).getView(), R.id.recycle_view_favorites);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Perfume Floral 100ml", ((TextView) list.getChildAt(0).findViewById(R.id.txt_favorite_desc_prod)).getText().toString());
    }

    @Test
    public void theBrandsScreenListsTheBrands() throws Exception {
        main = Backend.signIn("token-cliente", 0);
        drawer(R.id.nav_brands);
        final ListView list = (ListView) main.findViewById(R.id.listView);
        // The seeded data holds three brands; the list is filled only when the response arrives,
        // hence the wait.
        Backend.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Racco", list.getAdapter().getItem(0).toString());
        assertEquals("Casa & Aroma", list.getAdapter().getItem(2).toString());
    }

    /** Back from a detail the showcase holds its rows once, also after a pause, and pages on after them. */
    @Test
    public void backFromADetailTheShowcaseKeepsItsRowsOnceAndPagesOn() throws Exception {
        // 10 seeded products plus 125 added make 135, paged as 40, 80, 120 and then 135.
        addProducts("Sabonete Extra", 125, 0);
        Fragment vitrine = home(0, R.id.recycler_view, 40);
        ((RecyclerView) vitrine.getView().findViewById(R.id.recycler_view)).scrollToPosition(39);
        Backend.waitFor(() -> count(vitrine, R.id.recycler_view) == 80);
        // Back at the top so that row 0 is laid out and openDetail can find its title.
        laidOut(vitrine.getView(), R.id.recycler_view).scrollToPosition(0);
        openDetail(vitrine, ((TextView) laidOut(vitrine.getView(), R.id.recycler_view).getChildAt(0)
                .findViewById(R.id.shopping_cart_product_name)).getText().toString());
        main.onBackPressed();
        // Still 80 rows after back: the showcase keeps its rows and does not add the reloaded
        // first page on top of them.
        Backend.waitFor(() -> vitrine.getView() != null && count(vitrine, R.id.recycler_view) == 80);
        getInstrumentation().callActivityOnPause(main);
        getInstrumentation().callActivityOnResume(main);
        // Runs what pause and resume queued on the main looper, so a reload they started would
        // show in the count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(80, count(vitrine, R.id.recycler_view));

        laidOut(vitrine.getView(), R.id.recycler_view).scrollToPosition(79);
        // The second layout binds the rows near 79, which asks for the next page.
        laidOut(vitrine.getView(), R.id.recycler_view);
        Backend.waitFor(() -> count(vitrine, R.id.recycler_view) > 80);
        laidOut(vitrine.getView(), R.id.recycler_view).scrollToPosition(119);
        laidOut(vitrine.getView(), R.id.recycler_view);
        Backend.waitFor(() -> count(vitrine, R.id.recycler_view) >= 135);
        // Exactly 135: every page was added once, with no page fetched twice after the detail and
        // the pause.
        assertEquals(135, count(vitrine, R.id.recycler_view));
    }

    /** A brand's next page, asked with the search opened, is added to its first. */
    @Test
    public void aBrandTappedWithTheSearchOpenPagesOn() throws Exception {
        addProducts("Concept Extra", 45, 0);
        JsonArray products = server.data.getAsJsonArray("produtos");
        for (int i = products.size() - 45; i < products.size(); i++) {
            // Gives the 45 copies the idMarca "6", so they belong to the brand the strip will
            // show.
            products.get(i).getAsJsonObject().addProperty("idMarca", "6");
        }
        server.data.getAsJsonArray("marcas").remove(2);
        server.data.getAsJsonArray("marcas").remove(0);
        Fragment vitrine = home(0, R.id.recycler_view_brands, 1);
        Backend.waitFor(() -> count(vitrine, R.id.recycler_view) == 10);
        laidOut(vitrine.getView(), R.id.recycler_view_brands).getChildAt(0)
                .findViewById(R.id.imageview_random_brands).performClick();
        // The brand listing shows its first page of 40 of the 46 products of that brand.
        Backend.waitFor(() -> count(vitrine, R.id.recycler_view) == 40);
        // The search is opened but nothing is typed, so the next page is asked for while the
        // search is open.
        menu().findItem(R.id.search).expandActionView();
        laidOut(vitrine.getView(), R.id.recycler_view).scrollToPosition(39);
        laidOut(vitrine.getView(), R.id.recycler_view);
        Backend.waitFor(() -> count(vitrine, R.id.recycler_view) != 40);
        // 46: the 45 copies plus the brand's one seeded product, the next page added after the
        // first 40 rather than replacing them.
        assertEquals(46, count(vitrine, R.id.recycler_view));
    }

    /** A showcase opened after a search elsewhere pages the listing, not a search. */
    @Test
    public void aNewShowcaseAfterASearchPagesTheListing() throws Exception {
        addProducts("Sabonete Extra", 45, 0);
        home(0, R.id.recycler_view, 40);
        // The search is made on the first activity; home then starts a second one whose showcase
        // must not take over this search.
        search().setQuery("floral", true);
        Fragment vitrine = home(0, R.id.recycler_view, 40);
        ((RecyclerView) vitrine.getView().findViewById(R.id.recycler_view)).scrollToPosition(39);
        Backend.waitFor(() -> count(vitrine, R.id.recycler_view) == 55);
        // No request for page 1 of the search went out; the second page came from the plain
        // listing.
        assertTrue(new ArrayList<>(server.asked).stream().noneMatch(a -> a.startsWith("POST /busca/loja/produtos {\"pagina\":1,")));
    }

    /** A search the server fails takes the spinner away. */
    @Test
    public void aFailedSearchHidesTheSpinner() throws Exception {
        Fragment vitrine = home(0, R.id.recycler_view, 10);
        // Replacing the produtos array with a plain string makes the search request fail.
        server.data.addProperty("produtos", "none");
        search().setQuery("floral", true);
        // Both the spinner hidden and the list shown are required, so a spinner that is hidden
        // while the list stays hidden does not pass.
        Backend.waitFor(() -> vitrine.getView().findViewById(R.id.relative_progress_bar_products).getVisibility() == View.GONE
                && vitrine.getView().findViewById(R.id.recycler_view).getVisibility() == View.VISIBLE);
    }

    /** Closing the promotions search pages the sales again, not a search. */
    @Test
    public void closingThePromotionsSearchPagesTheSales() throws Exception {
        addProducts("Oferta", 45, 50);
        Fragment sale = home(1, R.id.recycler_view_saleoff, 40);
        search().setQuery("oferta", true);
        // 30 rows is the first page of the "oferta" search.
        Backend.waitFor(() -> count(sale, R.id.recycler_view_saleoff) == 30);
        menu().findItem(R.id.search).collapseActionView();
        Backend.waitFor(() -> count(sale, R.id.recycler_view_saleoff) == 40);
        ((RecyclerView) sale.getView().findViewById(R.id.recycler_view_saleoff)).scrollToPosition(39);
        Backend.waitFor(() -> count(sale, R.id.recycler_view_saleoff) != 40);
        // 48: the 45 added sales plus the 3 seeded ones, the next page of sales added to the first
        // 40 rather than a page of the closed search.
        assertEquals(48, count(sale, R.id.recycler_view_saleoff));
    }
}
