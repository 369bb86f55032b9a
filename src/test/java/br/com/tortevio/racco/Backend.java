package br.com.tortevio.racco;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import br.com.tortevio.racco.modules.main.MainActivity;
import br.com.tortevio.racco.modules.tutorial.PrefManager;

import br.com.tortevio.racco.server.ReplacementServer;

import java.io.File;
import java.net.URI;
import java.util.concurrent.Callable;

/**
 * Starts a fresh replacement server for each test on the loopback port that the build points
 * racco.endpoint at.
 */
public final class Backend {

    private Backend() {
    }

    public static ReplacementServer start() {
        int port = URI.create(System.getProperty("racco.endpoint")).getPort();
        return ReplacementServer.start(port, new File("stubs/server/seed.json"));
    }

    /**
     * Opens MainActivity as a user already signed in with a seeded token (perfil 0 = client,
     * 1 = dealer) who has seen the tutorial.
     */
    public static MainActivity signIn(String token, int perfil) {
        Context app = RuntimeEnvironment.getApplication();
        new PrefManager(app).setFirstTimeLaunch(false);
        app.getSharedPreferences(app.getString(R.string.sharedPrefs), Context.MODE_PRIVATE).edit()
                .putString("user_token", token).putInt("user_perfil", perfil).commit();
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    /**
     * Runs the paused main looper until the condition holds, for at most twenty seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 20 s");
    }
}
