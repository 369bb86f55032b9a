/*
 * Shows the last checkout step for a cart paid by card and sends the order. It reads the order
 * data packed by newInstance, totals the cart, and shows the product lines, the shipping or the
 * fixed convenience fee, and up to three installment options. Picking an option through the
 * adapter callback stores the count in amount. The finalize button needs that count to be
 * non-zero, then builds dated installments and asks for confirmation. Confirming hands everything
 * to the presenter's makeOrder, and the fragment's public handlers then either reset the app-wide
 * checkout state on success or restore the form and show the server message on error.
 */
package br.com.tortevio.racco.modules.shopping_cart;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.APINAvigationLog;
import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.base.ServerAPI;
import br.com.tortevio.racco.modules.model.Cart;
import br.com.tortevio.racco.modules.model.CreditCardTransactionResponse;
import br.com.tortevio.racco.modules.model.Installment;
import br.com.tortevio.racco.modules.model.Payment;
import br.com.tortevio.racco.modules.model.enumerator.Screens;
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
 * Nucleus creates a PaymentPresenter for this fragment, and getPresenter() returns it when the
 * order is confirmed.
 */
@RequiresPresenter(PaymentPresenter.class)
public class PaymentFragment extends NucleusSupportFragment<PaymentPresenter> implements InstallmemtAdapter.OnEventListener {

    private App application;
    /**
     * Set to "CARTAO" in onViewCreated and sent as the type of the Payment built on confirmation.
     */
    private String paymentType = null;
    /**
     * Rebuilt on each press of the finalize button, and cleared first, so pressing again after a
     * "no" does not add a second set of installments.
     */
    private List<Installment> installmentList = new ArrayList<>();
    private Installment installment;
    /**
     * Captured once in onViewCreated; the first installment falls due at this moment and later
     * ones count from it.
     */
    private Date date;
    /**
     * Number of installments the user picked, written by onChangeInstallmentAmount. Zero means
     * nothing is picked yet; the finalize button refuses to go on, which also keeps the split of
     * the total from dividing by zero.
     */
    private int amount = 0;
    /**
     * totalCart is the sum of price times quantity over the cart lines, added onto the field in
     * onViewCreated; discountCouponValue comes from the arguments and is subtracted from every
     * amount shown or sent.
     */
    private double totalCart, discountCouponValue;
    private BasicFunctions basicFunctions = new BasicFunctions();
    /**
     * Written from the transaction response in onIdOrderResponse.
     */
    private int orderId = 0;
    /**
     * Added to the totals only when shippingValue is not positive; with shipping it is replaced by
     * the shipping value.
     */
    private double convenienceFee = 1.99;
    /**
     * Added into the amounts sent with the order: convenienceFee when there is no shipping, as the
     * total and the confirmation show, else 0. Set on each press of the finalize button.
     */
    private double fee = 0;
    private Dialog dialog;
    private AlertDialog.Builder alertDialogBuilder;
    /**
     * Read from the arguments and passed to makeOrder unchanged.
     */
    private String base64, bandeiraCard;
    private LinearLayout valuesFieldsLayout;
    private ProgressBar loading;

