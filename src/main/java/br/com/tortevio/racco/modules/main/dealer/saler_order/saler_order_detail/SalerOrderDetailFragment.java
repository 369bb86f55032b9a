/*
 * Shows one dealer order in full: customer, address, delivery window, payment breakdown, product
 * list and notes. It also lets the dealer confirm delivery by entering a PIN. The order arrives as
 * a Serializable argument, is read in onCreate and is laid out in onViewCreated. The product rows
 * are handed to the adapter in the same order as order.produtos. The PIN dialog passes the stored
 * token, the order id and the typed PIN to the Nucleus presenter. The presenter calls back
 * onValidatePinNumber or onValidatePinError, which either leave the screen or restore it. onItems
 * and onNetworkError are the callbacks for the presenter's order request.
 */
package br.com.tortevio.racco.modules.main.dealer.saler_order.saler_order_detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.model.Order;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.model.ProductAmount;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import java.util.ArrayList;
import java.util.List;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

@RequiresPresenter(SalerOrderDetailPresenter.class)
public class SalerOrderDetailFragment extends NucleusSupportFragment<SalerOrderDetailPresenter> {

    RecyclerView recyclerView;
    SalerOrderDetailAdapter salerOrderDetailAdapter;
    List<Product> productList;
    Toolbar toolbar;
    /**
     * Accumulator that montaEndereco builds the address text into; it is a field, so its value
     * carries over between calls.
     */
    String endereco;
    TextView txtNome;
    TextView txtTelefone;
    TextView txtEndereço;
    TextView txtValueRecive;
    private TextView txtValueProducts;
    TextView txtValorServico;
    private TextView txtValueTax;
    private TextView txtFormPagto;
    private TextView txtCommission;
    BasicFunctions basicFunctions = new BasicFunctions();
    private ImageView imgTaxClient;
    private ImageView imgCommission;
    private TextView textViewObservation;

    private RelativeLayout relativeTaxClient, relativeLayoutPin;
    private LinearLayout linearViewTaxClient, mainContent;

    /**
     * Authorization header value, built in onViewCreated from the stored user token and passed to
     * every presenter request.
     */
    private String token;
    private SharedPreferences settings;
    private TextView textViewDeliveryDate, textViewCreditCardAndServiceCharge;
    /**
     * The PIN typed into the dialog, kept after OK is pressed.
     */
    private String pinValue;
    /**
     * Shown in place of mainContent while a PIN check is in flight; the two are swapped back on
     * error.
     */
    private ProgressBar loading;

    Order order;

