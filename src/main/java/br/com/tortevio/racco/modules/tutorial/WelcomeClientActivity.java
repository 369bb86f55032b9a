/*
 * Steps through a string-array resource one page at a time, using a single text view and a single
 * button, and sends a navigation log when created. Each click moves the page index forward until
 * the last page. On the last page the click marks the tutorial as seen in PrefManager, opens
 * MainActivity and finishes. Subclasses change the pages and the logged screen by overriding
 * screen and pagesArray, which onCreate calls.
 */
package br.com.tortevio.racco.modules.tutorial;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.APINAvigationLog;
import br.com.tortevio.racco.modules.main.MainActivity;
import br.com.tortevio.racco.modules.model.enumerator.Screens;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Tutorial pages shown on the first login; the last page opens MainActivity.
 */
public class WelcomeClientActivity extends AppCompatActivity {

    private String[] pages;
    /**
     * Index into pages; starts at 0 and only grows, never past pages.length - 1.
     */
    private int page = 0;
    private TextView textViewPage;
    private Button buttonNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);

        /*Enviando tracking de naveção*/
        String token = getSharedPreferences(getString(R.string.sharedPrefs), MODE_PRIVATE).getString("user_token", "");
        // screen() is overridable, so a subclass's screen is the one logged; the stored token is
        // sent with a "token " prefix, or as an empty token when none is stored.
        new APINAvigationLog("token " + token, FirebaseInstanceId.getInstance().getToken(), screen().toString(),
                getString(R.string.app_name), Build.VERSION.RELEASE).sendNavigationLog();

        pages = getResources().getStringArray(pagesArray());
        textViewPage = (TextView) findViewById(R.id.textview_welcome_page);
        buttonNext = (Button) findViewById(R.id.button_welcome_next);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With three pages, clicks move page from 0 to 1 to 2; the click on page 2 takes
                // the else branch.
                if (page < pages.length - 1) {
                    page++;
                    showPage();
                } else {
                    // Writing false before leaving is what makes PrefManager.isFirstTimeLaunch
                    // stop reporting a first launch.
                    new PrefManager(WelcomeClientActivity.this).setFirstTimeLaunch(false);
                    startActivity(new Intent(WelcomeClientActivity.this, MainActivity.class));
                    finish();
                }
            }
        });
        // Shows the first page; without it the text view keeps the layout's text until the first
        // click.
        showPage();
    }

    private void showPage() {
        textViewPage.setText(pages[page]);
        // The last page labels the button "Começar", since its click leaves the tutorial.
        buttonNext.setText(page < pages.length - 1 ? "Próximo" : "Começar");
    }

    protected Screens screen() {
        return Screens.TUTORIAL_CLIENTE;
    }

    protected int pagesArray() {
        return R.array.welcome_client_pages;
    }
}
