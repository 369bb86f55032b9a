/*
 * Lets a user change their password: the client passed in the arguments is read, the three
 * password fields are checked locally, and AlterPassWordPresenter is asked to send the client with
 * the new password and a token from shared preferences. The presenter calls back onSavePerfil on
 * success, which shows a toast, hides the progress bar and pops the back stack, or onNetworkError
 * on failure. settings is set in onCreateView and read by the save click set up in onViewCreated.
 * Three show/hide labels each flip one boolean and switch how one field displays its text.
 */
package br.com.tortevio.racco.modules.perfil;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.model.Client;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

/**
 * The annotation makes the Nucleus base fragment create and attach an AlterPassWordPresenter,
 * which getPresenter returns in the save click.
 */
@RequiresPresenter(AlterPassWordPresenter.class)
public class AlterPassWordFragment extends NucleusSupportFragment<AlterPassWordPresenter> {

    private SharedPreferences settings;
    private Client clients;
    private EditText edtCurrentPassWord,edtNewPassWord,edtConfirmPassWord;
    private ProgressBar progressBar;
    private TextView txtShowHideCurrentPassowrd, txtShowHideNewPassowrd, txtShowHideConfirmPassWord;
    private Button btnAlterSenha;
    private LinearLayout linearPassWordNull;
    /**
     * Each flag records whether the matching field currently shows plain text; all start false,
     * matching masked fields, and each label's click flips its own flag.
     */
    private boolean displayCurrentPassWord = false,displayNewPassWord = false,displayConfirmPassWord = false;

    /**
     * Stores the client as a serializable argument under "client", the same key onCreate reads
     * back.
     */
    static AlterPassWordFragment newInstance(Client clients) {
        Bundle args = new Bundle();
        args.putSerializable("client", clients);
        AlterPassWordFragment f = new AlterPassWordFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asking for an options menu makes the framework call the two menu callbacks below, and
        // both clear the menu, so this screen shows no option items.
        setHasOptionsMenu(true);
        clients = new Client();
        // getArguments is dereferenced here, so the fragment must be built through newInstance or
        // otherwise given arguments holding a Client under "client".
        clients = (Client) getArguments().getSerializable("client");

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The preferences opened here are where the save click reads "user_token".
        settings = getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context
                .MODE_PRIVATE);
        View rootView = inflater.inflate(R.layout.alter_password, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        // The cast assumes the host activity is an AppCompatActivity that has a support action
        // bar.
        activity.getSupportActionBar().setTitle("Alterar Senha");

        edtCurrentPassWord = (EditText) view.findViewById(R.id.edittext_alter_password_current_password);
        edtNewPassWord = (EditText) view.findViewById(R.id.edittext_new_password);
        edtConfirmPassWord = (EditText) view.findViewById(R.id.edittext_confirm_password);
        txtShowHideCurrentPassowrd = (TextView) view.findViewById(R.id.txt_current_password);
        txtShowHideNewPassowrd = (TextView) view.findViewById(R.id.txt_view_new_password);
        txtShowHideConfirmPassWord = (TextView) view.findViewById(R.id.txt_view_confirm_password);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_alter_password);
        linearPassWordNull = (LinearLayout) view.findViewById(R.id.linear_obs_password_null);

        btnAlterSenha = (Button) view.findViewById(R.id.btnSaveAlterar);

        // A null senha means the client has no password yet; the notice layout is shown and
        // validateFields then skips every current-password check.
        if (clients.senha == null) {
            linearPassWordNull.setVisibility(View.VISIBLE);
        }

