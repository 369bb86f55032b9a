package br.com.tortevio.racco.modules.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import br.com.tortevio.racco.R;

/**
 * Launcher: holds LoginFragment and the sign-up screens it opens in R.id.login_fragment.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.login_fragment, new LoginFragment()).commit();
        }
    }

    /**
     * An in-app screen opened from the login screens lets the user in: this activity leaves the
     * back stack, so Back does not log in again.
     */
    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        super.startActivityFromFragment(fragment, intent, requestCode, options);
        if (intent.getComponent() != null) {
            finish();
        }
    }
}
