/*
 * Collects credit card details during checkout and passes them on to the payment step. Checkout
 * values arrive in the fragment arguments and are held in fields. As the card number is typed, a
 * watcher detects the brand, shows its icon and limits the CVV length. When the finish button is
 * pressed, validateFields checks every field. The card data is then turned into JSON, signed as an
 * HS256 JWS with a key from a string resource, and Base64-encoded. That result, the brand and all
 * the forwarded values go to PaymentFragment, which replaces this screen and is added to the back
 * stack.
 */
package br.com.tortevio.racco.modules.shopping_cart;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.APINAvigationLog;
import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.model.Cart;
import br.com.tortevio.racco.modules.model.CreditCard;
import br.com.tortevio.racco.modules.model.enumerator.Screens;
import br.com.tortevio.racco.modules.util.BasicFunctions;
import br.com.tortevio.racco.modules.util.CardType;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.JWSSigner;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.MACSigner;

public class CreditCardDetailsFragment extends Fragment {

    private Button buttonFinalizeOrder;

    private EditText editTextCreditCardName;
    private EditText editTextCreditCardNumber;
    private EditText editTextCreditCardValidate;
    private EditText editTextCreditCardCVV;
    private EditText editTextCPFClient;

    /**
     * Replaced in onCreate by the cart in the arguments, so this initial instance is used only if
     * that entry is missing.
     */
    private Cart cart = new Cart();

    /**
     * Brand name sent to the payment step; it stays null unless the number is complete and its
     * brand is supported, and validateFields refuses to submit while it is null.
     */
    private String creditCardType;

    private String paymentType = null;

    private SharedPreferences settings;

    private TextWatcher creditCardMask;
    private TextWatcher validateMask;
    private TextWatcher cpfMask;

    private String token;

    private boolean validCard = false;

    /**
     * Bundle.getInt returns 0 for a missing key, so this initial 1 is replaced by 0 when no
     * installment count is passed.
     */
    private int amountOfInstallment = 1;

    private String discountCoupon;

    private String cpf;

    private boolean hasCpf = false;

    private String obs;

    private Long id_dealer;

    private double discountCouponValue;

    private boolean isShipping;

    private String shippingType;
    private double shippingValue;

    private int deadline;
    private int cdMetodo;
    private int cdTransp;

    private String dsTransp;

    private App application;

    private String dsMetodo;




    private String deliveryDateToHour;
    private String deliveryDateFromHour;

    private APINAvigationLog apinAvigationLog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every argument is copied into a field here so the finish handler can forward it
        // unchanged to PaymentFragment; missing primitive entries become 0, 0.0 or false.
        Bundle bundle = this.getArguments();

        cart = (Cart) bundle.getSerializable("cart_object");
        deliveryDateToHour = (String) bundle.getSerializable("delivery_date_to_hour");
        deliveryDateFromHour = (String) bundle.getSerializable("delivery_date_from_hour");
        amountOfInstallment = bundle.getInt("amount_of_installment");
        discountCoupon = bundle.getString("discount_coupon");
        cpf = bundle.getString("cpf_client");
        obs = bundle.getString("obs_order");
        id_dealer = bundle.getLong("id_dealer");
        discountCouponValue = bundle.getDouble("discount_coupon_value");
        isShipping = bundle.getBoolean("isShipping", false);
        shippingType = bundle.getString("shipping_type");
        shippingValue = bundle.getDouble("shipping_value");
        deadline = bundle.getInt("deadline");
        cdMetodo = bundle.getInt("shipping_cd_metodo");
        cdTransp = bundle.getInt("shipping_cd_transp");
        dsTransp = bundle.getString("shipping_ds_transp");
        dsMetodo = bundle.getString("shipping_ds_metodo");

        // Pan mode moves the window so the focused field stays visible above the keyboard, instead
        // of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.credit_card_details_fragment, container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needed for onCreateOptionsMenu below to be called for this fragment.
        setHasOptionsMenu(true);
        application = (App) getActivity().getApplicationContext();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Forma de pagamento");
        settings = getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        // The stored user token, prefixed, is used only to build the navigation log entry for this
        // screen.
        token = "beamer " + settings.getString("user_token", null);
        apinAvigationLog = new APINAvigationLog(token, FirebaseInstanceId.getInstance().getToken(), Screens.CC_CARTAO.toString(),getString(R.string.app_name), Build.VERSION.RELEASE);
        apinAvigationLog.sendNavigationLog();

        editTextCreditCardName = (EditText) view.findViewById(R.id.edittext_credit_card_name);
        editTextCreditCardNumber = (EditText) view.findViewById(R.id.edittext_credit_card_number);
        editTextCreditCardValidate = (EditText) view.findViewById(R.id.edittext_credit_card_validate);
        editTextCreditCardCVV = (EditText) view.findViewById(R.id.edittext_credit_card_cvv);
        editTextCPFClient = (EditText) view.findViewById(R.id.edittext_cpf_client);