        btnAlterSenha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The progress bar is shown only when validation passes. onSavePerfil hides it
                // again on success, onNetworkError on failure.
                if (validateFields()) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The new password is written into the client before sending, so the presenter
                    // sends that client with senha replaced. The token gets a "token " prefix;
                    // with no stored "user_token" the default makes it "token token".
                    clients.senha =edtNewPassWord.getText().toString();
                    getPresenter().savePerfil(clients, "token " + settings.getString("user_token", "token"));
                }

            }
        });

        txtShowHideCurrentPassowrd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This toggle only swaps the transformation method and leaves the input type as it
                // is.
                if (displayCurrentPassWord){
                    displayCurrentPassWord = false;
                    edtCurrentPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    txtShowHideCurrentPassowrd.setText(getString(R.string.msgShowPassWord));
                } else {
                    displayCurrentPassWord = true;
                    edtCurrentPassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    txtShowHideCurrentPassowrd.setText(getString(R.string.msgHidePassWord));
                }
            }
        });

        txtShowHideNewPassowrd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding sets both the transformation method and the password input type; showing
                // only sets plain text input type, which drops the password variation so the text
                // shows.
                if (displayNewPassWord){
                    displayNewPassWord = false;
                    edtNewPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edtNewPassWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    txtShowHideNewPassowrd.setText(getString(R.string.msgShowPassWord));
                } else {
                    displayNewPassWord = true;
                    edtNewPassWord.setInputType(InputType.TYPE_CLASS_TEXT);
                    txtShowHideNewPassowrd.setText(getString(R.string.msgHidePassWord));
                }
            }
        });

        txtShowHideConfirmPassWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm field is toggled through input type alone, unlike the current field.
                if (displayConfirmPassWord){
                    displayConfirmPassWord = false;
                    edtConfirmPassWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    txtShowHideConfirmPassWord.setText(getString(R.string.msgShowPassWord));
                } else {
                    displayConfirmPassWord = true;
                    edtConfirmPassWord.setInputType(InputType.TYPE_CLASS_TEXT);
                    txtShowHideConfirmPassWord.setText(getString(R.string.msgHidePassWord));
                }
            }
        });

    }

    /**
     * Every check runs even after one fails, so all fields get errors at once, and a later
     * setError on the same field replaces an earlier one. Example: new "abc", confirm "abcd": both
     * get msgPassWordLessMin, then the mismatch check replaces the new field's error with
     * msgNewPassWordNotEquals, and false is returned.
     */
    public boolean validateFields(){
        boolean valid = true;

        // The current password is compared locally with the stored senha; when senha is non-empty,
        // an empty current field gets required_field and then has it replaced by
        // msgPassWordNotEquals.
        if (clients.senha != null) {
            if (edtCurrentPassWord.getText().toString().length() == 0) {
                edtCurrentPassWord.setError(getText(R.string.required_field));
                valid = false;
            }
            if (!edtCurrentPassWord.getText().toString().equals(clients.senha)) {
                edtCurrentPassWord.setError(getText(R.string.msgPassWordNotEquals));
                valid = false;
            }
        }
        if (edtNewPassWord.getText().toString().length() == 0) {
            edtNewPassWord.setError(getText(R.string.required_field));
            valid = false;
        }
        if (edtConfirmPassWord.getText().toString().length() == 0) {
            edtConfirmPassWord.setError(getText(R.string.required_field));
            valid = false;
        }
        // A length below 6 includes zero, so an empty field ends up showing the minimum-length
        // message instead of required_field.
        if (edtNewPassWord.getText().toString().length() < 6) {
            edtNewPassWord.setError(getString(R.string.msgPassWordLessMin));
            valid = false;
        }
        if (edtConfirmPassWord.getText().toString().length() < 6) {
            edtConfirmPassWord.setError(getString(R.string.msgPassWordLessMin));
            valid = false;
        }

        // A mismatch marks only the new-password field, not the confirm field.
        if(!edtNewPassWord.getText().toString().equals(edtConfirmPassWord.getText().toString())){
            edtNewPassWord.setError(getString(R.string.msgNewPassWordNotEquals));
            valid = false;
        }
        return valid;
    }

    /**
     * Called by the presenter on the main thread after a successful save; client and msg are not
     * read, and popping the back stack returns to the screen that opened this one.
     */
    public void onSavePerfil(Client client, String msg) {
        Toast.makeText(getContext(), getString(R.string.toastSuccess), Toast.LENGTH_LONG).show();
        progressBar.setVisibility(View.GONE);
        getFragmentManager().popBackStack();
    }

    /**
     * A toast appears only when the error message contains "401". The progress bar is hidden on
     * every error.
     */
    public void onNetworkError(Throwable e) {
        progressBar.setVisibility(View.GONE);
        if(String.valueOf(e.getMessage()).contains("401")) {
            Toast.makeText(getContext(), getString(R.string.toasError401), Toast.LENGTH_LONG).show();
        }
    }
}
