/*
 * Collects a dealer's address and bank details in a form and finishes sign-up through the attached
 * presenter. A CEP lookup fills in the address, and the bank list fills the bank spinner. Both
 * spinners keep a hint as their last, hidden item. A valid submit takes one of two paths. Without
 * a Facebook client, it saves the profile and address in one request, and onSavePerfil stores the
 * returned token and opens the next screen. With a Facebook client, it sends only the address,
 * then the callbacks advance one request at a time: onAddAddres, onItemsPerfil,
 * onSavePerfilFacebook, onSaveBrands. Each reads the form values and the user_token kept in
 * SharedPreferences.
 */
package br.com.tortevio.racco.modules.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.APINAvigationLog;
import br.com.tortevio.racco.modules.base.ServerAPI;
import br.com.tortevio.racco.modules.main.MainActivity;
import br.com.tortevio.racco.modules.model.Address;
import br.com.tortevio.racco.modules.model.Bank;
import br.com.tortevio.racco.modules.model.BrandPerfil;
import br.com.tortevio.racco.modules.model.Cep;
import br.com.tortevio.racco.modules.model.Client;
import br.com.tortevio.racco.modules.model.ErrorResponse;
import br.com.tortevio.racco.modules.model.enumerator.Screens;
import br.com.tortevio.racco.modules.tutorial.PrefManager;
import br.com.tortevio.racco.modules.tutorial.WelcomeDealerActivity;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

import retrofit.RetrofitError;

/**
 * Nucleus creates a SignUpDealerAdditionalInfoPresenter for this fragment, and getPresenter()
 * returns it; every network request below goes through it.
 */
@RequiresPresenter(SignUpDealerAdditionalInfoPresenter.class)
public class SignUpDealerAdditionalInfoFragment extends NucleusSupportFragment<SignUpDealerAdditionalInfoPresenter> {

    /**
     * Used only for the status bar height; the other BasicFunctions helpers here are static.
     */
    private BasicFunctions basicFunctions = new BasicFunctions();

    private LinearLayout linearLayoutSignUp;
    private Button buttonSignUp;
    private Spinner spnTypeBank;
    /**
     * Written by checkTypeAccount. It stays null until a position from 0 to 2 has been mapped, and
     * after that it keeps the last mapped value.
     */
    private String typeAccount;
    private ProgressBar progressBarSignUp;
    private EditText editTextCep;
    private EditText editTextAddress;
    private EditText editTextAdditionalAddressDetail;
    private EditText editTextNumber;
    private EditText editTextDistrict;
    private EditText editTextCity;
    private EditText editTextState;
    private EditText editTextAccount;
    private EditText editTextRouting;
    private EditText editTextNameOwner;
    private EditText editTextCpfOwner;
    /**
     * Spinner position of the account type, set by the selection listener and turned into a server
     * value by checkTypeAccount.
     */
    private int typeAccountSelected;
    private RetrofitError error;
    private ErrorResponse response;
    private LinearLayout ownerLayout;
    private PrefManager prefManager;
    /**
     * Replaced by getBank and searched by verifyBankCodeByName to turn the chosen bank name into
     * its id.
     */
    private List<Bank> bankList = new ArrayList<>();
    private Spinner spnBank;
    /**
     * Overwritten on every call to verifyBankCodeByName, so it holds only the result of the latest
     * lookup.
     */
    long idBank;
    /**
     * Both adapters report one item fewer than they hold, so the last item added serves as a hint.
     */
    private ArrayAdapter<String> adapter, adapterBank;
    private TextWatcher cpfMask;
    /**
     * Holds user_token, user_perfil and user_flag. It is opened in onCreateView, before any click
     * handler reads it.
     */
    private SharedPreferences settings;
    private Address address;
    private Client client;
    private APINAvigationLog apinAvigationLog;
    private Toolbar toolbar;


