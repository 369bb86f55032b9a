/*
 * Shows the details of one client order: address, payment, delivery window, totals, products,
 * dealer contact, refund data and shipping info. It also has buttons that copy the order's
 * products into the cart or open a future-delivery proposal. The order arrives in one of two ways.
 * A serialized Order under "objectPedido" is bound at once in onViewCreated. An order number
 * string under "pedido" makes onCreateView ask the presenter for the order, and onGetOrder stores
 * the result and binds it. inflateLayout does all view binding, so it needs viewLayout and
 * settings set and order filled in first. The other public on* methods are presenter callbacks
 * that show toasts and move through the fragment back stack.
 */
package br.com.tortevio.racco.modules.main.client.order.client_saler_order_detail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.APINAvigationLog;
import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.main.MainActivity;
import br.com.tortevio.racco.modules.main.client.order.OrderFragment;
import br.com.tortevio.racco.modules.model.Order;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.model.ProductAmount;
import br.com.tortevio.racco.modules.model.ProposeFutureDelivery;
import br.com.tortevio.racco.modules.model.enumerator.Screens;
import br.com.tortevio.racco.modules.notification.client.ProposeFutureClientFragment;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

/**
 * Nucleus creates a ClientOrderDetailPresenter for this fragment, reachable through getPresenter;
 * the presenter reports results through the public on* methods below.
 */
@RequiresPresenter(ClientOrderDetailPresenter.class)
public class ClientOrderDetailFragment extends NucleusSupportFragment<ClientOrderDetailPresenter> {


    private TextView txtEndereço, textViewFrete, textViewShippingType, textViewTrackingCode, textViewPinValue,
                     textViewShippingValue, textViewObservation, txtValueTotProd, textViewTotal, txtDateDelivered, txtFormPagto, txtInstallmentPagto,
                     txtNameDealer, txtContactDealer, txtReversalDate, txtReversalValue, txtReversalSaleID, txtReversalTransactionID;
    private Dialog dialog;
    /**
     * type holds the "tipo" argument; endereco is the text that montaEndereco builds up.
     */
    private String type, endereco;
    private Order order;
    /**
     * Stays 0 unless a "pedido" argument was given; a nonzero value means the order must be
     * fetched rather than taken from the arguments.
     */
    private long numOrder;
    private RecyclerView recyclerView;
    /**
     * inflateLayout appends to this list on every call; the adapter is given order.produtos
     * instead.
     */
    private List<ProductAmount> productAmounts = new ArrayList<ProductAmount>();
    private RelativeLayout relativeProgressBar;
    private LinearLayout linearLayoutTotalProducts, relative_buttons, linearLayoutFrete, linearPhone,
                         linearLayoutPin, linearInfoDealer, linearReversal, linearInstallment, linearLayoutShippingInfo;
    private BasicFunctions basicFunctions;
    private boolean isProposeFuture = false;
    private AlertDialog.Builder alertDialogBuilder;
    private App application;
    private SharedPreferences settings;
    private View viewLayout;
    private Button btnRedo, btnFutureDelivered;
    private APINAvigationLog apinAvigationLog;

    /**
     * Puts the order under "objectPedido" with no "pedido" entry, so numOrder stays 0 and
     * onViewCreated binds this Order directly.
     */
    public static ClientOrderDetailFragment newInstance(Order order){
        Bundle args = new Bundle();
        args.putSerializable("objectPedido",order);
        ClientOrderDetailFragment fragment = new ClientOrderDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        order = new Order();
        // getSerializable returns null when "objectPedido" is absent. In that case order is only
        // filled in later, by onGetOrder.
        order = (Order) args.getSerializable("objectPedido");
        if (args.getString("pedido") != null) {
            // The order number comes in as a string: "1234" becomes 1234, and a non-numeric string
            // throws NumberFormatException.
            numOrder = Long.valueOf(args.getString("pedido"));
            type = args.getString("tipo");
        }
        // Without this, onCreateOptionsMenu would not be called, and that is where the menu is
        // cleared.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // settings is assigned here because inflateLayout reads the user token from it, whichever
        // path calls it.
        settings = getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);

