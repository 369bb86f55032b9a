/*
 * Runs the account sign-up screen, where the user registers as a client or, with the switch on, as
 * a representative with a retailer code and CPF. Clicking the button hides the form, runs
 * validateFields, then either sends the data through SignUpPresenter or replaces this fragment
 * with SignUpDealerAdditionalInfoFragment. The perfil field chosen by the switch, together with
 * whether a Client arrived in the arguments, decides which of four paths the button takes. The
 * presenter answers through the public callbacks at the end: onItems, onSavePerfil, onRetail and
 * onNetworkError. The representative path needs onRetail to have stored the looked-up retailer
 * before validateFields runs, and that lookup starts when the retailer field loses focus.
 */
package br.com.tortevio.racco.modules.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.APINAvigationLog;
import br.com.tortevio.racco.modules.base.ServerAPI;
import br.com.tortevio.racco.modules.main.MainActivity;
import br.com.tortevio.racco.modules.model.Client;
import br.com.tortevio.racco.modules.model.ErrorResponse;
import br.com.tortevio.racco.modules.model.Retail;
import br.com.tortevio.racco.modules.model.UserDispositive;
import br.com.tortevio.racco.modules.model.enumerator.Screens;
import br.com.tortevio.racco.modules.tutorial.PrefManager;
import br.com.tortevio.racco.modules.tutorial.WelcomeClientActivity;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import com.facebook.login.LoginManager;
import com.google.firebase.iid.FirebaseInstanceId;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

import retrofit.RetrofitError;

/**
 * The annotation makes Nucleus create and attach a SignUpPresenter, so every getPresenter() call
 * below reaches it, and its results come back through the public callback methods of this class.
 */
@RequiresPresenter(SignUpPresenter.class)
public class SignUpFragment extends NucleusSupportFragment<SignUpPresenter> {

    EditText editTextEmail, editTextPhone, editTextName, editTextPassword, editTextConfirmPassword, editTextRetailer, editTextCpf;
    Switch switchUserType;
    SharedPreferences settings;
    Toolbar toolbar;
    Button buttonSignUp;
    ArrayAdapter<CharSequence> adapter;
    private TextWatcher phoneMask, cpfMask;
    private TextView textViewTermsOfUse;
    private CheckBox checkBoxTermsUse;
    private ProgressBar progressBar;
    private LinearLayout linearLayout;
    private BasicFunctions basicFunctions = new BasicFunctions();
    private Client client;
    private PrefManager prefManager;
    private UserDispositive userDispositive = new UserDispositive();
    /**
     * Holds "CLIENTE" or "REPRESENTANTE". Only the switch's click listener changes it, and the
     * sign-up button compares it against "CLIENTE" to pick a branch before copying it into the
     * request.
     */
    private String perfil = "CLIENTE";
    private RetrofitError error;
    private ErrorResponse response;
    private APINAvigationLog apinAvigationLog;
    /**
     * Set only by onRetail. Until a retailer lookup returns, isReturnRetailer stays false and
     * retail stays null, so validateFields rejects the representative path.
     */
    private boolean isReturnRetailer;
    private Retail retail;

