/*
 * Runs the password-recovery screen. It takes an email from a text field and hands it to
 * ForgotPasswordPresenter, which sends the request and calls back onItems on success or
 * onNetworkError on failure. While a request is pending, the send button is disabled and a
 * progress bar is shown; only the error path restores them, because the success path leaves the
 * screen. Each time the view is created it also sends a navigation log and sets up a transparent
 * toolbar whose back arrow goes back through the activity.
 */
package br.com.tortevio.racco.modules.login;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.APINAvigationLog;
import br.com.tortevio.racco.modules.base.ServerAPI;
import br.com.tortevio.racco.modules.model.enumerator.Screens;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import com.google.firebase.iid.FirebaseInstanceId;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

/**
 * Fragment de recuperação de senha
 */

@RequiresPresenter(ForgotPasswordPresenter.class)
public class ForgotPasswordFragment extends NucleusSupportFragment<ForgotPasswordPresenter> {

    /*Base de todos os elementos tela*/
    Toolbar toolbar;

    /*Elementos da layout*/
    EditText editTextEmail;
    /**
     * Disabled from submit until onNetworkError re-enables it, so taps while a request is pending
     * cannot start a second one.
     */
    RelativeLayout buttonSendEmail;
    /**
     * Made visible on submit and hidden again only in onNetworkError.
     */
    ProgressBar progressBarButtomPayment;

    /*Naveção tracking*/
    private APINAvigationLog apinAvigationLog;

    /**
     * Used here only to read the status bar height for the toolbar's top padding.
     */
    private BasicFunctions basicFunctions = new BasicFunctions();


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.forgot_password_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        /*Enviando tracking de naveção*/
        apinAvigationLog = new APINAvigationLog("", FirebaseInstanceId.getInstance().getToken(), Screens.ESQUCI_MINHA_SENHA.toString(),
                getString(R.string.app_name), Build.VERSION.RELEASE);
        // Runs in onViewCreated, so a log is sent again whenever the view is recreated, for
        // example on returning from the back stack.
        apinAvigationLog.sendNavigationLog();

        /*Toolbar*/
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitle("Recuperar Senha");
        //Deixando Toolbar totalmente transparent
        toolbar.getBackground().setAlpha(0);
        // With the background alpha at 0, this top padding equal to the status bar height keeps
        // the title and arrow below the status bar instead of under it.
        toolbar.setPadding(0, basicFunctions.getStatusBarHeight(getContext()), 0, 0);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // LoginFragment adds this screen to the back stack, so a back press through the
                // activity pops it and shows the login form again.
                getActivity().onBackPressed();
            }
        });

        /*Instaciando elementos da layout*/

        editTextEmail = (EditText) view.findViewById(R.id.edittext_forget_password_email);
        buttonSendEmail = (RelativeLayout) view.findViewById(R.id.forgot_password_button);
        progressBarButtomPayment = (ProgressBar) view.findViewById(R.id.progress_bar_buttom_payment);

        buttonSendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked: "a" or a single space is sent as is; any other
                // validation is left to the server.
                if (editTextEmail.getText().toString().length() > 0) {
                    progressBarButtomPayment.setVisibility(View.VISIBLE);
                    buttonSendEmail.setEnabled(false);
                    getPresenter().forgotPassword(editTextEmail.getText().toString());
                } else {
                    Toast.makeText(getContext(), "Insira um email válido.", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    public void onNetworkError(Throwable e) {
        // String.valueOf turns a null message into "null", which has no "406", so no toast is
        // shown. A message such as "406 Not Acceptable" shows the not-found toast. Every error,
        // matched or not, falls through to reset the button and spinner.
        if (String.valueOf(e.getMessage()).contains("406")) {
            Toast.makeText(getContext(), "Email não encontrado.", Toast.LENGTH_SHORT).show();
        }
        progressBarButtomPayment.setVisibility(View.GONE);
        buttonSendEmail.setEnabled(true);
    }

    /**
     * Delivered on the main thread by the presenter; message is the presenter's name and is not
     * used here.
     */
    public void onItems(ServerAPI.ForgotPasswordResponse forgotPasswordResponse, String message) {
        if (forgotPasswordResponse.status) {
            Toast.makeText(getContext(), "Você receberá um email com sua nova senha.", Toast.LENGTH_SHORT).show();
        }
        // The screen is left whether status is true or false; a false status just shows no toast.
        getActivity().onBackPressed();
    }
}
