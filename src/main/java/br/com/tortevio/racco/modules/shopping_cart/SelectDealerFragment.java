/*
 * Lets the shopper choose how an order is fulfilled: pickup from the nearest dealer, pickup from a
 * favourite dealer looked up by id, or a paid shipping option. It then either places the order
 * from here or passes everything on to the card-details screen. One of two newInstance factories
 * fills the arguments Bundle, and its "is_cash" value (1 or 2) picks the flow in onCreate,
 * onViewCreated and the payment button. The adapter reports taps through onSelectedShipping, which
 * sets lastPosition and isShipping for the button to read. The presenter answers through
 * onResultRequestDealerById, onOrder, onShippingInformations and the two error callbacks, which
 * put the form back on screen.
 */
package br.com.tortevio.racco.modules.shopping_cart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.APINAvigationLog;
import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.base.ServerAPI;
import br.com.tortevio.racco.modules.model.Cart;
import br.com.tortevio.racco.modules.model.Client;
import br.com.tortevio.racco.modules.model.OpcoesFreteRacco;
import br.com.tortevio.racco.modules.model.Payment;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.model.ProductAmount;
import br.com.tortevio.racco.modules.model.ShippingInformations;
import br.com.tortevio.racco.modules.model.enumerator.Screens;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

import retrofit.RetrofitError;

/**
 * Nucleus creates the presenter named here and binds it to this fragment, so every getPresenter
 * call in onCreate and in the listeners reaches that same instance.
 */
@RequiresPresenter( SelectDealerPresenter.class )

public class SelectDealerFragment extends NucleusSupportFragment<SelectDealerPresenter> implements ShippingAdapter.OnEventListener{

    private EditText editTextIdDealer;
    private Button buttonPayment;
    private LinearLayout mainContent;
    private ProgressBar loading;
    private ImageView findDealerImage;
    private BasicFunctions basicFunctions = new BasicFunctions();
    private TextView textViewButtonPayment;
    private ImageView imageViewCard;
    private SharedPreferences settings;
    private APINAvigationLog apinAvigationLog;
    /**
     * Id from the last successful dealer lookup, or null when there is none. It is cleared by a
     * tap on the field, by a Done/Send search and by a failed lookup. The payment button refuses
     * the favourite-dealer option while it is null.
     */
    private Long id_dealer;
    private App application;
    private AlertDialog.Builder alertDialogBuilder;
    private ServerAPI.returnError response;

    private RecyclerView recyclerViewShipping;
    private RecyclerView.LayoutManager mLayoutManager;
    private ShippingAdapter shippingAdapter;
    /**
     * Option list shared with shippingAdapter; index 0 is the nearest dealer, index 1 the
     * favourite dealer, and quoted shipping options follow from index 2.
     */
    private List<OpcoesFreteRacco> opcoesFrete;
    private LinearLayout specificDealerLayout;
    /**
     * True only while a paid shipping option (position above 1) is selected; it is sent with the
     * order or forwarded to the next screen.
     */
    private boolean isShipping = false;
    private boolean isSedex;
    /**
     * Filled from the selected option when the payment button is pressed; shippingType receives
     * the same dsTransp text as dsTransp.
     */
    private String shippingType = null;
    private double shippingValue = 0;
    private int deadline = 0;
    /**
     * Index into opcoesFrete of the option last reported by the adapter; every option field copied
     * by the payment button is read at this index.
     */
    private int lastPosition = 0;

    /**
     * Method and carrier codes and descriptions of the chosen option, copied at button press and
     * passed to makeOrder or into the next screen's Bundle.
     */
    private int cdMetodo;
    private int cdTransp;
    private String dsTransp;
    private String dsMetodo;

    /**
     * Last quote received from the presenter; its opcoes are appended to opcoesFrete.
     */
    ShippingInformations shippingInformations;

    private RetrofitError error;