        // Sends the stored token prefixed with "token ", falling back to the literal default
        // "token"; the fetched order comes back through onGetOrder.
        if (numOrder != 0)
            getPresenter().getOrder("token " + settings.getString("user_token", "token"), numOrder);


        View view = inflater.inflate(R.layout.client_order_detail, container, false);
        return view;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Kept so that inflateLayout can find views even when it runs later from onGetOrder.
        viewLayout = view;
        // Manually inflate layout if no data will be requested
        if (numOrder == 0)
            inflateLayout();
    }

    /**
     * Expects order to have pagamento, endereco and produtos set, and representante set whenever
     * the status contains AGUARDANDO_ENTREGA or FECHADO.
     */
    public void inflateLayout() {

        // Reports this screen visit with the user token, the Firebase instance token, the screen
        // name, the app name and the Android release.
        apinAvigationLog = new APINAvigationLog("token " + settings.getString("user_token", "token"),
                FirebaseInstanceId.getInstance().getToken(),
                Screens.CLIENTE_VISUALIZAR_PROPOSTA.toString(),
                getString(R.string.app_name),
                Build.VERSION.RELEASE);
        apinAvigationLog.sendNavigationLog();

        // Add order id to title
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.msgOrder) + " #" + order.id);

        recyclerView = (RecyclerView) viewLayout.findViewById(R.id.client_detail_order_recycleview_prod);
        txtEndereço = (TextView) viewLayout.findViewById(R.id.client_txt_detail_order_address);
        txtValueTotProd = (TextView) viewLayout.findViewById(R.id.txt_client_detail_order_valor_total_prod);
        textViewFrete = (TextView) viewLayout.findViewById(R.id.txt_client_detail_order_valor_frete);
        textViewTotal = (TextView) viewLayout.findViewById(R.id.txt_client_detail_order_valor_total);
        linearLayoutTotalProducts = (LinearLayout) viewLayout.findViewById(R.id.linear_layout_total_products);
        linearLayoutFrete = (LinearLayout) viewLayout.findViewById(R.id.linear_layout_frete);
        txtDateDelivered = (TextView) viewLayout.findViewById(R.id.txt_client_detail_order_hour_delivery);
        btnRedo = (Button) viewLayout.findViewById(R.id.btn_detail_order_redo);
        btnFutureDelivered = (Button) viewLayout.findViewById(R.id.btn_client_detail_order_delivered_future);
        txtFormPagto = (TextView) viewLayout.findViewById(R.id.txt_client_detail_order_form_pagto);
        txtInstallmentPagto = (TextView) viewLayout.findViewById(R.id.txt_client_detail_order_installment);
        linearReversal = (LinearLayout) viewLayout.findViewById(R.id.form_estorno);
        txtReversalDate = (TextView) viewLayout.findViewById(R.id.txtOrderDetail_reversal_date);
        txtReversalValue = (TextView) viewLayout.findViewById(R.id.txtOrderDetail_reversal_value);
        txtReversalSaleID = (TextView) viewLayout.findViewById(R.id.txtOrderDetail_reversal_saleID);
        txtReversalTransactionID = (TextView) viewLayout.findViewById(R.id.txtOrderDetail_reversal_transactionID);
        linearInstallment = (LinearLayout) viewLayout.findViewById(R.id.linear_installment_client_order);
        txtNameDealer = (TextView) viewLayout.findViewById(R.id.txt_client_detail_order_info_dealer_name);
        txtContactDealer = (TextView) viewLayout.findViewById(R.id.txt_client_detail_order_info_dealer_cel);
        linearInfoDealer = (LinearLayout) viewLayout.findViewById(R.id.linear_client_order_info_dealer);
        linearPhone = (LinearLayout) viewLayout.findViewById(R.id.linear_phone_client_order);

        textViewObservation = (TextView) viewLayout.findViewById(R.id.txt_client_detail_order_observation);

        linearLayoutPin = (LinearLayout) viewLayout.findViewById(R.id.linear_layout_pin);
        textViewPinValue = (TextView) viewLayout.findViewById(R.id.pin_value);

        linearLayoutShippingInfo = (LinearLayout) viewLayout.findViewById(R.id.linear_layout_shipping_info);
        textViewShippingValue = (TextView) viewLayout.findViewById(R.id.txt_client_detail_order_shipping_value);
        textViewShippingType = (TextView) viewLayout.findViewById(R.id.txt_client_detail_order_shipping_type);
        textViewTrackingCode = (TextView) viewLayout.findViewById(R.id.txt_client_detail_order_tracking_code);

        basicFunctions = new BasicFunctions();

        txtEndereço.setText(montaEndereco());
        // montaText also hides the installment row for payments other than cards, so it must run
        // after linearInstallment has been looked up.
        txtFormPagto.setText(montaText(order.pagamento.formaPagamento));
        txtInstallmentPagto.setText(order.pagamento.qtaParcelas);
        // Shows the full minimum date, then " á ", then the maximum date with its first eleven
        // characters removed by getHourMin.
        txtDateDelivered.setText(basicFunctions.longToDate(order.dataPrazoEntregaMin) + " á " + getHourMin(basicFunctions.longToDate(order.dataPrazoEntrega)));
        txtValueTotProd.setText("R$ " + basicFunctions.formatValueNumer(order.valorProdutos));
        textViewFrete.setText("R$ " + basicFunctions.formatValueNumer(order.frete));
        textViewTotal.setText("R$ " + basicFunctions.formatValueNumer(order.valorTotal));
        textViewPinValue.setText(order.pin);
        textViewShippingValue.setText("R$ " + basicFunctions.formatValueNumer(order.frete));
        textViewShippingType.setText(order.tipoFrete);
        textViewTrackingCode.setText(order.codigoRastreio);

        for (ProductAmount productAmount : order.produtos)
            productAmounts.add(productAmount);

        // The adapter keeps order.produtos itself, so the rows follow that list.
        ClientOrderDetailAdapter mAdapter = new ClientOrderDetailAdapter(getContext(), order.produtos);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // Set visibility of redeliver button
        if (String.valueOf(order.status).contains("AGUARDANDO_RETORNO_CLIENTE")){
            btnFutureDelivered.setVisibility(View.VISIBLE);
        }

        // Set visiblity of contacts
        if (String.valueOf(order.status).contains("AGUARDANDO_ENTREGA")){
            linearInfoDealer.setVisibility(View.VISIBLE);
            txtNameDealer.setText(order.representante.nome);
            txtContactDealer.setText(order.representante.celular);
            txtContactDealer.setMovementMethod(LinkMovementMethod.getInstance());
            linearLayoutPin.setVisibility(View.VISIBLE);
        }

        // Set visiblity of contacts
        if (String.valueOf(order.status).contains("FECHADO")){
            linearInfoDealer.setVisibility(View.VISIBLE);
            txtNameDealer.setText(order.representante.nome);
            txtContactDealer.setText(order.representante.celular);
            txtContactDealer.setMovementMethod(LinkMovementMethod.getInstance());
        }

        if (String.valueOf(order.status).contains("CANCELADO")) {
        }

        if (String.valueOf(order.status).contains("ENTREGA_EM_ATENDIMENTO")) {
        }

        if (String.valueOf(order.status).contains("CONFERENCIA")) {
        }

        if (String.valueOf(order.status).contains("SEM_ESTOQUE") ||
                String.valueOf(order.status).contains("ENTREGA_EM_ATENDIMENTO") ||
                String.valueOf(order.status).contains("CONFERENCIA")) {
            // For these statuses, the delivery range set earlier is replaced by the first ten
            // characters of the formatted minimum date, and the shipping and total sections are
            // shown.
            txtDateDelivered.setText(basicFunctions.longToDate(order.dataPrazoEntregaMin).substring(0, 10));
            linearLayoutShippingInfo.setVisibility(View.VISIBLE);
            linearLayoutTotalProducts.setVisibility(View.VISIBLE);
            linearLayoutFrete.setVisibility(View.VISIBLE);
        }

        //Set visibility of refound data
        if ( order.pagamento.estornoData > 0) {
            linearReversal.setVisibility(View.VISIBLE);
            txtReversalDate.setText(basicFunctions.longToDate(order.pagamento.estornoData));
            txtReversalValue.setText("R$ " + basicFunctions.formatValueNumer(order.pagamento.valorPagamento));
            txtReversalSaleID.setText("#" + order.id);
            txtReversalTransactionID.setText(Long.toString(order.pagamento.id));
        }


        txtContactDealer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a tel: URI from the phone text exactly as shown; ACTION_DIAL opens the
                // dialer without placing the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", txtContactDealer.getText().toString(), null));
                startActivity(intent);
            }
        });

        // addProductToCart needs this App instance, so it must be set before the redo button can
        // be tapped.
        application = (App) getContext().getApplicationContext();

        btnFutureDelivered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens ProposeFutureClientFragment with the order id under "pedido" and "POP"
                // under "tipo". The transaction goes on the back stack, so pressing back returns
                // here.
                FragmentManager fragmentManager = ((android.support.v4.app.FragmentActivity) getContext()).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                ProposeFutureClientFragment proposeFutureClientFragment = new ProposeFutureClientFragment();
                Bundle args = new Bundle();
                args.putSerializable("pedido", order.id);
                args.putSerializable("tipo", "POP");
                proposeFutureClientFragment.setArguments(args);
                fragmentTransaction.replace(R.id.flContent, proposeFutureClientFragment).addToBackStack("OrderFragment");
                fragmentTransaction.commit();
            }
        });

        btnRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offers every product of the order to the cart in turn; addProductToCart decides,
                // product by product, whether to add it.
                for (ProductAmount p : order.produtos) {
                    addProductToCart(p.produto);
                }
            }
        });

        if (isProposeFuture) {
            relativeProgressBar.setVisibility(View.GONE);
            MainActivity.frameLayout.setVisibility(View.VISIBLE);
        }

        textViewObservation.setText(order.obs);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes all options-menu items while this screen is shown.
        menu.clear();
    }

    /**
     * Joins the non-empty address fields with ", ", for example rua "A", numero "10" and cidade
     * "B" give "A, 10, B". If rua is empty, later parts are appended to whatever endereco already
     * holds, which is null on the first call.
     */
    public String montaEndereco() {

        if (order.endereco.rua != null && !order.endereco.rua.equals("")) {
            endereco = order.endereco.rua;
        }

        if (order.endereco.numero != null && !order.endereco.numero.equals("")) {
            endereco += ", " + order.endereco.numero;
        }

        if (order.endereco.bairro != null && !order.endereco.bairro.equals("")) {
            endereco += ", " + order.endereco.bairro;
        }

        if (order.endereco.complemento != null && !order.endereco.complemento.equals("")) {
            endereco += ", " + order.endereco.complemento;
        }

        if (order.endereco.cidade != null && !order.endereco.cidade.equals("")) {
            endereco += ", " + order.endereco.cidade;
        }

        if (order.endereco.estado != null && !order.endereco.estado.equals("")) {
            endereco += ", " + order.endereco.estado;
        }
        return endereco;
    }

    /**
     * Products that App.searchProduct reports as already present only produce a toast; all others
     * are stored through setProducts.
     */
    public void addProductToCart(Product product) {

        if (application.searchProduct(product)) {
            Toast.makeText(getContext(), getString(R.string.productSendCart), Toast.LENGTH_LONG).show();
        } else {
            this.application.setProducts(product);
            Toast.makeText(getContext(), getString(R.string.productAddCart), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Returns the input from index 11 onward, so a 16-character string gives its last 5
     * characters; input shorter than 11 characters throws StringIndexOutOfBoundsException.
     */
    public String getHourMin(String data) {
        String valor = data.substring(11, data.length());
        return valor;
    }

    /**
     * Only the exact value "CARTAO" counts as card payment and keeps the installment row visible;
     * any other value shows the cash text and hides the row, and a null value throws
     * NullPointerException.
     */
    private String montaText(String payment) {

        String paymentMode;

        if (payment.equals("CARTAO"))
            paymentMode = getString(R.string.txtFormPagtoCart);
        else {
            paymentMode = getString(R.string.txtFormPagtoMoney);
            linearInstallment.setVisibility(View.GONE);
        }

        return paymentMode;
    }



    /**
     * After a delivery is confirmed, it shows a toast, makes the main frame visible and pops back
     * to the previous screen.
     */
    public void onOrderDelivery(Order response, String name){
        Toast.makeText(getContext(), getString(R.string.productDelivered), Toast.LENGTH_LONG).show();

        if(isProposeFuture)
            relativeProgressBar.setVisibility(View.GONE);

        MainActivity.frameLayout.setVisibility(View.VISIBLE);
        ((android.support.v4.app.FragmentActivity) getContext()).getSupportFragmentManager().popBackStack();
    }

    public void onNetworkError(Throwable e) {
        Log.e("ERROR ORDER", String.valueOf(e.getMessage()));

        if (isProposeFuture) {
            relativeProgressBar.setVisibility(View.GONE);
            MainActivity.frameLayout.setVisibility(View.VISIBLE);
        }

        // Shows the cannot-cancel message only when the exception message is exactly "406 ",
        // trailing space included; every other error shows the generic connection message.
        if ("406 ".equals(e.getMessage()))
            Toast.makeText(getContext(), getString(R.string.msgErrorNotCancel), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(getContext(), getString(R.string.msgErrorConnection), Toast.LENGTH_LONG).show();

    }

    /**
     * After a future delivery is accepted, it shows a toast and returns to the previous back-stack
     * entry.
     */
    public void onAcceptFutureDelivery(Order response, String name){
        Toast.makeText(getContext(), getString(R.string.msgDeliverFutureAccept), Toast.LENGTH_LONG).show();
        ((android.support.v4.app.FragmentActivity) getContext()).getSupportFragmentManager().popBackStack();
    }

    public void onCancelOrder(){
        Toast.makeText(getContext(), getString(R.string.msgOrderCancelSuccess), Toast.LENGTH_SHORT).show();
        MainActivity.frameLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses the dialog first, then replaces the content with a new OrderFragment, adding the
     * transaction to the back stack before the toast.
     */
    public void onAcceptOrder(Order response, String name){

        dialog.dismiss();
        FragmentManager fragmentManager = ((android.support.v4.app.FragmentActivity) getContext()).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.flContent, new OrderFragment()).addToBackStack("OrderFragment").commit();
        MainActivity.frameLayout.setVisibility(View.VISIBLE);
        Toast.makeText(getContext(), getString(R.string.msgOrderAccept), Toast.LENGTH_LONG).show();
    }

    /**
     * A failed order fetch only shows the connection message. inflateLayout is not run, so the
     * layout stays unbound.
     */
    public void onNetworkErrorGetOrder(Throwable e){
        if (isProposeFuture)
            relativeProgressBar.setVisibility(View.GONE);
        Toast.makeText(getContext(), getString(R.string.msgErrorConnection), Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a toast, dismisses the dialog and puts a new OrderFragment in flContent, adding the
     * transaction to the back stack.
     */
    public void onCancelProposeFuture(Order response, String name){
        Toast.makeText(getContext(), getString(R.string.msgProposeCancel), Toast.LENGTH_LONG).show();
        dialog.dismiss();
        FragmentManager fragmentManager = ((android.support.v4.app.FragmentActivity) getContext()).getSupportFragmentManager();
        OrderFragment orderFragment = new OrderFragment();
        fragmentManager.beginTransaction().replace(R.id.flContent, orderFragment).addToBackStack("orderFragment").commit();
    }

    /**
     * Shows a toast, dismisses the dialog and replaces the content with a new OrderFragment, just
     * as after a cancelled proposal.
     */
    public void onWaitPropose(ProposeFutureDelivery response, String name){
        Toast.makeText(getContext(), getString(R.string.msgWaitNewPropose), Toast.LENGTH_LONG).show();
        dialog.dismiss();
        FragmentManager fragmentManager = ((android.support.v4.app.FragmentActivity) getContext()).getSupportFragmentManager();
        OrderFragment orderFragment = new OrderFragment();
        fragmentManager.beginTransaction().replace(R.id.flContent, orderFragment).addToBackStack("orderFragment").commit();
    }

    public void onErrorWaiPropose(Throwable e){
        if (isProposeFuture) {
            relativeProgressBar.setVisibility(View.GONE);
            MainActivity.frameLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The fetched order replaces any order taken from the arguments, and then all views are bound
     * from it.
     */
    public void onGetOrder(Order response, String name){
        order = response;
        inflateLayout();
    }

}