    /**
     * Packs the values from the earlier sign-up step into the arguments. retailCPF and codigoRacco
     * go in through putSerializable, but because they are Strings the later getString calls still
     * return them. The arguments survive fragment recreation.
     */
    static SignUpDealerAdditionalInfoFragment newInstance(String nome, String email, String telefone, String senha,
                                            String perfil, Client clientFacebook, String retailCPF, String codigoRacco) {
        SignUpDealerAdditionalInfoFragment f = new SignUpDealerAdditionalInfoFragment();
        Bundle args = new Bundle();
        args.putString("nome", nome);
        args.putString("email", email);
        args.putString("telefone", telefone);
        args.putString("senha", senha);
        args.putString("perfil", perfil);
        args.putSerializable("clientFacebook", clientFacebook);
        args.putSerializable("retailCPF", retailCPF);
        args.putSerializable("codigoRacco", codigoRacco);
        f.setArguments(args);
        return f;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Opened here so it exists before onViewCreated wires the listeners that read the token.
        settings = getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        View view = inflater.inflate(R.layout.signup_dealer_additional_information_fragment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sends a navigation log for the dealer sign-up screen, with the Firebase instance token
        // and the Android release string.
        apinAvigationLog = new APINAvigationLog("", FirebaseInstanceId.getInstance().getToken(), Screens.CADASTRO_REVENDEDOR.toString(), getString(R.string.app_name), Build.VERSION.RELEASE);
        apinAvigationLog.sendNavigationLog();

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitle("Criar conta");
        // Makes the toolbar background fully transparent so the layout behind it shows through.
        toolbar.getBackground().setAlpha(0);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // On KitKat and later, the top padding equals the status bar height so the toolbar content
        // sits below the status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(0, basicFunctions.getStatusBarHeight(getContext()), 0, 0);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        prefManager = new PrefManager(getContext());
        editTextCep = (EditText) view.findViewById(R.id.edittext_signup_cep);
        editTextAddress = (EditText) view.findViewById(R.id.edittext_signup_address);
        editTextNumber = (EditText) view.findViewById(R.id.edittext_signup_address_number);
        editTextAdditionalAddressDetail = (EditText) view.findViewById(R.id.edittext_signup_additional_address_details);
        editTextCity = (EditText) view.findViewById(R.id.edittext_signup_city);
        editTextState = (EditText) view.findViewById(R.id.edittext_signup_address_state);
        editTextDistrict = (EditText) view.findViewById(R.id.edittext_signup_additional_address_district);
        spnBank = (Spinner) view.findViewById(R.id.spn_bank_singnup_bank);
        editTextAccount = (EditText) view.findViewById(R.id.edittext_signup_account_number);
        editTextRouting = (EditText) view.findViewById(R.id.edittext_signup_routing_number);
        buttonSignUp = (Button) view.findViewById(R.id.signup_button);
        spnTypeBank = (Spinner) view.findViewById(R.id.spn_type_account_bank_singnup_bank);
        progressBarSignUp = (ProgressBar) view.findViewById(R.id.progress_bar_sign_up);
        linearLayoutSignUp = (LinearLayout) view.findViewById(R.id.linear_layout_sign_up);
        editTextNameOwner = (EditText) view.findViewById(R.id.edittext_signup_name_owner);
        editTextCpfOwner = (EditText) view.findViewById(R.id.edittext_signup_cpf_owner);
        ownerLayout = (LinearLayout) view.findViewById(R.id.owner_layout);

        // Runs both when the CEP field gains focus and when it loses it. An empty field re-enables
        // the address fields for manual entry. Exactly 8 characters starts a lookup whose result
        // fills the form through getCep, so a 9-character entry with a hyphen is not looked up.
        editTextCep.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(editTextCep.getText().toString().length() == 0){
                    editTextAddress.setEnabled(true);
                    editTextCity.setEnabled(true);
                    editTextState.setEnabled(true);
                    editTextDistrict.setEnabled(true);
                }
                if (editTextCep.getText().toString().length() == 8)
                {
                    getPresenter().request(editTextCep.getText().toString());
                }
            }
        });
        // The answer arrives in getBank. Until then the bank spinner has no adapter, and
        // validateFields treats its null selection as no bank chosen.
        getPresenter().getBanksList();
        // The mask formats the owner CPF as it is typed; validateFields strips the punctuation
        // again before checking it.
        cpfMask = BasicFunctions.insert("###.###.###-##", editTextCpfOwner);
        editTextCpfOwner.addTextChangedListener(cpfMask);
        buttonSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateFields())
                {
                    // Hides the form behind the progress bar. onNetworkError is the only method
                    // here that shows the form again.
                    progressBarSignUp.setVisibility(View.VISIBLE);
                    linearLayoutSignUp.setVisibility(View.GONE);
                    // A Facebook sign-up sends only the address now. The bank fields are read
                    // later in onItemsPerfil from the same form, which is why the form is hidden
                    // rather than cleared.
                    if (getArguments().getSerializable("clientFacebook") != null)
                    {

                        // Passes the raw stored token here, while the later Facebook steps prefix
                        // it with "token ". If no token is stored, the literal "token" is sent.
                        getPresenter().setAddress(editTextCep.getText().toString(),editTextAddress.getText().toString(),
                                editTextNumber.getText().toString(),editTextAdditionalAddressDetail.getText().toString(),
                                editTextCity.getText().toString(),editTextState.getText().toString(),
                                editTextDistrict.getText().toString(),settings.getString("user_token", "token"));

                    }
                    else
                    {
                        // Builds the full client from the arguments and the form in one step. The
                        // bank id comes from matching the spinner text against bankList, and the
                        // account type from the spinner position.
                        client = new Client(getArguments().getString("email"),getArguments().getString("nome"),getArguments().getString("telefone"),
                                getArguments().getString("senha"),getArguments().getString("retailCPF"),spnBank.getSelectedItem().toString(),
                                editTextAccount.getText().toString(),editTextRouting.getText().toString(),getArguments().getString("perfil"),
                                checkTypeAccount(typeAccountSelected),verifyBankCodeByName(spnBank.getSelectedItem().toString()),true,
                                editTextNameOwner.getText().toString(),editTextCpfOwner.getText().toString(), getArguments().getString("codigoRacco"));

                        address = new Address(editTextCep.getText().toString(),editTextAddress.getText().toString(),
                                editTextNumber.getText().toString(),editTextAdditionalAddressDetail.getText().toString(),
                                editTextCity.getText().toString(),editTextState.getText().toString(),
                                editTextDistrict.getText().toString());

                        // Sends the client and address together; the result goes to onSavePerfil,
                        // and a failure goes to onNetworkError.
                        getPresenter().savePerfil(client, address);
                    }

                }
            }
        });

        // getCount returns one less than the stored size, so the dropdown never lists the last
        // item. getView treats position == getCount() as that hidden item and shows its text as a
        // hint in an empty field. For example, with four items getCount is 3, and selecting
        // position 3 shows "Tipo de Conta" as a hint.
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (position == getCount())
                {
                    ((TextView)v.findViewById(android.R.id.text1)).setText("");
                    ((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                }

                return v;
            }

            @Override
            public int getCount() {
                return super.getCount()-1;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The order matters: positions 0, 1 and 2 map to CORRENTE, POUPANCA and CAIXA_FACIL in
        // checkTypeAccount. The hint must be added last so that it is the hidden item.
        adapter.add("Conta Corrente");
        adapter.add("Conta Poupança");
        adapter.add("Caixa Facil");
        adapter.add("Tipo de Conta");
        spnTypeBank.setAdapter(adapter);
        // Selects the hidden hint position so the spinner starts out showing the prompt instead of
        // a real account type.
        spnTypeBank.setSelection(adapter.getCount()); //display hint
        spnTypeBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                typeAccountSelected = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Uses the same hidden-hint scheme as the account-type adapter; it stays empty until
        // getBank adds the names and the hint.
        adapterBank = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (position == getCount())
                {
                    ((TextView)v.findViewById(android.R.id.text1)).setText("");
                    ((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                }

                return v;
            }

            @Override
            public int getCount() {
                return super.getCount()-1;
            }
        };
        adapterBank.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Fills the address fields from the lookup result, which overwrites anything already typed. A
     * null result leaves the fields alone and shows a toast.
     */
    public void getCep(Cep cep, String name)
    {
        if (cep != null)
        {
            editTextAddress.setText(cep.logradouro);
            editTextCity.setText(cep.localidade);
            editTextDistrict.setText(cep.bairro);
            editTextState.setText(cep.uf);
        }
        else
        {
            Toast.makeText(getContext(), "CEP não encontrado!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds the names in response order, so adapter position i matches bankList index i. The hint
     * is added after them so it becomes the hidden last item, then selected.
     */
    public void getBank(java.util.ArrayList<Bank> response, String name)
    {
        bankList = response;
        for (Bank bank: response)
        {
            adapterBank.add(bank.nome);
        }
        adapterBank.add("Selecione o Banco");
        spnBank.setAdapter(adapterBank);
        spnBank.setSelection(adapterBank.getCount()); //display hint
    }

    /**
     * A body is parsed only from a RetrofitError, and its message is shown only if parsing gave a
     * result. The form is shown again in every case, so the user can edit and resubmit.
     */
    public void onNetworkError(Throwable throwable)
    {
        if(throwable instanceof RetrofitError) {
            error = (RetrofitError) throwable;
            response = (ErrorResponse) error.getBodyAs(ErrorResponse.class);

        }
        if(response != null)
        {
            Toast.makeText(getContext(), response.msg, Toast.LENGTH_LONG).show();
        }

        progressBarSignUp.setVisibility(View.GONE);
        linearLayoutSignUp.setVisibility(View.VISIBLE);
    }

    /**
     * Runs every check instead of stopping at the first failure, so all the faulty fields show
     * their errors at once. District and additional details are optional. The CPF check strips
     * non-digits first, so "123.456.789-09" is checked as "12345678909".
     */
    public boolean validateFields()
    {
        boolean valid = true;

        // Matches the "Selecione o Banco" hint, i.e. no bank picked yet, or no bank list yet.
        if(spnBank.getSelectedItem() == null || spnBank.getSelectedItem().toString().contains("Selecione"))
        {
            Toast.makeText(getContext(), R.string.toastBank, Toast.LENGTH_LONG).show();
            valid = false;
        }
        if (editTextAccount.getText().toString().length() == 0)
        {
            editTextAccount.setError(getText(R.string.required_field));
            valid = false;
        }
        if (editTextRouting.getText().toString().length() == 0)
        {
            editTextRouting.setError(getText(R.string.required_field));
            valid = false;
        }
        if (editTextCep.getText().toString().length() == 0)
        {
            editTextCep.setError(getText(R.string.required_field));
            valid = false;
        }
        if (editTextAddress.getText().toString().length() == 0)
        {
            editTextAddress.setError(getText(R.string.required_field));
            valid = false;
        }
        if (editTextNumber.getText().toString().length() == 0)
        {
            editTextNumber.setError(getText(R.string.required_field));
            valid = false;
        }
        if (editTextCity.getText().toString().length() == 0)
        {
            editTextCity.setError(getText(R.string.required_field));
            valid = false;
        }
        if (editTextState.getText().toString().length() == 0)
        {
            editTextState.setError(getText(R.string.required_field));
            valid = false;
        }
        // Null only when no position from 0 to 2 has been mapped yet, since an unmapped position
        // leaves the previous typeAccount in place.
        if(checkTypeAccount(typeAccountSelected) == null){
            Toast.makeText(getContext(), R.string.type_account_message_alert, Toast.LENGTH_LONG).show();
            valid = false;
        }
        if (editTextNameOwner.getText().toString().length() == 0)
        {
            editTextNameOwner.setError(getText(R.string.required_field));
            valid = false;
        }
        if(!BasicFunctions.isValidCPF(editTextCpfOwner.getText().toString().replaceAll("[^0-9]", "")) )
        {
            editTextCpfOwner.setError("CPF Inválido");
            valid = false;
        }

        return valid;
    }

    /**
     * Returns the server enum text for a spinner position. Any other position returns whatever
     * typeAccount already holds, possibly null.
     */
    private String checkTypeAccount(int typeAccountSelected)
    {
        switch (typeAccountSelected){
            case 0:
                typeAccount = "CORRENTE";
                break;
            case 1:
                typeAccount = "POUPANCA";
                break;
            case 2:
                typeAccount = "CAIXA_FACIL";
                break;
        }
        return typeAccount;
    }

    /**
     * Merges the profile returned by the server (id, email, name, image, Facebook fields) with the
     * phone, password and CPF from the arguments and the bank data still in the form. It then
     * saves the result with the stored token.
     */
    public void onItemsPerfil(Client response, String name)
    {
        client = new Client(response.id,response.email,response.nome,getArguments().getString("telefone"),
                getArguments().getString("senha"),getArguments().getString("retailCPF"),spnBank.getSelectedItem().toString(),
                editTextAccount.getText().toString(),editTextRouting.getText().toString(),getArguments().getString("perfil"),
                checkTypeAccount(typeAccountSelected),verifyBankCodeByName(spnBank.getSelectedItem().toString()),true,
                editTextNameOwner.getText().toString(),editTextCpfOwner.getText().toString(),response.imagem,
                response.primeiroNome,response.ultimoNome,response.idFacebook,response.linkFacebook,
                response.sexo,response.dataCadastro)
                ;
        getPresenter().savePerfilFacebook(client,"token " + settings.getString("user_token", "token"));
    }

    /**
     * Maps the returned profile type to the user_perfil flag: CLIENTE becomes 0, and any other
     * value becomes 1 with user_flag reset to 0. commit writes synchronously before the brand
     * request starts.
     */
    public void onSavePerfilFacebook(Client response, String name)
    {
        SharedPreferences.Editor editor = settings.edit();
        if (response.perfil.equals("CLIENTE"))
        {
            editor.putInt("user_perfil", 0);
        }
        else
        {
            editor.putInt("user_perfil", 1);
            editor.putInt("user_flag", 0);
        }
        editor.commit();
        getPresenter().saveBrand("token " + settings.getString("user_token", "token"));
    }

    /**
     * The saved address itself is not used; this step only requests the user's profile so the
     * Facebook flow can continue in onItemsPerfil.
     */
    public void onAddAddres(Address address, String name)
    {
        getPresenter().requestPerfil("token " + settings.getString("user_token", "token"));
    }

    /**
     * Stores the token from the response, replacing any earlier one, so later screens use the new
     * session. It also stores the same profile flags as onSavePerfilFacebook before navigating.
     */
    public void onSavePerfil(ServerAPI.LoginResponse response, String name){

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("user_token", response.token);


        if(response.perfil.equals("CLIENTE")){
            editor.putInt("user_perfil", 0);
        }else{
            editor.putInt("user_perfil", 1);
            editor.putInt("user_flag", 0);
        }
        editor.commit();

        // The first launch goes to WelcomeDealerActivity; later ones go straight to MainActivity.
        if (prefManager.isFirstTimeLaunch()) {
            Intent intent = new Intent(getContext(), WelcomeDealerActivity.class);
            startActivity(intent);
        }else{
            Intent intent = new Intent(getContext(), MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Last step of the Facebook flow. It navigates with the same first-launch rule as
     * onSavePerfil.
     */
    public void onSaveBrands(List<BrandPerfil> response, String name)
    {
        if (prefManager.isFirstTimeLaunch()) {
            Intent intent = new Intent(getContext(), WelcomeDealerActivity.class);
            startActivity(intent);
        }else{
            Intent intent = new Intent(getContext(), MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Matches the bank names exactly, as the spinner shows them. 0 is returned when none match.
     */
    private long verifyBankCodeByName(String bankName)
    {
        // Reset on each call so a missing name returns 0 instead of the previous match. The loop
        // does not stop early, so if two banks share a name, the later one's id is returned.
        idBank = 0;
        for (int i = 0; i <bankList.size(); i++)
        {
            if(bankList.get(i).nome.equals(bankName))
            {
                idBank =  bankList.get(i).id;
            }
        }
        return idBank;
    }
}
