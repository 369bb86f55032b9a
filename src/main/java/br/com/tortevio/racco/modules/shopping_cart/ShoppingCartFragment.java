/*
 * Shows the cart of products kept in the App object and lets the user pick an address, a delivery
 * window, a payment type and a discount coupon, then opens SelectDealerFragment with the order
 * data. onCreate reads any address or delivery window passed in as arguments, and onViewCreated
 * copies them into App, builds the adapter from App's product list and computes the total and the
 * allowed number of installments. It also wires the click handlers. Presenter results reach
 * onAddressList, getClientInfo, onDiscountCoupon and onNetworkError. Adapter events reach
 * onChangeProductsAmount, onRemoveItem and onEvent, which recompute the total. The payment button
 * reads state from App (selections, coupon) and from fields set by those callbacks, such as
 * isPhoneEmpty and cpf.
 */
package br.com.tortevio.racco.modules.shopping_cart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.APINAvigationLog;
import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.base.ServerAPI;
import br.com.tortevio.racco.modules.model.Address;
import br.com.tortevio.racco.modules.model.Cart;
import br.com.tortevio.racco.modules.model.Client;
import br.com.tortevio.racco.modules.model.DiscountCoupon;
import br.com.tortevio.racco.modules.model.Installment;
import br.com.tortevio.racco.modules.model.Payment;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.model.ProductAmount;
import br.com.tortevio.racco.modules.model.enumerator.Screens;
import br.com.tortevio.racco.modules.perfil.AddAddressFragment;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import com.google.firebase.iid.FirebaseInstanceId;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

import retrofit.RetrofitError;

/**
 * Nucleus builds the ShoppingCartPresenter named here and getPresenter() returns it. The fragment
 * is also registered as the adapter's listener in onViewCreated, so cart changes come back through
 * onEvent, onChangeProductsAmount and onRemoveItem.
 */
@RequiresPresenter(ShoppingCartPresenter.class)
public class ShoppingCartFragment extends NucleusSupportFragment<ShoppingCartPresenter> implements ShoppingCartAdapter.OnEventListener {
    private static final String MONEY = "R$ 1,99";
    /**
     * Set by onAddressList and handed to AddAddressFragment when the address label is tapped. It
     * stays null until that callback has run.
     */
    private List<Address> mAddressList;
    /**
     * Start and end of the delivery window. The payment click parses them from App's date plus the
     * from and to hours, in the "dd/MM/yyyy HH:mm" pattern.
     */
    private Date date_ini;
    private Date date_fim;
    private TextView textViewAddress;
    private TextView textViewSelectPaymentType;
    private TextView textViewDeliveryDate;
    private LinearLayout linearLayoutPayment;
    private RelativeLayout relativeLayoutEmptyCart;
    private RelativeLayout relativeLayoutAddress;
    private TextView textViewDiscountCoupon;
    private TextView linearLayoutDiscountCoupon;
    private RelativeLayout relativeLayoutDiscountCoupon;
    private Button buttonPayment;
    private TextView textViewCashPayment;
    private TextView textViewCreditCardPayment;
    private TextView textViewDiscountIcon;
    private TextView textviewTotalReceivable;
    private TextView textViewPaymentIcon;
    private ImageView iconMinimumInstallment;

    /**
     * Starts true and is set by onAddressList: true when the list has at least one entry, false
     * when it is empty.
     */
    private boolean hasAddress = true;
    private LinearLayout mainContentLayout;

    private BasicFunctions basicFunctions = new BasicFunctions();
    private SharedPreferences settings;
    /**
     * Authorization value sent with every presenter request made here, built in onCreateView.
     */
    private String token;

    /**
     * Address fields read from the arguments in onCreate; they are copied into App only when
     * clientAddress is non-null.
     */
    private String clientAddress;
    private String clientAddressNumber;
    private String clientAddressState;
    private String clientAddressCity;
    private String clientAddressDistrict;
    private String clientAddressId;
    private String clientAddressCep;

