/*
 * Covers account creation and upkeep in LoginActivity against a fresh ReplacementServer: client
 * and dealer sign-up, password recovery, Facebook login and the profile photo in the drawer
 * header. Each test marks the welcome tutorial as seen, so finished flows lead to MainActivity
 * unless a test sets the flag back. The helpers type into fields of the current `login` activity,
 * click and then drain the main looper. Results are checked on screen (field errors, toasts, the
 * next started activity) and in server.data, where user records are found by email. Facebook tests
 * set a system property and the current access token, which tearDown resets. The last test saves
 * sign-up presenters to a Bundle and checks that restored ones resend their requests, counted in
 * server.asked.
 */
package br.com.tortevio.racco.modules.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.facebook.AccessToken;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import br.com.tortevio.racco.Backend;
import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.main.MainActivity;
import br.com.tortevio.racco.modules.main.TabFragment;
import br.com.tortevio.racco.modules.model.Address;
import br.com.tortevio.racco.modules.model.Client;
import br.com.tortevio.racco.modules.tutorial.PrefManager;
import br.com.tortevio.racco.modules.tutorial.WelcomeDealerActivity;
import br.com.tortevio.racco.server.ReplacementServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Sign-up as client and as dealer, password recovery, Facebook login and the profile photo. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private ReplacementServer server;
    private Context app;
    private SharedPreferences settings;
    /**
     * Set by openLogin; every helper that looks up views needs openLogin to have run first.
     */
    private AppCompatActivity login;

    @Before
    public void setUp() {
        server = Backend.start();
        app = RuntimeEnvironment.getApplication();
        settings = app.getSharedPreferences(app.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        // Without this, a successful login leads to the welcome tutorial instead of MainActivity.
        new PrefManager(app).setFirstTimeLaunch(false);
    }

    @After
    public void tearDown() {
        System.clearProperty("racco.facebook.token");
        // Both are reset so that no Facebook session carries over into the next test.
        AccessToken.setCurrentAccessToken(null);
        server.shutdown();
    }

    private void openLogin() {
        // setup drives the activity through create, start and resume, so its first fragment is in
        // place.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void click(int id) {
        login.findViewById(id).performClick();
        // Idling the main looper runs work the click posted, such as fragment transactions, before
        // the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText type(int id, String text) {
        EditText field = (EditText) login.findViewById(id);
        // Focusing each field in turn takes focus off the previous one, which is what sets off
        // checks done on focus loss.
        field.requestFocus();
        field.setText(text);
        return field;
    }

    private Fragment screen() {
        return login.getSupportFragmentManager().findFragmentById(R.id.login_fragment);
    }

    private Intent nextScreen() throws Exception {
        Backend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Besides starting the next screen, the login activity must finish itself.
        assertTrue(login.isFinishing());
        return shadowOf(login).getNextStartedActivity();
    }

    private JsonObject user(String email) {
        // Entries without an email are skipped; the first match is returned, or null if no user
        // has that email.
        for (JsonElement u : server.data.getAsJsonArray("usuarios")) {
            if (u.getAsJsonObject().has("email") && email.equals(u.getAsJsonObject().get("email").getAsString())) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private void fillSignUp(String name, String email, String phone) {
        type(R.id.edittext_signup_name, name);
        type(R.id.edittext_signup_email, email);
        type(R.id.edittext_signup_phone, phone);
        type(R.id.edittext_signup_password, "segredo1");
        type(R.id.edittext_signup_confirm_password, "segredo1");
        // A single click checks the terms box, so this helper is meant to run once per form.
        click(R.id.checkbox_terms_of_use);
    }

    private static String headerName(MainActivity main) {
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        return ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_header_name)).getText().toString();
    }

    @Test
    public void clientSignsUpAndReachesMainButNotWithATenDigitPhone() throws Exception {
        openLogin();
        click(R.id.signup_layout);
        // This phone number has ten digits, which the form must reject.
        fillSignUp("Eva Nova", "eva@example.com", "1191234567");
        click(R.id.signup_button);

        EditText phone = (EditText) login.findViewById(R.id.edittext_signup_phone);
        // The ten-digit number gets the required-field error, and the sign-up layout stays
        // visible.
        assertEquals(app.getString(R.string.required_field), String.valueOf(phone.getError()));
        assertEquals(View.VISIBLE, login.findViewById(R.id.linear_layout_sign_up).getVisibility());

        // The same number with eleven digits is accepted, and the user is stored with it.
        type(R.id.edittext_signup_phone, "11912345678");
        click(R.id.signup_button);
        Intent next = nextScreen();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("11912345678", user("eva@example.com").get("celular").getAsString());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The header name comes from the signed-in user, so this also shows that the new account's
        // token works.
        Backend.waitFor(() -> "Eva Nova".equals(headerName(main)));
    }

    /** Fills the first sign-up step as a dealer and goes on to the additional-info step. */
    private void openDealerSignUp() throws Exception {
        openLogin();
        click(R.id.signup_layout);
        fillSignUp("Helena Consultora", "helena@example.com", "11934567890");
        // Switching to dealer shows the retailer and CPF fields typed into next.
        click(R.id.switch_user_type);
        type(R.id.edittext_signup_retalier, "2002");
        type(R.id.edittext_signup_cpf, "62819482112");
        final View next = login.findViewById(R.id.signup_button);
        // The code is checked once its field loses focus; the button leads on once the answer is in.
        Backend.waitFor(() -> screen() instanceof SignUpDealerAdditionalInfoFragment || !next.performClick());
    }

    @Test
    public void dealerSignsUpWithTheAddressFromThePostalCode() throws Exception {
        // The extra bank is appended to the list; the dealer below is still expected to end up
        // with bank id 1 at spinner position 0.
        server.data.getAsJsonArray("bancos").add(new JsonParser().parse("{\"id\": 9, \"nome\": \"Banco do Brasil S.A. Digital\"}"));
        openDealerSignUp();

        final Spinner bank = (Spinner) login.findViewById(R.id.spn_bank_singnup_bank);
        // A set adapter shows that the bank list has arrived.
        Backend.waitFor(() -> bank.getAdapter() != null);
        type(R.id.edittext_signup_cep, "01310100");
        // Typing the number takes focus off the postal-code field; the wait that follows holds
        // until the street has been filled from the postal code.
        type(R.id.edittext_signup_address_number, "1500");
        final EditText street = (EditText) login.findViewById(R.id.edittext_signup_address);
        Backend.waitFor(() -> "Avenida Paulista".equals(street.getText().toString()));
        bank.setSelection(0);
        ((Spinner) login.findViewById(R.id.spn_type_account_bank_singnup_bank)).setSelection(1);
        type(R.id.edittext_signup_account_number, "4321");
        type(R.id.edittext_signup_routing_number, "98765-1");
        type(R.id.edittext_signup_name_owner, "Helena Consultora");
        type(R.id.edittext_signup_cpf_owner, "62819482112");
        click(R.id.signup_button);

        Intent main = nextScreen();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        JsonObject dealer = user("helena@example.com");
        assertEquals("REPRESENTANTE", dealer.get("perfil").getAsString());
        assertEquals("4321", dealer.get("agencia").getAsString());
        assertEquals("98765-1", dealer.get("conta").getAsString());
        assertEquals("POUPANCA", dealer.get("operacao").getAsString());
        assertEquals(1, dealer.get("id_banco").getAsInt());
        // Value 1 under user_perfil marks a dealer in the local settings.
        assertEquals(1, settings.getInt("user_perfil", 0));
        // The neighbourhood was never typed, so its presence shows that the address saved comes
        // from the postal-code lookup.
        assertTrue(server.data.get("enderecos").toString().contains("\"bairro\":\"Bela Vista\""));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // A signed-up dealer's main screen opens on the tab fragment.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof TabFragment);
    }

    @Test
    public void dealerSignUpWithoutTheBankListAsksForABank() throws Exception {
        // The bank list request fails, so the bank spinner never gets its list.
        server.data.add("bancos", new JsonPrimitive(0));
        // Replacing the bancos array with a number is what makes the bank list request fail.
        openDealerSignUp();

        click(R.id.signup_button);
        // With no bank list, the form shows the bank toast and stays on the additional-info step.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.toastBank)));
        assertTrue(screen() instanceof SignUpDealerAdditionalInfoFragment);
    }

    @Test
    public void passwordRecoveryNeedsAKnownEmail() throws Exception {
        openLogin();
        // The empty email is refused at once with a toast, before any request.
        click(R.id.textview_forget_password);
        click(R.id.forgot_password_button);
        assertEquals("Insira um email válido.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof ForgotPasswordFragment);

        type(R.id.edittext_forget_password_email, "ninguem@example.com");
        click(R.id.forgot_password_button);
        Backend.waitFor(() -> "Email não encontrado.".equals(ShadowToast.getTextOfLatestToast()));
        // After the server answers that the email is unknown, the button must be enabled again so
        // the user can retry.
        assertTrue(login.findViewById(R.id.forgot_password_button).isEnabled());

        type(R.id.edittext_forget_password_email, "cliente@example.com");
        click(R.id.forgot_password_button);
        Backend.waitFor(() -> screen() instanceof LoginFragment);
        assertEquals("Você receberá um email com sua nova senha.", ShadowToast.getTextOfLatestToast());
        // The server's emails record must name the recipient of the new password.
        assertTrue(server.data.get("emails").toString().contains("cliente@example.com"));
    }

    @Test
    public void facebookLoginOfTheSeededUser() throws Exception {
        // The Facebook tests use different values of this property and end up with different
        // accounts: this one signs in as the seeded user 2.
        System.setProperty("racco.facebook.token", "fb-token-maria");
        openLogin();
        click(R.id.login_facebook);

        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        String token = settings.getString("user_token", null);
        // The token saved in settings must map to user 2 in the server's tokens.
        assertEquals(2, server.data.getAsJsonObject("tokens").get(token).getAsInt());

        // A dealer who has not seen the tutorial gets the dealer one, as after a form login.
        user("maria@example.com").addProperty("perfil", "REPRESENTANTE");
        new PrefManager(app).setFirstTimeLaunch(true);
        // Clearing settings and the access token removes the stored login; otherwise the new
        // LoginActivity would skip the form, as LoginTest shows for a stored token.
        settings.edit().clear().commit();
        AccessToken.setCurrentAccessToken(null);
        openLogin();
        click(R.id.login_facebook);
        assertEquals(WelcomeDealerActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void facebookUserWithoutPhoneCompletesTheSignUp() throws Exception {
        System.setProperty("racco.facebook.token", "fb-token-joana");
        openLogin();
        click(R.id.login_facebook);
        // This Facebook user has no phone, so login stops on the sign-up form with the email
        // already filled.
        Backend.waitFor(() -> screen() instanceof SignUpFragment);

        assertEquals("joana@example.com", ((EditText) login.findViewById(R.id.edittext_signup_email)).getText().toString());
        type(R.id.edittext_signup_phone, "11955554444");
        type(R.id.edittext_signup_password, "segredo1");
        type(R.id.edittext_signup_confirm_password, "segredo1");
        click(R.id.checkbox_terms_of_use);
        click(R.id.signup_button);
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("11955554444", user("joana@example.com").get("celular").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headerPhotoIsUploadedAndShown() throws Exception {
        MainActivity main = Backend.signIn("token-cliente", 0);
        final ImageView photo = (ImageView) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.nav_header_photo);
        // A 3 by 5 image whose 15 pixels are all set to red: i % 3 gives the column and i / 3 the
        // row, so i = 7 sets column 1, row 2.
        BufferedImage image = new BufferedImage(3, 5, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 15; i++) {
            image.setRGB(i % 3, i / 3, 0xFF0000);
        }
        File png = new File(app.getCacheDir(), "picked.png");
        ImageIO.write(image, "png", png);
        // The file's bytes are kept to compare with what the server receives; the upload is
        // expected under key 1 in server.photos.
        final byte[] bytes = Files.readAllBytes(png.toPath());

        photo.performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Answers the picker request as a gallery would, with the PNG's file URI.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Backend.waitFor(() -> Arrays.equals(bytes, server.photos.get(1L)));
        // getCurrent unwraps drawables that hold another one; a red pixel at (1, 1) shows the
        // header shows the picked image.
        Backend.waitFor(() -> photo.getDrawable() != null && photo.getDrawable().getCurrent() instanceof GlideBitmapDrawable
                && ((GlideBitmapDrawable) photo.getDrawable().getCurrent()).getBitmap().getPixel(1, 1) == Color.RED);

        // Without its token, the client's second upload is refused, and the failure toast below is
        // expected.
        server.data.getAsJsonObject("tokens").remove("token-cliente");
        photo.performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        Backend.waitFor(() -> "Não foi possível enviar a foto.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void restoredSignUpPresentersSendTheirRequestsAgain() throws Exception {
        SignUpPresenter signUp = new SignUpPresenter();
        // create(null) starts each presenter with no saved state.
        signUp.create(null);
        signUp.signup("ana.restored@example.com", "11912345678", "Ana", "segredo1", "segredo1", "CLIENTE");
        SignUpDealerAdditionalInfoPresenter dealer = new SignUpDealerAdditionalInfoPresenter();
        dealer.create(null);
        Client client = new Client();
        client.email = "bia.restored@example.com";
        dealer.savePerfil(client, new Address("01310100", "Avenida Paulista", "1500", "", "São Paulo", "SP", "Bela Vista"));
        Bundle signUpState = new Bundle(), dealerState = new Bundle();
        // Each presenter saves its pending requests into its own Bundle.
        signUp.save(signUpState);
        dealer.save(dealerState);

        new SignUpPresenter().create(signUpState);
        new SignUpDealerAdditionalInfoPresenter().create(dealerState);
        // Splitting on an email gives three pieces when it occurs twice with text after it, so
        // each request must reach the server once before saving and once after restoring.
        Backend.waitFor(() -> server.asked.toString().split("ana.restored@example.com").length == 3
                && server.asked.toString().split("bia.restored@example.com").length == 3);
    }
}
