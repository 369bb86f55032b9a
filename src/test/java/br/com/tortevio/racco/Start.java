/*
 * Runs as a single Robolectric test. It starts the loopback server, builds LoginActivity through
 * setup, lets the main looper run, then walks the view tree depth-first and prints each visible
 * text. The server is shut down in finally, even when a step throws.
 */
package br.com.tortevio.racco;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.tortevio.racco.modules.login.LoginActivity;
import br.com.tortevio.racco.server.ReplacementServer;

/**
 * The start command of the README: the replacement server on loopback, the app's launcher
 * under Robolectric, and the texts on its screen printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ReplacementServer server = Backend.start();
        try {
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // A condition that is already true idles the main looper once, so posted work runs
            // before the screen is read.
            Backend.waitFor(() -> true);
            System.out.println("== " + login.getTitle());
            print(login.getWindow().getDecorView());
        } finally {
            server.shutdown();
        }
    }

    private static void print(View view) {
        // Skips gone or invisible views along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A text view with no text prints its hint in brackets instead.
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