    /**
     * Only the client goes into the arguments, under the "client" key that onViewCreated reads
     * back. A null client leads the button to the plain signup call instead of savePerfil.
     */
    public static Fragment newInstance(Client client, ServerAPI.LoginResponse token) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("client", client);
        SignUpFragment fragment = new SignUpFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onViewCreated has bound the views, including when the fragment comes back
        // from the back stack. It unchecks the terms box and shows or hides the retailer and CPF
        // fields to match the switch.
        checkBoxTermsUse.setChecked(false);
        if(switchUserType.isChecked()) {
            editTextRetailer.setVisibility(View.VISIBLE);
            editTextCpf.setVisibility(View.VISIBLE);
        }else {
            editTextRetailer.setVisibility(View.GONE);
            editTextCpf.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.signup_fragment, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Reports a visit to the client sign-up screen, sending the Firebase instance token, the
        // app name and the Android release string.
        apinAvigationLog = new APINAvigationLog("", FirebaseInstanceId.getInstance().getToken(),
                Screens.CADASTRO_CLIENTE.toString(), getString(R.string.app_name), Build.VERSION.RELEASE);
        apinAvigationLog.sendNavigationLog();
        // This preferences file holds "user_token", which the button reads for savePerfil and
        // onItems writes after sign-up.
        settings = this.getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);

        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitle("Criar conta");
        // An alpha of 0 makes the toolbar background fully transparent while keeping its title and
        // icon.
        toolbar.getBackground().setAlpha(0);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later, the top padding equals the status bar height reported by
            // BasicFunctions, so the toolbar content starts below the status bar.
            toolbar.setPadding(0, basicFunctions.getStatusBarHeight(getContext()), 0, 0);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the back arrow clears every stored preference, including
                // user_token, and logs out of Facebook before navigating back, so the sign-up
                // session is dropped.
                settings.edit().clear().commit();
                LoginManager.getInstance().logOut();
                getActivity().onBackPressed();
            }
        });

        prefManager = new PrefManager(getContext());
        editTextEmail = (EditText) v.findViewById(R.id.edittext_signup_email);
        editTextPhone = (EditText) v.findViewById(R.id.edittext_signup_phone);
        editTextName = (EditText) v.findViewById(R.id.edittext_signup_name);
        editTextPassword = (EditText) v.findViewById(R.id.edittext_signup_password);
        editTextConfirmPassword = (EditText) v.findViewById(R.id.edittext_signup_confirm_password);
        editTextRetailer = (EditText) v.findViewById(R.id.edittext_signup_retalier);
        editTextCpf = (EditText) v.findViewById(R.id.edittext_signup_cpf);
        textViewTermsOfUse = (TextView) v.findViewById(R.id.textview_terms_of_use);
        checkBoxTermsUse = (CheckBox) v.findViewById(R.id.checkbox_terms_of_use);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar_sign_up);
        linearLayout = (LinearLayout) v.findViewById(R.id.linear_layout_sign_up);

        // Each mask watcher formats what is typed into the pattern, e.g. digits 11987654321 show
        // as (11)98765-4321. Validation and submission strip the non-digits again with
        // replaceAll("[^0-9]", "").
        phoneMask = BasicFunctions.insert("(##)#####-####", editTextPhone);
        editTextPhone.addTextChangedListener(phoneMask);

        cpfMask = BasicFunctions.insert("###.###.###-##", editTextCpf);
        editTextCpf.addTextChangedListener(cpfMask);

        adapter = ArrayAdapter.createFromResource(getContext(), R.array.uf, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        switchUserType = (Switch) v.findViewById(R.id.switch_user_type);

        try {
            // If the fragment was created without arguments, getArguments() returns null. The
            // resulting exception is caught, client stays null, and the screen behaves as a fresh
            // sign-up with empty fields.
            client = (Client) getArguments().getSerializable("client");
            if (client != null) {
                editTextEmail.setText(client.email);
                editTextName.setText(client.nome);
            }
        } catch (Exception e) {
            e.getMessage();
        }

        // Toggling to representative also relabels the button "Avançar", because that path moves
        // to another screen instead of submitting. Turning it off restores "Criar conta" and hides
        // the extra fields.
        switchUserType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchUserType.isChecked()) {
                    switchUserType.setChecked(true);
                    perfil = "REPRESENTANTE";
                    buttonSignUp.setText("Avançar");
                    editTextRetailer.setVisibility(View.VISIBLE);
                    editTextCpf.setVisibility(View.VISIBLE);
                    editTextRetailer.requestFocus();
                } else {
                    switchUserType.setChecked(false);
                    perfil = "CLIENTE";
                    buttonSignUp.setText("Criar conta");
                    editTextRetailer.setVisibility(View.GONE);
                    editTextCpf.setVisibility(View.GONE);
                }
            }
        });

        // The switch listener above writes to buttonSignUp before it is assigned, which works
        // because that listener only runs on a later user click.
        buttonSignUp = (Button) v.findViewById(R.id.signup_button);
        buttonSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form is hidden and the spinner shown before validating. Each failed
                // validation restores them. On success the spinner stays until a presenter
                // callback or the fragment replacement.
                linearLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                // The four paths: with a Client and CLIENTE, the presenter updates that client
                // through savePerfil; with a Client and representative, the additional-info screen
                // opens; without a Client and CLIENTE, the presenter's signup runs; without a
                // Client and representative, the additional-info screen opens with a null client.
                if (client != null) {
                    if (perfil.equals("CLIENTE")) {
                        if (validateFields()) {
                            client.celular = editTextPhone.getText().toString().replaceAll("[^0-9]", "");
                            client.senha = editTextPassword.getText().toString();
                            client.perfil = perfil;

                            // The header is "token " plus the stored user_token. If nothing is
                            // stored, the default makes it "token token".
                            getPresenter().savePerfil(client, "token " + settings.getString(
                                    "user_token", "token"));

                        } else {
                            linearLayout.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        if (validateFields()) {
                            client.celular = editTextPhone.getText().toString();
                            client.senha = editTextPassword.getText().toString();
                            client.perfil = perfil;

                            // The next screen receives the name, the trimmed email, the
                            // digits-only phone, the password, the perfil, the possibly null
                            // client, the CPF as typed with its mask, and the retailer code.
                            Fragment newFragment = SignUpDealerAdditionalInfoFragment.newInstance(editTextName.getText().toString(),
                                    editTextEmail.getText().toString().trim(), editTextPhone.getText().toString().replaceAll("[^0-9]", ""),
                                    editTextPassword.getText().toString(), perfil, client, editTextCpf.getText().toString(),
                                    editTextRetailer.getText().toString());

                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            // Replacing inside the login_fragment container and adding to the back
                            // stack means pressing back returns here, which runs onResume again.
                            fragmentTransaction.replace(R.id.login_fragment, newFragment).addToBackStack("signup_dealer_additional_info_fragment");
                            fragmentTransaction.commit();
                        } else {
                            linearLayout.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (perfil.equals("CLIENTE")) {
                        if (validateFields())
                            getPresenter().signup(editTextEmail.getText().toString().trim(), editTextPhone.getText().toString().replaceAll("[^0-9]", ""),
                                    editTextName.getText().toString(), editTextPassword.getText().toString(),
                                    editTextConfirmPassword.getText().toString(), perfil);
                        else {
                            linearLayout.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        if (validateFields()) {
                            Fragment newFragment = SignUpDealerAdditionalInfoFragment.newInstance(editTextName.getText().toString(),
                                    editTextEmail.getText().toString().trim(), editTextPhone.getText().toString().replaceAll("[^0-9]", ""),
                                    editTextPassword.getText().toString(), perfil, client, editTextCpf.getText().toString(),
                                    editTextRetailer.getText().toString());

                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.login_fragment, newFragment).addToBackStack("signup_dealer_additional_info_fragment");
                            fragmentTransaction.commit();
                        } else {
                            linearLayout.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }

            }
        });

        textViewTermsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String pdfLink = "http://shop.example/termos.pdf";
                // Opens the terms PDF inside an online document viewer by passing the PDF address
                // as a query parameter of an ACTION_VIEW intent.
                intent.setDataAndType(Uri.parse("http://docs.google.com/viewer?url=" + pdfLink), "text/html");
                startActivity(intent);
            }
        });

        checkBoxTermsUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms checkbox gates the button. The enabled state always changes, but the
                // background drawable only on Jelly Bean and later, because View.setBackground
                // exists from API 16.
                if (checkBoxTermsUse.isChecked()) {
                    buttonSignUp.setEnabled(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        buttonSignUp.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_login));
                } else {
                    buttonSignUp.setEnabled(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        buttonSignUp.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_disable));
                }
            }
        });

        editTextRetailer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the retailer field loses focus and is not empty, its text is parsed as an
                // int and sent for lookup. The answer arrives asynchronously in onRetail, which
                // validateFields then reads.
                if(!hasFocus) {
                    if(!editTextRetailer.getText().toString().isEmpty())
                        getPresenter().validateRetail(Integer.parseInt(editTextRetailer.getText().toString()));
                }
            }
        });

        editTextRetailer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit to the retailer code clears the CPF field, so a CPF typed for an
                // earlier code must be entered again and checked against the new lookup.
                editTextCpf.setText("");
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    /**
     * Every check runs without stopping early, so each bad field gets its own error. The method
     * returns true only when no check fails. For example, "(11)98765-432" has 10 digits and fails
     * the 11-digit phone rule.
     */
    public boolean validateFields() {

        boolean valid = true;

        if (editTextEmail.getText().toString().length() == 0) {
            editTextEmail.setError(getText(R.string.required_field));
            valid = false;
        }

        if (editTextPhone.getText().toString().length() == 0) {
            editTextPhone.setError(getText(R.string.required_field));
            valid = false;
        }

        if (editTextPhone.getText().toString().replaceAll("[^0-9]", "").length() != 11) {
            editTextPhone.setError(getText(R.string.required_field));
            valid = false;
        }

        if (editTextName.getText().toString().length() == 0) {
            editTextName.setError(getText(R.string.required_field));
            valid = false;
        }

        if (editTextPassword.getText().toString().length() == 0) {
            editTextPassword.setError(getText(R.string.required_field));
            valid = false;
        }

        if (editTextConfirmPassword.getText().toString().length() == 0) {
            editTextConfirmPassword.setError(getText(R.string.required_field));
            valid = false;
        }

        // An empty password fails both the required check and this length check. The later
        // setError replaces the earlier one, so the length message is what the user sees.
        if (editTextPassword.getText().toString().length() < 6) {
            editTextPassword.setError("A senha deve conter no mínimo 6 caracteres.");
            valid = false;
        }

        if (editTextConfirmPassword.getText().toString().length() < 6) {
            editTextConfirmPassword.setError("A senha deve conter no mínimo 6 caracteres.");
            valid = false;
        }

        // The mismatch error goes on the password field and overwrites any length error already
        // set there.
        if (!editTextPassword.getText().toString().equals(editTextConfirmPassword.getText().toString())) {
            editTextPassword.setError("As senhas devem ser iguais.");
            valid = false;
        }

        // Only in representative mode: the retailer code must be present and confirmed by
        // onRetail, and the CPF must be present, pass the check-digit test and match the CPF
        // stored for that retailer.
        if(switchUserType.isChecked()){
            if(editTextRetailer.getText().toString().length() == 0){
                editTextRetailer.setError(getText(R.string.required_field));
                valid = false;
            }
            else {
                if(!isReturnRetailer){
                    editTextRetailer.setError("Código Inválido");
                    valid = false;
                }
            }
            if(editTextCpf.getText().toString().length() == 0){
                editTextCpf.setError(getText(R.string.required_field));
                valid = false;
            }
            else {
                if(!BasicFunctions.isValidCPF(editTextCpf.getText().toString().replaceAll("[^0-9]", ""))){
                    editTextCpf.setError("CPF Inválido");
                    valid = false;
                }else {
                    // the retailer's CPF comes back partially masked, so compare against the same mask
                    try{
                        // The stored CPF is compared in masked form. For the typed
                        // "123.456.789-09", substring(0, 3) gives "123" and substring(11) gives
                        // "-09", so the expected value is "123.***.***-09". A null retail or a CPF
                        // shorter than 11 characters throws, and the catch reports the same
                        // mismatch.
                        if(!retail.getCPF().equals(editTextCpf.getText().toString().substring(0, 3)+".***.***"+editTextCpf.getText().toString().substring(11, editTextCpf.getText().toString().length()))){
                            editTextCpf.setError("CPF não corresponde com cadastro do Código Racco");
                            valid = false;
                        }
                    }
                    catch (Exception e){
                        editTextCpf.setError("CPF não corresponde com cadastro do Código Racco");
                        valid = false;
                    }
                }
            }
        }

        return valid;
    }

    /**
     * For a RetrofitError, the error body is read as ErrorResponse and its msg is shown in a
     * toast. In every case the form comes back and the spinner hides, so the user can retry.
     */
    public void onNetworkError(Throwable t) {
        if(t instanceof RetrofitError){
            error = (RetrofitError) t;
            response = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
        }
        if(response != null)
            Toast.makeText(getContext(), response.msg, Toast.LENGTH_LONG).show();

        linearLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Called after a successful sign-up. It stores the token and sets user_perfil to 0 for
     * CLIENTE; any other profile gets 1 plus user_flag 0. It then registers the device's Firebase
     * token with a "Token " header before opening MainActivity.
     */
    public void onItems(ServerAPI.LoginResponse response, String nameView) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("user_token", response.token);
        if(response.perfil.equals("CLIENTE"))
            editor.putInt("user_perfil", 0);
        else {
            editor.putInt("user_perfil", 1);
            editor.putInt("user_flag", 0);
        }
        // commit() writes synchronously, so the token is already stored when MainActivity starts.
        editor.commit();

        String tokenFcm = FirebaseInstanceId.getInstance().getToken();
        userDispositive.token = tokenFcm;
        userDispositive.tipo = "ANDROID";
        userDispositive.idApp = 1l;
        getPresenter().tokenFCM(userDispositive, "Token " + response.token);

        if (response != null) {
            Intent intent = new Intent(getContext(), MainActivity.class);
            startActivity(intent);
        }
    }


    public void onSavePerfil(Client response, String name) {
        // After savePerfil succeeds, a first launch, as reported by PrefManager, opens the welcome
        // tutorial; later launches go straight to MainActivity. The returned Client is not read.
        if (prefManager.isFirstTimeLaunch()) {
            Intent intent = new Intent(getContext(), WelcomeClientActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), MainActivity.class);
            startActivity(intent);
        }
    }

    public void onSaveFcmToken(UserDispositive token, String name) {

    }

    public void onRetail(Retail retail) {
        this.retail = retail;
        // A null retail means the code was not found. isReturnRetailer becomes false, and
        // validateFields then shows "Código Inválido" for a non-empty code.
        isReturnRetailer = retail != null? true : false;
    }
}
