/*
 * Shows a delivery-address form with a CEP lookup and a save button. When a list of saved
 * addresses is passed in, it also offers a dialog for picking one of them. The arguments decide
 * the mode: newInstance passes the list with type shoppingCart, while arguments carrying rua and
 * cidade fill the form for editing. An eight-character CEP goes to the presenter when the CEP
 * field changes focus, and getCep fills in the street, district, city and state from the answer.
 * The save button checks the required fields and hands the form values to the presenter; the
 * result comes back in onAddAddres, and picked or saved addresses reach the host activity.
 */
package br.com.tortevio.racco.modules.perfil;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.APINAvigationLog;
import br.com.tortevio.racco.modules.model.Address;
import br.com.tortevio.racco.modules.model.Cep;
import br.com.tortevio.racco.modules.model.enumerator.Screens;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.Serializable;
import java.util.List;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

@RequiresPresenter(AddAddressPresenter.class)
public class AddAddressFragment extends NucleusSupportFragment<AddAddressPresenter> {
    /**
     * State code from the arguments; editAddress uses it to select the matching spinner entry.
     */
    String ufBundle;
    ArrayAdapter<CharSequence> adapter;
    EditText editTextCep, editTextAddress, editTextNumber, editTextAdditionalAddressDetail, editTextCity, editTextDestrict;
    Spinner spnTextUF;
    Button buttonAddNewAddress;
    String uf;
    private ListAdapter adapterAddress;
    /**
     * Non-null only when the arguments carried address_list; onViewCreated uses it to decide
     * whether to build the saved-address list.
     */
    private Serializable listAddress;
    private RelativeLayout addAddress, relativeLayoutSelectAddress, relativeLayoutAddAddress;
    private ImageView addAddressExpandImage;
    /**
     * Whether the addAddress toggle has expanded the form section; it starts false.
     */
    private boolean isPressed = false;
    /**
     * Values from the arguments. type is compared with shoppingCart and edit, and rua and cidade
     * both being non-null marks edit mode.
     */
    private String type, cep, numero, rua, cidade, complemento, id, district;
    private SharedPreferences settings;
    private String token;
    private APINAvigationLog apinAvigationLog;
    /**
     * Gate for saving. A successful lookup or edit mode sets it, and nothing in this class sets it
     * back to false.
     */
    private boolean isCep = false;

    /**
     * Recorded when a saved address is picked in the dialog.
     */
    private boolean isSelectedAddress = false;
    private int positionAddress;
    /**
     * The host activity, cast in onAttach; it receives every picked or saved address.
     */
    OnAddAddressListener mCallback;

    /**
     * The list is cast to Serializable, so the caller must pass a Serializable List such as
     * ArrayList, or the cast throws ClassCastException. No rua or cidade is passed, so editAddress
     * leaves the form empty.
     */
    public static AddAddressFragment newInstance(List<Address> addresses) {

        AddAddressFragment fragmentAdd = new AddAddressFragment();
        Bundle args = new Bundle();
        args.putSerializable("address_list", (Serializable) addresses);

        args.putString("tipo", "shoppingCart");

        fragmentAdd.setArguments(args);
        return fragmentAdd;
    }

    // Container Activity must implement this interface
    public interface OnAddAddressListener {
        void onAddressSelected(String address,
                               String addressNumber,
                               String uf,
                               String city,
                               String id,
                               String district,
                               String cep);
    }

