/*
 * Drives the profile screens of MainActivity under Robolectric against a ReplacementServer that
 * Backend starts before each test and shuts down after it. Most tests sign in, open the profile
 * form from the navigation drawer through openProfile, type into fields and click. They then block
 * on Backend.waitFor until a screen or value shows up, and read the server's JSON (server.data) or
 * its request log (server.asked) to check what was stored or sent. The Código Racco answer is read
 * from the fragment by reflection, and the last test saves presenter state to Bundles to check
 * that restored presenters send their requests again.
 */
package br.com.tortevio.racco.modules.perfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import br.com.tortevio.racco.Backend;
import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.main.MainActivity;
import br.com.tortevio.racco.modules.main.TabFragment;
import br.com.tortevio.racco.modules.main.client.product.ProductsFragment;
import br.com.tortevio.racco.modules.model.Client;
import br.com.tortevio.racco.server.ReplacementServer;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PerfilTest {

    /**
     * Fresh for each test; its data object is both the seed the app reads and the place where
     * saved changes land, so assertions read it directly.
     */
    private ReplacementServer server;
    /**
     * Set by openProfile, or by signIn inside a test; the view and screen helpers look through it,
     * so they only work after sign-in.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /** Signs in, picks Perfil in the drawer and waits until the form has loaded. */
    private PerfilFragment openProfile(String token, int perfil) throws Exception {
        // Signs in with the given token and perfil number (0 for the client, 1 for a dealer in
        // these tests) and keeps the activity that the helpers query.
        main = Backend.signIn(token, perfil);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        // All three conditions are needed: the fragment can already be current before its scroll
        // content is shown, and the bank spinner's adapter only arrives with the bank list that
        // tests select from.
        Backend.waitFor(() -> screen() instanceof PerfilFragment && view(R.id.scrool_content_perfil).getVisibility() == View.VISIBLE
                && ((Spinner) view(R.id.spn_type_bank)).getAdapter() != null);
        // Gives spinners and lists time to bind after the wait, so callers can read selections
        // such as the account type straight away.
        settle();
        return (PerfilFragment) screen();
    }

    private Fragment screen() {
        // Returns whatever fragment sits in the content frame; tests check its type to tell which
        // screen is showing.
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private View view(int id) {
        // Searches the whole activity, so it finds drawer views as well as views of the current
        // fragment.
        return main.findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Lets frames run, so spinners report their selection and lists bind their rows. */
    private static void settle() {
        // Robolectric's main looper runs queued tasks only when told to; idling it for 500 ms of
        // fake time runs posted and delayed work without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The Código Racco check has no sign on screen; its answer is kept in the fragment. */
    private static Object retail(PerfilFragment perfil) throws Exception {
        // Private field read by name; it stays null until the check has answered, which is why
        // tests wait on it before saving.
        Field f = PerfilFragment.class.getDeclaredField("retail");
        f.setAccessible(true);
        return f.get(perfil);
    }

    private JsonObject user(long id) {
        // Linear scan of the seeded users; id 1 is the client these tests sign in as, and id 4 is
        // the dealer.
        for (JsonElement u : server.data.getAsJsonArray("usuarios")) {
            if (u.getAsJsonObject().get("id").getAsLong() == id) return u.getAsJsonObject();
        }
        return null;
    }

    private static String text(JsonObject o, String key) {
        // Returns null for a missing key, so assertions can tell an absent field from a present
        // one.
        return o.has(key) ? o.get(key).getAsString() : null;
    }

    @Test
    public void clientChangesNameAndPhone() throws Exception {
        openProfile("token-cliente", 0);
        // The form is prefilled from user 1's stored name.
        assertEquals("Ana Cliente", ((EditText) view(R.id.edittext_perfil_name)).getText().toString());

        type(R.id.edittext_perfil_name, "Ana Souza");
        type(R.id.edittext_perfil_phone, "11955554444");
        view(R.id.perfil_button).performClick();

        // A client's successful save leaves the profile for the product list, so reaching
        // ProductsFragment shows the request is done before the stored user is read.
        Backend.waitFor(() -> screen() instanceof ProductsFragment);
        assertEquals("Salvo com Sucesso", ShadowToast.getTextOfLatestToast());
        assertEquals("Ana Souza", text(user(1), "nome"));
        assertEquals("11955554444", text(user(1), "celular"));
    }

    @Test
    public void clientBecomesDealerOnlyWithAValidCpf() throws Exception {
        // Appends a bank whose name begins with another bank's name; the saved name must still be
        // exactly the name of the chosen entry.
        server.data.getAsJsonArray("bancos").add(new JsonParser().parse("{\"id\": 9, \"nome\": \"Caixa Econômica Federal Digital\"}"));
        PerfilFragment perfil = openProfile("token-cliente", 0);
        // The dealer switch reveals the seller section with the Código Racco, CPF and bank fields.
        view(R.id.switch_dealer_perfil).performClick();
        assertEquals(View.VISIBLE, view(R.id.seller_layout).getVisibility());
        type(R.id.edittext_perfil_retalier, "2001");
        // Focusing the Código Racco field and then moving focus to the CPF field starts the code
        // check, whose answer is later awaited through retail.
        view(R.id.edittext_perfil_retalier).requestFocus();
        view(R.id.edittext_perfil_cpf).requestFocus();
        type(R.id.edittext_perfil_cpf, "18609139035");
        ((Spinner) view(R.id.spn_type_bank)).setSelection(1);
        ((Spinner) view(R.id.spn_type_account_bank)).setSelection(0);
        type(R.id.edittext_parfil_ag, "4321");
        type(R.id.edittext_perfil_additional_address_account, "98765-1");
        type(R.id.edittext_perfil_name_owner, "Ana Cliente");
        // The owner's CPF differs from the CPF typed above only in its last digit; that first CPF
        // is the invalid one.
        type(R.id.edittext_perfil_cpf_owner, "18609139034");
        settle();

        // Validation runs on click before any request, so the error can be read at once.
        view(R.id.perfil_button).performClick();
        assertEquals("CPF Inválido", ((EditText) view(R.id.edittext_perfil_cpf)).getError().toString());
        settle();
        assertTrue(screen() instanceof PerfilFragment);
        // The refused save leaves the stored perfil unchanged.
        assertEquals("CLIENTE", text(user(1), "perfil"));

        // Waiting for the fragment's retail value keeps the save from running before the code
        // check answers.
        Backend.waitFor(() -> retail(perfil) != null);
        type(R.id.edittext_perfil_cpf, "18609139034");
        view(R.id.perfil_button).performClick();

        // A dealer's save lands on TabFragment instead of the product list.
        Backend.waitFor(() -> screen() instanceof TabFragment);
        Context app = RuntimeEnvironment.getApplication();
        // The new perfil is kept in shared preferences as 1, the same number that signIn takes for
        // a dealer.
        assertEquals(1, app.getSharedPreferences(app.getString(R.string.sharedPrefs), Context.MODE_PRIVATE).getInt("user_perfil", 0));
        JsonObject u = user(1);
        assertEquals("REPRESENTANTE", text(u, "perfil"));
        assertEquals("2001", text(u, "codigoRacco"));
        assertEquals("18609139034", text(u, "cpf"));
        // Bank spinner position 1 is saved as id 2 with that bank's exact name, not the longer
        // name of the appended bank.
        assertEquals("Caixa Econômica Federal", text(u, "banco"));
        assertEquals("2", text(u, "id_banco"));
        // Account type position 0 is stored as CORRENTE.
        assertEquals("CORRENTE", text(u, "operacao"));
        assertEquals("4321", text(u, "agencia"));
        assertEquals("98765-1", text(u, "conta"));
        NavigationView nav = (NavigationView) view(R.id.nav_view);
        // The drawer swaps the client's orders entry for the dealer's.
        assertTrue(nav.getMenu().findItem(R.id.nav_dealer_orders).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.nav_orders).isVisible());
    }

    @Test
    public void dealerSavesUntouchedProfileWithCaixaFacil() throws Exception {
        // The seeded dealer (user 4) gets the CAIXA_FACIL account type before the form loads, so
        // the spinner has to map it to its label.
        user(4).addProperty("operacao", "CAIXA_FACIL");
        PerfilFragment perfil = openProfile("token-revendedor2", 1);
        assertEquals("Caixa Facil", ((Spinner) view(R.id.spn_type_account_bank)).getSelectedItem());
        Backend.waitFor(() -> retail(perfil) != null);

        // Nothing is edited, so the save has to send back the same account type and code.
        view(R.id.perfil_button).performClick();

        Backend.waitFor(() -> screen() instanceof TabFragment);
        assertEquals("CAIXA_FACIL", text(user(4), "operacao"));
        assertEquals("1002", text(user(4), "codigoRacco"));
    }

    @Test
    public void dealerWithoutTheBankListIsAskedForABankAndKeepsHisOwn() throws Exception {
        // The bank list request fails, so the bank spinner never gets its list.
        server.data.add("bancos", new JsonPrimitive(0));
        // openProfile can't be used here because it waits for the bank spinner's adapter, which
        // never comes; this wait needs the code check and the address list instead.
        main = Backend.signIn("token-revendedor2", 1);
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        Backend.waitFor(() -> screen() instanceof PerfilFragment && retail((PerfilFragment) screen()) != null
                && ((RecyclerView) view(R.id.recycler_view_perfil)).getAdapter() != null);

        view(R.id.perfil_button).performClick();
        // Without a bank list the save is refused with a toast and the screen does not change.
        assertTrue(ShadowToast.showedToast("Selecione o banco."));
        assertTrue(screen() instanceof PerfilFragment);

        // Opening the address screen still sends the profile, and its body carries the dealer's
        // own stored bank.
        view(R.id.textview_add_address).performClick();
        Backend.waitFor(() -> screen() instanceof AddAddressFragment && server.asked.toString().contains("POST /usuario/perfil"));
        String sent = server.asked.toString();
        // Substring checks on the raw request text; id_banco is sent as a JSON number.
        assertTrue(sent.contains("\"banco\":\"Itaú Unibanco S.A.\"") && sent.contains("\"id_banco\":4"));
    }

    @Test
    public void addressIsAddedFromPostalCodeAndAnotherDeleted() throws Exception {
        openProfile("token-cliente", 0);
        view(R.id.textview_add_address).performClick();
        Backend.waitFor(() -> screen() instanceof AddAddressFragment);
        // Typing the postal code and then moving focus from it to the number field starts the
        // lookup that fills street and city.
        view(R.id.add_address).performClick();
        type(R.id.edittext_address_cep, "20040002");
        view(R.id.edittext_address_cep).requestFocus();
        view(R.id.edittext_address_number).requestFocus();
        Backend.waitFor(() -> "Rua Exemplo do Centro".equals(((EditText) view(R.id.edittext_address_street)).getText().toString()));
        assertEquals("Rio de Janeiro", ((EditText) view(R.id.edittext_address_city)).getText().toString());
        type(R.id.edittext_address_number, "20");
        view(R.id.add_new_address_button).performClick();

        // Three rows means the new address joined the two seeded ones.
        Backend.waitFor(() -> screen() instanceof PerfilFragment && ((RecyclerView) view(R.id.recycler_view_perfil)).getAdapter() != null
                && ((RecyclerView) view(R.id.recycler_view_perfil)).getAdapter().getItemCount() == 3);
        String added = null;
        for (JsonElement e : server.data.getAsJsonArray("enderecos")) {
            JsonObject a = e.getAsJsonObject();
            // Joins state, number and owner id so one assertion covers all three: RJ from the
            // lookup, 20 as typed, and 1 for the client.
            if ("Rua Exemplo do Centro".equals(text(a, "rua"))) added = text(a, "estado") + " " + text(a, "numero") + " " + a.get("idUsuario");
        }
        assertEquals("RJ 20 1", added);

        settle();
        RecyclerView list = (RecyclerView) view(R.id.recycler_view_perfil);
        // Row 0 is the seeded address with id 1; the loop below checks that it is gone from the
        // server.
        View row = list.getChildAt(0);
        assertEquals("Praça da Sé", ((TextView) row.findViewById(R.id.txt_perfil_item_rua)).getText().toString());
        row.findViewById(R.id.img_perfil_erase).performClick();

        Backend.waitFor(() -> "Excluido com Sucesso".equals(ShadowToast.getTextOfLatestToast()));
        for (JsonElement e : server.data.getAsJsonArray("enderecos")) {
            assertFalse("1".equals(text(e.getAsJsonObject(), "id")));
        }
        // The list shrinks without a reload.
        assertEquals(2, list.getAdapter().getItemCount());

        // An address opened for editing saves with only its number changed.
        settle();
        // After the deletion, row 0 holds the address with id 2.
        list.getChildAt(0).findViewById(R.id.img_perfil_edit).performClick();
        Backend.waitFor(() -> screen() instanceof AddAddressFragment);
        type(R.id.edittext_address_number, "3500");
        view(R.id.add_new_address_button).performClick();
        Backend.waitFor(() -> "Endereço salvo com sucesso!".equals(ShadowToast.getTextOfLatestToast()));
        String number = null;
        for (JsonElement e : server.data.getAsJsonArray("enderecos")) {
            if ("2".equals(text(e.getAsJsonObject(), "id"))) number = text(e.getAsJsonObject(), "numero");
        }
        assertEquals("3500", number);
    }

    @Test
    public void passwordChangesOnlyWhenTheConfirmationMatches() throws Exception {
        openProfile("token-cliente", 0);
        String before = text(user(1), "senha");
        view(R.id.btnAlterPassword).performClick();
        Backend.waitFor(() -> screen() instanceof AlterPassWordFragment);
        type(R.id.edittext_alter_password_current_password, "123456");
        type(R.id.edittext_new_password, "654321");
        type(R.id.edittext_confirm_password, "654322");

        // Showing the confirmation changes only its own field to plain text and its own label to
        // Ocultar; the new-password label stays Mostrar.
        view(R.id.txt_view_confirm_password).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) view(R.id.edittext_confirm_password)).getInputType());
        assertEquals("Ocultar", ((TextView) view(R.id.txt_view_confirm_password)).getText().toString());
        assertEquals("Mostrar", ((TextView) view(R.id.txt_view_new_password)).getText().toString());
        // Shown then hidden again, both new fields are masked text password fields.
        view(R.id.txt_view_confirm_password).performClick();
        view(R.id.txt_view_new_password).performClick();
        view(R.id.txt_view_new_password).performClick();
        // The masked type that both fields must return to once hidden again.
        int password = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        assertEquals(password, ((EditText) view(R.id.edittext_confirm_password)).getInputType());
        assertEquals(password, ((EditText) view(R.id.edittext_new_password)).getInputType());

        view(R.id.btnSaveAlterar).performClick();
        // A mismatch is flagged on the new-password field before any request is made, so the
        // stored password stays as it was.
        assertEquals("As senhas devem ser iguais.", ((EditText) view(R.id.edittext_new_password)).getError().toString());
        settle();
        assertEquals(before, text(user(1), "senha"));

        type(R.id.edittext_alter_password_current_password, "000000");
        type(R.id.edittext_confirm_password, "654321");
        view(R.id.btnSaveAlterar).performClick();
        // The wrong current password 000000 is reported on the current-password field.
        assertEquals("Senha atual incorreta.",
                ((EditText) view(R.id.edittext_alter_password_current_password)).getError().toString());

        type(R.id.edittext_alter_password_current_password, "123456");
        view(R.id.btnSaveAlterar).performClick();

        // Success returns to the profile form with a toast, and the stored password is replaced.
        Backend.waitFor(() -> screen() instanceof PerfilFragment);
        assertEquals("Senha alterada com sucesso!", ShadowToast.getTextOfLatestToast());
        assertEquals("654321", text(user(1), "senha"));
    }

    @Test
    public void refusedPasswordSaveHidesTheProgressBar() throws Exception {
        openProfile("token-cliente", 0);
        view(R.id.btnAlterPassword).performClick();
        Backend.waitFor(() -> screen() instanceof AlterPassWordFragment);
        type(R.id.edittext_alter_password_current_password, "123456");
        type(R.id.edittext_new_password, "654321");
        type(R.id.edittext_confirm_password, "654321");
        // Removing the client's token makes the server refuse the save; the test then checks that
        // the progress bar is hidden again and the toast is shown.
        server.data.getAsJsonObject("tokens").remove("token-cliente");

        view(R.id.btnSaveAlterar).performClick();
        Backend.waitFor(() -> view(R.id.progress_bar_alter_password).getVisibility() == View.GONE);
        assertEquals("Senha atual incorreta.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoredProfilePresentersSendTheirRequestsAgain() throws Exception {
        Client client = new Client();
        client.email = "restored@example.com";
        AlterPassWordPresenter password = new AlterPassWordPresenter();
        // create(null) starts each presenter with no saved state.
        password.create(null);
        password.savePerfil(client, "token token-cliente");
        AddAddressPresenter address = new AddAddressPresenter();
        address.create(null);
        address.setAddress(null, "01310100", "Rua Restaurada", "1", "", "São Paulo", "SP", "Centro", "token token-cliente");
        Bundle passwordState = new Bundle(), addressState = new Bundle();
        // Each presenter has a request under way when its state is saved into a Bundle.
        password.save(passwordState);
        address.save(addressState);

        // Presenters created from those Bundles must start the same requests again.
        new AlterPassWordPresenter().create(passwordState);
        new AddAddressPresenter().create(addressState);
        // Splitting the log on a marker gives one more part than there are occurrences (text with
        // the marker twice splits into 3 parts), so length 3 means two requests carried it: the
        // first and the restarted one.
        Backend.waitFor(() -> server.asked.toString().split("restored@example.com").length == 3
                && server.asked.toString().split("Rua Restaurada").length == 3);
    }
}
