/*
 * Shows and edits the signed-in user's profile, including personal data, addresses and, for a
 * dealer ("REPRESENTANTE"), bank account and Racco code details. When the view is created the
 * presenter is asked for the profile; onItemsPerfil fills the form, asks for the bank list and
 * then the addresses, and onItemsAdress finally swaps the progress bar for the form. Saving copies
 * the widgets into the shared Client object through getScreenInformation and sends it to the
 * presenter. onSavePerfil and onSaveBrands finish a save only while the savePerfil flag is set, so
 * the other actions that also save the profile stay on screen. Every server call is authorised
 * with "token " plus the stored user token.
 */
package br.com.tortevio.racco.modules.perfil;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.APINAvigationLog;
import br.com.tortevio.racco.modules.base.ServerAPI;
import br.com.tortevio.racco.modules.main.TabFragment;
import br.com.tortevio.racco.modules.main.client.product.ProductsFragment;
import br.com.tortevio.racco.modules.model.Address;
import br.com.tortevio.racco.modules.model.Bank;
import br.com.tortevio.racco.modules.model.Brand;
import br.com.tortevio.racco.modules.model.BrandPerfil;
import br.com.tortevio.racco.modules.model.Client;
import br.com.tortevio.racco.modules.model.ErrorResponse;
import br.com.tortevio.racco.modules.model.Retail;
import br.com.tortevio.racco.modules.model.enumerator.Screens;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import com.google.firebase.iid.FirebaseInstanceId;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

import retrofit.RetrofitError;

@RequiresPresenter(PerfilPresenter.class)
public class PerfilFragment extends NucleusSupportFragment<PerfilPresenter> implements PerfilAdapter.OnEventListener {