    /**
     * Delivery date and hour range read from the arguments; copied into App only when deliveryDate
     * is non-null.
     */
    private String deliveryDate;
    private String fromHour;
    private String toHour;
    /**
     * Filled by getClientInfo and passed to the card checkout; it is null if that callback has not
     * run yet.
     */
    private String cpf;
    /**
     * Code typed in the coupon dialog. It is written to App only after onDiscountCoupon receives a
     * response.
     */
    private String discountCoupon;
    private EditText editTextObservation;
    /**
     * Starts true and becomes false once getClientInfo sees a non-null phone. The cash checkout is
     * refused while it is true.
     */
    private boolean isPhoneEmpty = true;
    private TextView textViewTotalCart;
    /**
     * Whether the payment options panel is expanded; toggled by the payment type label and reset
     * when an option is picked.
     */
    private boolean isPressed = false;
    /**
     * Payment choice: 0 means none chosen, 1 cash, 2 credit card. The same number is stored in App
     * through setPaymentType.
     */
    private int isCash = 0;
    /**
     * Type string put into the Payment object on the cash branch of the payment click.
     */
    private String paymentType = "DINHEIRO";
    /**
     * Passed to SelectDealerFragment on the cash branch only.
     */
    private double convenienceFee = 1.99;

    private Date date;

    private RecyclerView recyclerView;
    private ShoppingCartAdapter adapter;
    private App application;
    private List<Installment> installmentList = new ArrayList<>();
    /**
     * Serves two rules: the least cash order total, and the least value of each card installment.
     * For example, 90 allows 3x of 30, but 89.99 allows only 2x.
     */
    private int minimumInstallment = 30;
    /**
     * Set back to 1 each time the total is computed, and raised to 2 or 3 when the total allows
     * that many installments of at least minimumInstallment each. It is passed to the card checkout.
     */
    private int amountOfInstallment = 1;
    /**
     * Single installment built for a cash order from the current time and the full total.
     */
    private Installment installment;
    /**
     * Built on each valid payment click from the adapter's rows and App's selected address id,
     * city and state.
     */
    private Cart cart;
    private int amount = 0;

    private double discountCouponValue = 0d;

    private RetrofitError error;
    private ServerAPI.returnError response;
    /**
     * Sum of price times quantity over the cart rows. It is set in onViewCreated and replaced in
     * onChangeProductsAmount. The coupon value is subtracted only for display and is not stored
     * here.
     */
    private double totalCart;

    private APINAvigationLog apinAvigationLog;

    /**
     * Android fragments need a public no-argument constructor so the framework can recreate them;
     * all input arrives through getArguments().
     */
    public ShoppingCartFragment() {
    }

