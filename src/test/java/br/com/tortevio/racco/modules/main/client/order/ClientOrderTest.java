/*
 * Checks the client's order screens against a fresh ReplacementServer: the order list, the order
 * detail with its PIN and reorder, and the dealer's delivery proposal dialog with its accept, wait
 * and cancel choices. Each test signs in with the client token, then opens Meus Pedidos from the
 * drawer or puts a fragment in the content frame with the arguments that a push carries.
 * openDetail builds on openOrders, proposal waits for the dialog, and confirm taps a choice and
 * then the positive button of the alert that follows. Outcomes are read from the screen, the
 * latest toast and the order's status in server.data.
 */
package br.com.tortevio.racco.modules.main.client.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.tortevio.racco.Backend;
import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.main.MainActivity;
import br.com.tortevio.racco.modules.main.client.order.client_saler_order_detail.ClientOrderDetailFragment;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.notification.client.ProposeFutureClientFragment;
import br.com.tortevio.racco.server.ReplacementServer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientOrderTest {

    private ReplacementServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = Backend.start();
        main = Backend.signIn("token-cliente", 0);
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private String text(int id) {
        // The view must be a TextView in the activity, or the cast or the lookup fails.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private JsonObject order(long id) {
        for (JsonElement o : server.data.getAsJsonArray("pedidos")) {
            // Linear search by id; an unknown id gives null, and the test's later get then throws.
            if (o.getAsJsonObject().get("id").getAsLong() == id) return o.getAsJsonObject();
        }
        return null;
    }

    /** Meus Pedidos from the drawer; waits for the rows and lays them out. */
    private RecyclerView openOrders() throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_orders, 0);
        Backend.waitFor(() -> screen() instanceof OrderFragment && screen().getView() != null
                && ((RecyclerView) main.findViewById(R.id.recycler_view_order)).getAdapter() != null);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view_order);
        // A height of 8000 pixels lets every one of the client's orders become a child row, so the
        // list test can read them all.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    /** Taps the order's row and waits for its detail. */
    private void openDetail(long id) throws Exception {
        RecyclerView list = openOrders();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row labelled with the order number is clicked; if none matches, nothing is
            // clicked and the wait below is never met.
            if (((TextView) list.getChildAt(i).findViewById(R.id.list_order_num_pedido)).getText().toString().equals("Pedido #" + id)) {
                list.getChildAt(i).performClick();
            }
        }
        Backend.waitFor(() -> screen() instanceof ClientOrderDetailFragment && screen().getView() != null);
    }

    /** Waits for the proposal dialog of order 1003 and returns it. */
    private Dialog proposal() throws Exception {
        // Waits for the latest dialog that is also showing, so a dialog that has already closed
        // does not count.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private void confirm(Dialog proposal, int button) {
        proposal.findViewById(button).performClick();
        // Each choice in the proposal opens an alert, and its positive button confirms the choice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listShowsTheClientsOrdersWithTotalsAndStates() throws Exception {
        RecyclerView list = openOrders();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.list_order_num_pedido)).getText() + " "
                    + ((TextView) row.findViewById(R.id.list_order_value)).getText() + " "
                    + ((TextView) row.findViewById(R.id.list_order_status)).getText());
        }
        // Rows are expected newest first; #1008 is not among the client's orders.
        assertEquals("Pedido #1010 R$ 51,89 Aberto\n"
                + "Pedido #1009 R$ 63,79 Entregue\n"
                + "Pedido #1007 R$ 84,90 Entrega em Atendimento\n"
                + "Pedido #1006 R$ 650,99 Cancelado\n"
                + "Pedido #1005 R$ 110,69 Entregue\n"
                + "Pedido #1004 R$ 141,89 Aguardando Entrega\n"
                + "Pedido #1003 R$ 76,79 Proposta de Entrega\n"
                + "Pedido #1002 R$ 81,69 Aberto\n"
                + "Pedido #1001 R$ 171,69 Aberto", String.join("\n", rows));
    }

    @Test
    public void awaitingDeliveryShowsPinAndReorderFillsTheCart() throws Exception {
        openDetail(1004);
        // Only an order awaiting delivery shows its PIN.
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_layout_pin).getVisibility());
        assertEquals("4821", text(R.id.pin_value));
        main.findViewById(R.id.btn_detail_order_redo).performClick();
        List<Product> cart = ((App) main.getApplication()).getProductList();
        // Reorder fills the App's cart with the order's products: one product, id 102.
        assertEquals(1, cart.size());
        assertEquals(102, cart.get(0).id);
        assertEquals(main.getString(R.string.productAddCart), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clientAcceptsTheDealersProposal() throws Exception {
        openDetail(1003);
        main.findViewById(R.id.btn_client_detail_order_delivered_future).performClick();
        Dialog proposal = proposal();
        // The dialog shows the dealer's proposed time window.
        assertEquals("14:00 á 16:00", ((TextView) proposal.findViewById(R.id.txt_range_hour)).getText().toString());
        confirm(proposal, R.id.btnAccept);
        Backend.waitFor(() -> screen() instanceof OrderFragment);
        assertEquals(main.getString(R.string.msgOrderAccept), ShadowToast.getTextOfLatestToast());
        // Accepting moves the order on the server to AGUARDANDO_ENTREGA and returns to the order
        // list.
        assertEquals("AGUARDANDO_ENTREGA", order(1003).get("status").getAsString());
    }

    @Test
    public void clientWaitsForAnotherProposal() throws Exception {
        openDetail(1003);
        main.findViewById(R.id.btn_client_detail_order_delivered_future).performClick();
        confirm(proposal(), R.id.btnWait);
        Backend.waitFor(() -> screen() instanceof OrderFragment);
        assertEquals(main.getString(R.string.msgWaitNewPropose), ShadowToast.getTextOfLatestToast());
        // Waiting rejects the first proposal and leaves the order open.
        assertEquals("REJEITADA", server.data.getAsJsonArray("propostas").get(0).getAsJsonObject().get("status").getAsString());
        assertEquals("ABERTO", order(1003).get("status").getAsString());
    }

    @Test
    public void cancelThatTheServerRefusesIsReported() throws Exception {
        openDetail(1003);
        main.findViewById(R.id.btn_client_detail_order_delivered_future).performClick();
        Dialog proposal = proposal();
        // The order's status is changed on the server after the dialog has loaded, so the cancel
        // that follows is expected to fail.
        order(1003).addProperty("status", "FECHADO");
        confirm(proposal, R.id.btnClose);
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Não foi possível cancelar o pedido.", ShadowToast.getTextOfLatestToast());
        // On failure the proposal screen stays in place.
        assertTrue(screen() instanceof ProposeFutureClientFragment);
    }

    /** A pushed "PED" opens the proposal once it has arrived; a cancelled order leads back to the client's orders. */
    @Test
    public void pushedProposalOpensAndCancelLeadsToTheOrders() throws Exception {
        // PED is the push type that opens the proposal for order 1003.
        push(new ProposeFutureClientFragment(), "1003", "PED");
        Dialog proposal = proposal();
        assertEquals("Pedido #1003", ((TextView) proposal.findViewById(R.id.txt_dialog_num_order)).getText().toString());
        // Cancelling from a pushed proposal still leads back to the client's orders and marks the
        // order CANCELADO.
        confirm(proposal, R.id.btnClose);
        Backend.waitFor(() -> screen() instanceof OrderFragment);
        assertEquals(main.getString(R.string.msgOrderCancelSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("CANCELADO", order(1003).get("status").getAsString());
    }

    /** A pushed order that cannot be loaded is reported, not a crash. */
    @Test
    public void pushedDetailOfAnOrderThatFailsToLoad() throws Exception {
        // No order 9999 is in the server's data, so loading its detail fails.
        push(new ClientOrderDetailFragment(), "9999", "PEA");
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.msgErrorConnection), ShadowToast.getTextOfLatestToast());
    }

    /** As MainActivity does for a push: the screen with {"pedido", "tipo"} in flContent. */
    private void push(Fragment fragment, String pedido, String tipo) {
        Bundle args = new Bundle();
        args.putString("pedido", pedido);
        args.putString("tipo", tipo);
        fragment.setArguments(args);
        // commit runs later on the main thread, so callers wait for the screen or dialog instead
        // of reading it at once.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).commit();
    }

    /** An orders load the server refuses takes the spinner away and says so. */
    @Test
    public void ordersThatFailToLoadAreReported() throws Exception {
        // Without its token, the orders request is refused by the server.
        server.data.getAsJsonObject("tokens").remove("token-cliente");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_orders, 0);
        Backend.waitFor(() -> main.getString(R.string.msgErrorConnection).equals(ShadowToast.getTextOfLatestToast()));
        // The progress spinner must be hidden once the load has failed.
        assertEquals(View.GONE, main.findViewById(R.id.relative_progress_bar_order_fragment).getVisibility());
    }
}
