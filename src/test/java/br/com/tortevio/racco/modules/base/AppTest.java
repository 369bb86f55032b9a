/*
 * Tests App's in-memory cart lookups and its favourites list kept in shared preferences. The tests
 * use the Robolectric application and a helper that builds products with an optional sub-product.
 */
package br.com.tortevio.racco.modules.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.model.SubProducts;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * A null subProductId skips setting subProducts at all.
     */
    private static Product product(int id, String code, Integer subProductId) {
        Product product = new Product(code, "desc");
        product.id = id;
        if (subProductId != null) {
            product.subProducts = new SubProducts();
            product.subProducts.id = subProductId;
        }
        return product;
    }

    @Test
    public void cartMatchesProductsByCodeAndColoursBySubProductId() {
        App app = (App) RuntimeEnvironment.getApplication();
        app.setProducts(product(1, "A1", null));
        app.setProducts(product(2, "B2", 7));

        // A different id with the same code still matches, and the same id with another code does
        // not, so searchProduct compares codes.
        assertTrue(app.searchProduct(product(99, "A1", null)));
        assertFalse(app.searchProduct(product(1, "C3", null)));
        assertTrue(app.searchSubProduct(7));
        assertFalse(app.searchSubProduct(8));
    }

    @Test
    public void favouritesAreStoredAndRemovedById() {
        App app = (App) RuntimeEnvironment.getApplication();
        app.setMyProductFavorite(product(1, "A1", null));
        app.setMyProductFavorite(product(2, "B2", null));
        // The argument shares only its id with the first favourite, so removal goes by id.
        app.removeMyProductFavorite(product(1, "other", null));

        assertEquals(1, app.getMyProductFavorite().size());
        // Reads the raw JSON that App wrote under the txtMyFavoriteProduct key, checking the
        // stored list and not only memory.
        String stored = app.getSharedPreferences(app.getString(R.string.sharedPrefs), Context.MODE_PRIVATE)
                .getString(app.getString(R.string.txtMyFavoriteProduct), "");
        assertTrue(stored.contains("\"codigo\":\"B2\""));
        assertFalse(stored.contains("\"codigo\":\"A1\""));
    }
}