    /**
     * Turns on the options menu so onCreateOptionsMenu can clear it. It also sets ADJUST_PAN, so
     * the soft keyboard pans the window over the observation field instead of resizing the layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // A missing key makes getString return null. The null checks in onViewCreated then fall
        // back to what App already holds.
        Bundle bundle = getArguments();
        if (bundle != null) {
            clientAddress = bundle.getString("client_address");
            clientAddressNumber = bundle.getString("client_address_number");
            clientAddressState = bundle.getString("client_address_state");
            clientAddressCity = bundle.getString("client_address_city");
            clientAddressDistrict = bundle.getString("client_address_district");
            clientAddressId = bundle.getString("client_address_id");
            clientAddressCep = bundle.getString("client_address_cep");


            deliveryDate = bundle.getString("delivery_date");
            fromHour = bundle.getString("from_hour");
            toHour = bundle.getString("to_hour");
        }
    }

    /**
     * Reads the stored user token before inflating the layout, because onViewCreated sends
     * requests with it. If no token is stored, the concatenation produces the prefix followed by
     * the text null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        settings = getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        token = "beamer " + settings.getString("user_token", null);
        // Records a visit to the CC_PRINCIPAL screen with the user token (or the default "token"),
        // the Firebase instance token, the app name and the Android release, and sends it at once.
        apinAvigationLog = new APINAvigationLog("token " + settings.getString("user_token", "token"), FirebaseInstanceId.getInstance().getToken(), Screens.CC_PRINCIPAL.toString(), getString(R.string.app_name), Build.VERSION.RELEASE);
        apinAvigationLog.sendNavigationLog();
        return inflater.inflate(R.layout.shopping_cart_fragment, container, false);
    }


    /**
     * Fires the address list and client info requests first, then binds the views, fills the
     * labels from App, attaches every click handler and computes the initial total and installment
     * count. The cast of the activity assumes an AppCompatActivity host with a support action bar.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Carrinho");
        getPresenter().getAddressList(token);
        getPresenter().getClientInfo(token);
        application = (App) getActivity().getApplicationContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_shopping_cart);
        relativeLayoutEmptyCart = (RelativeLayout) view.findViewById(R.id.empty_cart_layout);
        textViewAddress = (TextView) view.findViewById(R.id.textview_address);
        textViewDeliveryDate = (TextView) view.findViewById(R.id.textview_devilery_date_and_time);
        buttonPayment = (Button) view.findViewById(R.id.button_select_dealer);
        textViewTotalCart = (TextView) view.findViewById(R.id.textview_total_cart);
        textviewTotalReceivable = (TextView) view.findViewById(R.id.textview_total_receivable);
        textViewSelectPaymentType = (TextView) view.findViewById(R.id.select_payment_type);
        linearLayoutPayment = (LinearLayout) view.findViewById(R.id.linear_layout_payment);
        textViewCashPayment = (TextView) view.findViewById(R.id.cash_payment);
        textViewCreditCardPayment = (TextView) view.findViewById(R.id.credit_card_payment);
        linearLayoutDiscountCoupon = (TextView) view.findViewById(R.id.linearlayout_discount_coupon);
        iconMinimumInstallment = (ImageView) view.findViewById(R.id.icon_minimum_installment);
        textViewDiscountIcon = (TextView) view.findViewById(R.id.textview_discount_icon);
        relativeLayoutDiscountCoupon = (RelativeLayout) view.findViewById(R.id.relative_layout_discount_coupon);
        mainContentLayout = (LinearLayout) view.findViewById(R.id.main_content_layout);
        textViewPaymentIcon = (TextView) view.findViewById(R.id.textview_payment);
        textViewDiscountCoupon = (TextView) view.findViewById(R.id.textview_discount_coupon);
        editTextObservation = (EditText)view.findViewById(R.id.edit_text_observations);

        // With no products, the empty cart layout replaces the main content; the handlers below
        // are still attached.
        if (application.getProductArraylistsize() == 0)
        {
            relativeLayoutEmptyCart.setVisibility(View.VISIBLE);
            mainContentLayout.setVisibility(View.GONE);
        }

        // The adapter gets App's product list and amounts. Its getProductAmount() rows are later
        // the source for totals, the Cart and productListFromCart.
        adapter = new ShoppingCartAdapter(getContext(), application.getProductList(), application.getProductAmount());
        adapter.setOnEventListener(this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);


        //Address text controll
        if (clientAddress != null) {
            // Values passed back as arguments overwrite App's stored selection. App keeps the
            // choice, so it survives when the cart is reopened without arguments.
            application.setSelectedAddress(clientAddress);
            application.setSelectedCity(clientAddressCity);
            application.setSelectedState(clientAddressState);
            application.setSelectedDistrict(clientAddressDistrict);
            application.setSelectedAddressId(clientAddressId);
            application.setSelectedCep(clientAddressCep);
        }
        // The literal "Selecione" is also what the payment click compares against to detect that
        // no address was chosen.
        if (application.getSelectedAddress() == null) {
            textViewAddress.setText("Selecione");
        } else {
            textViewAddress.setText(application.getSelectedAddress());
        }
        //Delivery date text controll
        if (deliveryDate != null) {
            application.setSelectedDeliveryDate(deliveryDate);
            application.setSelectedHourFromDelivery(fromHour);
            application.setSelectedHourToDelivery(toHour);
        }
        if (application.getSelectedDeliveryDate() == null) {
            textViewDeliveryDate.setText("Selecione");
        } else {
            // Shows the date followed by " - ", the start hour, " até " and the end hour, all
            // taken from App.
            textViewDeliveryDate.setText(application.getSelectedDeliveryDate() + " - " + application.getSelectedHourFromDelivery() + " até " + application.getSelectedHourToDelivery());
        }
        // Restores the label of a coupon applied earlier, shown as a negative amount.
        if (application.getDiscountCoupon() != null)
        {
            textViewDiscountCoupon.setText("- R$" + basicFunctions.formatValueNumer(application.getDiscountCouponValue()));
        }

        textViewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pops the top back-stack entry, then replaces flContent with the address screen.
                // The address list is passed as it stands, null if onAddressList has not run.
                getFragmentManager().popBackStack();
                Fragment newFragment = AddAddressFragment.newInstance(mAddressList);
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.flContent, newFragment).addToBackStack("add_address_fragment").commit();
            }
        });

        textViewDeliveryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same navigation pattern as the address label, but opening the delivery date and
                // time picker.
                getFragmentManager().popBackStack();
                Fragment newFragment = DeliveryDateAndTimeFragment.
                        newInstance();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.flContent, newFragment).addToBackStack("delivery_date_and_time_fragment").commit();

            }
        });

        textViewSelectPaymentType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands or collapses the panel with the cash and card options and flips the
                // arrow icon on the right of the label.
                if (isPressed) {
                    linearLayoutPayment.setVisibility(View.GONE);
                    isPressed = false;
                    textViewSelectPaymentType.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_black_24dp, 0);
                } else {
                    linearLayoutPayment.setVisibility(View.VISIBLE);
                    isPressed = true;
                    textViewSelectPaymentType.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_less_black_24dp, 0);

                }
            }
        });

        linearLayoutDiscountCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds the coupon input dialog from its own layout. OK sends the typed code to
                // the presenter with the token; Cancelar closes the dialog.
                LayoutInflater li = LayoutInflater.from(getContext());
                View mView = li.inflate(R.layout.dialog_discount_coupon, null);

                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getContext());
                alertDialogBuilderUserInput.setView(mView);
                final EditText editTextDiscountCoupon = (EditText) mView.findViewById(R.id.edittext_discount_coupon);

                // Configure Alert Dialog
                alertDialogBuilderUserInput
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogBox, int id) {
                                        // The code is kept in the field so onDiscountCoupon can
                                        // store it in App with the returned value.
                                        discountCoupon = editTextDiscountCoupon.getText().toString();
                                        getPresenter().getDiscountCoupon(token, discountCoupon);
                                    }
                                })
                        .setNegativeButton("Cancelar",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogBox, int id) {
                                        dialogBox.cancel();
                                    }
                                });

                // setCancelable(false) above means the dialog closes only through its two buttons.
                AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                alertDialogAndroid.show();
            }
        });

        /**
         * Restore the payment type kept in the application
         */
        if (application.getPaymentType() == 1) {
            textViewCashPayment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_radion_on, 0, 0, 0);
            textViewCreditCardPayment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
            buttonPayment.setEnabled(true);
            textViewSelectPaymentType.setText("Dinheiro");
            // Coupon views are hidden for cash; only the card branch passes a coupon on to
            // checkout.
            linearLayoutDiscountCoupon.setVisibility(View.GONE);
            textViewDiscountIcon.setVisibility(View.GONE);
            relativeLayoutDiscountCoupon.setVisibility(View.GONE);
            isCash = 1;
        }
        else if (application.getPaymentType() == 2)
        {
            textViewCashPayment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
            textViewCreditCardPayment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_radion_on, 0, 0, 0);
            buttonPayment.setEnabled(true);
            textViewSelectPaymentType.setText("Cartão de Crédito");
            // Card restores the coupon views and enables the payment button.
            isCash = 2;
            linearLayoutDiscountCoupon.setVisibility(View.VISIBLE);
            textViewDiscountIcon.setVisibility(View.VISIBLE);
            relativeLayoutDiscountCoupon.setVisibility(View.VISIBLE);
        }else {
            // No stored type: both radios are off and isCash stays 0, so the payment click shows
            // the select-payment message.
            textViewCashPayment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
            textViewCreditCardPayment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
        }

        textViewCashPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking cash collapses the panel, hides the coupon views and shows the full
                // total with no coupon subtracted. The choice is saved in App so it is restored on
                // the next visit.
                isCash = 1;
                buttonPayment.setEnabled(true);
                textViewSelectPaymentType.setText("Dinheiro");
                linearLayoutPayment.setVisibility(View.GONE);
                isPressed = false;
                textViewSelectPaymentType.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_black_24dp, 0);
                linearLayoutDiscountCoupon.setVisibility(View.GONE);
                textviewTotalReceivable.setText("R$" + basicFunctions.formatValueNumer(totalCart));
                textViewDiscountIcon.setVisibility(View.GONE);
                relativeLayoutDiscountCoupon.setVisibility(View.GONE);
                textViewCashPayment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_radion_on, 0, 0, 0);
                textViewCreditCardPayment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                application.setPaymentType(isCash);
            }
        });

        textViewCreditCardPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking card shows the coupon views, and the amount due subtracts App's coupon
                // value. For example, a total of 120 with a coupon of 15 shows R$ 105 in formatted
                // form.
                isCash = 2;
                buttonPayment.setEnabled(true);
                textViewSelectPaymentType.setText("Cartão de Crédito");
                linearLayoutPayment.setVisibility(View.GONE);
                linearLayoutDiscountCoupon.setVisibility(View.VISIBLE);
                isPressed = false;
                textViewSelectPaymentType.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_black_24dp, 0);
                textViewDiscountIcon.setVisibility(View.VISIBLE);
                relativeLayoutDiscountCoupon.setVisibility(View.VISIBLE);
                textViewCashPayment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                textViewCreditCardPayment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_radion_on, 0, 0, 0);
                textviewTotalReceivable.setText("R$" + basicFunctions.formatValueNumer(totalCart - application.getDiscountCouponValue()));
                application.setPaymentType(isCash);

            }
        });

        // Checks in order: address chosen, delivery window chosen, then a payment branch. Each
        // failed check shows a toast and stops the checkout.
        buttonPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //get date and time even when user change and not change
                DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                try {
                    // The end time is parsed before the start time. If either parse fails, the
                    // stack trace is printed and the fields keep whatever they held before.
                    date_fim = new Date(formatter.parse(application.getSelectedDeliveryDate() + " " + application.getSelectedHourToDelivery()).getTime());
                    date_ini = new Date(formatter.parse(application.getSelectedDeliveryDate() + " " + application.getSelectedHourFromDelivery()).getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Current time, used as the date of the cash installment.
                Calendar cal = Calendar.getInstance();
                date = cal.getTime();


                // Tests the label text, not App, so a selection is seen only if it was rendered
                // into the label.
                if (textViewAddress.getText().toString().equals("Selecione")) {
                    Toast.makeText(getContext(), "Para continuar sua compra selecione um endereço.", Toast.LENGTH_SHORT).show();
                } else if (textViewDeliveryDate.getText().toString().equals("Selecione")) {
                    Toast.makeText(getContext(), "Para continuar sua compra selecione uma data e intervalo de entrega.", Toast.LENGTH_SHORT).show();
                } else {
                    // Cart is built before the payment branches, but only the card branch passes
                    // the Cart object itself; the cash branch uses its product amount list.
                    cart = new Cart(
                            adapter.getProductAmount(),
                            application.getSelectedAddressId(),
                            application.getSelectedCity(),
                            application.getSelectedState());

                    if (isCash == 1) {

                        // Cash needs a total of at least minimumInstallment (30) and a registered
                        // phone. For example, 29.90 shows the minimum order toast.
                        if (totalCart < minimumInstallment) {
                            Toast.makeText(getContext(), "O total do pedido deve ser superior a R$ 30,00!", Toast.LENGTH_SHORT).show();
                        } else if (isPhoneEmpty) {
                            Toast.makeText(getContext(), "Para continuar sua compra cadastre seu celular no perfil do usuário.", Toast.LENGTH_SHORT).show();
                        } else {
                            // Cash is paid in a single installment of the full total, dated now.
                            installment = new Installment(
                                    date.getTime(),
                                    totalCart
                            );
                            // Cleared first so repeated taps do not pile up installments in the
                            // shared list.
                            installmentList.clear();
                            installmentList.add(installment);
                            // Cash checkout gets the address id, the start and end times in
                            // milliseconds, the Payment, the product amounts, the total twice, the
                            // fee, the token, a null coupon, the observation text and isCash.
                            Fragment newFragment = SelectDealerFragment.newInstance(
                                    application.getSelectedAddressId(),
                                    date_ini.getTime(),
                                    date_fim.getTime(),
                                    new Payment(paymentType,
                                            totalCart,
                                            installmentList
                                    ),
                                    cart.productAmountList,
                                    totalCart, totalCart, convenienceFee, token, null, editTextObservation.getText().toString(),isCash);
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.flContent, newFragment).addToBackStack("select_dealer_fragment");
                            fragmentTransaction.commit();

                        }

                    } else if (isCash == 2) {
                        // Card checkout gets the Cart, the end and then the start of the window as
                        // text, the installment count computed from the total, the coupon code,
                        // cpf, the observation, isCash, the coupon value, the per-unit product
                        // list and the CEP.
                        Fragment newFragment = SelectDealerFragment.newInstance(
                                cart,
                                application.getSelectedDeliveryDate() + " " + application.getSelectedHourToDelivery(),
                                application.getSelectedDeliveryDate() + " " + application.getSelectedHourFromDelivery(),
                                amountOfInstallment, application.getDiscountCoupon(), cpf, editTextObservation.getText().toString(), isCash, application.getDiscountCouponValue(), productListFromCart(), application.getSelectedCep());
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.flContent, newFragment).addToBackStack("select_dealer_fragment");
                        fragmentTransaction.commit();


                    } else {
                        // Reached when isCash is 0, meaning neither option was picked.
                        Toast.makeText(getContext(), "Para continuar sua compra selecione uma forma de pagamento.", Toast.LENGTH_SHORT).show();

                    }

                }
            }
        });

        //set total cart from the product prices and each row's quantity
        totalCart = 0d;
        // For example, a row at 10.00 with amount 2 and a row at 5.50 with amount 1 give 25.50.
        for (int i=0; i<application.getProductArraylistsize(); i++)
        {
            totalCart = totalCart + application.getProductList().get(i).getPrice() * adapter.amountOf(application.getProductList().get(i));
        }

        textViewTotalCart.setText("R$" + basicFunctions.formatValueNumer(totalCart));

        //Control Credit card payment less and equals minumum value of payment
        amountOfInstallment = 1;
        // Finds the largest count from 1 to 3 whose installment is at least minimumInstallment.
        // For example, 75 allows 2x of 37.50 because 25 per installment in 3x is under 30, and 95
        // allows 3x of about 31.67.
        if (totalCart >= minimumInstallment) {
            textViewCreditCardPayment.setText("Cartão de Crédito \n(até 1x de R$" + basicFunctions.formatValueNumer(totalCart) + ")");
            if (totalCart / 2 >= minimumInstallment) {
                amountOfInstallment = 2;
                textViewCreditCardPayment.setText("Cartão de Crédito \n(até 2x de R$" + basicFunctions.formatValueNumer(totalCart / 2) + ")");
                if (totalCart / 3 >= minimumInstallment) {
                    amountOfInstallment = 3;
                    textViewCreditCardPayment.setText("Cartão de Crédito \n(até 3x de R$" + basicFunctions.formatValueNumer(totalCart / 3) + ")");
                }
            }
            // Total at or above the minimum: checkout is allowed and the card option can be
            // tapped.
            buttonPayment.setEnabled(true);
            textViewCreditCardPayment.setClickable(true);

        } else {
            // Below the minimum: the payment button is disabled and card cannot be picked. Tapping
            // cash enables the button again, but the cash branch still rejects the order with a
            // toast.
            textViewCreditCardPayment.setText("Cartão de Crédito");
            buttonPayment.setEnabled(false);
            textViewCreditCardPayment.setClickable(false);
        }


        // Each info icon opens a simple dialog with a title and a text taken from string
        // resources.
        textViewPaymentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basicFunctions.simpleDialog(getContext(), "Pedido mínimo", getString(R.string.minimum_order), R.drawable.ic_info);
            }
        });

        iconMinimumInstallment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basicFunctions.simpleDialog(getContext(), "Parcelamento", getString(R.string.minimum_installment), R.drawable.ic_info);
            }
        });

        textViewDiscountIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basicFunctions.simpleDialog(getContext(), "Cupom de desconto", getString(R.string.discount_coupon_text), R.drawable.ic_info);

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu leaves the action bar with no menu items while the cart is shown.
        menu.clear();
    }

    /**
     * Only an error whose message contains "510" is shown, as an invalid coupon; any other error
     * is ignored here. String.valueOf turns a null message into "null" so the check does not
     * throw.
     */
    public void onNetworkError(Throwable t) {
        if (String.valueOf(t.getMessage()).contains("510")) {
            Toast.makeText(getContext(), "Cupom Inválido", Toast.LENGTH_LONG).show();
        }
    }

    public void setSelectedAddress(String address) {
    }

    /**
     * Keeps the list for the address screen and sets hasAddress from whether it has entries.
     */
    public void onAddressList(List<Address> addressList, String user) {
        mAddressList = addressList;
        if (mAddressList.size() > 0) {
            hasAddress = true;
        } else {
            hasAddress = false;
        }
    }

    /**
     * Keeps cpf for the card checkout. A non-null phone clears isPhoneEmpty, and nothing here sets
     * it back to true.
     */
    public void getClientInfo(Client client) {
        cpf = client.cpf;
        if (client.celular != null) {
            isPhoneEmpty = false;
        }
    }

    public void onDiscountCoupon(DiscountCoupon response) {
        // No fixed value means a percentage of the current totalCart: for a total of 80 and 10,
        // the discount is 8.00. Otherwise the fixed value is used as is.
        if(response.valorDesconto == null){
            discountCouponValue  = totalCart * (response.porcentagemDesconto / 100.0);
        }else{
            discountCouponValue = response.valorDesconto;
        }

        // The value and code go into App, so the label and the card checkout can read them after
        // the fragment is recreated.
        application.setDiscountCouponValue(discountCouponValue);
        application.setDiscountCoupon(discountCoupon);
        Toast.makeText(getContext(), getString(R.string.discount_coupon_add_with_success), Toast.LENGTH_SHORT).show();
        // The label is first written without a sign, then rewritten with a leading minus when the
        // stored value is above zero.
        textViewDiscountCoupon.setText("R$"+ basicFunctions.formatValueNumer(discountCouponValue));
        if (application.getDiscountCouponValue() > 0) {
            textViewDiscountCoupon.setText("- R$" + basicFunctions.formatValueNumer(application.getDiscountCouponValue()));
        }

        // The amount due is the current total minus the coupon; a later change of quantity does
        // not recompute a percentage coupon, because only the stored value is subtracted.
        textviewTotalReceivable.setText("R$" + basicFunctions.formatValueNumer(totalCart - application.getDiscountCouponValue()));

    }

    /**
     * Shows the empty cart layout in place of the main content.
     */
    @Override
    public void onEvent() {
        relativeLayoutEmptyCart.setVisibility(View.VISIBLE);
        mainContentLayout.setVisibility(View.GONE);
    }

    @Override
    public void onChangeProductsAmount(int amount) {
        // Recomputes the total from the adapter's rows, using each row's product price and
        // quantity.
        double subTotal = 0d;
        //set total cart, dinamic value from product AMOUNT
        for (int i = 0; i < adapter.getProductAmount().size(); i++) {
            subTotal = subTotal + (adapter.getProductAmount().get(i).produto.getPrice() *
                    adapter.getProductAmount().get(i).quantidade);
        }

        textViewTotalCart.setText("R$" + basicFunctions.formatValueNumer(subTotal));
        // The amount due subtracts App's coupon value whichever payment type is selected.
        textviewTotalReceivable.setText("R$" + basicFunctions.formatValueNumer(subTotal - application.getDiscountCouponValue()));

        //Control Credit card payment less and equals minumum value of payment
        amountOfInstallment = 1;
        // Same installment rule as in onViewCreated, applied to the new subtotal;
        // amountOfInstallment is reset to 1 first, so a smaller cart lowers it.
        if (subTotal >= minimumInstallment) {
            textViewCreditCardPayment.setText("Cartão de Crédito \n(até 1x de R$" + basicFunctions.formatValueNumer(subTotal) + ")");
            if (subTotal / 2 >= minimumInstallment) {
                amountOfInstallment = 2;
                textViewCreditCardPayment.setText("Cartão de Crédito \n(até 2x de R$" + basicFunctions.formatValueNumer(subTotal / 2) + ")");
                if (subTotal / 3 >= minimumInstallment) {
                    amountOfInstallment = 3;
                    textViewCreditCardPayment.setText("Cartão de Crédito \n(até 3x de R$" + basicFunctions.formatValueNumer(subTotal / 3) + ")");
                }
            }
            buttonPayment.setEnabled(true);
            textViewCreditCardPayment.setClickable(true);

        } else {
            textViewCreditCardPayment.setText("Cartão de Crédito");
            buttonPayment.setEnabled(false);
            textViewCreditCardPayment.setClickable(false);
        }



        // totalCart is updated last, so the cash checkout and the coupon percentage use the new
        // total from now on.
        totalCart = subTotal;

    }

    /**
     * Removing an item drops any applied coupon, and its label goes back to R$0,00. The totals are
     * computed again from each remaining row's quantity.
     */
    @Override
    public void onRemoveItem() {
        application.setDiscountCouponValue(0d);
        application.setDiscountCoupon(null);
        textViewDiscountCoupon.setText("R$0,00");

        // Reuses the quantity path to redraw the totals, the amount due and the installment count
        // after the row is gone.
        onChangeProductsAmount(0);

    }

    /**
     * Each cart row adds its product once per unit of its quantity. So a quantity of 3 yields
     * three entries.
     */
    private List<Product> productListFromCart(){

        List<Product> productList = new ArrayList<>();

        // For example, rows with quantities 2 and 1 give three entries, the first product twice
        // and then the second once.
        for(int i = 0; i < adapter.getProductAmount().size(); i++){
            productList.add(adapter.getProductAmount().get(i).produto);

            // Starts at 1 because one copy was already added above. So a row with quantity 0 or 1
            // still yields one entry.
            for (int j = 1; j < adapter.getProductAmount().get(i).quantidade; j++){
                productList.add(adapter.getProductAmount().get(i).produto);
            }
        }

        return productList;

    }
}