    /**
     * Rethrows a failed cast with a message naming the activity. A host without the listener
     * therefore fails at attach time rather than on the first pick.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mCallback = (OnAddAddressListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnAddAddressListener");
        }
    }

    /**
     * Reads the arguments once; any key that is absent leaves its field null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();

        if (bundle != null) {
            id = bundle.getString("id");
            cep = bundle.getString("cep");
            rua = bundle.getString("rua");
            numero = bundle.getString("numero");
            complemento = bundle.getString("complemento");
            cidade = bundle.getString("cidade");
            ufBundle = bundle.getString("uf");
            type = bundle.getString("tipo");
            district = bundle.getString("district");
            listAddress = bundle.getSerializable("address_list");
        }
    }

    /**
     * Removes every item already in the menu, so this screen has no options items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_address_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        editTextCep = (EditText) view.findViewById(R.id.edittext_address_cep);
        editTextAddress = (EditText) view.findViewById(R.id.edittext_address_street);
        editTextNumber = (EditText) view.findViewById(R.id.edittext_address_number);
        editTextAdditionalAddressDetail = (EditText) view.findViewById(R.id.edittext_address_additional_address_details);
        editTextCity = (EditText) view.findViewById(R.id.edittext_address_city);
        spnTextUF = (Spinner) view.findViewById(R.id.spinner_address_uf);
        editTextDestrict = (EditText) view.findViewById(R.id.edittext_address_district);

        buttonAddNewAddress = (Button) view.findViewById(R.id.add_new_address_button);

        relativeLayoutAddAddress = (RelativeLayout) view.findViewById(R.id.add_address_layout);
        relativeLayoutSelectAddress = (RelativeLayout) view.findViewById(R.id.select_adress);
        addAddress = (RelativeLayout) view.findViewById(R.id.add_address);
        addAddressExpandImage = (ImageView) view.findViewById(R.id.add_address_expand_image);

        // When user_token is missing, string concatenation gives the prefix followed by the text
        // null.
        settings = getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        token = "beamer " + settings.getString("user_token", null);

        // Logs one navigation event each time the view is created. The screen value depends only
        // on whether any arguments exist, so the newInstance path and the edit path log the same
        // screen.
        apinAvigationLog = new APINAvigationLog(token, FirebaseInstanceId.getInstance().getToken(),
                getArguments() == null ? Screens.MINHA_CONTA_ENDERECO.toString() : Screens.CC_ENDERECO.toString(),
                getString(R.string.app_name), Build.VERSION.RELEASE);

        apinAvigationLog.sendNavigationLog();

        // Fills the state spinner from the uf array resource; uf holds whichever entry is selected
        // first.
        adapter = ArrayAdapter.createFromResource(getContext(), R.array.uf, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnTextUF.setAdapter(adapter);
        uf = spnTextUF.getSelectedItem().toString();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Entrega");

        // Edit mode shows the form section from the start instead of waiting for the toggle.
        if (type != null) {
            if (type.equals("edit"))
                relativeLayoutAddAddress.setVisibility(View.VISIBLE);
        }

        // Must run after the spinner adapter is set, because it selects the state by its position
        // in that adapter.
        editAddress();

        // The list is read from the arguments again; listAddress serves only as the presence
        // check.
        if (listAddress != null) {
            onAddressList((List<Address>) getArguments().getSerializable("address_list"));
        }

        relativeLayoutSelectAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createMultiChoiceDialog();
            }
        });

        // Shows or hides the form section and swaps the arrow icon; isPressed follows the
        // visibility after each tap.
        addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPressed) {
                    relativeLayoutAddAddress.setVisibility(View.GONE);
                    isPressed = false;
                    addAddressExpandImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_expand_more_black_24dp));
                } else {
                    relativeLayoutAddAddress.setVisibility(View.VISIBLE);
                    isPressed = true;
                    addAddressExpandImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_expand_less_black_24dp));
                }
            }
        });

        // Runs both when the field gains focus and when it loses it. An empty CEP re-enables the
        // street, city, state and district inputs. A value of exactly eight characters, such as
        // 12345678, starts a lookup, while a formatted 12345-678 has nine characters and sends
        // nothing.
        editTextCep.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (editTextCep.getText().toString().length() == 0) {
                    editTextAddress.setEnabled(true);
                    editTextCity.setEnabled(true);
                    spnTextUF.setEnabled(true);
                    editTextDestrict.setEnabled(true);
                }

                if (editTextCep.getText().toString().length() == 8) {
                    // Every focus change with eight characters repeats the lookup; starting the
                    // restartable again replaces any earlier request.
                    getPresenter().request(editTextCep.getText().toString());
                }
            }
        });

        buttonAddNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A save needs the required fields and also isCep. A non-null lookup result in
                // getCep sets that flag, and so does an address opened for editing.
                if (validateFields()) {
                    if (isCep)
                        getPresenter().setAddress(
                                id,
                                editTextCep.getText().toString(),
                                editTextAddress.getText().toString(),
                                editTextNumber.getText().toString(),
                                editTextAdditionalAddressDetail.getText().toString(),
                                editTextCity.getText().toString(),
                                spnTextUF.getSelectedItem().toString(),
                                editTextDestrict.getText().toString(), token);
                    else
                        Toast.makeText(getContext(), "Verifique seu CEP!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows the throwable's message; both the save request and the lookup request report errors
     * here.
     */
    public void onNetworkError(Throwable throwable) {
        Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }


