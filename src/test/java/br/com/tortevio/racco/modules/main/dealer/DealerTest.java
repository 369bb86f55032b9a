/*
 * Robolectric tests of the dealer side, signing the seeded dealers in with Backend.signIn and
 * checking both the screens and the JSON the ReplacementServer keeps. Server state is read through
 * find, which copies one record under the server's lock, and asked, which parses the logged
 * request bodies. Dialogs are driven through ShadowDialog's latest dialog and the main looper is
 * drained with idle after clicks, so helpers such as tap, positive, pickTime and pin leave the
 * screen settled. Several tests open two or three MainActivity instances at once against the same
 * server, so that two dealers, or one dealer on two screens, race for the same order.
 */
package br.com.tortevio.racco.modules.main.dealer;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import br.com.tortevio.racco.modules.main.MainActivity;
import br.com.tortevio.racco.modules.main.TabFragment;
import br.com.tortevio.racco.modules.main.dealer.open.detailSale.WaitingDealerProposalFragment;
import br.com.tortevio.racco.modules.main.dealer.open.detailSale.WaitingDealerProposalPresenter;
import br.com.tortevio.racco.modules.notification.dealer.ProposeFutureDealerFragment;
import br.com.tortevio.racco.modules.notification.dealer.ProposeFutureDealerPresenter;
import br.com.tortevio.racco.server.ReplacementServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/** The dealer's side against the replacement server, signed in as the seeded dealers. */
@RunWith(RobolectricTestRunner.class)
public class DealerTest {

    /**
     * Started in setUp and shut down in tearDown; one test also shuts it down midway to make
     * requests fail.
     */
    private ReplacementServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private JsonObject find(String list, long id) {
        // Locks the server because its thread changes data while the test reads it; the deep copy
        // lets later assertions read a snapshot that no request can change. Returns null when no
        // record has that id.
        synchronized (server) {
            for (JsonElement e : server.data.getAsJsonArray(list))
                if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject().deepCopy();
        }
        return null;
    }