    private RecyclerView recyclerViewInstallments, recyclerViewProducts;
    private RecyclerView.LayoutManager mLayoutManager;
    private InstallmemtAdapter mAdapter;
    private TextView textViewAmountProducts, textViewConvenienceFee, textViewTotal, textViewFrete;
    private Button buttonFinalizeOrder;
    private RelativeLayout relativeLayoutConvenienceTortevio, relativeLayoutFrete;
    private ProductListPaymentAdapter adapterProducts;
    private Cart cart = new Cart();
    /**
     * The two delivery strings are parsed with the pattern dd/MM/yyyy HH:mm when the order is
     * finalized; the others go to makeOrder as they are.
     */
    private String dateDeliveryToHour, dateDeliveryFromHour, discountCoupon, cpf, obs;
    /**
     * Start and end of the delivery window; their millisecond values are sent with the order.
     */
    private Date date_ini, date_fim;
    /**
     * Highest installment count offered. Only 1, 2 and 3 add rows to the list; any other value
     * leaves the installment list empty, so no count can be picked.
     */
    private int amountOfInstallment = 0;
    /**
     * An id of -1 is sent to makeOrder as null.
     */
    private Long id_dealer;
    private SharedPreferences settings;
    /**
     * Prefix followed by the stored user token. If no token is stored, string concatenation
     * appends the text "null".
     */
    private String token;
    /**
     * Error body parsed from the last RetrofitError in onNetworkError, whose retorno text is shown
     * to the user.
     */
    private ServerAPI.returnError response;
    private APINAvigationLog apinAvigationLog;
    private boolean hasCpf;
    private TextView deliveryDate, deliveryHour, deliveryHourTo;
    /**
     * Shipping data from the arguments; apart from shippingValue, which switches between shipping
     * and fee in every total, these fields are only forwarded to makeOrder.
     */
    private boolean isShipping;
    private String shippingType;
    private double shippingValue;
    private static final String MONEY = "+ R$ 1,99";
    private int deadline, cdMetodo, cdTransp;
    private String dsTransp, dsMetodo;
    private RetrofitError error;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SOFT_INPUT_ADJUST_PAN pans the window when the keyboard opens instead of resizing the
        // layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Packs every value into the argument bundle under the keys onViewCreated reads back, so a key
     * changed here must change there too. id_dealer is unboxed for putLong, so a null Long throws
     * NullPointerException; -1 is the value mapped to "no dealer" when the order is sent.
     */
    static PaymentFragment newInstance(Cart cart, String base64, String bandeiraCard, String dateDeliveryToHour, String dateDeliveryFromHour, int amountOfInstallment, String coupon, String cpf, boolean hasCpf, String obs, Long id_dealer, double discountCouponValue, boolean isShipping, String shippingType,
                                       double shippingValue, int deadline, int cdMetodo, int cdTransp, String dsTransp, String dsMetodo) {
        PaymentFragment f = new PaymentFragment();
        Bundle args = new Bundle();
        args.putSerializable("cart_object", cart);
        args.putString("base64", base64);
        args.putString("bandeiraCard", bandeiraCard);
        args.putString("delivery_date_from_hour", dateDeliveryFromHour);
        args.putString("delivery_date_to_hour", dateDeliveryToHour);
        args.putInt("amount_of_installment", amountOfInstallment);
        args.putString("discount_coupon", coupon);
        args.putString("cpf_client", cpf);
        args.putBoolean("has_cpf", hasCpf);
        args.putString("obs_order", obs);
        args.putLong("id_dealer", id_dealer);
        args.putDouble("discount_coupon_value", discountCouponValue);
        args.putBoolean("isShipping", isShipping);
        args.putString("shipping_type", shippingType);
        args.putDouble("shipping_value", shippingValue);
        args.putInt("deadline", deadline);
        args.putInt("shipping_cd_metodo", cdMetodo);
        args.putInt("shipping_cd_transp", cdTransp);
        args.putString("shipping_ds_transp", dsTransp);
        args.putString("shipping_ds_metodo", dsMetodo);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.payment_fragment, container, false);
    }

    /**
     * Reads the arguments, sets up both lists, shows the totals and installment labels, and wires
     * the fee info, installment and finalize listeners.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        cart = (Cart) getArguments().getSerializable("cart_object");
        base64 = getArguments().getString("base64");
        bandeiraCard = getArguments().getString("bandeiraCard");
        dateDeliveryToHour = getArguments().getString("delivery_date_to_hour");
        dateDeliveryFromHour = getArguments().getString("delivery_date_from_hour");
        amountOfInstallment = getArguments().getInt("amount_of_installment");
        discountCoupon = getArguments().getString("discount_coupon");
        cpf = getArguments().getString("cpf_client");
        hasCpf = getArguments().getBoolean("has_cpf");
        obs = getArguments().getString("obs_order");
        id_dealer = getArguments().getLong("id_dealer");
        isShipping = getArguments().getBoolean("isShipping");
        shippingType = getArguments().getString("shipping_type");
        shippingValue = getArguments().getDouble("shipping_value");
        deadline = getArguments().getInt("deadline");
        cdMetodo = getArguments().getInt("shipping_cd_metodo");
        cdTransp = getArguments().getInt("shipping_cd_transp");
        dsTransp = getArguments().getString("shipping_ds_transp");
        dsMetodo = getArguments().getString("shipping_ds_metodo");

        // The cast requires the application class to be App; its product list feeds the product
        // adapter and its selections are cleared in onOrder.
        application = (App) getActivity().getApplicationContext();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Finalizar compra");

        settings = getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        token = "beamer " + settings.getString("user_token", null);

        // Sends one navigation log entry for this screen each time the view is created.
        apinAvigationLog = new APINAvigationLog(token, FirebaseInstanceId.getInstance().getToken(), Screens.CC_FINALIZAR.toString(), getString(R.string.app_name), Build.VERSION.RELEASE);
        apinAvigationLog.sendNavigationLog();

        textViewAmountProducts = (TextView) view.findViewById(R.id.textview_amount_products);
        textViewTotal = (TextView) view.findViewById(R.id.textview_total);
        textViewConvenienceFee = (TextView) view.findViewById(R.id.textview_convenience_fee);
        relativeLayoutConvenienceTortevio = (RelativeLayout) view.findViewById(R.id.relative_layout_convenience_tortevio);
        deliveryDate = (TextView) view.findViewById(R.id.textview_delivery_date);
        deliveryHour = (TextView) view.findViewById(R.id.textview_delivery_hour);
        deliveryHourTo = (TextView) view.findViewById(R.id.textview_delivery_hour_to);

        recyclerViewProducts = (RecyclerView) view.findViewById(R.id.list_products_payment);
        recyclerViewProducts.setHasFixedSize(true);
        // The product rows come from the application's product list, not from the cart argument.
        adapterProducts = new ProductListPaymentAdapter(getContext(), application.getProductList());

        recyclerViewInstallments = (RecyclerView) view.findViewById(R.id.recycle_view_installments);
        recyclerViewInstallments.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        recyclerViewInstallments.setLayoutManager(mLayoutManager);

        RecyclerView.LayoutManager layoutManagerProducts = new LinearLayoutManager(getContext());
        recyclerViewProducts.setLayoutManager(layoutManagerProducts);
        recyclerViewProducts.setAdapter(adapterProducts);

        valuesFieldsLayout = (LinearLayout) view.findViewById(R.id.values_fields);
        loading = (ProgressBar) view.findViewById(R.id.payment_fragment_loading);

        relativeLayoutFrete = (RelativeLayout) view.findViewById(R.id.relative_layout_frete);
        textViewFrete = (TextView) view.findViewById(R.id.textview_frete);

        // The shipping row is shown only for a positive shipping value.
        if (shippingValue > 0) {
            relativeLayoutFrete.setVisibility(View.VISIBLE);
            textViewFrete.setText("R$ " + basicFunctions.formatValueNumer(shippingValue));
        }

        Calendar cal = Calendar.getInstance();
        date = cal.getTime();

        // Example: lines of 2 × 10.00 and 1 × 5.50 give a totalCart of 25.50.
        for (int i = 0; i < cart.productAmountList.size(); i++) {
            totalCart = totalCart + cart.productAmountList.get(i).produto.getPrice() * cart.productAmountList.get(i).quantidade;
        }

        discountCouponValue = getArguments().getDouble("discount_coupon_value");

        // The products line already has the coupon taken off: 25.50 with a 5.00 coupon shows
        // 20.50.
        textViewAmountProducts.setText("R$ " + basicFunctions.formatValueNumer(totalCart - discountCouponValue));

        //currently the app only supports one types of payment
        paymentType = "CARTAO";
        // Labels for the installment list. Row i shows i+1 equal parts of the same total, and the
        // adapter reports the chosen count back to this fragment.
        final List<String> installmentValues = new ArrayList<>();

        // Tapping the fee label opens an info dialog with the fee text from resources.
        textViewConvenienceFee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basicFunctions.simpleDialog(getContext(), "Taxa de Conveniência", getString(R.string.convenience_fee), R.drawable.ic_info);
            }
        });

        // With shipping, the convenience fee row is hidden and the fee is left out of the total
        // and the installments.
        if (shippingValue > 0) {
            relativeLayoutConvenienceTortevio.setVisibility(View.GONE);
            textViewTotal.setText("R$ " + basicFunctions.formatValueNumer(totalCart - discountCouponValue + shippingValue));

            //creating intalments
            if (amountOfInstallment == 1) {
                // Example: products 110.00, no coupon, shipping 10.00 and amountOfInstallment 3
                // give rows for 120.00, 60.00 and 40.00.
                installmentValues.add("1x R$ " + basicFunctions.formatValueNumer(totalCart - discountCouponValue + shippingValue));
            } else if (amountOfInstallment == 2) {
                installmentValues.add("1x R$ " + basicFunctions.formatValueNumer(totalCart - discountCouponValue + shippingValue));
                installmentValues.add("2x R$ " + basicFunctions.formatValueNumer((totalCart - discountCouponValue + shippingValue) / 2.0));
            } else if (amountOfInstallment == 3) {
                installmentValues.add("1x R$ " + basicFunctions.formatValueNumer(totalCart - discountCouponValue + shippingValue));
                installmentValues.add("2x R$ " + basicFunctions.formatValueNumer((totalCart - discountCouponValue + shippingValue) / 2.0));
                installmentValues.add("3x R$ " + basicFunctions.formatValueNumer((totalCart - discountCouponValue + shippingValue) / 3.0));
            }
        } else {
            // Without shipping the fee is added instead. Example: 50.00 with no coupon gives a
            // total of 51.99, and a 2x row of 25.995 before formatValueNumer formats it.
            relativeLayoutConvenienceTortevio.setVisibility(View.VISIBLE);
            textViewTotal.setText("R$ " + basicFunctions.formatValueNumer(totalCart - discountCouponValue + shippingValue + convenienceFee));

            //creating intalments
            if (amountOfInstallment == 1) {
                installmentValues.add("1x R$ " + basicFunctions.formatValueNumer(totalCart - discountCouponValue + shippingValue + convenienceFee));
            } else if (amountOfInstallment == 2) {
                installmentValues.add("1x R$ " + basicFunctions.formatValueNumer(totalCart - discountCouponValue + shippingValue + convenienceFee));
                installmentValues.add("2x R$ " + basicFunctions.formatValueNumer((totalCart - discountCouponValue + shippingValue + convenienceFee) / 2.0));
            } else if (amountOfInstallment == 3) {
                installmentValues.add("1x R$ " + basicFunctions.formatValueNumer(totalCart - discountCouponValue + shippingValue + convenienceFee));
                installmentValues.add("2x R$ " + basicFunctions.formatValueNumer((totalCart - discountCouponValue + shippingValue + convenienceFee) / 2.0));
                installmentValues.add("3x R$ " + basicFunctions.formatValueNumer((totalCart - discountCouponValue + shippingValue + convenienceFee) / 3.0));
            }
        }

        // The adapter calls onChangeInstallmentAmount when a row is picked, which sets amount.
        mAdapter = new InstallmemtAdapter(getContext(), installmentValues);
        mAdapter.setOnEventListener(this);
        recyclerViewInstallments.setAdapter(mAdapter);

        buttonFinalizeOrder = (Button) view.findViewById(R.id.button_finaliza_order);

        buttonFinalizeOrder.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            public void onClick(View v) {
                // No installment count picked yet, so only a toast is shown and the form stays
                // visible.
                if (amount == 0) {
                    Toast.makeText(getContext(), "Por favor. Selecione uma parcela.", Toast.LENGTH_LONG).show();
                } else {
                    // The pattern must match the delivery strings from the arguments.
                    DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    installmentList.clear();
                    // The form is hidden while the order is pending. It comes back on "no", when the
                    // dialog is cancelled and in onNetworkError.
                    loading.setVisibility(View.VISIBLE);
                    valuesFieldsLayout.setVisibility(View.GONE);
                    try {
                        // On a ParseException only the stack trace is printed, and date_fim and
                        // date_ini keep their earlier values.
                        date_fim = new Date(formatter.parse(dateDeliveryToHour).getTime());
                        date_ini = new Date(formatter.parse(dateDeliveryFromHour).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    fee = shippingValue > 0 ? 0 : convenienceFee;
                    // one installment every 30 days
                    for (int i = 0; i < amount; i++) {
                        // Installment due dates start at the moment the view was created and step
                        // by 2592000000 ms (30 × 24 × 60 × 60 × 1000, i.e. 30 days). The L suffix
                        // keeps the product in long arithmetic. Each part is the total after
                        // discount plus shipping and fee, split evenly. Example: 100.00 − 10.00
                        // coupon + 1.99 fee, no shipping, amount 3 gives 30.66 due now, at +30
                        // days and at +60 days.
                        installment = new Installment(date.getTime() + i * 2592000000L, (totalCart - discountCouponValue + shippingValue + fee) / amount);
                        installmentList.add(installment);
                    }

                    alertDialogBuilder = new AlertDialog.Builder(getContext());
                    // The cast requires the host context to be a FragmentActivity; its inflater
                    // builds the dialog body.
                    View dialogView = ((FragmentActivity) getContext()).getLayoutInflater().inflate(R.layout.confirm_order_dialog, null);
                    alertDialogBuilder.setView(dialogView);
                    TextView textView1 = (TextView) dialogView.findViewById(R.id.textview_1);
                    TextView textView2 = (TextView) dialogView.findViewById(R.id.textview_2);

                    //If shipping don't aplly convenience fee
                    if (shippingValue > 0) {
                        // Example: 120.00 products with 10.00 shipping and no coupon asks to
                        // confirm 130.00; without shipping the next line would ask for 121.99.
                        textView1.setText(getText(R.string.confirm_order_text_1) + basicFunctions.formatValueNumer(totalCart - discountCouponValue + shippingValue) + "?");
                    } else {
                        textView1.setText(getText(R.string.confirm_order_text_1) + basicFunctions.formatValueNumer(totalCart - discountCouponValue + shippingValue + convenienceFee) + "?");
                    }
                    textView2.setText(getText(R.string.confirm_order_text_2));

                    alertDialogBuilder.setTitle("Confirmação");

                    // After "yes" the form stays hidden while the order is sent. The second amount
                    // passed leaves the fee out, and the fee itself follows it.
                    alertDialogBuilder.setPositiveButton(getContext().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The order value and the payment include the fee set above, so they
                            // equal the total confirmed in the dialog. An id_dealer of -1 is sent as null, meaning
                            // no dealer.
                            getPresenter().makeOrder(cart.addressId, date_ini.getTime(), date_fim.getTime(), new Payment(paymentType, totalCart - discountCouponValue + fee + shippingValue, installmentList),
                                    cart.productAmountList, totalCart - discountCouponValue + fee + shippingValue, totalCart - discountCouponValue + shippingValue, fee, token, base64, bandeiraCard, discountCoupon, cpf, obs, id_dealer == -1 ? null : id_dealer, isShipping, shippingType, shippingValue, deadline, cdMetodo, cdTransp, dsTransp, dsMetodo);
                        }
                    });

                    alertDialogBuilder.setNegativeButton(getContext().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            loading.setVisibility(View.GONE);
                            valuesFieldsLayout.setVisibility(View.VISIBLE);
                        }
                    });

                    // Back or a tap outside the dialog puts the form back as the No button does.
                    alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            loading.setVisibility(View.GONE);
                            valuesFieldsLayout.setVisibility(View.VISIBLE);
                        }
                    });

                    //Showing the alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    // The dialog waits for "yes", "no" or a cancel; whichever comes first sends
                    // the order or brings the form back.
                    alertDialog.show();
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu removes any items added by the host activity while this screen is
        // shown.
        menu.clear();
    }

    /**
     * Shows the loading area's form again and, for a RetrofitError, parses its body as
     * ServerAPI.returnError. For other throwables no body is parsed, and a toast appears only when
     * response is not null.
     */
    public void onNetworkError(Throwable throwable) {
        loading.setVisibility(View.GONE);
        valuesFieldsLayout.setVisibility(View.VISIBLE);

        if (throwable instanceof RetrofitError) {
            error = (RetrofitError) throwable;
            response = (ServerAPI.returnError) error.getBodyAs(ServerAPI.returnError.class);
        }

        if (response != null) {
            Toast.makeText(getContext(), response.retorno, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles a successful order. It shows a success dialog, empties the app's product list,
     * resets the stored address, city, state, delivery date and hours, coupon and payment type,
     * and pops the whole back stack, since a null name with POP_BACK_STACK_INCLUSIVE removes every
     * entry.
     */
    public void onOrder(ServerAPI.returnError order, String user) {
            basicFunctions.dialogSuccessOrError(getContext(), "Pedido realizado com sucesso!", "", R.drawable.check, "");
            application.cleanProductList();
            application.setSelectedAddress(null);
            application.setSelectedCity(null);
            application.setSelectedState(null);
            application.setSelectedDeliveryDate(null);
            application.setSelectedHourToDelivery(null);
            application.setSelectedHourFromDelivery(null);
            application.setSelectedAddressId(null);
            application.setDiscountCouponValue(0.0);
            application.setDiscountCoupon(null);
            application.setPaymentType(0);
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Stores the order id given in the credit card transaction response.
     */
    public void onIdOrderResponse(CreditCardTransactionResponse creditCardTransactionResponse) {
        orderId = creditCardTransactionResponse.idPedido;
    }

    /**
     * Called by the installment adapter with the picked count. The total text is rebuilt by the
     * same rule as in onViewCreated, with shipping or else the fee, so it does not change with the
     * count; the count only decides how the total is split when the order is finalized.
     */
    @Override
    public void onChangeInstallmentAmount(int amount) {
        this.amount = amount;
        if (shippingValue > 0) {
            textViewTotal.setText("R$ " + basicFunctions.formatValueNumer(totalCart - discountCouponValue + shippingValue));
        } else {
            textViewTotal.setText("R$ " + basicFunctions.formatValueNumer(totalCart - discountCouponValue + shippingValue + convenienceFee));
        }
    }
}
