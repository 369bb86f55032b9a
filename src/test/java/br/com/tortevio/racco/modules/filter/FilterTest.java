/*
 * Drives the product filter flow of a signed-in MainActivity against a ReplacementServer that is
 * started fresh for each test. Each test opens the categories from the drawer and taps a category,
 * and a subcategory where there is one. It then sets the price range by dragging the range bar,
 * picks a line, the promotions switch or a sort button, and compares the product names on the
 * result screen. The helpers all work on the shared `main` activity: rows waits for a list screen
 * and lays it out, and tap and filter are built on it. Some tests add products to server.data
 * before navigating, and one rebuilds the activity to check state after a rotation.
 */
package br.com.tortevio.racco.modules.filter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import br.com.tortevio.racco.Backend;
import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.main.MainActivity;
import br.com.tortevio.racco.server.ReplacementServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    /**
     * Started in setUp and shut down in tearDown, so data a test adds never reaches the next test.
     */
    private ReplacementServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = Backend.start();
        // Every test begins on the MainActivity that Backend.signIn returns for the client token.
        main = Backend.signIn("token-cliente", 0);
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /**
     * The fragment currently in the content frame, or null while a transaction has not yet run.
     */
    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /** Waits for a list screen of that type to show its rows, lays them out and returns the texts of the view id. */
    private List<String> rows(final Class<?> type, int id) throws Exception {
        // The adapter check makes the wait hold until the list has a data source, so rows never
        // reads a list that has not been filled yet.
        Backend.waitFor(() -> type.isInstance(screen()) && screen().getView() != null
                && ((RecyclerView) screen().getView().findViewById(R.id.recycler_view_categories)).getAdapter() != null);
        RecyclerView list = (RecyclerView) screen().getView().findViewById(R.id.recycler_view_categories);
        // Measuring and laying out at a fixed 1080 by 4000 pixels makes the RecyclerView create
        // its row views; only rows that fit in that height become children, so getChildCount
        // counts just those.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row must hold a TextView under the given id, or the cast or the null lookup
            // fails the test.
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private void tap(Class<?> type, String name) throws Exception {
        // If the name is not among the rows, indexOf gives -1, getChildAt returns null and the
        // click throws a NullPointerException. The row index is used on the list found through the
        // activity, which is the same list that rows has just laid out.
        int row = rows(type, R.id.textview_category_name).indexOf(name);
        ((RecyclerView) main.findViewById(R.id.recycler_view_categories)).getChildAt(row).findViewById(R.id.textview_category_name).performClick();
    }

    /**
     * Runs the drawer item's action directly, without opening the drawer.
     */
    private void openCategories() {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_categories, 0);
    }

    /** Waits for the filter screen to have its genres and lines. */
    private void waitForFilters() throws Exception {
        // Both spinners having a selected item shows that their genre and line lists have arrived
        // from the server.
        Backend.waitFor(() -> screen() instanceof FiltersFragment && screen().getView() != null
                && ((Spinner) screen().getView().findViewById(R.id.spinner_genre)).getSelectedItem() != null
                && ((Spinner) screen().getView().findViewById(R.id.spinner_linha)).getSelectedItem() != null);
    }

    /** Drags a thumb of the price bar the way a finger does, from one price to another. */
    private void drag(int from, int to) {
        RangeBar bar = (RangeBar) main.findViewById(R.id.rangebar);
        // Inset in pixels at each end of the bar: 8 dp times the screen density.
        float r = 8 * bar.getResources().getDisplayMetrics().density;
        // Pixels per price unit, with the prices 0 to 600 spread evenly between the two insets.
        // For example, a 616 px bar at density 1 gives r = 8 and step = 1, so price 50 sits at x =
        // 58 and price 600 sits at x = 608.
        float step = (bar.getWidth() - 2 * r) / 600;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // The down event lands at the from price and the move and up events at the to price,
            // one millisecond apart, halfway down the bar. Starting at an end of the bar picks the
            // thumb that rests there.
            MotionEvent e = MotionEvent.obtain(t, t + i, actions[i], r + (i == 0 ? from : to) * step, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(e);
            // Each event is recycled once dispatched, returning it to MotionEvent's pool.
            e.recycle();
        }
    }

    private void selectLinha(String name) {
        Spinner linhas = (Spinner) main.findViewById(R.id.spinner_linha);
        // Every position whose item equals the name is selected, so if names repeat the last one
        // wins, and an unknown name leaves the selection as it was.
        for (int i = 0; i < linhas.getCount(); i++) {
            if (name.equals(linhas.getItemAtPosition(i))) {
                linhas.setSelection(i);
            }
        }
    }

    private List<String> filter() throws Exception {
        main.findViewById(R.id.button_filter).performClick();
        // The result screen is read through rows, so it too must keep its list under the
        // recycler_view_categories id and its names under shopping_cart_product_name.
        return rows(FilterResultFragment.class, R.id.shopping_cart_product_name);
    }

    /** Adds a copy of product 102 (Racco, Perfumes Masculinos) to the server's catalogue. */
    private void addProduct(int id, String nome, double valor, int linha, int ordenador) {
        // deepCopy keeps the edits below from changing the seeded entry; every field that is not
        // overwritten keeps the seeded product's value.
        JsonObject p = server.data.getAsJsonArray("produtos").get(1).getAsJsonObject().deepCopy();
        p.addProperty("id", id);
        p.addProperty("nome", nome);
        p.addProperty("valor", valor);
        p.addProperty("idLinha", linha);
        p.addProperty("ordenador", ordenador);
        // Appended before any screen asks for products, so every later catalogue request includes
        // it.
        server.data.getAsJsonArray("produtos").add(p);
    }

    @Test
    public void categorySubcategoryPriceAndLineShowTheMatchingProductsByPrice() throws Exception {
        // The price buttons sort on the server's rank "ordenador"; these ranks follow the prices, as 102's (9) does.
        addProduct(120, "Perfume Noturno 50ml", 89.9, 2, 8);
        // Product 121 differs from 120 only in line, price and rank, and 122 has the same line as
        // 120 but costs less than the 50 minimum set below. Only 120 is expected to join the
        // seeded product in the result.
        addProduct(121, "Perfume Essencial 50ml", 99.9, 1, 7);
        addProduct(122, "Miniatura Premium 10ml", 39.9, 2, 6);
        openCategories();
        assertEquals(Arrays.asList("Perfumaria", "Maquiagem", "Cabelos", "Corpo e Banho"),
                rows(CategoryFilterFragment.class, R.id.textview_category_name));
        tap(CategoryFilterFragment.class, "Perfumaria");
        assertEquals(Arrays.asList("Perfumes Femininos", "Perfumes Masculinos"),
                rows(SubcategoryFilterFragment.class, R.id.textview_category_name));
        tap(SubcategoryFilterFragment.class, "Perfumes Masculinos");
        waitForFilters();

        // The low thumb moves first from 0 to 50, then the high thumb moves from 600 to 300; each
        // drag starts from the end where that thumb rests.
        drag(0, 50);
        drag(600, 300);
        assertEquals("R$ 50,00", ((TextView) main.findViewById(R.id.textview_price_min)).getText().toString());
        assertEquals("R$ 300,00", ((TextView) main.findViewById(R.id.textview_price_max)).getText().toString());
        selectLinha("Premium");
        main.findViewById(R.id.button_highest_price).performClick();

        // With highest price first, the seeded product (rank 9) comes before 120 (89.90, rank 8);
        // 122 is cut off by the minimum price and 121 by the line.
        assertEquals(Arrays.asList("Perfume Amadeirado 100ml", "Perfume Noturno 50ml"), filter());
    }

    @Test
    public void filteringAgainShowsOnlyTheNewCriteriaProducts() throws Exception {
        openCategories();
        tap(CategoryFilterFragment.class, "Perfumaria");
        tap(SubcategoryFilterFragment.class, "Perfumes Femininos");
        waitForFilters();
        // Lowering the maximum to 100 leaves only the cheaper feminine product.
        drag(600, 100);
        assertEquals(Arrays.asList("Colônia Cítrica 75ml"), filter());

        // Back returns to the filter screen with the earlier choices still set; the second result
        // must hold only the new match and nothing from the first search.
        main.onBackPressed();
        waitForFilters();
        drag(0, 100);
        assertEquals(Arrays.asList("Perfume Floral 100ml"), filter());
    }

    @Test
    public void categoryWithoutSubcategoriesFiltersPromotionsAndSaysWhenNoneMatch() throws Exception {
        openCategories();
        // This category has no subcategories, so the tap leads straight to the filter screen.
        tap(CategoryFilterFragment.class, "Cabelos");
        waitForFilters();
        main.findViewById(R.id.switch_promotional_products_filter).performClick();
        assertEquals(Arrays.asList("Condicionador 300ml"), filter());

        main.onBackPressed();
        waitForFilters();
        // A maximum of 30 matches nothing, and the empty result is also expected to show a toast.
        drag(600, 30);
        assertEquals(Collections.emptyList(), filter());
        assertEquals("Produto não encontrado!", ShadowToast.getTextOfLatestToast());
    }

    /** After a rotation the switched-on promotions still filter, and genres and lines show their placeholder once. */
    @Test
    public void promotionsSwitchAndPlaceholdersOutliveARotation() throws Exception {
        // Builds and fully sets up a separate MainActivity and assigns it to `main`, so every
        // helper works on the activity that this controller can recreate.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(main, MainActivity.class)).setup();
        main = controller.get();
        openCategories();
        tap(CategoryFilterFragment.class, "Cabelos");
        waitForFilters();
        // Counts taken before the rotation; if the placeholder entry were added again on
        // recreation, the counts after it would be larger.
        int genres = ((Spinner) main.findViewById(R.id.spinner_genre)).getCount();
        int linhas = ((Spinner) main.findViewById(R.id.spinner_linha)).getCount();
        main.findViewById(R.id.switch_promotional_products_filter).performClick();

        // recreate runs the configuration-change teardown and rebuild; `main` must be updated
        // because the old instance is destroyed.
        main = controller.recreate().get();
        waitForFilters();
        assertEquals(genres, ((Spinner) main.findViewById(R.id.spinner_genre)).getCount());
        assertEquals(linhas, ((Spinner) main.findViewById(R.id.spinner_linha)).getCount());
        // The switch state must survive the rebuild, because the result is still limited to the
        // promotional product.
        assertEquals(Arrays.asList("Condicionador 300ml"), filter());
    }
}