    /**
     * The order is the only argument, so this factory is the way to create the screen; onCreate
     * reads the order back under the same key.
     */
    public static SalerOrderDetailFragment newInstance(Order order) {
        SalerOrderDetailFragment f = new SalerOrderDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("objectPedido", order);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        order = new Order();
        // getArguments() is null unless the fragment came from newInstance, so other creation
        // paths fail here.
        order = (Order) getArguments().getSerializable("objectPedido");

        // Opting into the options menu is what makes onCreateOptionsMenu and onPrepareOptionsMenu
        // run; both clear the menu, so no inherited items show on this screen.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        menu.clear();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The preferences file name comes from a string resource; onViewCreated reads the token
        // from the same file.
        settings = getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        return inflater.inflate(R.layout.saler_order, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {



        settings = getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
        // A fixed word is prefixed to the stored token; if no token is stored, the text "null"
        // follows it.
        token = "beamer " + settings.getString("user_token", null);


        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Pedido #" + order.id);


        recyclerView = (RecyclerView) view.findViewById(R.id.saler_order_recycleview_prod);
        textViewDeliveryDate = (TextView) view.findViewById(R.id.saler_order_sale_hora_entrega);


        txtNome = (TextView) view.findViewById(R.id.saler_order_sale_nome);
        txtTelefone = (TextView) view.findViewById(R.id.saler_order_sale_telefone);
        txtEndereço = (TextView) view.findViewById(R.id.saler_order_sale_endereco);


        txtValueRecive = (TextView) view.findViewById(R.id.txt_saler_order_type_total_value_client);
        txtValueProducts = (TextView) view.findViewById(R.id.txt_saler_order_valor_total_prod);
        txtValueTax = (TextView) view.findViewById(R.id.txt_saler_order_type_tax_value_client);
        txtFormPagto = (TextView) view.findViewById(R.id.txt_saler_order_form_pagto_client);
        txtCommission = (TextView) view.findViewById(R.id.txt_saler_order_commission_card);


        imgTaxClient = (ImageView) view.findViewById(R.id.img_saler_order_tax_value_client);
        imgCommission = (ImageView) view.findViewById(R.id.img_saler_order_commission_card);

        relativeTaxClient = (RelativeLayout) view.findViewById(R.id.relative_saler_order_tax_client);
        linearViewTaxClient = (LinearLayout) view.findViewById(R.id.linear_view_line_tax_client);

        textViewObservation = (TextView) view.findViewById(R.id.saler_order_observation_field);

        relativeLayoutPin = (RelativeLayout) view.findViewById(R.id.relative_layout_pin);

        textViewCreditCardAndServiceCharge = (TextView) view.findViewById(R.id.text_view_credit_and_service_charge);

        loading = (ProgressBar) view.findViewById(R.id.saler_order_loading);
        mainContent = (LinearLayout) view.findViewById(R.id.saler_order_main_content);

        // The delivery window reads as "<earliest> até <latest>", with cutDateTime applied only to
        // the latest date.
        textViewDeliveryDate.setText(basicFunctions.longToDate(order.dataPrazoEntregaMin) + " até " + basicFunctions.cutDateTime(basicFunctions.longToDate(order.dataPrazoEntrega)));


        txtNome.setText(order.cliente.nome);
        txtTelefone.setText(order.cliente.celular);
        txtEndereço.setText(montaEndereco());


        // Cash orders show the convenience fee, the product total and the full order total as the
        // amount to receive. Any other payment method takes the card branch.
        if (order.pagamento.formaPagamento.equals("DINHEIRO")) {


            txtFormPagto.setText("Dinheiro");
            txtValueTax.setText("R$ " + basicFunctions.formatValueNumer(order.valorTaxa));
            txtValueProducts.setText("R$ " + basicFunctions.formatValueNumer(order.valorProdutos));
            txtValueRecive.setText("R$ " + basicFunctions.formatValueNumer(order.valorTotal));
            // For cash, the reseller fee row is labelled as a service charge just below.
            txtCommission.setText("R$ " + basicFunctions.formatValueNumer(order.valorTaxaRevendedor));

            textViewCreditCardAndServiceCharge.setText(getString(R.string.service_charge));

        } else {


            // The number of installments is appended to the card label.
            txtFormPagto.setText("Cartão de Crédito " + order.pagamento.qtaParcelas);


            // Card orders carry no customer convenience fee, so its row and its divider are
            // hidden.
            relativeTaxClient.setVisibility(View.GONE);
            linearViewTaxClient.setVisibility(View.GONE);


            txtValueProducts.setText("R$ " + basicFunctions.formatValueNumer(order.valorProdutos));
            // For card payments the amount to receive shows the product total rather than
            // order.valorTotal.
            txtValueRecive.setText("R$ " + basicFunctions.formatValueNumer(order.valorProdutos));
            txtCommission.setText("R$ " + basicFunctions.formatValueNumer(order.valorTaxaRevendedor));

            textViewCreditCardAndServiceCharge.setText(getString(R.string.commission));


        }

        imgTaxClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                basicFunctions.simpleDialog(getContext(),
                        "Taxa de conveniência",
                        getString(R.string.toolTipTaxClient), R.drawable.ic_info);

            }
        });