    /**
     * Static, so the one listener is shared by every instance of this fragment; onSavePerfil calls
     * it after a finished save so the host can redraw its navigation view.
     */
    private static OnEventListener mOnEventListener;
    public interface OnEventListener
    {
        public void onChangedNavigationView();
    }
    public void setOnEventListener(OnEventListener eventListener)
    {
        mOnEventListener = eventListener;
    }
    private ArrayAdapter<String> adapter;
    private ArrayAdapter<String> adapterBank;
    Client clients;
    SharedPreferences settings;
    private SharedPreferences.Editor editor;
    List<Address> addressList;
    private TextView textViewAddAddress;
    private ProgressBar progressBar;
    private ImageView imageUserBackGround;
    private CircleImageView imageUser;
    private LinearLayout linearBrand;
    private BasicFunctions basicFunctions;
    private Button btnAlterPassWord;
    private String clientType;
    private RetrofitError error;
    private List<Bank> bankArrayList = new ArrayList<>();
    private long idBank;
    /**
     * Brand ids to send with saveBrand; the same list object goes to PerfilBrandAdapter, so the
     * brands chosen there are the ones sent here.
     */
    private List<Integer> mSelectedItems;
    private TextWatcher cpfMask;
    private APINAvigationLog apinAvigationLog;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever menu items the host added so this screen shows none;
        // setHasOptionsMenu(true) in onCreateView is what makes this callback run.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The SharedPreferences opened here are used later by onViewCreated and every save, so
        // this must run before them; a missing token falls back to the text "token".
        setHasOptionsMenu(true);
        settings = getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        // Logs a visit to this screen with the auth header, the Firebase instance token, the
        // screen name, the app name and the Android release.
        apinAvigationLog = new APINAvigationLog("token " + settings.getString("user_token", "token"), FirebaseInstanceId.getInstance().getToken(), Screens.MINHA_CONTA.toString(), getString(R.string.app_name), Build.VERSION.RELEASE);
        apinAvigationLog.sendNavigationLog();
        return inflater.inflate(R.layout.perfil_fragment, container, false);
    }
    EditText edtTextEmail;
    EditText edtTextPhone;
    EditText edtTextName;
    EditText edtTextAg;
    EditText edtTextAccount;
    EditText edtTextRetailer;
    EditText edtTextCPF;
    private Spinner spnBank;
    private Spinner spnTypeAccount;
    private EditText editTextNameOwner;
    private EditText editTextCpfOwner;
    SwitchCompat switchDealer;
    private LinearLayout linearLayoutOwnerAccount;
    private TextWatcher phoneMask;
    private String typeAccount;
    /**
     * Position last chosen in the account-type spinner; checkTypeAccount turns it into the server
     * code when the form is read.
     */
    private int typeAccountSelected;
    List<BrandPerfil> brandPerfilList;
    private List<Brand> brandList;
    private Retail retail;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the load chain before any view is looked up; the answer fills widgets that are
        // only bound below, so it has to arrive after this method returns.
        getPresenter().request("token " + settings.getString("user_token", "token"));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Perfil");
        edtTextEmail = (EditText) view.findViewById(R.id.edittext_perfil_email);
        edtTextPhone = (EditText) view.findViewById(R.id.edittext_perfil_phone);
        edtTextName = (EditText) view.findViewById(R.id.edittext_perfil_name);
        edtTextAg = (EditText) view.findViewById(R.id.edittext_parfil_ag);
        edtTextAccount = (EditText) view.findViewById(R.id.edittext_perfil_additional_address_account);
        edtTextRetailer = (EditText) view.findViewById(R.id.edittext_perfil_retalier);
        edtTextCPF = (EditText) view.findViewById(R.id.edittext_perfil_cpf);
        textViewAddAddress = (TextView) view.findViewById(R.id.textview_add_address);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_perfil);
        scroolView = (ScrollView) view.findViewById(R.id.scrool_content_perfil);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_perfil);
        recyclerViewBrand = (RecyclerView) view.findViewById(R.id.recycle_view_perfil_brands);
        btnSave = (Button) view.findViewById(R.id.perfil_button);
        btnBrands = (Button) view.findViewById(R.id.button_brands);
        btnAlterPassWord = (Button) view.findViewById(R.id.btnAlterPassword);
        imageUserBackGround = (ImageView) view.findViewById(R.id.img_background_my_account);
        imageUser = (CircleImageView) view.findViewById(R.id.image_user_profile_my_account);
        // Each mask is a TextWatcher that formats digits as typed, e.g. "12345678909" shows as
        // "123.456.789-09".
        cpfMask = BasicFunctions.insert("###.###.###-##", edtTextCPF);
        edtTextCPF.addTextChangedListener(cpfMask);
        phoneMask = BasicFunctions.insert("(##)#####-####", edtTextPhone);
        edtTextPhone.addTextChangedListener(phoneMask);
        switchDealer = (SwitchCompat) view.findViewById(R.id.switch_dealer_perfil);
        linearSaler = (LinearLayout) view.findViewById(R.id.seller_layout);
        linearBrand = (LinearLayout) view.findViewById(R.id.linear_list_brand);
        spnTypeAccount = (Spinner) view.findViewById(R.id.spn_type_account_bank);
        spnBank = (Spinner) view.findViewById(R.id.spn_type_bank);
        spnTypeAccount.setPrompt("Tipo de Conta");
        linearLayoutOwnerAccount = (LinearLayout) view.findViewById(R.id.owner_layout);
        editTextNameOwner = (EditText) view.findViewById(R.id.edittext_perfil_name_owner);
        editTextCpfOwner = (EditText) view.findViewById(R.id.edittext_perfil_cpf_owner);
        mSelectedItems = new ArrayList<>();
        brandPerfilList = new ArrayList<>();
        basicFunctions = new BasicFunctions();
        clients = new Client();
        brandList = new ArrayList<>();
        addressList = new ArrayList<>();
        editor = settings.edit();
        // brandList starts empty and is not filled in this class; the adapter writes the user's
        // choices into mSelectedItems.
        PerfilBrandAdapter perfilBrandAdapter = new PerfilBrandAdapter(getContext(), brandList,mSelectedItems);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerViewBrand.setLayoutManager(mLayoutManager);
        recyclerViewBrand.setItemAnimator(new DefaultItemAnimator());
        recyclerViewBrand.setAdapter(perfilBrandAdapter);
        // Spinner adapter whose last added item is a hint: getCount hides it from the list, and
        // when the selection sits on that hidden position the view shows it as greyed hint text.
        adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // Matches only the hint position, which equals getCount because getCount is one
                // less than the real size.
                if (position == getCount()) {
                    ((TextView)v.findViewById(android.R.id.text1)).setText("");
                    ((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount())); //"Hint to be displayed"
                }

                return v;
            }

            @Override
            public int getCount() {
                // With four items added, getCount returns 3, so positions 0 to 2 are listed and
                // position 3 holds the hint.
                return super.getCount()-1; // you dont display last item. It is used as hint.
            }

        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.add("Conta Corrente");
        adapter.add("Conta Poupança");
        adapter.add("Caixa Facil");
        // Added last on purpose: it becomes the hidden hint item; the three labels above must
        // match checkTypeAccountSelected exactly so the saved type can be reselected.
        adapter.add("Selecione o Tipo de Conta");
        spnTypeAccount.setAdapter(adapter);
        // getCount() is 3 here, so position 3, the hint, starts selected and checkTypeAccount maps
        // it to an empty string.
        spnTypeAccount.setSelection(adapter.getCount());
        spnTypeAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Keeps only the position; the server code is worked out when the form is read.
                typeAccountSelected = pos;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Same hint trick as the account-type adapter; getBank fills it and adds "Selecione o
        // Banco" as the hidden last item.
        adapterBank = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (position == getCount()) {
                    ((TextView)v.findViewById(android.R.id.text1)).setText("");
                    ((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount())); //"Hint to be displayed"
                }

                return v;
            }

            @Override
            public int getCount() {
                return super.getCount()-1; // you dont display last item. It is used as hint.
            }

        };
        adapterBank.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Toggling the switch shows or hides the dealer section and sets clientType, which
        // getScreenInformation and every save branch read; setChecked in onItemsPerfil also
        // triggers this.
        switchDealer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    linearSaler.setVisibility(View.VISIBLE);
                    clientType = "REPRESENTANTE";
                }else{
                    linearSaler.setVisibility(View.GONE);
                    clientType = "CLIENTE";
                }
            }
        });

        // Reuses the cpfMask field for the owner's CPF field; the first mask stays attached to
        // edtTextCPF.
        cpfMask = BasicFunctions.insert("###.###.###-##", editTextCpfOwner);
        editTextCpfOwner.addTextChangedListener(cpfMask);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends 50719 to the brand ids that saveBrand later sends, before validation
                // runs.
                mSelectedItems.add(50719);
                if(validateFields()) {
                    getScreenInformation();
                    // Marks this as a real save so onSavePerfil and onSaveBrands navigate away;
                    // the other save paths leave the flag as it is.
                    savePerfil = true;
                    // The form is hidden during the request; onItemsAdress, onSaveBrands,
                    // onSavePerfil or onNetworkError bring back the right view.
                    scroolView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    getPresenter().savePerfil(clients, "token " + settings.getString("user_token", "token"));
                    if(clientType.equals("REPRESENTANTE")){
                        // Only queued in the editor; it is written when onSavePerfil calls commit.
                        editor.putInt("user_perfil",1);
                        // The brand list is sent by onSavePerfil once the profile answer is in;
                        // onSaveBrands handles that reply.
                    }

                }
            }
        });
        // se seleciona a opção adicionar endereço, irá salvar as informações
        textViewAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the current form before leaving so the edits are not lost when the
                // add-address screen replaces this one; onSavePerfil ignores the answer unless
                // savePerfil was set earlier.
                getScreenInformation();
                getPresenter().savePerfil(clients, "token " + settings.getString("user_token", "token"));
                if(clientType.equals("REPRESENTANTE")){
                    getPresenter().saveBrand("token " + settings.getString("user_token", "token"), mSelectedItems);
                }

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                AddAddressFragment addAddressFragment = new AddAddressFragment();
                // Uses the back stack so the user can return here, after which the profile is
                // loaded again from onViewCreated.
                fragmentTransaction.replace(R.id.flContent, addAddressFragment)
                        .addToBackStack("addAddress_fragment")
                        .commit();
            }
        });

        //Botão para alterar a senha
        btnAlterPassWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the form first so AlterPassWordFragment gets a Client with the current
                // edits; nothing here calls savePerfil.
                getScreenInformation();
                if(clientType.equals("REPRESENTANTE")){
                    // Queued but not committed here; it is written on the next editor.commit in
                    // onSavePerfil.
                    editor.putInt("user_perfil",1);
                    getPresenter().saveBrand("token " + settings.getString("user_token", "token"), mSelectedItems);
                }
                final Fragment fragment = AlterPassWordFragment.newInstance(clients);
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().setCustomAnimations
                        (android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                        .replace(R.id.flContent, fragment)
                        .addToBackStack("AlterPassWordFragment")
                        .commit();

            }
        });

        //Valida o Código Racco ao sair do campo
        edtTextRetailer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks the code only when the field loses focus with text in it; the answer
                // arrives in onRetail and sets isReturnRetailer, which validateFields needs.
                if(!hasFocus && !edtTextRetailer.getText().toString().isEmpty()){
                    getPresenter().validateRetail(Integer.parseInt(edtTextRetailer.getText().toString()));
                }
            }
        });
        edtTextRetailer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Clears the CPF before any change to the Racco code, so the CPF must be typed
                // again for the new code; onItemsPerfil therefore sets the code before the CPF.
                edtTextCPF.setText("");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }

    /*
    *  Seleciona no spinner o item com o texto informado
    * */
    private void selectSpinnerValue(Spinner spinner, String myString)
    {
        // getCount() leaves out the hidden hint, so the hint is never matched; with no match the
        // selection stays as it was.
        for (int i = 0; i < spinner.getCount(); i++){
            if (spinner.getItemAtPosition(i).toString().equals(myString)){
                spinner.setSelection(i);
                break;
            }
        }
    }
    /*
    *   Define o Tipo da Conta
    * */
    private String checkTypeAccount (int typeAccountSelected){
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
            default:
                typeAccount = "";
        }
        return typeAccount;
    }
    /*
    *   Define o Tipo da Conta Selecionada (Conta corrente, poupança ou Caixa Fácil)
    * */
    private String checkTypeAccountSelected(String typeAccountSelected){
        switch(typeAccountSelected){
            case "CORRENTE":
                typeAccount = "Conta Corrente";
                break;
            case "POUPANCA":
                typeAccount = "Conta Poupança";
                break;
            case "CAIXA_FACIL":
                typeAccount = "Caixa Facil";
                break;
            default:
                typeAccount = "";
        }
        return typeAccount;
    }

    /*
    *  Validação do perfil do Cliente/Representante
    * */
    public boolean validateFields(){
        // Every check runs and none returns early, so all invalid fields get their error marks at
        // the same time.
        boolean valid = true;

        if(edtTextEmail.getText().toString().length() == 0){
            edtTextEmail.setError(getText(R.string.required_field));
            valid = false;
        }
        if(edtTextPhone.getText().toString().length() == 0){
            edtTextPhone.setError(getText(R.string.required_field));
            valid = false;
        }
        // Counts digits only, so "(11)98765-4321" has 11 and passes, while an 8-digit landline
        // fails.
        if (edtTextPhone.getText().toString().replaceAll("[^0-9]","").length() != 11){
            edtTextPhone.setError(getText(R.string.value_incorrect));
            valid = false;
        }
        if(edtTextName.getText().toString().length() == 0){
            edtTextName.setError(getText(R.string.required_field));
            valid = false;
        }
        // Bank, Racco code and owner checks apply only to dealers; a plain client is checked on
        // e-mail, phone and name alone.
        if(switchDealer.isChecked()){
            if(edtTextRetailer.getText().toString().length()==0){
                edtTextRetailer.setError(getText(R.string.required_field));
                valid = false;
            }else if(!isReturnRetailer){
                edtTextRetailer.setError("Código Inválido");
                edtTextRetailer.requestFocus();
                valid = false;
            }
            if(edtTextCPF.getText().toString().length()==0){
                edtTextCPF.setError(getText(R.string.required_field));
                valid = false;
            }else
                if(!BasicFunctions.isValidCPF(edtTextCPF.getText().toString().replaceAll("[^0-9]",""))){
                    edtTextCPF.setError("CPF Inválido");
                    edtTextCPF.requestFocus();
                    valid = false;
                }else{
                    try {
                        // The stored CPF is compared with a partly hidden form of the typed one:
                        // "123.456.789-09" becomes "123.***.***-09", keeping the first three
                        // characters and everything from index 11.
                        if (!retail.getCPF().equals(edtTextCPF.getText().toString().substring(0,3) + ".***.***" + edtTextCPF.getText().toString().substring(11, edtTextCPF.getText().toString().length()))) {
                            edtTextCPF.setError("CPF não corresponde com cadastro do Código Racco");
                            edtTextCPF.requestFocus();
                            valid = false;
                        }
                    } catch (Exception e) {
                        edtTextCPF.setError("CPF não corresponde com cadastro do Código Racco");
                        edtTextCPF.requestFocus();
                        valid = false;
                    }
                }
            if(spnTypeAccount.getSelectedItem().toString() == null){
                Toast.makeText(getContext(), R.string.type_message_bank, Toast.LENGTH_LONG).show();
                valid = false;
            }
            // The selected item is still the hidden hint, so no account type was chosen.
            if(spnTypeAccount.getSelectedItem().toString().contains("Selecione o Tipo de Conta")){
                Toast.makeText(getContext(), R.string.type_account_message_alert, Toast.LENGTH_SHORT).show();
                valid = false;
            }
            // Matches the bank hint "Selecione o Banco" added last in getBank, or no bank list yet.
            if(spnBank.getSelectedItem() == null || spnBank.getSelectedItem().toString().contains("Selecione")){
                Toast.makeText(getContext(), R.string.toastBank, Toast.LENGTH_SHORT).show();
                valid = false;
            }
            if(edtTextAg.getText().toString().length()==0){
                edtTextAg.setError(getText(R.string.required_field));
                valid = false;
            }
            if(edtTextAccount.getText().toString().length()==0){
                edtTextAccount.setError(getText(R.string.required_field));
                valid = false;
            }
            // A dealer needs at least one saved address; addressList is filled by onItemsAdress.
            if(addressList.size() == 0){
                Toast.makeText(getContext(), R.string.address_message_alert, Toast.LENGTH_LONG).show();
                valid = false;
            }
            if(checkTypeAccount(typeAccountSelected) == null){
                Toast.makeText(getContext(), R.string.type_account_message_alert, Toast.LENGTH_LONG).show();
                valid = false;
            }
            if(editTextNameOwner.getText().toString().length() == 0){
                editTextNameOwner.setError(getText(R.string.required_field));
                valid = false;
            }
            // The owner's CPF is checked by digits alone, with no link to the Racco code.
            if(!BasicFunctions.isValidCPF(editTextCpfOwner.getText().toString().replaceAll("[^0-9]",""))){
                editTextCpfOwner.setError("CPF Inválido");
                valid = false;
            }
        }

        return valid;
    }

    Button btnBrands;
    Button btnSave;
    private PerfilAdapter perfilAdapter;
    RecyclerView recyclerView;
    RecyclerView recyclerViewBrand;
    private ScrollView scroolView;
    LinearLayout linearSaler;
    /**
     * Set only by the save button; it decides whether onSavePerfil and onSaveBrands close this
     * screen.
     */
    boolean savePerfil = false;
    private ErrorResponse response;
    private boolean isReturnRetailer;
    /*
    *  Informações do Cliente
    * */
    public void onItemsPerfil(Client client, String name) {
        // The bank list is requested first so getBank can select clients.banco, which is set two
        // lines below.
        getPresenter().getBank();
        this.clients = new Client();
        // From here clients is the loaded object itself, and getScreenInformation writes the edits
        // into it.
        this.clients = client;
        edtTextEmail.setText(client.email);
        edtTextPhone.setText(client.celular);
        edtTextName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        edtTextName.setText(client.nome);
        edtTextAg.setText(client.agencia);
        edtTextAccount.setText(client.conta);
        // Set before the CPF because changing this field clears the CPF through the TextWatcher.
        edtTextRetailer.setText(client.codigoRacco);
        if (client.codigoRacco != null && !client.codigoRacco.isEmpty())
            getPresenter().validateRetail(Integer.parseInt(client.codigoRacco));
        edtTextCPF.setText(client.cpf);
        if(client.operacao!= null){
            // Turns the stored code into the spinner label so selectSpinnerValue can find it.
            String returnMethod = checkTypeAccountSelected(clients.operacao);
            selectSpinnerValue(spnTypeAccount, returnMethod);
        }
        if(client.imagem != null) {
            Log.d("URL", client.imagem+"?type=large");
            // The image address is the base address plus "/" plus the density name from
            // displayMetrics plus ".png"; the same picture fills the avatar and the background.
            String display = basicFunctions.displayMetrics(getContext());
            basicFunctions.loadingImageClearCache(getContext(), client.imagem + "/"+display+".png", imageUser);
            basicFunctions.loadingImageClearCache(getContext(), client.imagem + "/"+display+".png", imageUserBackGround);
        } else {
            imageUser.setBackgroundResource(R.drawable.ic_adduser_anadir_3553);
            imageUserBackGround.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.login_button));

        }
        // setChecked fires the switch listener too, which sets clientType and the section's
        // visibility in the same way.
        if (client.perfil.equals("REPRESENTANTE")){
            clientType = client.perfil;
            switchDealer.setChecked(true);
            linearSaler.setVisibility(View.VISIBLE);
        }else{
            switchDealer.setChecked(false);
            clientType = client.perfil;
            linearSaler.setVisibility(View.GONE);
        }
        editTextNameOwner.setText(client.nomeTitular);
        editTextCpfOwner.setText(client.cpfTitular);
        // Last step of loading; onItemsAdress receives the addresses and shows the form.
        getPresenter().getAddress("token " + settings.getString("user_token", "token"));

    }
    /*
    * Endereços do Cliente
    * */
    public void onItemsAdress(List<Address> address, String name) {
        // Cleared and refilled in place because validateFields reads this same list.
        addressList.clear();
        addressList.addAll(address);
        // A new adapter on every load, registered with this fragment so address edits and deletes
        // come back to onEvent and onEventDeleteAddress.
        perfilAdapter =  new PerfilAdapter(getContext(), addressList);
        perfilAdapter.setOnEventListener(this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(perfilAdapter);
        perfilAdapter.notifyDataSetChanged();
        scroolView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

    }
    /*
    * Salva o perfil do Cliente
    * */
    public void onSavePerfil(Client client, String name){
        // Answers to saves made by the add-address, password or address-event actions end here
        // without navigation.
        if(savePerfil){
            // Dealers need a second step: the brand ids are sent and onSaveBrands finishes the
            // navigation.
            if(client.perfil.equals("REPRESENTANTE")){
                editor.putInt("user_perfil",1);
                getPresenter().saveBrand("token " + settings.getString("user_token", "token"), mSelectedItems);
            }else{
                progressBar.setVisibility(View.GONE);
                editor.putInt("user_perfil",0);
                // Empties the whole back stack so Back cannot return to the profile, then shows
                // the product list.
                getActivity().getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Toast.makeText(getContext(), "Salvo com Sucesso", Toast.LENGTH_LONG).show();

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.flContent, new ProductsFragment()).commit();
            }
                // Writes the user_perfil value put above (1 for a dealer, 0 for a client) along
                // with any earlier puts.
                editor.commit();
                if(mOnEventListener != null)
                    mOnEventListener.onChangedNavigationView();
        }
    }
    /*
    *  Deleta o Endereço Selecioando
    * */
    public void  onDeleteAddress(ServerAPI.returnDeleteAddress returnDeleteAddress, String name){
        if(returnDeleteAddress.retorno.equals("ok")){
            Toast.makeText(getContext(), "Excluido com Sucesso", Toast.LENGTH_LONG).show();
        }
    }
    /*
    * Salva o tipo de Representação do Perfil
    * */
    public void  onSaveBrands(List<BrandPerfil> brands, String name){
        // Finishes a dealer save started by the save button: the back stack is emptied and the tab
        // screen shown.
        if(savePerfil) {
            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Toast.makeText(getContext(), "Salvo com Sucesso", Toast.LENGTH_LONG).show();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.flContent, new TabFragment()).commit();
        }
        // Runs even when savePerfil is false, since the add-address and password actions also send
        // brands.
        progressBar.setVisibility(View.GONE);
    }
    /*
    * Verifica se houve falha na comunicação com o Servidor
    * */
    public void onNetworkError(Throwable e) {
        // Brings the form back in place of the progress bar so the user can try again.
        scroolView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if (e instanceof RetrofitError) {
            error = (RetrofitError) e;
            // Reads the server's error body as ErrorResponse; the stored msg is what the toast
            // shows.
            response = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
        }
        if (response != null) {
            Toast.makeText(getContext(), response.msg, Toast.LENGTH_LONG).show();
        }
    }
    /*
    * Evento do adapter de endereços: salva as informações do perfil
    * */
    @Override
    public void onEvent() {
        // Called by PerfilAdapter; saves the form with savePerfil untouched, so no navigation
        // follows.
        getScreenInformation();
        getPresenter().savePerfil(clients, "token " + settings.getString("user_token", "token"));
    }
    /*
    * Preenche o spinner com os bancos disponíveis
    * */
    public void getBank(ArrayList<Bank> bankArrayList, String name) {
        // Kept so verifyBankCodeByName can turn the chosen name back into an id.
        this.bankArrayList = bankArrayList;
        for (Bank bank: bankArrayList) {
            adapterBank.add(bank.nome);
        }
        // The hint goes last so the adapter hides it and setSelection(getCount()) below lands on
        // it.
        adapterBank.add("Selecione o Banco");
        spnBank.setAdapter(adapterBank);
        spnBank.setSelection(adapterBank.getCount());
        // Moves off the hint to the user's saved bank when its name is in the list.
        if(clients.banco != null)
            selectSpinnerValue(spnBank, clients.banco);
    }
    /*
    * Evento de Deletar endereços do Perfil
    * */
    @Override
    public void onEventDeleteAddress(String idAddress) {
        // The adapter passes the address id as text; it is parsed to an int for the request.
        getPresenter().deleteAddress("token " + settings.getString("user_token", "token"), Integer.parseInt(idAddress));
    }
    /*
    *    Verifica o Código do banco pelo o nome do mesmo
    * */
    private long verifyBankCodeByName(String bank_name) {
        // Starts at 0, which stays the result when no bank matches, e.g. when the hint is
        // selected; if names repeat, the last match wins.
        idBank = 0;
        for(int i = 0; i < bankArrayList.size();i++){
            // The spinner shows the bank names as they are, so the name must match exactly.
            if(bankArrayList.get(i).nome.equals(bank_name))
                idBank = bankArrayList.get(i).id;
        }
        return idBank;
    }
    /*
    *  Coleta todas as informações e grava no objeto Cliente
    * */
    private void getScreenInformation() {
        clients.email = edtTextEmail.getText().toString();
        clients.celular = edtTextPhone.getText().toString().replaceAll("[^0-9]","");
        clients.nome = edtTextName.getText().toString();
        clients.perfil = clientType;
        // A plain client has all bank and Racco fields cleared; clientType must already be set by
        // onItemsPerfil or the switch.
        if (clients.perfil.equals("CLIENTE")){
            clients.banco = null;
            clients.operacao = null;
            clients.id_banco = 0;
            clients.agencia = null;
            clients.conta = null;
            clients.codigoRacco = null;
            clients.cpf = null;
        }else{
            // Without a bank list the spinner has no item, and the loaded bank is kept.
            if (spnBank.getSelectedItem() != null) {
                clients.banco = spnBank.getSelectedItem().toString();
                clients.id_banco = verifyBankCodeByName(spnBank.getSelectedItem().toString());
            }
            // The hint position gives "", so an unchosen type is sent as an empty code.
            clients.operacao = checkTypeAccount(typeAccountSelected);
            clients.agencia = edtTextAg.getText().toString();
            clients.conta = edtTextAccount.getText().toString();
            // Only digits are stored, e.g. "123.456.789-09" becomes "12345678909", while the
            // owner's CPF below keeps its mask.
            clients.cpf = edtTextCPF.getText().toString().replaceAll("[^0-9]","");
            clients.codigoRacco = edtTextRetailer.getText().toString();
        }
        // The owner flag is set to true for both profile types.
        clients.titularConta = true;
        clients.nomeTitular = editTextNameOwner.getText().toString();
        clients.cpfTitular = editTextCpfOwner.getText().toString();
    }
    /*
    * Recebe o resultado da validação do Código Racco
    * */
    public void onRetail(Retail responseEntity) {
        retail = responseEntity;
        // A null answer marks the code as invalid, and validateFields then blocks saving a dealer.
        isReturnRetailer = responseEntity != null;
    }
    public  interface OnEventListenerDeleteAddress
    {
        public void onChangedNavigationView();
    }
}
