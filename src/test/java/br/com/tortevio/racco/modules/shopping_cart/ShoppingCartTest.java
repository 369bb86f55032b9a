/*
 * Walks the cart and checkout screens of MainActivity under Robolectric, with a ReplacementServer
 * started for each test. openCart fills App's product list from the server's seeded products,
 * signs in as the client and opens the cart from the toolbar. chooseAddressAndWindow and
 * applyCoupon then step through the address, delivery-window and coupon choices. placedOrder
 * confirms the final dialog and returns the newest stored order, while lastSent parses the body of
 * the last matching request from server.asked. Fields the cart loads in the background are read by
 * reflection, because no view shows them.
 */
package br.com.tortevio.racco.modules.shopping_cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.tortevio.racco.Backend;
import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.main.MainActivity;
import br.com.tortevio.racco.modules.model.Payment;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.model.ProductAmount;
import br.com.tortevio.racco.modules.perfil.AddAddressFragment;
import br.com.tortevio.racco.server.ReplacementServer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Cart and checkout through MainActivity's cart screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest {

    /**
     * Its data holds the seeded products, addresses and orders that the assertions read.
     */
    private ReplacementServer server;
    /**
     * The application object that holds the cart contents and the chosen address id across
     * screens.
     */
    private App app;
    private MainActivity main;

    @Before
    public void setUp() {
        server = Backend.start();
        app = (App) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /** Fills the cart the way the product screens do, then opens it from the toolbar. */
    private void openCart(long... ids) throws Exception {
        // Each id is matched against the seeded products and the parsed Product is passed to
        // app.setProducts, so openCart(101, 103) gives a cart of two rows.
        for (long id : ids) {
            for (JsonElement p : server.data.getAsJsonArray("produtos")) {
                if (p.getAsJsonObject().get("id").getAsLong() == id) app.setProducts(new Gson().fromJson(p, Product.class));
            }
        }
        // Signing in after filling the cart means the cart screen opens with those items.
        main = Backend.signIn("token-cliente", 0);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // The cart item exists only once the toolbar menu is built, so it is awaited before it is
        // triggered.
        Backend.waitFor(() -> toolbar.getMenu().findItem(R.id.shopping_cart) != null);
        toolbar.getMenu().performIdentifierAction(R.id.shopping_cart, 0);
        waitForCart();
    }

    /** Waits for the cart's rows and for the saved addresses and profile it loads in the background (nothing on screen shows them). */
    private void waitForCart() throws Exception {
        // Requires one drawn row for each product in the cart, plus the address list and CPF the
        // fragment fetches, so later steps don't act on a half-loaded cart.
        Backend.waitFor(() -> screen() instanceof ShoppingCartFragment && rows().getChildCount() == app.getProductList().size()
                && loaded("mAddressList") && loaded("cpf"));
    }

    private boolean loaded(String field) throws Exception {
        // Reflective read, by name, of a private ShoppingCartFragment field on the current screen;
        // callers only use it while the cart is showing.
        Field f = ShoppingCartFragment.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(screen()) != null;
    }

    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private View view(int id) {
        // Searches only the current fragment's view tree, not the whole activity.
        return screen().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private RecyclerView rows() {
        return (RecyclerView) view(R.id.recyclerview_shopping_cart);
    }

    private Spinner amount(int row) {
        // Quantity spinner of a drawn row; position n holds quantity n + 1, so setSelection(1)
        // means 2 units.
        return (Spinner) rows().getChildAt(row).findViewById(R.id.shopping_cart_product_amount);
    }

    private void openAddressPicker() throws Exception {
        // Tapping the address line opens the address screen, which is used both to pick and to add
        // addresses.
        view(R.id.textview_address).performClick();
        Backend.waitFor(() -> screen() instanceof AddAddressFragment);
    }

    private void openWindowPicker() throws Exception {
        view(R.id.textview_devilery_date_and_time).performClick();
        Backend.waitFor(() -> screen() instanceof DeliveryDateAndTimeFragment);
    }

    /** Picks a saved address and the default delivery window; returns the window as [date, from, to]. */
    private String[] chooseAddressAndWindow() throws Exception {
        openAddressPicker();
        // Position 1 in the chooser dialog is the second saved address; the cash order later
        // stores idEndereco 2.
        view(R.id.select_adress).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The cart's address label leaves its Selecione placeholder once a choice is applied.
        Backend.waitFor(() -> screen() instanceof ShoppingCartFragment && !text(R.id.textview_address).equals("Selecione"));
        openWindowPicker();
        // Reads the default window before confirming, so tests can rebuild the expected
        // timestamps.
        String[] window = {text(R.id.textview_delivery_date), text(R.id.textView_from_hour), text(R.id.textView_to_hour)};
        view(R.id.confirm_delivery_date_button).performClick();
        waitForCart();
        return window;
    }

    /** Taps "Continuar", then picks the nearest dealer and goes on. */
    private void continueToNearestDealer() throws Exception {
        view(R.id.button_select_dealer).performClick();
        Backend.waitFor(() -> screen() instanceof SelectDealerFragment && ((RecyclerView) view(R.id.recycler_view_shipping)).getChildCount() >= 2);
        ((RecyclerView) view(R.id.recycler_view_shipping)).getChildAt(0).findViewById(R.id.radio_button_shipping).performClick();
        view(R.id.button_payment).performClick();
    }

    private void applyCoupon(String code) {
        view(R.id.linearlayout_discount_coupon).performClick();
        // The coupon dialog is the support AlertDialog, unlike the platform dialog that
        // placedOrder confirms.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_discount_coupon)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private JsonObject placedOrder() throws Exception {
        // Counts orders before confirming; the wait then needs a new order and an emptied cart, so
        // the order returned is the one just placed. The confirmation is a platform
        // android.app.AlertDialog and is cast accordingly.
        int seeded = server.data.getAsJsonArray("pedidos").size();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> server.data.getAsJsonArray("pedidos").size() > seeded && app.getProductList().isEmpty());
        JsonArray orders = server.data.getAsJsonArray("pedidos");
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    /** The body of the last request the app sent to this method and path. */
    private JsonObject lastSent(String request) {
        String last = null;
        // Entries look like "POST /pedido/novo {...}"; matching on the request plus a space keeps
        // a longer path with the same start from matching, and the loop runs over a copy of the
        // log.
        for (String a : new ArrayList<>(server.asked)) if (a.startsWith(request + " ")) last = a;
        // Drops the method, the path and the space (18 characters for "POST /pedido/novo ") and
        // leaves the JSON body.
        return new JsonParser().parse(last.substring(request.length() + 1)).getAsJsonObject();
    }

    private static Map<Long, Long> quantities(JsonObject order) {
        Map<Long, Long> m = new HashMap<>();
        // Maps product id to quantity; a repeated id keeps the last quantity.
        for (JsonElement e : order.getAsJsonArray("produtos")) m.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject().get("quantidade").getAsLong());
        return m;
    }

    @Test
    public void cashOrderIsStoredWithItsItemsQuantitiesAddressAndWindow() throws Exception {
        openCart(101, 103);
        // Sets the second row (product 103) to 2 units; with the unit prices these totals imply,
        // 129,90 + 2 × 59,90 gives the awaited R$249,70.
        amount(1).setSelection(1);
        Backend.waitFor(() -> text(R.id.textview_total_cart).equals("R$249,70"));
        String[] window = chooseAddressAndWindow();
        // The chosen quantities survive the trip through the address and window screens.
        assertEquals("1", amount(0).getSelectedItem());
        assertEquals("2", amount(1).getSelectedItem());
        view(R.id.select_payment_type).performClick();
        view(R.id.cash_payment).performClick();
        // Going back once from the dealer step, and a favourite dealer looked up then left for the nearest one.
        view(R.id.button_select_dealer).performClick();
        Backend.waitFor(() -> screen() instanceof SelectDealerFragment);
        // Back from the dealer step has to return to a fully loaded cart.
        main.onBackPressed();
        waitForCart();
        view(R.id.button_select_dealer).performClick();
        Backend.waitFor(() -> screen() instanceof SelectDealerFragment && ((RecyclerView) view(R.id.recycler_view_shipping)).getChildCount() >= 2);
        ((RecyclerView) view(R.id.recycler_view_shipping)).getChildAt(1).findViewById(R.id.radio_button_shipping).performClick();
        ((EditText) view(R.id.edit_text_id_dealer)).setText("4");
        // Looks up dealer id 4; the field is replaced by the dealer's name once found. Row 0, the
        // nearest dealer, is picked afterwards, so the order carries no dealer id.
        view(R.id.find_dealer_image).performClick();
        Backend.waitFor(() -> text(R.id.edit_text_id_dealer).equals("Carla Revendedora"));
        ((RecyclerView) view(R.id.recycler_view_shipping)).getChildAt(0).findViewById(R.id.radio_button_shipping).performClick();
        view(R.id.button_payment).performClick();
        // Back on the confirmation puts the screen back.
        ShadowDialog.getLatestDialog().cancel();
        // After the dialog is cancelled, the dealer content is shown again and its button
        // re-enabled, so it can be tapped again.
        Backend.waitFor(() -> view(R.id.select_dealer_fragment_content).getVisibility() == View.VISIBLE && view(R.id.button_payment).isEnabled());
        view(R.id.button_payment).performClick();
        JsonObject order = placedOrder();

        Map<Long, Long> expected = new HashMap<>();
        expected.put(101L, 1L);
        expected.put(103L, 2L);
        assertEquals(expected, quantities(order));
        assertEquals("2", order.get("idEndereco").getAsString());
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        // The date with the from-hour gives dataPrazoEntregaMin and the date with the to-hour
        // gives dataPrazoEntrega, both in epoch milliseconds.
        assertEquals(f.parse(window[0] + " " + window[1]).getTime(), order.get("dataPrazoEntregaMin").getAsLong());
        assertEquals(f.parse(window[0] + " " + window[2]).getTime(), order.get("dataPrazoEntrega").getAsLong());
        assertEquals("DINHEIRO", order.getAsJsonObject("pagamento").get("formaPagamento").getAsString());
        assertEquals("Receber o pedido do consultor mais próximo - Sem custo de frete", order.get("tipoFrete").getAsString());
        assertEquals("ABERTO", order.get("status").getAsString());
        assertTrue(!order.has("idRepresentante") || order.get("idRepresentante").isJsonNull());
        // A cash order is stored with a single installment.
        assertEquals(1, order.getAsJsonObject("pagamento").getAsJsonArray("parcelas").size());
    }

    @Test
    public void cardOrderWithCouponAndTwoInstalmentsIsStoredWithTheSignedCard() throws Exception {
        openCart(101, 103);
        view(R.id.select_payment_type).performClick();
        view(R.id.credit_card_payment).performClick();
        // DESC10 takes 10% off 189,80 (129,90 + 59,90), shown as - R$18,98.
        applyCoupon("DESC10");
        Backend.waitFor(() -> text(R.id.textview_discount_coupon).equals("- R$18,98"));
        chooseAddressAndWindow();
        // Paid shipping picked, then Back from the card details: the list shows nothing checked.
        view(R.id.button_select_dealer).performClick();
        Backend.waitFor(() -> screen() instanceof SelectDealerFragment && ((RecyclerView) view(R.id.recycler_view_shipping)).getChildCount() > 2);
        ((RecyclerView) view(R.id.recycler_view_shipping)).getChildAt(3).findViewById(R.id.radio_button_shipping).performClick();
        // Row 3 is a paid shipping option; despite this pick, the order ends up storing the
        // nearest dealer's free delivery as its tipoFrete.
        view(R.id.button_payment).performClick();
        Backend.waitFor(() -> screen() instanceof CreditCardDetailsFragment);
        main.onBackPressed();
        Backend.waitFor(() -> screen() instanceof SelectDealerFragment && ((RecyclerView) view(R.id.recycler_view_shipping)).getChildCount() > 2);
        view(R.id.button_payment).performClick();
        Backend.waitFor(() -> screen() instanceof CreditCardDetailsFragment);
        ((EditText) view(R.id.edittext_credit_card_name)).setText("Ana Cliente");
        ((EditText) view(R.id.edittext_credit_card_number)).setText("4111111111111111");
        ((EditText) view(R.id.edittext_credit_card_validate)).setText("1230");
        ((EditText) view(R.id.edittext_credit_card_cvv)).setText("123");
        ((EditText) view(R.id.edittext_cpf_client)).setText("99603082430");
        // A supported number edited into an unsupported one is refused.
        ((EditText) view(R.id.edittext_credit_card_number)).setText("9999999999999999");
        // The unsupported number is refused on the card screen; idling the looper runs any posted
        // work before the screen is checked.
        view(R.id.button_finaliza_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof CreditCardDetailsFragment);
        ((EditText) view(R.id.edittext_credit_card_number)).setText("4111111111111111");
        view(R.id.button_finaliza_order).performClick();
        // Three installment rows are offered; 189,80 − 18,98 gives the R$ 170,82 product amount.
        Backend.waitFor(() -> screen() instanceof PaymentFragment && ((RecyclerView) view(R.id.recycle_view_installments)).getChildCount() == 3);
        assertEquals("R$ 170,82", text(R.id.textview_amount_products));
        ((RecyclerView) view(R.id.recycle_view_installments)).getChildAt(1).performClick();
        // A second tap takes the choice back.
        ((RecyclerView) view(R.id.recycle_view_installments)).getChildAt(1).performClick();
        view(R.id.button_finaliza_order).performClick();
        // Finalising with no installment chosen only shows this toast.
        assertEquals("Por favor. Selecione uma parcela.", ShadowToast.getTextOfLatestToast());
        ((RecyclerView) view(R.id.recycle_view_installments)).getChildAt(1).performClick();
        // With row 1 chosen again, the stored payment has 2 installments.
        view(R.id.button_finaliza_order).performClick();
        // Back on the confirmation puts the form back.
        ShadowDialog.getLatestDialog().cancel();
        // Cancelling shows the values again and hides the loading view.
        Backend.waitFor(() -> view(R.id.values_fields).getVisibility() == View.VISIBLE && view(R.id.payment_fragment_loading).getVisibility() == View.GONE);
        view(R.id.button_finaliza_order).performClick();
        JsonObject order = placedOrder();

        // The total confirmed (R$ 172,81) carries the 1,99 fee: so do the value, payment and installments sent.
        JsonObject sent = lastSent("POST /pedido/novo");
        // 170,82 for the products plus the 1,99 fee gives 172,81 for the order value.
        assertEquals(172.81, sent.get("valor").getAsDouble(), 0.001);
        assertEquals(1.99, sent.get("valorTaxa").getAsDouble(), 0.001);
        assertEquals(172.81, sent.getAsJsonObject("pagamento").get("valor").getAsDouble(), 0.001);
        double parts = 0;
        for (JsonElement e : sent.getAsJsonObject("pagamento").getAsJsonArray("parcelas")) parts += e.getAsJsonObject().get("valor").getAsDouble();
        // The installment values must add up to the same 172,81, within a tenth of a cent.
        assertEquals(172.81, parts, 0.001);

        assertEquals("CARTAO", order.getAsJsonObject("pagamento").get("formaPagamento").getAsString());
        assertEquals(2, order.getAsJsonObject("pagamento").getAsJsonArray("parcelas").size());
        assertEquals("DESC10", order.get("cupom").getAsString());
        assertEquals("visa", order.get("bandeiraCard").getAsString());
        // valorProdutos keeps the discounted product amount without the fee.
        assertEquals(170.82, order.get("valorProdutos").getAsDouble(), 0.001);
        assertEquals("Receber o pedido do consultor mais próximo - Sem custo de frete", order.get("tipoFrete").getAsString());
    }

    @Test
    public void cardCheckoutGetsTheInstallmentCountAndUnitsOfTheLoweredQuantity() throws Exception {
        openCart(109);
        chooseAddressAndWindow();
        // Quantity 5 (position 4) allows up to 3 installments; lowering it to 3 (position 2) drops
        // this to 1x of R$59,70, that is 3 × 19,90.
        amount(0).setSelection(4);
        Backend.waitFor(() -> text(R.id.credit_card_payment).contains("até 3x"));
        amount(0).setSelection(2);
        Backend.waitFor(() -> text(R.id.credit_card_payment).contains("até 1x de R$59,70"));
        view(R.id.select_payment_type).performClick();
        view(R.id.credit_card_payment).performClick();
        view(R.id.button_select_dealer).performClick();
        Backend.waitFor(() -> screen() instanceof SelectDealerFragment && ((RecyclerView) view(R.id.recycler_view_shipping)).getChildCount() > 2);

        // The dealer screen receives the installment count for the lowered quantity: 1.
        assertEquals(1, screen().getArguments().getInt("amount_of_installment"));
        // The freight request lists one product entry per unit, so 3 for the lowered quantity.
        assertEquals(3, lastSent("POST /pedido/calcularFrete").getAsJsonArray("produtos").size());
    }

    /** A presenter restored from its saved state restarts a started request with the same fields. */
    @Test
    public void restoredPresentersRestartTheirRequestsWithTheSavedFields() throws Exception {
        // Four new orders are expected: two from the original makeOrder calls and two from the
        // restored presenters.
        int seeded = server.data.getAsJsonArray("pedidos").size();
        List<ProductAmount> items = new ArrayList<>();
        items.add(new ProductAmount(new Gson().fromJson(server.data.getAsJsonArray("produtos").get(0), Product.class), 1, 0));
        PaymentPresenter payment = new PaymentPresenter();
        SelectDealerPresenter dealer = new SelectDealerPresenter();
        ShoppingCartPresenter cart = new ShoppingCartPresenter();
        payment.create(null);
        dealer.create(null);
        cart.create(null);
        // Long positional argument lists; the address id, payment, items, values, token and, in
        // the dealer call, the 1,99 fee are set, while the rest stay 0, false or null.
        payment.makeOrder("2", 0, 0, new Payment("DINHEIRO", 129.9, new ArrayList<>()), items, 129.9, 129.9, 0, "beamer token-cliente", null, null, null, null, null, null, false, null, 0, 0, 0, 0, null, null);
        dealer.makeOrder("2", 0, 0, new Payment("DINHEIRO", 129.9, new ArrayList<>()), items, 129.9, 129.9, 1.99, "beamer token-cliente", null, null, null, false, null, 0, 0, 0, 0, null, null);
        // Leaves a coupon lookup under way, to be restarted from the saved state.
        cart.getDiscountCoupon("beamer token-cliente", "DESC10");
        Bundle p = new Bundle(), d = new Bundle(), c = new Bundle();
        payment.save(p);
        dealer.save(d);
        cart.save(c);
        // Each restored presenter resends its request, so the coupon GET appears twice in the log.
        new PaymentPresenter().create(p);
        new SelectDealerPresenter().create(d);
        new ShoppingCartPresenter().create(c);

        // 2 + 2 orders and 2 coupon requests: one of each from the original presenters and one
        // from each restored presenter.
        Backend.waitFor(() -> server.data.getAsJsonArray("pedidos").size() == seeded + 4
                && new ArrayList<>(server.asked).stream().filter(a -> a.startsWith("GET /cupom/DESC10/1")).count() == 2);
    }

    @Test
    public void continuarWithoutAnAddressIsRefused() throws Exception {
        openCart(101);
        view(R.id.button_select_dealer).performClick();
        // The refusal is immediate, so no wait is needed before reading the toast and the screen.
        assertEquals("Para continuar sua compra selecione um endereço.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof ShoppingCartFragment);
    }

    @Test
    public void invalidCouponShowsCupomInvalido() throws Exception {
        openCart(101);
        view(R.id.select_payment_type).performClick();
        view(R.id.credit_card_payment).performClick();
        applyCoupon("VENCIDO");
        // The code VENCIDO is answered with this toast.
        Backend.waitFor(() -> "Cupom Inválido".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newAddressFromAPostalCodeIsSavedAndChosen() throws Exception {
        openCart(101);
        openAddressPicker();
        view(R.id.add_address).performClick();
        EditText cep = (EditText) view(R.id.edittext_address_cep);
        // Focus has to be on the postal code before typing and then move to the number field,
        // which starts the lookup.
        cep.requestFocus();
        cep.setText("20040002");
        view(R.id.edittext_address_number).requestFocus();
        Backend.waitFor(() -> text(R.id.edittext_address_street).equals("Rua Exemplo do Centro"));
        // The lookup also selects the state in the UF spinner.
        assertEquals("RJ", ((Spinner) view(R.id.spinner_address_uf)).getSelectedItem());
        ((EditText) view(R.id.edittext_address_number)).setText("20");
        view(R.id.add_new_address_button).performClick();
        // Saving returns to the cart, which has to load again.
        waitForCart();

        assertEquals("Rua Exemplo do Centro", text(R.id.textview_address));
        JsonObject saved = null;
        for (JsonElement e : server.data.getAsJsonArray("enderecos")) if (e.getAsJsonObject().get("cep").getAsString().equals("20040002")) saved = e.getAsJsonObject();
        assertEquals(1, saved.get("idUsuario").getAsLong());
        assertEquals("20", saved.get("numero").getAsString());
        assertEquals("Rio de Janeiro", saved.get("cidade").getAsString());
        // The new address becomes the selected address in App.
        assertEquals(saved.get("id").getAsString(), app.getSelectedAddressId());
    }

    @Test
    public void deliveryWindowInThePastIsRefused() throws Exception {
        openCart(101);
        openWindowPicker();
        view(R.id.linear_layout_delivery_date).performClick();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets yesterday's date on the picker and confirms it.
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Calendar.MONTH is zero-based, so 1 is added; the label shows day and month without zero
        // padding, e.g. day 5 of the third month reads 5/3/ followed by the year.
        String day = yesterday.get(Calendar.DAY_OF_MONTH) + "/" + (yesterday.get(Calendar.MONTH) + 1) + "/" + yesterday.get(Calendar.YEAR);
        Backend.waitFor(() -> text(R.id.textview_delivery_date).equals(day));
        view(R.id.confirm_delivery_date_button).performClick();

        // Only the fixed start of the message is compared.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("A hora do pedido não pode ser inferior as "));
        assertTrue(screen() instanceof DeliveryDateAndTimeFragment);
    }

    @Test
    public void removingRowsKeepsTheRightQuantitiesAndTotals() throws Exception {
        openCart(101, 103, 106);
        // Sets row 0 (product 101) to 2 units: 2 × 129,90 + 59,90 + 29,90 = 349,60.
        amount(0).setSelection(1);
        Backend.waitFor(() -> text(R.id.textview_total_cart).equals("R$349,60"));
        view(R.id.select_payment_type).performClick();
        view(R.id.credit_card_payment).performClick();
        // MENOS5 takes off a fixed R$5,00.
        applyCoupon("MENOS5");
        Backend.waitFor(() -> text(R.id.textview_discount_coupon).equals("- R$5,00"));
        // Removing row 1 (product 103 at 59,90) leaves 289,70.
        rows().getChildAt(1).findViewById(R.id.icon_remove_product).performClick();
        // The coupon goes with the removed row.
        assertEquals("R$0,00", text(R.id.textview_discount_coupon));

        Backend.waitFor(() -> text(R.id.textview_total_cart).equals("R$289,70"));
        // The remaining rows keep their own quantities: 101 at 2 and 106 at 1.
        assertEquals("2", amount(0).getSelectedItem());
        assertEquals("1", amount(1).getSelectedItem());

        // The last row: no row is drawn again after it.
        rows().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon_remove_product).performClick();
        // Removing the last row leaves only 2 × 129,90 = 259,80, and the amount receivable matches
        // it.
        Backend.waitFor(() -> text(R.id.textview_total_cart).equals("R$259,80"));
        assertEquals("R$259,80", text(R.id.textview_total_receivable));
    }
}