        imgCommission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basicFunctions.simpleDialog(getContext(),
                        "Taxa de Comissão",
                        getString(R.string.toolTipCommission), R.drawable.ic_info);


            }
        });


        txtTelefone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", txtTelefone.getText().toString(), null));
                startActivity(callIntent);
            }
        });


        productList = new ArrayList<>();


        // Products are copied in the order of order.produtos, which the adapter relies on to pair
        // each product with its quantity and value by position.
        for (ProductAmount p : order.produtos) {
            productList.add(p.produto);
        }


        salerOrderDetailAdapter = new SalerOrderDetailAdapter(getContext(), productList, order);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(salerOrderDetailAdapter);

        textViewObservation.setText(order.obs);


        // The status is compared by its text, so any status whose name contains this token shows
        // the PIN row. For other statuses the row keeps its layout visibility, while the click
        // listener below is set either way.
        if (String.valueOf(order.status).contains("AGUARDANDO_ENTREGA")) {
            relativeLayoutPin.setVisibility(View.VISIBLE);
        }


        relativeLayoutPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_report_pin, null);

                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getContext());
                alertDialogBuilderUserInput.setView(mView);

                final EditText editTextPinValue = (EditText) mView.findViewById(R.id.edittext_pin_value);
                // The dialog cannot be dismissed by tapping outside, so it ends only through OK or
                // Cancelar.
                alertDialogBuilderUserInput
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogBox, int id) {

                                // The content is hidden and the spinner shown until the presenter
                                // answers. onValidatePinError reverses this, and on success the
                                // whole back stack is popped.
                                mainContent.setVisibility(View.GONE);
                                loading.setVisibility(View.VISIBLE);

                                pinValue = editTextPinValue.getText().toString();

                                // The PIN is sent as typed, with no local check, so an empty entry
                                // also reaches the server.
                                getPresenter().validatePinNumber(token, order.id, pinValue);

                            }
                        })

                        .setNegativeButton("Cancelar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogBox, int id) {
                                        dialogBox.cancel();
                                    }
                                });

                AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                alertDialogAndroid.show();

            }
        });


    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing again on every prepare keeps the menu empty even if the activity adds items
        // later.
        menu.clear();
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home pops just this screen and turns off the up arrow that the previous screen
                // may not use.
                getActivity().getSupportFragmentManager().popBackStack();
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Joins the non-empty address parts, street, number, district, complement, city and state,
     * with ", " between them. For example, street A, number 10, empty district and complement,
     * city C and state S give "A, 10, C, S". Only a non-empty street resets the accumulator; the
     * other parts append to whatever it already holds.
     */
    public String montaEndereco() {

        if (order.endereco.rua != null && !order.endereco.rua.equals(""))
            endereco = order.endereco.rua;

        if (order.endereco.numero != null && !order.endereco.numero.equals(""))
            endereco = endereco + ", " + order.endereco.numero;

        if (order.endereco.bairro != null && !order.endereco.bairro.equals(""))
            endereco = endereco + ", " + order.endereco.bairro;

        if (order.endereco.complemento != null && !order.endereco.complemento.equals(""))
            endereco = endereco + ", " + order.endereco.complemento;

        if (order.endereco.cidade != null && !order.endereco.cidade.equals(""))
            endereco = endereco + ", " + order.endereco.cidade;

        if (order.endereco.estado != null && !order.endereco.estado.equals(""))
            endereco = endereco + ", " + order.endereco.estado;

        return endereco;
    }

    /**
     * Receives the GET_ORDER result. With POP_BACK_STACK_INCLUSIVE and a null name the whole back
     * stack is popped.
     */
    public void onItems(Order response, String name) {
        // After the toast the whole back stack is popped, so the app returns to its root screen.
        Toast.makeText(getContext(),
                "Pedido cancelado com sucesso", Toast.LENGTH_SHORT)
                .show();
        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Picks a message by searching the error text for an HTTP status code: 406, then 500, then
     * 401. An error whose text holds none of them shows nothing.
     */
    public void onNetworkError(Throwable throwable) {
        if (throwable.getMessage().contains("406")) {
            Toast.makeText(getContext(),
                    "Não foi possivel cancelar.\nTente novamente", Toast.LENGTH_SHORT)
                    .show();
        } else if (throwable.getMessage().contains("500")) {
            Toast.makeText(getContext(),
                    "Problema ao conectar", Toast.LENGTH_SHORT)
                    .show();
        } else if (throwable.getMessage().contains("401")) {
            Toast.makeText(getContext(),
                    "Usuário Inválido", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Called with the server's order when the PIN request succeeds. A null order does nothing,
     * which leaves the spinner showing.
     */
    public void onValidatePinNumber(Order order) {

        if (order != null) {
            basicFunctions.dialogSuccessOrError(getContext(), "PIN validado com sucesso!",
                    "", R.drawable.check, "");
            // Popping inclusively with a null name empties the back stack, so the app returns to
            // the root screen after a valid PIN.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

    }

    /**
     * Only a 406 in the error text is reported as an invalid PIN; any other failure just restores
     * the screen quietly.
     */
    public void onValidatePinError(Throwable throwable) {
        if (throwable.getMessage().contains("406")) {
            basicFunctions.dialogSuccessOrError(getContext(), "PIN inválido!",
                    "", R.drawable.ic_error_outline_black_24dp, "");
        }
        loading.setVisibility(View.GONE);
        mainContent.setVisibility(View.VISIBLE);
    }
}