        // Fixed for this screen; it is not passed on to PaymentFragment.
        paymentType = "CARTAO";
        // With this pattern 16 digits take 19 characters and 15 digits take 18, which are the two
        // lengths the brand watcher below checks.
        creditCardMask = BasicFunctions.insert("####-####-####-####",editTextCreditCardNumber);
        editTextCreditCardNumber.addTextChangedListener(creditCardMask);
        editTextCreditCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Each edit drops the brand; only a complete supported number sets it again.
                creditCardType = null;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // 18 characters is a 15-digit number in groups of four, as in 3782-8224-6310-005,
                // which the detector is asked to match as American Express.
                if (charSequence.toString().length() == 18) {

                    // Dashes are removed because the detector works on bare digits; a 15-digit
                    // number that is not American Express leaves the brand null and shows no
                    // message.
                    if (CardType.detect(charSequence.toString().replace("-", "")).equals(CardType.AMERICAN_EXPRESS)) {
                        creditCardType = "americanexpress";
                        editTextCreditCardNumber.setCompoundDrawablesWithIntrinsicBounds(
                                null, null,
                                getContext().getResources().getDrawable(R.drawable.ic_american_express),
                                null);
                        // American Express codes can have four digits, so the CVV field is widened
                        // here and narrowed again to three once the number reaches 19 characters.
                        editTextCreditCardCVV.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                    }

                } else if (charSequence.toString().length() == 19) {

                    // Applied before detection, so every 16-digit number gets the 3-digit limit,
                    // whether or not its brand is supported.
                    editTextCreditCardCVV.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                    // The detector is called again in each branch; the first brand that matches
                    // wins, so the order of the checks sets which name is sent.
                    if (CardType.detect(charSequence.toString().replace("-", "")).equals(CardType.VISA)) {
                        creditCardType = "visa";
                        editTextCreditCardNumber.setCompoundDrawablesWithIntrinsicBounds(
                                null, null,
                                getContext().getResources().getDrawable(R.drawable.ic_visa),
                                null);
                    } else if (CardType.detect(charSequence.toString().replace("-", "")).equals(CardType.MASTERCARD)) {
                        creditCardType = "mastercard";
                        editTextCreditCardNumber.setCompoundDrawablesWithIntrinsicBounds(
                                null, null,
                                getContext().getResources().getDrawable(R.drawable.ic_master_card),
                                null);
                    } else if (CardType.detect(charSequence.toString().replace("-", ""))
                            .equals(CardType.ELO) || CardType.detect(charSequence.toString()
                                                .replace("-", "")).equals(CardType.ELO2)) {
                        creditCardType = "elo";
                        editTextCreditCardNumber.setCompoundDrawablesWithIntrinsicBounds(null,
                                null,
                                getContext().getResources().getDrawable(R.drawable.ic_elo),
                                null);
                    } else if (CardType.detect(charSequence.toString().replace("-", ""))
                            .equals(CardType.HIPERCARD)) {
                        creditCardType = "hipercard";
                        editTextCreditCardNumber.setCompoundDrawablesWithIntrinsicBounds(
                                null, null,
                                getContext().getResources().getDrawable(R.drawable.ic_hipercard),
                                null);
                    } else if (CardType.detect(charSequence.toString().replace("-", ""))
                                       .equals(CardType.AMERICAN_EXPRESS)) {
                        creditCardType = "amex";
                        editTextCreditCardNumber.setCompoundDrawablesWithIntrinsicBounds(
                                null, null,
                                getContext().getResources().getDrawable(R.drawable.ic_american_express),
                                null);
                    } else if (CardType.detect(charSequence.toString().replace("-", ""))
                                       .equals(CardType.DINERS_CLUB)) {
                        creditCardType = "diners";
                        editTextCreditCardNumber.setCompoundDrawablesWithIntrinsicBounds(
                                null, null,
                                getContext().getResources().getDrawable(R.drawable.ic_diners),
                                null);
                    } else if (CardType.detect(charSequence.toString().replace("-", ""))
                                       .equals(CardType.MERCADO_LIVRE)) {
                        creditCardType = "melicard";
                        editTextCreditCardNumber.setCompoundDrawablesWithIntrinsicBounds(
                                null, null,
                                getContext().getResources().getDrawable(R.drawable.ic_mercado_livre),
                                null);
                    } else {
                        // The brand stays null, which keeps validateFields failing until the
                        // number is changed to a supported one.
                        Toast.makeText(getContext(), "Cartão não suportado!", Toast.LENGTH_SHORT).show();
                        editTextCreditCardNumber.setCompoundDrawablesWithIntrinsicBounds(
                                null, null,
                                getContext().getResources().getDrawable(R.drawable.ic_credit_card_black_24dp),
                                null);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Five characters, MM/YY, which is the minimum length validateFields accepts for the
        // expiry.
        validateMask = BasicFunctions.insert("##/##",editTextCreditCardValidate);
        editTextCreditCardValidate.addTextChangedListener(validateMask);
        // A complete CPF in this pattern is 11 digits plus 3 separators, 14 characters, the
        // minimum validateFields accepts.
        cpfMask = BasicFunctions.insert("###.###.###-##",editTextCPFClient);
        editTextCPFClient.addTextChangedListener(cpfMask);

        buttonFinalizeOrder = (Button) view.findViewById(R.id.button_finaliza_order);
        buttonFinalizeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing is signed or navigated unless all fields pass; the errors stay on the
                // fields otherwise.
                if (validateFields())
                {
                    CreditCard creditCard = new CreditCard();
                    // The mask's dashes are removed so the payload carries digits only, for
                    // example 19 characters become 16.
                    creditCard.number = editTextCreditCardNumber.getText().toString().replaceAll("-", "");
                    creditCard.name = editTextCreditCardName.getText().toString();
                    creditCard.cvv = editTextCreditCardCVV.getText().toString();
                    // A five-character MM/YY value becomes the four characters MMYY.
                    creditCard.expiration = editTextCreditCardValidate.getText().toString().replace("/","");

                    Gson gsonPedido = new Gson();
                    String jsonPedido = gsonPedido.toJson(creditCard);

                    // The resource holds the HMAC key as Base64 text; it is decoded into raw bytes
                    // before it is given to the signer.
                    String sharedKeyPedido = getString(R.string.hash_pedido);

                    String tokenPedido = null;

                    try {
                        // MACSigner rejects a key shorter than 256 bits for HS256 with a
                        // JOSEException, which the catch below logs.
                        JWSSigner signerPedido = new MACSigner(Base64.decode(sharedKeyPedido, Base64.NO_WRAP));

                        // Prepare JWS object with simple string as payload
                        JWSHeader headerPedido = new JWSHeader(JWSAlgorithm.HS256);

                        // The payload is the card JSON itself; HS256 signs it but does not encrypt
                        // it.
                        JWSObject jwsObjectPedido = new JWSObject(headerPedido, new Payload(jsonPedido));

                        jwsObjectPedido.sign(signerPedido);

                        // Compact serialization: header, payload and signature, each
                        // Base64URL-encoded and joined by dots.
                        tokenPedido = jwsObjectPedido.serialize();
                    } catch (JOSEException e) {
                        Log.v("JOSEEXCEPTION", e.getMessage());
                    }

                    // The compact string is Base64-encoded once more; NO_WRAP keeps the result on
                    // a single line with no line breaks.
                    byte[] dataPedido = tokenPedido.getBytes();
                    String encrypted = Base64.encodeToString(dataPedido, Base64.NO_WRAP);

                    // The card data goes on only in this signed form; the plain number, name and
                    // CVV are not passed. The CPF is sent as typed, with its mask.
                    Fragment newFragment = PaymentFragment.newInstance(cart,
                            encrypted,
                            creditCardType,
                            deliveryDateToHour,
                            deliveryDateFromHour,
                            amountOfInstallment,
                            discountCoupon,
                            editTextCPFClient.getText().toString(),
                            hasCpf,
                            obs,
                            id_dealer,
                            discountCouponValue,
                            isShipping,
                            shippingType,
                            shippingValue,
                            deadline,
                            cdMetodo,
                            cdTransp,
                            dsTransp,
                            dsMetodo);
                    // Replacing the container and adding to the back stack lets Back return to
                    // this form with its fields still filled.
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.flContent, newFragment)
                            .addToBackStack("payment_fragment");
                    transaction.commit();
                }
            }
        });


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item the activity added, so this screen shows no menu actions.
        menu.clear();
    }

    /**
     * Checks every field without stopping at the first failure, so each invalid field shows its
     * error at the same time; returns true only if all pass.
     */
    public boolean validateFields(){

        boolean requiredInfo = true;

        if (editTextCreditCardName.getText().toString().length() == 0) {
            editTextCreditCardName.setError(getText(R.string.required_field));
            requiredInfo = false;
        }

        // The length includes the mask's dashes, so the 10 to 19 range counts formatted
        // characters, not digits.
        int numberLength = editTextCreditCardNumber.getText().toString().length();

        // The null brand check carries most of the weight: a brand is only set at 18 or 19
        // characters, so shorter numbers that pass the range still fail here.
        if (numberLength == 0 || (numberLength < 10 || numberLength > 19) || creditCardType == null) {
            editTextCreditCardNumber.setError(getText(R.string.required_field));
            requiredInfo = false;
        }

        int validateLength = editTextCreditCardValidate.getText().toString().length();

        // The zero test is already covered by the less-than-5 test; anything shorter than a full
        // MM/YY fails.
        if (validateLength == 0 || validateLength < 5) {
            editTextCreditCardValidate.setError(getText(R.string.required_field));
            requiredInfo = false;
        }

        int cvcLength = editTextCreditCardCVV.getText().toString().length();
        // Both 3-digit and 4-digit codes pass; the length filter set by the brand watcher sets the
        // upper limit.
        if (cvcLength == 0 || cvcLength < 3) {
            editTextCreditCardCVV.setError(getText(R.string.required_field));
            requiredInfo = false;
        }

        int cpfLength = editTextCPFClient.getText().toString().length();
        // Anything shorter than the full formatted CPF of 14 characters is rejected.
        if (cpfLength == 0 || cpfLength < 14) {
            editTextCPFClient.setError(getText(R.string.required_field));
            requiredInfo = false;
        }
        return requiredInfo;
    }
}
