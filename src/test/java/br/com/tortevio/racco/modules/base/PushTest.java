/*
 * Runs end-to-end push scenarios under Robolectric against a replacement server that is started
 * before each test and shut down after it. A data push goes through the messaging service, and the
 * content intent of the posted notification is recovered. MainActivity is then opened with that
 * intent after the session is seeded and the tutorial marked as seen. Backend.waitFor idles the
 * looper until the expected fragment, dialog text or title appears. The last two tests read the
 * server's data map while holding a lock on the server.
 */
package br.com.tortevio.racco.modules.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import br.com.tortevio.racco.Backend;
import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.login.LoginActivity;
import br.com.tortevio.racco.modules.main.MainActivity;
import br.com.tortevio.racco.modules.main.dealer.open.detailSale.WaitingDealerProposalFragment;
import br.com.tortevio.racco.modules.notification.client.ProposeFutureClientFragment;
import br.com.tortevio.racco.modules.notification.dealer.ProposeFutureDealerFragment;
import br.com.tortevio.racco.modules.tutorial.PrefManager;
import br.com.tortevio.racco.server.ReplacementServer;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private ReplacementServer server;
    private Context app;

    @Before
    public void setUp() {
        server = Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /** Hands a data push to the messaging service and returns the intent of the notification it posts. */
    private Intent push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments are read as key and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Counts the notifications before the push, so the new one is found at index posted and
        // exactly one must be added.
        int posted = shadowOf(manager).size();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        assertEquals(posted + 1, shadowOf(manager).size());
        // The content intent is a PendingIntent; its shadow gives back the intent it wraps.
        return shadowOf(shadowOf(manager).getAllNotifications().get(posted).contentIntent).getSavedIntent();
    }

    /** Opens the notification's intent in a new MainActivity, signed in with a seeded token. */
    private ActivityController<MainActivity> open(Intent intent, String token, int perfil) {
        // Same seeding as Backend.signIn, but the activity starts with the notification's intent
        // instead of a plain launch intent.
        new PrefManager(app).setFirstTimeLaunch(false);
        app.getSharedPreferences(app.getString(R.string.sharedPrefs), Context.MODE_PRIVATE).edit()
                .putString("user_token", token).putInt("user_perfil", perfil).commit();
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static Fragment screen(MainActivity main) {
        // The fragment currently shown in MainActivity's content frame.
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives an empty text when there is no dialog or no such view, so waitFor conditions can
        // poll without throwing.
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(id);
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void clientProposalPushShowsTheProposalOfThatOrder() throws Exception {
        final MainActivity main = open(push("tipo", "POP", "pedido", "1003", "titulo", "Nova proposta"),
                "token-cliente", 0).get();

        // Passes once the client proposal screen is shown and its dialog's order number ends with
        // the pushed order 1003.
        Backend.waitFor(() -> screen(main) instanceof ProposeFutureClientFragment && dialogText(R.id.txt_dialog_num_order).endsWith("#1003"));
    }

    @Test
    public void dealerPushesShowTheOutcomeOrTheOrderAwaitingHim() throws Exception {
        ActivityController<MainActivity> controller = open(push("tipo", "APL", "pedido", "1004"), "token-revendedor1", 1);
        final MainActivity main = controller.get();
        Backend.waitFor(() -> screen(main) instanceof ProposeFutureDealerFragment
                && "Sua proposta foi aceita".equals(dialogText(R.id.txt_title_dialog)));
        // Closes the outcome dialog before the second push arrives.
        ShadowDialog.getLatestDialog().dismiss();

        // Another push reaches the open activity (singleTop); the order's status picks the screen.
        controller.newIntent(push("tipo", "PED", "pedido", "1008"));
        // Checked right after newIntent, before the looper has run the work that follows it.
        assertEquals(View.VISIBLE, main.findViewById(R.id.relative_progress_bar).getVisibility());
        Backend.waitFor(() -> screen(main) instanceof WaitingDealerProposalFragment
                && "Pedido #1008".equals(String.valueOf(main.getSupportActionBar().getTitle())));
        // After the screen switch the overlay is hidden again and the static content frame is
        // visible.
        assertEquals(View.GONE, main.findViewById(R.id.relative_progress_bar).getVisibility());
        assertEquals(View.VISIBLE, MainActivity.frameLayout.getVisibility());
    }

    @Test
    public void urlPushWithoutOrderOpensTheBrowser() throws Exception {
        // The push carries a url but no order key.
        MainActivity main = open(push("tipo", "URL", "url", "http://127.0.0.1/promo"), "token-cliente", 0).get();

        // Reads the browser intent from the shadow's queue of activities started by MainActivity.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/promo", browser.getDataString());
    }

    @Test
    public void loginRegistersTheDevice() throws Exception {
        new PrefManager(app).setFirstTimeLaunch(false);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edittext_login_email)).setText("cliente@example.com");
        ((EditText) login.findViewById(R.id.edittext_login_password)).setText("123456");
        login.findViewById(R.id.button_login).performClick();

        // The device token the app registers; the server's dispositivos list must come to contain
        // it.
        final String fcm = FirebaseInstanceId.getInstance().getToken();
        Backend.waitFor(() -> {
            // Reads server.data while holding the server's lock, the same monitor PushTest uses in
            // every read.
            synchronized (server) {
                return server.data.get("dispositivos").toString().contains(fcm);
            }
        });
    }

    @Test
    public void showcaseSendsItsNavigationLog() throws Exception {
        // Signing in lands on MainActivity, and the test waits for VITRINE to appear in the
        // server's navegacao list.
        Backend.signIn("token-cliente", 0);

        Backend.waitFor(() -> {
            synchronized (server) {
                return server.data.get("navegacao").toString().contains("VITRINE");
            }
        });
    }
}
