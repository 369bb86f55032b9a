/*
 * Covers how LoginActivity gets a user in and out against a fresh ReplacementServer: form login, a
 * wrong password, a stored token that skips the form, the first-login tutorial, logout, and a
 * LoginPresenter restored from a Bundle. logIn builds a new LoginActivity on every call, and
 * nextScreen waits for the activity it starts and checks that the login activity finishes. Tests
 * then look at the Intent or build MainActivity from it. The app's shared preferences (user_token,
 * user_perfil) and PrefManager's first-launch flag are shared state that tests set before logging
 * in, because they decide which screen comes next.
 */
package br.com.tortevio.racco.modules.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import br.com.tortevio.racco.Backend;
import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.main.MainActivity;
import br.com.tortevio.racco.modules.model.UserDispositive;
import br.com.tortevio.racco.modules.tutorial.PrefManager;
import br.com.tortevio.racco.modules.tutorial.WelcomeClientActivity;
import br.com.tortevio.racco.modules.tutorial.WelcomeDealerActivity;
import br.com.tortevio.racco.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private ReplacementServer server;
    private Context app;
    private SharedPreferences settings;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        app = RuntimeEnvironment.getApplication();
        // The same preferences file the app uses, named by R.string.sharedPrefs, so the tests can
        // read and plant the stored token.
        settings = app.getSharedPreferences(app.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /** Fills the login form, taps "Entrar" and returns the screen the app opens next. */
    private Intent logIn(String email, String password) throws Exception {
        // A new activity on each call, so a second logIn in one test is a separate login.
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edittext_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.edittext_login_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        return nextScreen(login);
    }

    private static Intent nextScreen(final Activity activity) throws Exception {
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // On every successful path, the login activity must finish itself after starting the next
        // screen.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    private static MainActivity openMain(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String headerName(MainActivity main) {
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        return ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_header_name)).getText().toString();
    }

    @Test
    public void clientLogsInAndTheDrawerShowsTheName() throws Exception {
        // With the tutorial marked as seen, a successful login leads to MainActivity.
        new PrefManager(app).setFirstTimeLaunch(false);
        Intent next = logIn("cliente@example.com", "123456");

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(settings.getString("user_token", null));
        final MainActivity main = openMain(next);
        Backend.waitFor(() -> "Ana Cliente".equals(headerName(main)));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edittext_login_email)).setText("cliente@example.com");
        ((EditText) login.findViewById(R.id.edittext_login_password)).setText("wrong");
        login.findViewById(R.id.button_login).performClick();

        Backend.waitFor(() -> "Email ou senha incorreto!".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login stores no token and keeps the form open.
        assertNull(settings.getString("user_token", null));
        assertFalse(login.isFinishing());
    }

    @Test
    public void storedTokenGoesStraightToMain() throws Exception {
        new PrefManager(app).setFirstTimeLaunch(false);
        // commit writes synchronously, so the LoginActivity built next already sees the token.
        settings.edit().putString("user_token", "token-cliente").commit();

        // The form is never touched: the stored token alone must start the next screen.
        Intent next = nextScreen(Robolectric.buildActivity(LoginActivity.class).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // A dealer who has not finished the tutorial sees the dealer one, as after a form login.
        new PrefManager(app).setFirstTimeLaunch(true);
        // user_perfil 1 marks a dealer, which together with the first-launch flag selects the
        // dealer tutorial.
        settings.edit().putString("user_token", "token-revendedor1").putInt("user_perfil", 1).commit();
        next = nextScreen(Robolectric.buildActivity(LoginActivity.class).setup().get());
        assertEquals(WelcomeDealerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tutorialShowsOnTheFirstLoginOnly() throws Exception {
        // The first-launch flag is not cleared here, so this first login opens the client
        // tutorial.
        Intent next = logIn("cliente@example.com", "123456");
        assertEquals(WelcomeClientActivity.class.getName(), next.getComponent().getClassName());

        Activity welcome = Robolectric.buildActivity(WelcomeClientActivity.class, next).setup().get();
        // Clicks next until the tutorial starts an activity; if it never starts one, this loop
        // does not end.
        while (shadowOf(welcome).peekNextStartedActivity() == null) {
            welcome.findViewById(R.id.button_welcome_next).performClick();
        }
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new PrefManager(app).isFirstTimeLaunch());
        // Finishing the tutorial clears the local flag and must also be recorded on the server as
        // TUTORIAL_CLIENTE.
        Backend.waitFor(() -> server.data.toString().contains("TUTORIAL_CLIENTE"));

        // The second login skips the tutorial.
        next = logIn("cliente@example.com", "123456");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void logoutReturnsToTheLoginFormAndDropsTheCartChoices() throws Exception {
        MainActivity main = Backend.signIn("token-cliente", 0);
        // The choice that the cart's address picker stores.
        ((App) app).setSelectedAddress("Rua das Flores, 10");
        ((App) app).setSelectedAddressId("1");

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);

        // Read without waiting, because logout starts LoginActivity during the menu action itself.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(settings.getString("user_token", null));
        assertTrue(main.isFinishing());

        // A different user then signs in on the same App; the cart must show the placeholder
        // address and no selected id.
        MainActivity other = Backend.signIn("token-maria", 0);
        Toolbar toolbar = (Toolbar) other.findViewById(R.id.toolbar);
        // The toolbar menu is filled in after setup, so the cart item is waited for.
        Backend.waitFor(() -> toolbar.getMenu().findItem(R.id.shopping_cart) != null);
        toolbar.getMenu().performIdentifierAction(R.id.shopping_cart, 0);
        Backend.waitFor(() -> other.findViewById(R.id.textview_address) != null);
        assertEquals("Selecione", ((TextView) other.findViewById(R.id.textview_address)).getText().toString());
        assertNull(((App) app).getSelectedAddressId());
    }

    @Test
    public void restoredPresenterSendsItsRequestsAgainWithTheirValues() throws Exception {
        LoginPresenter presenter = new LoginPresenter();
        presenter.create(null);
        // The argument values are distinct strings, so each request can be counted in
        // server.asked.
        presenter.login("aGFzaA");
        presenter.tokenFCM(new UserDispositive("fcm-restored"), "Token token-cliente");
        Bundle state = new Bundle();
        presenter.save(state);

        new LoginPresenter().create(state);
        // Three pieces per string mean two occurrences: each request was sent before saving and
        // again by the restored presenter.
        Backend.waitFor(() -> server.asked.toString().split("aGFzaA").length == 3
                && server.asked.toString().split("fcm-restored").length == 3);
    }
}
