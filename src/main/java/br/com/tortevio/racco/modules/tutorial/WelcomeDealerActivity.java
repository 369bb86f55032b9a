package br.com.tortevio.racco.modules.tutorial;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.model.enumerator.Screens;

/**
 * The dealer's tutorial: the client's screen with the dealer's pages and log.
 */
public class WelcomeDealerActivity extends WelcomeClientActivity {

    @Override
    protected Screens screen() {
        return Screens.TUTORIAL_REVEDEDOR;
    }

    @Override
    protected int pagesArray() {
        return R.array.welcome_dealer_pages;
    }
}