    /**
     * Builds the fragment for the flow that places the order from this screen; these keys are the
     * ones the is_cash == 1 branch reads back for makeOrder. The cast throws ClassCastException if
     * the given list is not Serializable.
     */
    static SelectDealerFragment newInstance(String addressId, long deleveryDateIni, long deleveryDateFim,
                                            Payment payment,List<ProductAmount> productAmountList, double value,
                                            double productValue, double convinienceFee,
                                            String token, String hashPedido, String obs, int isCash){

        SelectDealerFragment f = new SelectDealerFragment();

        Bundle args = new Bundle();
        args.putString("address_id",             addressId);
        args.putLong("delevery_date_ini",        deleveryDateIni);
        args.putLong("delevery_date_fim",        deleveryDateFim);
        args.putSerializable("payment",          payment);
        args.putSerializable("product_amount_list",      (Serializable) productAmountList);
        args.putDouble("value",                  value);
        args.putDouble("product_value",          productValue);
        args.putDouble("convinience_fee",        convinienceFee);
        args.putString("token",                  token);
        args.putString("hash_pedido",            hashPedido);
        args.putString("obs",                    obs);
        args.putInt("is_cash",                   isCash);
        f.setArguments(args);

        return f;
    }

    /**
     * Builds the fragment for the card-payment flow. onCreate reads product_list and
     * client_address_cep to request the shipping quote. The is_cash == 2 branch of the payment
     * button copies the remaining keys into the Bundle for CreditCardDetailsFragment.
     */
    static SelectDealerFragment newInstance(Cart cart,
                                            String deliveryDateToHour,
                                            String deliveryDateFromHour,
                                            int amountOfInstallment,
                                            String discountCoupon,
                                            String cpf, String obs,
                                            int isCash,
                                            double discountCouponValue,
                                            List<Product> productList,
                                            String cep){

        SelectDealerFragment f = new SelectDealerFragment();

        Bundle args = new Bundle();
        args.putSerializable("cart_object", cart);
        args.putString("delivery_date_to_hour",         deliveryDateToHour);
        args.putString("delivery_date_from_hour",       deliveryDateFromHour);
        args.putInt("amount_of_installment",            amountOfInstallment);
        args.putString("discount_coupon",               discountCoupon);
        args.putString("cpf_client",                    cpf);
        args.putString("obs_order",                     obs);
        args.putInt("is_cash",                          isCash);
        args.putDouble("discount_coupon_value",         discountCouponValue);
        args.putSerializable("product_list",            (Serializable) productList);
        args.putString("client_address_cep",            cep);

        f.setArguments(args);

        return f;
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate( bundle );
        // Only flow 2 asks for a shipping quote, so only there can paid options join the list;
        // flow 1 offers just the two pickup entries.
        if (getArguments().getInt( "is_cash" ) == 2){
            getPresenter().requestShippingValue( (List<Product>) getArguments().getSerializable( "product_list" ), getArguments().getString( "client_address_cep" )  );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Preferences are opened here because the navigation log below needs the saved user token.
        settings                = getContext().getSharedPreferences( getString( R.string.sharedPrefs ), Context.MODE_PRIVATE );
        // A navigation log is built and sent each time the view is created, including on return
        // from the back stack. The first value is "token " plus the saved token, or plus the word
        // token when none is saved.
        apinAvigationLog        = new APINAvigationLog( "token " + settings.getString("user_token", "token"), FirebaseInstanceId.getInstance().getToken(),
                Screens.CC_REVENDEDOR.toString(), getString( R.string.app_name ), Build.VERSION.RELEASE);
        apinAvigationLog.sendNavigationLog();


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.select_dealer_fragment, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        // Kept so onOrder can empty the shopping cart after a successful order.
        application                 = (App) getActivity().getApplicationContext();
        specificDealerLayout        = (LinearLayout) view.findViewById( R.id.specific_dealer_layout );
        editTextIdDealer            = (EditText) view.findViewById(R.id.edit_text_id_dealer);
        findDealerImage             = (ImageView) view.findViewById(R.id.find_dealer_image);
        buttonPayment               = (Button) view.findViewById(R.id.button_payment);
        textViewButtonPayment       = (TextView) view.findViewById( R.id.text_view_button_payment );
        imageViewCard               = (ImageView) view.findViewById( R.id.image_view_card );
        loading                     = (ProgressBar) view.findViewById( R.id.select_dealer_fragment_loading );
        mainContent                 = (LinearLayout) view.findViewById( R.id.select_dealer_fragment_content );
        recyclerViewShipping        = (RecyclerView) view.findViewById( R.id.recycler_view_shipping );

        opcoesFrete = new ArrayList<>();
        // A new list shows no option checked, so the choice starts again at the nearest dealer,
        // also when Back returns here from the card details.
        lastPosition = 0;
        isShipping = false;

        // This fragment is registered as listener, so taps on options arrive in
        // onSelectedShipping.
        shippingAdapter = new ShippingAdapter( getContext(), opcoesFrete );
        shippingAdapter.setOnEventListener( this );

        // Only dsTransp is set on the two pickup entries; they are added before any quote arrives
        // so they hold positions 0 and 1, which onSelectedShipping and the payment button depend
        // on.
        OpcoesFreteRacco anyDealer = new OpcoesFreteRacco();
        OpcoesFreteRacco specificDealer = new OpcoesFreteRacco();

        anyDealer.dsTransp = "Receber o pedido do consultor mais próximo - Sem custo de frete";
        specificDealer.dsTransp = "Receber o pedido via meu consultor favorito - Sem custo de frete";

        opcoesFrete.add( anyDealer );
        opcoesFrete.add( specificDealer );

        mLayoutManager = new LinearLayoutManager( getContext() );
        recyclerViewShipping.setLayoutManager( mLayoutManager );
        recyclerViewShipping.setAdapter( shippingAdapter );


        // Flow 1 has no quote to wait for, so the form replaces the spinner at once.
        if (getArguments().getInt( "is_cash" ) == 1){
            buttonPayment.setText( "Finalizar" );
            loading.setVisibility( View.GONE );
            mainContent.setVisibility( View.VISIBLE );
        }
        else if (getArguments().getInt( "is_cash" ) == 2){
            // In flow 2 the visibility set by the layout is left as is until
            // onShippingInformations or onNetworkError shows the form.
            buttonPayment.setText( "Avançar" );
        }

        // Tapping the field wipes the found dealer, so a name edited afterwards can never be sent
        // with the earlier dealer's id.
        editTextIdDealer.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextIdDealer.setText( "" );
                id_dealer = null;
                imageViewCard.setVisibility(View.GONE);
            }
        } );

        editTextIdDealer.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

                // The id is cleared before the search, so until the answer arrives the button
                // treats the favourite dealer as unset. Long.valueOf throws for text such as "12a"
                // or a number beyond the long range; the catch then shows a toast and no request
                // is made.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND){
                    id_dealer = null;
                    imageViewCard.setVisibility(View.INVISIBLE);
                    if (editTextIdDealer.getText().toString().length() > 0){
                        try{
                            getPresenter().findDealerById( Long.valueOf( editTextIdDealer.getText().toString() ) );
                        }
                        catch (Exception e){
                            Toast.makeText(getContext(), "Erro ao buscar Revendedor!",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Returning false leaves the key event unconsumed, so the keyboard still does its
                // default handling of the action.
                return false;
            }
        } );

        // Same lookup as the keyboard action, but an id found earlier and its card image stay in
        // place until the new result or error arrives.
        findDealerImage.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( editTextIdDealer.getText().toString().length() > 0){
                    try {
                        getPresenter().findDealerById(Long.valueOf(editTextIdDealer.getText().toString()));
                    }
                    catch (Exception e){
                        Toast.makeText(getContext(), "Erro ao buscar Revendedor!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } );

        buttonPayment.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The favourite-dealer layout is visible only at position 1, so this blocks the
                // order just when that option is chosen and no lookup has succeeded.
                if (!isShipping && specificDealerLayout.getVisibility() == View.VISIBLE && id_dealer == null){
                    Toast.makeText( getContext(), "Revendedor não encontrado!",Toast.LENGTH_LONG ).show();
                    editTextIdDealer.requestFocus();
                } else {

                    // Hides the form and disables the button so the order cannot be sent twice.
                    // The No button, cancelling the dialog, onNetworkError and
                    // onResultRequestDealerByIdError turn it back on.
                    loading.setVisibility( View.VISIBLE );
                    mainContent.setVisibility( View.GONE );
                    buttonPayment.setEnabled( false );

                    // For positions 0 and 1 these copy whatever the bare pickup entries hold,
                    // since only dsTransp was set on them.
                    cdMetodo = opcoesFrete.get( lastPosition ).cdMetodo;
                    cdTransp = opcoesFrete.get( lastPosition ).cdTransp;
                    dsTransp = opcoesFrete.get( lastPosition ).dsTransp;
                    dsMetodo = opcoesFrete.get( lastPosition ).dsMetodo;
                    shippingValue = opcoesFrete.get( lastPosition ).vlTotal;
                    deadline = opcoesFrete.get( lastPosition ).prazo;
                    shippingType = opcoesFrete.get( lastPosition ).dsTransp;

                    if (getArguments().getInt( "is_cash" ) == 1) {

                        // Flow 1 asks for confirmation before ordering, since the Yes button sends
                        // the order straight to the server.
                        alertDialogBuilder = new AlertDialog.Builder(getContext());
                        View dialogView = ( (FragmentActivity) getContext()).getLayoutInflater().inflate(R.layout.confirm_order_dialog, null);
                        alertDialogBuilder.setView(dialogView);

                        TextView textView1 = (TextView) dialogView.findViewById(R.id.textview_1);
                        TextView textView2 = (TextView) dialogView.findViewById(R.id.textview_2);

                        // The question shows the order total taken from the "value" argument,
                        // formatted by BasicFunctions.
                        textView1.setText(getText(R.string.confirm_order_text_1) + basicFunctions.formatValueNumer(getArguments().getDouble("value")) + "?");
                        textView2.setText(getText(R.string.confirm_order_text_2));

                        alertDialogBuilder.setTitle("Confirmação");
                        // After Yes the spinner stays up; onOrder or onNetworkError ends the wait.
                        alertDialogBuilder.setPositiveButton(getContext().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dealer id is sent only for the favourite-dealer option
                                // (position 1), and as null when the field is empty, even if an
                                // earlier lookup had set id_dealer.
                                getPresenter().makeOrder(getArguments().getString("address_id"),
                                        getArguments().getLong("delevery_date_ini"),
                                        getArguments().getLong("delevery_date_fim"),
                                        (Payment) getArguments().getSerializable("payment"),
                                        (List<ProductAmount>) getArguments().getSerializable("product_amount_list"),
                                        getArguments().getDouble("value"),
                                        getArguments().getDouble("product_value"),
                                        getArguments().getDouble("convinience_fee"),
                                        getArguments().getString("token"), getArguments().getString("hash_pedido"),
                                        getArguments().getString("obs"),
                                        lastPosition != 1 || editTextIdDealer.getText().toString().equals("") ? null : id_dealer,
                                        isShipping,
                                        shippingType,
                                        shippingValue,
                                        deadline,
                                        cdMetodo,
                                        cdTransp,
                                        dsTransp,
                                        dsMetodo
                                );
                            }
                        });

                        // No cancels the dialog and restores the form; cancel() also fires the
                        // cancel listener below, which does the same restore again.
                        alertDialogBuilder.setNegativeButton(getContext().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                                loading.setVisibility( View.GONE );
                                mainContent.setVisibility( View.VISIBLE );
                                buttonPayment.setEnabled( true );
                            }
                        });

                        // Back or a tap outside the dialog puts the screen back as No does.
                        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                loading.setVisibility( View.GONE );
                                mainContent.setVisibility( View.VISIBLE );
                                buttonPayment.setEnabled( true );
                            }
                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                    } else if (getArguments().getInt( "is_cash" ) == 2) {


                        // Flow 2 places no order here: it copies the cart arguments and the chosen
                        // option into a new Bundle for the card-details screen.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable( "cart_object",                  getArguments().getSerializable("cart_object") );
                        bundle.putString( "delivery_date_to_hour",              getArguments().getString("delivery_date_to_hour") );
                        bundle.putString( "delivery_date_from_hour",            getArguments().getString("delivery_date_from_hour") );
                        bundle.putInt( "amount_of_installment",                 getArguments().getInt("amount_of_installment") );
                        bundle.putString( "discount_coupon",                    getArguments().getString("discount_coupon") );
                        bundle.putString( "cpf_client",                         getArguments().getString("cpf_client") );
                        bundle.putString( "obs_order",                          getArguments().getString("obs_order") );
                        // -1 marks "no dealer" for the next screen, because a Bundle long cannot
                        // hold null. Another option than the favourite dealer, an empty field or a
                        // failed lookup all give -1.
                        bundle.putLong( "id_dealer",                            lastPosition != 1 || editTextIdDealer.getText().toString().equals("") || id_dealer == null ? -1 : id_dealer );
                        bundle.putDouble( "discount_coupon_value",              getArguments().getDouble("discount_coupon_value") );
                        bundle.putBoolean( "isShipping",                        isShipping );
                        bundle.putString( "shipping_type",                      shippingType );
                        bundle.putDouble( "shipping_value",                     shippingValue );
                        bundle.putInt( "deadline",                              deadline );
                        bundle.putInt( "shipping_cd_metodo",                    cdMetodo );
                        bundle.putInt( "shipping_cd_transp",                    cdTransp );
                        bundle.putString( "shipping_ds_transp",                 dsTransp );
                        bundle.putString( "shipping_ds_metodo",                 dsMetodo );


                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        CreditCardDetailsFragment creditCardDetailsFragment = new CreditCardDetailsFragment();

                        creditCardDetailsFragment.setArguments( bundle );

                        // The transaction is on the back stack, so Back from the card screen
                        // brings this fragment back and onViewCreated rebuilds the option list.
                        fragmentTransaction.replace(R.id.flContent, creditCardDetailsFragment).addToBackStack("credit_Card_details_fragment").commit();
                    }
                }
            }
        } );
    }
    /**
     * A null client changes neither the field nor id_dealer, and in both cases the button is
     * enabled again.
     */
    public void onResultRequestDealerById(Client client){
        if (client != null) {
            editTextIdDealer.setText( client.nome );
            id_dealer = client.id;
            // The dealer's card image is loaded with id_dealer in its path and only then shown.
            basicFunctions.loadingImageClearCache( getContext(), "https://api.store.example:8443/usuario/cartao/" + id_dealer + "/1", imageViewCard );
            imageViewCard.setVisibility(View.VISIBLE);
        }
        buttonPayment.setEnabled(true);
    }

    /**
     * Shows a success dialog, clears the whole back stack and then empties the application's
     * shopping cart.
     */
    public void onOrder(ServerAPI.returnError order, String user){
        basicFunctions.dialogSuccessOrError(getContext(), "Pedido realizado com sucesso!", "", R.drawable.check, "");

        // POP_BACK_STACK_INCLUSIVE with a null name pops every entry on the back stack.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        application.cleanShoppingCart();
    }

    /**
     * The quoted options are appended after the two pickup entries, so the first quote sits at
     * position 2. Each call adds to the list again.
     */
    public void onShippingInformations( ShippingInformations response ) {
        this.shippingInformations = response;

        opcoesFrete.addAll( response.opcoes );

        shippingAdapter.notifyDataSetChanged();

        // Reached only in flow 2, where this replaces the spinner with the form.
        this.loading.setVisibility( View.GONE );
        mainContent.setVisibility( View.VISIBLE );

    }

    /**
     * A failed lookup clears the id and hides the card, so the favourite-dealer option stays
     * blocked until a new search succeeds.
     */
    public void onResultRequestDealerByIdError(Throwable throwable) {
        id_dealer = null;
        imageViewCard.setVisibility(View.GONE);
        Toast.makeText( getContext(), "Revendedor não encontrado!",Toast.LENGTH_LONG ).show();
        loading.setVisibility( View.GONE );
        mainContent.setVisibility( View.VISIBLE );
        buttonPayment.setEnabled( true );
    }

    /**
     * The form returns so the shopper can retry; the chosen option and any found dealer are kept.
     */
    public void onNetworkError(Throwable throwable) {
        loading.setVisibility( View.GONE );
        mainContent.setVisibility( View.VISIBLE );
        buttonPayment.setEnabled( true );
    }

    // Positions 0 and 1 are the dealer pickup options; later positions are paid shipping options.
    @Override
    public void onSelectedShipping( int position ) {
        // Example: position 3 sets isShipping true and hides the dealer field; position 1 sets it
        // false and shows the field for the dealer id.
        lastPosition = position;

        if (position > 1){
            isShipping = true;
        }
        else {
            isShipping = false;
        }

        if (position == 1){
            specificDealerLayout.setVisibility( View.VISIBLE );
        }
        else {
            specificDealerLayout.setVisibility( View.GONE );
        }
    }
}