    /**
     * An empty id in the response counts as a failed save. With an id, type shoppingCart sends the
     * form values and the new id to the host, and a null type pops this fragment off the back
     * stack. Any other type, such as edit, does neither, and the success toast follows in all
     * three cases.
     */
    public void onAddAddres(Address address, String name) {
        if (!address.id.isEmpty()) {
            if (type != null) {
                if (type.equals("shoppingCart"))
                    mCallback.onAddressSelected(
                            editTextAddress.getText().toString(),
                            editTextNumber.getText().toString(),
                            spnTextUF.getSelectedItem().toString(),
                            editTextCity.getText().toString(),
                            address.id,
                            editTextDestrict.getText().toString(),
                            editTextCep.getText().toString());
            } else
                getFragmentManager().popBackStack();

            Toast.makeText(getContext(), R.string.address_save_successful_massage, Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(getContext(), "Problemas ao Salvar", Toast.LENGTH_SHORT).show();
    }

    /**
     * A null result shows a not-found toast and leaves isCep as it was. Otherwise the street,
     * district and city are overwritten, and the state is selected by matching cep.uf against the
     * spinner entries. The number and complement are left as they are.
     */
    public void getCep(Cep cep, String name) {
        if (cep != null) {
            isCep = true;
            editTextAddress.setText(cep.logradouro);
            editTextDestrict.setText(cep.bairro);
            editTextCity.setText(cep.localidade);

            int spinnerPosition = adapter.getPosition(cep.uf);

            spnTextUF.setSelection(spinnerPosition);

        } else {
            Toast.makeText(getContext(), "Cep não encontrado", Toast.LENGTH_SHORT).show();
        }
    }

    public void editAddress() {
        // Edit mode is recognised by both rua and cidade arriving in the arguments. The CEP comes
        // from a saved address, so it counts as checked.
        if (rua != null && cidade != null) {
            isCep = true;
            editTextCep.setText(cep);
            editTextAddress.setText(rua);
            editTextNumber.setText(numero);
            editTextAdditionalAddressDetail.setText(complemento);
            editTextCity.setText(cidade);
            editTextDestrict.setText(district);

            // ufBundle has to match the text of a spinner entry for that state to be picked.
            int spinnerPosition = adapter.getPosition(ufBundle);
            spnTextUF.setSelection(spinnerPosition);
        }
    }

    /**
     * Checks every required field without stopping at the first failure, so each empty one shows
     * its error at once; complement and district are optional. For example, if only the number is
     * empty, that field gets the error and the method returns false.
     */
    public boolean validateFields() {
        boolean isValid = true;

        if (editTextCep.getText().toString().length() == 0) {
            editTextCep.setError(getText(R.string.required_field));
            isValid = false;
        }

        if (editTextAddress.getText().toString().length() == 0) {
            editTextAddress.setError(getText(R.string.required_field));
            isValid = false;
        }

        if (editTextNumber.getText().toString().length() == 0) {
            editTextNumber.setError(getText(R.string.required_field));
            isValid = false;
        }

        if (editTextCity.getText().toString().length() == 0) {
            editTextCity.setError(getText(R.string.required_field));
            isValid = false;
        }

        return isValid;
    }

    /**
     * The saved addresses behind adapterAddress and the dialog; only onAddressList sets this list.
     */
    private List<Address> mAddressList;

    /**
     * The select row is shown only for a non-empty list. The adapter is rebuilt on each call and
     * is used later by createMultiChoiceDialog.
     */
    public void onAddressList(List<Address> addressList) {
        mAddressList = addressList;
        int sizeList = mAddressList.size() - 1;


        if (mAddressList.size() > 0)
            relativeLayoutSelectAddress.setVisibility(View.VISIBLE);
        else
            relativeLayoutSelectAddress.setVisibility(View.GONE);

        // Each row shows street, number and city: for example, rua Rua A, numero 10 and cidade
        // Recife give Rua A, 10 - Recife.
        adapterAddress = new ArrayAdapter<Address>(getContext(), R.layout.address_list, mAddressList) {
            ViewHolder holder;

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // A recycled row view already carries its holder in its tag, so findViewById runs
                // only for rows that were just inflated.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.address_list, null);

                    holder = new ViewHolder();

                    holder.address = (TextView) convertView.findViewById(R.id.address);
                    convertView.setTag(holder);
                } else
                    holder = (ViewHolder) convertView.getTag();

                holder.address.setText(mAddressList.get(position).rua + ", " + mAddressList.get(position).numero + " - " + mAddressList.get(position).cidade);

                return convertView;
            }

            class ViewHolder {
                TextView address;
            }

        };
    }

    /**
     * Needs onAddressList to have run first, since the dialog lists adapterAddress and a tap reads
     * mAddressList at the tapped index.
     */
    public void createMultiChoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // Set the dialog title
        builder.setTitle("Selecione o endereço para entrega:");
        builder.setAdapter(adapterAddress, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int item) {
                // A tap sends the saved address to the host, with estado as the state and bairro
                // as the district, then closes the dialog; the form fields are left untouched.
                positionAddress = item;
                isSelectedAddress = true;

                mCallback.onAddressSelected(
                        mAddressList.get(item).rua,
                        mAddressList.get(item).numero,
                        mAddressList.get(item).estado,
                        mAddressList.get(item).cidade,
                        mAddressList.get(item).id,
                        mAddressList.get(item).bairro,
                        mAddressList.get(item).cep);

                dialog.dismiss();
            }
        });


        // Create the alert dialog
        AlertDialog alert = builder.create();
        alert.show();
    }
}