    /** The bodies of the requests the server got that start with this method and path. */
    private List<JsonObject> asked(String request) {
        // A log entry is "METHOD path", optionally followed by a space and a JSON body. The space
        // after request is part of the match, so "GET /a" does not match "GET /ab". For "POST
        // /pedido/aceite {...}" the body starts at index 20, just after the space; an entry that
        // ends at the space gives an empty object.
        List<JsonObject> bodies = new ArrayList<>();
        // Iterates over a copy, as the server may add entries during the loop.
        for (String a : new ArrayList<>(server.asked))
            if (a.startsWith(request + " ")) bodies.add(a.length() > request.length() + 1 ? new JsonParser().parse(a.substring(request.length() + 1)).getAsJsonObject() : new JsonObject());
        return bodies;
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as pending fragment commits and posted
        // UI updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the list holds count rows and lays it out. */
    private static RecyclerView list(MainActivity main, int id, int count) throws Exception {
        // The view is looked up on each poll, as the screen holding the list may be replaced or
        // not yet attached.
        Backend.waitFor(() -> {
            RecyclerView list = (RecyclerView) main.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
        });
        return (RecyclerView) main.findViewById(id);
    }

    /** The text of the view textId in each row. */
    private static List<String> rows(RecyclerView list, int textId) {
        // Same 1080x4000 layout as elsewhere so the rows exist as children; only the laid-out rows
        // are read, in display order.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        return texts;
    }

    private static void tap(RecyclerView list, int textId, String text) {
        // The index of the text among laid-out rows is the child to click, so the row must be
        // among those rows.
        list.getChildAt(rows(list, textId).indexOf(text)).performClick();
        idle();
    }

    private static void showTab(MainActivity main, int position) throws Exception {
        // Waits for all three tabs, since selecting a tab before the pager is set up would find no
        // tab at that position.
        Backend.waitFor(() -> main.findViewById(R.id.tabs) != null && ((TabLayout) main.findViewById(R.id.tabs)).getTabCount() == 3);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(position).select();
        idle();
    }

    /** Opens a screen of a push the way MainActivity does: {"pedido", "tipo"} into flContent. */
    private static void push(MainActivity main, Fragment screen, String pedido, String tipo) {
        // Same arguments MainActivity gives a pushed screen: the order id as text and the push
        // type code.
        Bundle args = new Bundle();
        args.putString("pedido", pedido);
        args.putString("tipo", tipo);
        screen.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.flContent, screen).commit();
        // Runs the commit so the screen is created and starts its request before the caller goes
        // on.
        idle();
    }

    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when there is no dialog or it has no simple title view, so callers can poll with
        // equals without checks.
        TextView title = dialog == null ? null : (TextView) dialog.findViewById(R.id.dialog_simple_title);
        return title == null ? null : title.getText().toString();
    }

    private static void positive() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        idle();
    }

    private static void pickTime(MainActivity main, int field, int hour) {
        main.findViewById(field).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, 0);
        positive();
    }

    /** The dealer's "Aceitar" on an open order, confirmed. */
    private static void accept(MainActivity main) {
        main.findViewById(R.id.btn_detail_sale_aceitar).performClick();
        // The confirmation dialog opened by Aceitar must be confirmed before the accept request is
        // sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_confirm_open_yes).performClick();
    }

    private static void pin(MainActivity main, String pin) {
        main.findViewById(R.id.relative_layout_pin).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext_pin_value)).setText(pin);
        positive();
    }

    @Test
    public void openOrdersShowWhenTheyArriveAndThePushSwitchIsStored() throws Exception {
        JsonElement orders;
        // Open orders are removed under the lock so the dealer first sees an empty list; the array
        // is kept to put back later.
        synchronized (server) {
            orders = server.data.remove("pedidos");
            server.data.add("pedidos", new JsonArray());
        }
        MainActivity main = Backend.signIn("token-revendedor1", 1);
        list(main, R.id.recycler_view_list_open, 0);
        // With no orders, the empty-list layout is shown instead of the list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_open_list_layout).getVisibility());

        synchronized (server) {
            server.data.add("pedidos", orders);
        }
        // Back in the app, the list refreshes at once.
        getInstrumentation().callActivityOnPause(main);
        // Pause then resume, as when returning to the app; the list must refetch without any other
        // action.
        getInstrumentation().callActivityOnResume(main);
        RecyclerView list = list(main, R.id.recycler_view_list_open, 5);
        // Compared as sets, since only which five open orders show is checked, not their order.
        assertEquals(new HashSet<>(Arrays.asList("Pedido #1001", "Pedido #1002", "Pedido #1003", "Pedido #1008", "Pedido #1010")),
                new HashSet<>(rows(list, R.id.list_order_open_num_pedido)));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.empty_open_list_layout).getVisibility());

        SwitchCompat push = (SwitchCompat) main.findViewById(R.id.btn_online_offline_open);
        Backend.waitFor(push::isChecked);
        // A touch-down is sent before the click, as it is when a user flips the switch by hand.
        push.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        push.performClick();
        // User 3 is the first dealer, as the accepted order's idRepresentante below shows; turning
        // the switch off stores recebepush false.
        Backend.waitFor(() -> !find("usuarios", 3).get("recebepush").getAsBoolean());
    }

    @Test
    public void acceptingMovesTheOrderToTheDealerAndASecondDealerIsRefused() throws Exception {
        // The second dealer has the order open in the list's detail and on a pushed-order screen.
        MainActivity late = Backend.signIn("token-revendedor2", 1);
        // The second dealer sees only two open orders, and #1001 is one of them.
        tap(list(late, R.id.recycler_view_list_open, 2), R.id.list_order_open_num_pedido, "Pedido #1001");
        MainActivity pushed = Backend.signIn("token-revendedor2", 1);
        push(pushed, new WaitingDealerProposalFragment(), "1001", "PAE");
        Backend.waitFor(() -> pushed.findViewById(R.id.button_accept_waiting_dealer_proposal).hasOnClickListeners());

        MainActivity first = Backend.signIn("token-revendedor1", 1);
        tap(list(first, R.id.recycler_view_list_open, 5), R.id.list_order_open_num_pedido, "Pedido #1001");
        accept(first);
        Backend.waitFor(() -> "Pedido Aceito.".equals(dialogTitle()));
        // The first dealer wins the order: it now belongs to representative 3 and waits for
        // delivery.
        assertEquals(3, find("pedidos", 1001).get("idRepresentante").getAsLong());
        assertEquals("AGUARDANDO_ENTREGA", find("pedidos", 1001).get("status").getAsString());
        assertTrue(first.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof TabFragment);

        Context app = RuntimeEnvironment.getApplication();
        // The token in shared preferences is what the requests send, and all activities share it,
        // so it is switched to make late's accept go out as the second dealer.
        app.getSharedPreferences(app.getString(R.string.sharedPrefs), Context.MODE_PRIVATE).edit()
                .putString("user_token", "token-revendedor2").commit();
        accept(late);
        Backend.waitFor(() -> "Pedido já foi aceite por outro representante".equals(dialogTitle()));
        // After the refusal the detail content shows again and its loading view is hidden.
        assertEquals(View.VISIBLE, late.findViewById(R.id.linear_conent_detail_fragment).getVisibility());
        assertEquals(View.GONE, late.findViewById(R.id.detail_sale_loading).getVisibility());

        // The earlier dialog is kept so the wait below needs a new dialog and not the one already
        // showing the same title.
        Dialog before = ShadowDialog.getLatestDialog();
        pushed.findViewById(R.id.button_accept_waiting_dealer_proposal).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != before && "Pedido já foi aceite por outro representante".equals(dialogTitle()));
        assertEquals(View.GONE, pushed.findViewById(R.id.relative_progress_bar_dealer_proposal_fragment).getVisibility());
        // The refused accept leaves the order with the first dealer.
        assertEquals(3, find("pedidos", 1001).get("idRepresentante").getAsLong());
    }

    @Test
    public void aProposalOfAnotherWindowIsStoredAndOneWithEqualOrInvertedHoursIsRefused() throws Exception {
        MainActivity main = Backend.signIn("token-revendedor1", 1);
        tap(list(main, R.id.recycler_view_list_open, 5), R.id.list_order_open_num_pedido, "Pedido #1001");
        main.findViewById(R.id.btn_detail_sale_propor).performClick();
        idle();
        // The day after the client's deadline, from 10:00.
        Calendar from = Calendar.getInstance();
        // Only the hour is set; date and minute come from the client's deadline, one day later.
        from.setTimeInMillis(find("pedidos", 1001).get("dataPrazoEntrega").getAsLong());
        from.add(Calendar.DATE, 1);
        from.set(Calendar.HOUR_OF_DAY, 10);
        main.findViewById(R.id.textview_delivery_date).performClick();
        idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DATE));
        positive();
        pickTime(main, R.id.textview_delivery_hour, 10);
        pickTime(main, R.id.textview_delivery_hour_to, 10);
        main.findViewById(R.id.btn_detail_sale_propor_order).performClick();
        positive();
        // Start and end both at 10:00 are refused with this toast.
        assertEquals("Datas não podem ser iguais.", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        pickTime(main, R.id.textview_delivery_hour_to, 9);
        main.findViewById(R.id.btn_detail_sale_propor_order).performClick();
        positive();
        // The count goes up by one, so the same text here is a new toast for the inverted 10 to 9
        // window, not the old one.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Datas não podem ser iguais.", ShadowToast.getTextOfLatestToast());

        pickTime(main, R.id.textview_delivery_hour_to, 12);
        main.findViewById(R.id.btn_detail_sale_propor_order).performClick();
        positive();
        Backend.waitFor(() -> "Aguardando o aceite da proposta de entrega.".equals(dialogTitle()));
        JsonArray proposals = server.data.getAsJsonArray("propostas");
        JsonObject proposal = proposals.get(proposals.size() - 1).getAsJsonObject();
        assertEquals(1001, proposal.get("idPedido").getAsLong());
        assertEquals(from.getTimeInMillis(), proposal.get("dataEntregaMin").getAsLong());
        // 10:00 to 12:00: dataEntregaMin is the start, and dataEntrega is 2 hours of 3,600,000 ms
        // each later.
        assertEquals(from.getTimeInMillis() + 2 * 3600000, proposal.get("dataEntrega").getAsLong());
        Backend.waitFor(() -> server.data.get("navegacao").toString().contains("REVENDEDOR_CONFIRMACAO_ENVIO_PROPOSTA"));
    }

    @Test
    public void thePushedOrderIsAcceptedWithAWindow() throws Exception {
        MainActivity main = Backend.signIn("token-revendedor1", 1);
        push(main, new WaitingDealerProposalFragment(), "1008", "PAE");
        Backend.waitFor(() -> main.findViewById(R.id.button_accept_waiting_dealer_proposal).hasOnClickListeners());
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(find("pedidos", 1008).get("dataPrazoEntrega").getAsLong());
        // Unlike the proposal, the accepted window is on the deadline's own day.
        from.set(Calendar.HOUR_OF_DAY, 10);
        // An end before the start is refused.
        pickTime(main, R.id.textview_delivery_hour, 12);
        pickTime(main, R.id.textview_delivery_hour_to, 10);
        main.findViewById(R.id.button_accept_waiting_dealer_proposal).performClick();
        // An end before the start gets the same toast as equal hours.
        assertEquals("Datas não podem ser iguais.", ShadowToast.getTextOfLatestToast());
        pickTime(main, R.id.textview_delivery_hour, 10);
        pickTime(main, R.id.textview_delivery_hour_to, 12);
        main.findViewById(R.id.button_accept_waiting_dealer_proposal).performClick();

        Backend.waitFor(() -> "Pedido Aceito".equals(dialogTitle()));
        JsonObject order = find("pedidos", 1008);
        assertEquals("AGUARDANDO_ENTREGA", order.get("status").getAsString());
        // Accepting with a window stores its start as dataPrazoEntregaMin and its end, two hours
        // later, as dataPrazoEntrega.
        assertEquals(from.getTimeInMillis(), order.get("dataPrazoEntregaMin").getAsLong());
        assertEquals(from.getTimeInMillis() + 2 * 3600000, order.get("dataPrazoEntrega").getAsLong());
    }

    @Test
    public void theOrdersTabListsTheDealersOrdersAndOnlyTheRightPinDelivers() throws Exception {
        MainActivity main = Backend.signIn("token-revendedor1", 1);
        showTab(main, 1);
        RecyclerView list = list(main, R.id.recycler_view_order, 3);
        // The orders tab lists the dealer's three orders in this order.
        assertEquals(Arrays.asList("Pedido #1011", "Pedido #1005", "Pedido #1004"), rows(list, R.id.list_order_num_pedido));
        tap(list, R.id.list_order_num_pedido, "Pedido #1004");

        pin(main, "0000");
        // A wrong PIN shows this title and leaves the order waiting for delivery.
        Backend.waitFor(() -> "PIN inválido!".equals(dialogTitle()));
        assertEquals("AGUARDANDO_ENTREGA", find("pedidos", 1004).get("status").getAsString());
        pin(main, "4821");
        Backend.waitFor(() -> "PIN validado com sucesso!".equals(dialogTitle()));
        // The seeded PIN of #1004 closes the order.
        assertEquals("FECHADO", find("pedidos", 1004).get("status").getAsString());
        // Back on the tabs, the orders list shows it delivered.
        Backend.waitFor(() -> rows(list(main, R.id.recycler_view_order, 3), R.id.list_order_status)
                .equals(Arrays.asList("Entregue", "Entregue", "Entregue")));
    }

    @Test
    public void thePaymentsTabShowsTheBalanceOfTheAccount() throws Exception {
        MainActivity main = Backend.signIn("token-revendedor1", 1);
        showTab(main, 2);
        Backend.waitFor(() -> main.findViewById(R.id.text_view_balance) != null
                && main.findViewById(R.id.relative_layout_saldo).getVisibility() == View.VISIBLE);
        // 97,83 to receive for the card order #1005, less 17,97 of fees to pay for the cash order #1011.
        assertEquals("R$79,86", ((TextView) main.findViewById(R.id.text_view_balance)).getText().toString());

        // A row recycled from the settled #1011 to the #1005 still due shows no strike-through nor paid date.
        RecyclerView list = list(main, R.id.recycler_view_payment, 2);
        RecyclerView.Adapter adapter = list.getAdapter();
        // A view holder is created and bound by hand to test reuse: it is bound first to row 1,
        // the settled #1011, which shows a paid date.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.txt_data_payment_payed).getVisibility());
        // Rebinding the same holder to row 0 must clear the strike-through and hide the paid date
        // that row 1 set.
        adapter.bindViewHolder(row, 0);
        assertEquals(0, ((TextView) row.itemView.findViewById(R.id.txt_data_payment)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.txt_data_payment_payed).getVisibility());
    }

    @Test
    public void theProposalOutcomeShowsItsTitleAndClosesToTheTabs() throws Exception {
        MainActivity main = Backend.signIn("token-revendedor1", 1);
        push(main, new ProposeFutureDealerFragment(), "1004", "APL");
        // The outcome dialog is the one holding txt_title_dialog, so the wait needs both the
        // dialog and that view.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_title_dialog) != null);
        Dialog outcome = ShadowDialog.getLatestDialog();
        assertEquals("Sua proposta foi aceita", ((TextView) outcome.findViewById(R.id.txt_title_dialog)).getText().toString());

        outcome.findViewById(R.id.btnCloseProposeDealer).performClick();
        idle();
        // Closing the outcome brings back the tab screen in flContent.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof TabFragment);
    }

    @Test
    public void acceptingACardOrderSendsTheChosenConditionAndAFailedAcceptIsReported() throws Exception {
        MainActivity pushed = Backend.signIn("token-revendedor1", 1);
        // The pushed screen for #1002 is opened before the order is accepted elsewhere, so it
        // still offers its accept button.
        push(pushed, new WaitingDealerProposalFragment(), "1002", "PAE");
        Backend.waitFor(() -> pushed.findViewById(R.id.button_accept_waiting_dealer_proposal).hasOnClickListeners());
        MainActivity main = Backend.signIn("token-revendedor1", 1);
        tap(list(main, R.id.recycler_view_list_open, 5), R.id.list_order_open_num_pedido, "Pedido #1002");
        accept(main);
        Backend.waitFor(() -> "Pedido Aceito.".equals(dialogTitle()));
        // The pushed screen's accept goes out too, and is refused as the order is taken.
        pushed.findViewById(R.id.button_accept_waiting_dealer_proposal).performClick();
        // Two accept requests for #1002: the one that won and the pushed screen's late one.
        Backend.waitFor(() -> asked("POST /pedido/aceite").size() == 2);
        // Both send the parcelado condition with its own fee, not the antecipado one relabelled.
        double fee = find("pedidos", 1002).get("valorTaxaRevendedor").getAsDouble();
        for (JsonObject body : asked("POST /pedido/aceite")) {
            assertEquals("CREDITOEM3060DIAS", body.getAsJsonObject("condicaoRecebimentoVO").get("tipo").getAsString());
            assertEquals(fee, body.getAsJsonObject("condicaoRecebimentoVO").get("valorTaxa").getAsDouble(), 0.001);
        }

        // With the server gone, both accept screens report the failure and show their content again.
        push(pushed, new WaitingDealerProposalFragment(), "1001", "PAE");
        Backend.waitFor(() -> pushed.findViewById(R.id.button_accept_waiting_dealer_proposal).hasOnClickListeners());
        // Four open orders now, as #1002 has been taken.
        tap(list(main, R.id.recycler_view_list_open, 4), R.id.list_order_open_num_pedido, "Pedido #1001");
        // With the server shut down, both accepts below fail as requests.
        server.shutdown();
        accept(main);
        Backend.waitFor(() -> "Erro na requisição.".equals(dialogTitle()));
        // The list's detail shows its content again after the error.
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_conent_detail_fragment).getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        pushed.findViewById(R.id.button_accept_waiting_dealer_proposal).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != before && "Erro na requisição.".equals(dialogTitle()));
        // The pushed screen hides its spinner after the error.
        assertEquals(View.GONE, pushed.findViewById(R.id.relative_progress_bar_dealer_proposal_fragment).getVisibility());
    }

    @Test
    public void aPendingRequestGoesOutAgainForTheSameOrderWhenItsPresenterComesBack() throws Exception {
        WaitingDealerProposalPresenter waiting = new WaitingDealerProposalPresenter();
        // Created with no saved state, then each presenter starts one request.
        waiting.create(null);
        waiting.getOrderById("token token-revendedor1", 1008);
        ProposeFutureDealerPresenter outcome = new ProposeFutureDealerPresenter();
        outcome.create(null);
        outcome.getProposeFuture("token token-revendedor1", 1004);
        Bundle waitingState = new Bundle(), outcomeState = new Bundle();
        // Saved before any response is handled, so each state still records its pending request.
        waiting.save(waitingState);
        outcome.save(outcomeState);

        new WaitingDealerProposalPresenter().create(waitingState);
        new ProposeFutureDealerPresenter().create(outcomeState);
        // Each path is asked twice, once by the first presenters and once by the new ones created
        // from their saved state.
        Backend.waitFor(() -> asked("GET /pedido/aberto/1008").size() == 2 && asked("GET /pedido/entregafutura/1004").size() == 2);
    }
}
