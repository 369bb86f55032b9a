/*
 * Shows an order that is waiting for a dealer's answer, and lets the dealer accept it with a
 * delivery window and a receiving option, or cancel it. When the fragment gets a "pedido"
 * argument, onCreateView asks the presenter for that order and onGetResultOrderById stores it in
 * open and builds the screen. Without that argument, onViewCreated builds the screen at once from
 * the open field. createScreen looks up widgets through viewScreen, so it needs onViewCreated to
 * have run first. Accept and cancel go through the presenter, and the onMakeNewOrder,
 * onCancelOrder and onNetworkError callbacks hide the spinner and show a result dialog. onTimeSet
 * writes into the start or end hour field, chosen by the isFirstHour flag that the picker that was
 * opened has set.
 */
package br.com.tortevio.racco.modules.main.dealer.open.detailSale;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.main.TabFragment;
import br.com.tortevio.racco.modules.main.client.order.client_saler_order_detail.ClientProposeAdapter;
import br.com.tortevio.racco.modules.model.ConditionRecive;
import br.com.tortevio.racco.modules.model.Open;
import br.com.tortevio.racco.modules.model.Order;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.model.ProductAmount;
import br.com.tortevio.racco.modules.model.ProposeFutureDelivery;
import br.com.tortevio.racco.modules.model.ReceivingPortion;
import br.com.tortevio.racco.modules.model.SalerAccept;
import br.com.tortevio.racco.modules.model.TypeNotification;
import br.com.tortevio.racco.modules.util.BasicFunctions;
import br.com.tortevio.racco.modules.util.DatePickerFragment;
import br.com.tortevio.racco.modules.util.TimePickerFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

/**
 * The Nucleus library binds the presenter class named here, and the getPresenter() calls below go
 * to it.
 */
@RequiresPresenter(WaitingDealerProposalPresenter.class)
public class WaitingDealerProposalFragment extends NucleusSupportFragment<WaitingDealerProposalPresenter> implements TimePickerDialog.OnTimeSetListener {

    /**
     * The order and its receiving conditions that createScreen renders; onGetResultOrderById
     * replaces it with the server response when the order was opened by id.
     */
    Open open = new Open();

    TextView txtEnderecoProduto;
    TextView txtValorTotalProduto;
    TextView txtHoraEntrega;
    TextView txtTaxDetailService;
    TextView txtValueRecive;
    TextView txtFormaPagto;
    TextView txtCommission;
    RecyclerView reciclerProd;
    RadioGroup radioGroupDetailSale;
    LinearLayout linear_detail_sale_radio_group;
    BasicFunctions basicFunctions = new BasicFunctions();
    DetailSaleProdAdapter detailSaleProdAdapter;
    private RecyclerView recyclerViewAntecipadoParcelas;
    private RecyclerView recyclerViewParceladoParcelas;
    private ParcelamentoAdapter adapter;

    /**
     * The request body for accepting: each accept click sets the order id, then the chosen
     * condition, then the delivery window, on this same object.
     */
    final SalerAccept salerAccept = new SalerAccept();
    /**
     * Its fields are filled only in the accept branch taken when numPedido is 0.
     */
    ProposeFutureDelivery proposeFutureDelivery = new ProposeFutureDelivery();

    Button btnPropor;
    Button btnAceitar;

    SharedPreferences settings;

    /**
     * The order id parsed from the "pedido" argument; 0 means none was given, which makes
     * onViewCreated build the screen at once and selects the second branch of the accept click.
     */
    private long numPedido;

    private RelativeLayout relativeProgressBar;

    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;

    /**
     * Filled by createScreen with the portions of CREDITOAVISTA, CREDITOEM3060DIAS and
     * CREDITOEM306090DIAS conditions; the antecipado list below gets the portions of every other
     * non-AVISTA condition.
     */
    private List<ReceivingPortion> parceladoListaParcelas;
    private List<ReceivingPortion> antecipadoListaParcelas;

    private RadioButton radioButton;

    private Dialog dialog;

    private Button btnRealize;

    private LinearLayout linear_content;

    private LinearLayout linear_buttons;

    private AlertDialog.Builder alertDialogBuilder;
    /**
     * The root view saved by onViewCreated; createScreen finds every screen widget through it.
     */
    private View viewScreen;

    private LinearLayout deliveryDateLayout;

    private TextView txtData;
    private TextView txtHora;
    private TextView txtHoraFim;
    private SimpleDateFormat formatter;
    private Date date_ini;
    private Date date;
    /**
     * c is the latest end the accept check compares against (now plus one hour with an order id,
     * the client's deadline without one); cMin is the client's earliest delivery time.
     */
    private Calendar c;
    private Calendar cMin;

    private RelativeLayout relativeTaxClient;
    private TextView textViewCreditCardAndServiceCharge;

    private Date date_fim;
    private Date date_hour_limit_day;
    private Button buttonCancel;

    private ImageView imgTaxClient;
    private ImageView imgCommission;

    private AlertDialog.Builder alertDialog2;

    /**
     * The notification type from the arguments; checkType compares it with TypeNotification values
     * to title the dialog.
     */
    private String tipo;

    private TextView txtValueComissionCard;

    String endereco;

    /**
     * fee1 and fee2 keep the valorTaxa of the last parcelado and antecipado conditions seen by
     * createScreen; the radio listener shows one of them.
     */
    private double fee1;
    private double fee2;

    /**
     * A fresh Order made in onViewCreated; crateDialogPropose reads its dates, id, products and
     * total.
     */
    private Order orderPush;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment expects arguments to be set. When "pedido" is present it is parsed as a
        // long, so "1234" gives 1234. When it is absent, numPedido stays 0 and tipo stays null.
        Bundle args = getArguments();

        if(args.getString("pedido") != null) {
            numPedido = Long.valueOf(args.getString("pedido"));
            tipo = args.getString("tipo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The stored value under "user_token" (default "token") is prefixed to build the
        // authorization string for each presenter call.
        settings = getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);

        // Define a tela
        if ( numPedido != 0 ) {
            // Traz os dados do pedido novo estilo ID
            getPresenter().getOrderById("token "+settings.getString("user_token", "token"),numPedido);
        }

        return inflater.inflate(R.layout.waiting_dealer_proposal_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Manter orderResquet
        orderPush = new Order();

        // PAI DE TODA A TELA DE FECHADO
        linear_content  = (LinearLayout)view.findViewById(R.id.linear_conent_detail_fragment);
        viewScreen = view;

        // With no order id the data is already in open, so the content is shown and built here;
        // with an id, createScreen runs later from onGetResultOrderById.
        if ( numPedido == 0 ) {
            linear_content.setVisibility(View.VISIBLE);
            createScreen();
        }

    }

    public void createScreen () {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Pedido #" + open.pedido.id);
        btnAceitar          = (Button)viewScreen.findViewById(R.id.button_accept_waiting_dealer_proposal);
        reciclerProd        = (RecyclerView)viewScreen.findViewById(R.id.detail_sale_recycleview_prod);
        txtHoraEntrega      = (TextView)viewScreen.findViewById(R.id.txt_detail_sale_hora_entrega);
        radioGroupDetailSale = (RadioGroup)viewScreen.findViewById(R.id.radio_group_detail_sale);
        txtValorTotalProduto   = (TextView)viewScreen.findViewById(R.id.txt_detail_sale_valor_total_prod);
        txtEnderecoProduto   = (TextView)viewScreen.findViewById(R.id.txt_detail_sale_endereco);
        linear_detail_sale_radio_group   = (LinearLayout) viewScreen.findViewById(R.id.linear_detail_sale_radio_group);
        txtFormaPagto  = (TextView)viewScreen.findViewById(R.id.txt_detail_sale_form_pagto_client);
        txtTaxDetailService = (TextView)viewScreen.findViewById(R.id.txt_detail_sale_type_tax_value_client);
        txtValueRecive = (TextView)viewScreen.findViewById(R.id.txt_detail_sale_type_total_value_client);
        txtCommission = (TextView)viewScreen.findViewById(R.id.txt_detail_sale_commission_card);
        recyclerViewParceladoParcelas = (RecyclerView)viewScreen.findViewById(R.id.recycleview_parcelado_parcelas);
        recyclerViewAntecipadoParcelas = (RecyclerView)viewScreen.findViewById(R.id.recycleview_antecipado_parcelas);

        // This looks up the same view id as txtCommission, so text written through either field
        // changes the same TextView.
        txtValueComissionCard = (TextView)viewScreen.findViewById(R.id.txt_detail_sale_commission_card);

        imgTaxClient = (ImageView)viewScreen.findViewById(R.id.img_detail_sale_tax_value_client);

        imgCommission = (ImageView)viewScreen.findViewById(R.id.img_detail_sale_commission_card);

        textViewCreditCardAndServiceCharge = (TextView)viewScreen.findViewById(R.id.text_view_credit_and_service_charge);

        txtData = (TextView)viewScreen.findViewById(R.id.textview_delivery_date);
        txtHora = (TextView)viewScreen.findViewById(R.id.textview_delivery_hour);
        txtHoraFim = (TextView)viewScreen.findViewById(R.id.textview_delivery_hour_to);

        deliveryDateLayout = (LinearLayout)viewScreen.findViewById(R.id.delivery_date_layout);

        buttonCancel = (Button)viewScreen.findViewById(R.id.button_cancel_waiting_dealer_proposal);

        relativeProgressBar = (RelativeLayout)viewScreen.findViewById(R.id.relative_progress_bar_dealer_proposal_fragment);

        Calendar calendar = Calendar.getInstance();
        // The client's deadline drives the default date and end hour; the accept listener also
        // captures this calendar to build the 21:00 limit for that day.
        calendar.setTimeInMillis(open.pedido.dataPrazoEntrega);
        date = calendar.getTime();

        // The date is written without zero padding, so day 5 of month index 2 gives "5/3/"
        // followed by the year. The "dd/MM/yyyy" parse on accept still reads this form.
        txtData.setText(calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR));
        // The default window runs from 09:00 to the deadline's own hour and minute, on the
        // deadline day.
        txtHora.setText(String.format("%02d:%02d",9,0));
        txtHoraFim.setText(String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));

        //Clique sobre a data da entrega
        txtData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(viewScreen);
                // The button text changes as soon as the picker opens, before any value is chosen.
                changeButtonText();
            }
        });

        //Clique sobre a hora de inicio da entrega
        txtHora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePickerDialog(viewScreen);
                changeButtonText();
            }
        });

        //Clique sobre a hora final da entrega
        txtHoraFim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePickerDialogTo(viewScreen);
                changeButtonText();

            }
        });

        // Hidden by the card branch of createScreen; the cash branch leaves it as laid out.
        relativeTaxClient = (RelativeLayout)viewScreen.findViewById(R.id.relative_detail_sale_tax_client);

        radioButton = (RadioButton)viewScreen.findViewById(R.id.radio_detail_sale_parcelado);

        imgTaxClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                basicFunctions.simpleDialog(
                        getContext(),
                        "Taxa de conveniência",
                        getString(R.string.toolTipTaxClient),
                        R.drawable.ic_info);
            }
        });

        imgCommission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                basicFunctions.simpleDialog(
                        getContext(),
                        "Taxa de Comissão",
                        getString(R.string.toolTipCommission),
                        R.drawable.ic_info);
            }
        });


        String hora = "";
        // When the deadline is 0 the start part is left blank; otherwise the start comes from the
        // minimum delivery time.
        if (open.pedido.dataPrazoEntrega == 0) {
            hora = "";
        } else {
            hora = basicFunctions.longToDate(open.pedido.dataPrazoEntregaMin);
        }

        // The text reads as "<start> até <end>", and the end is passed through cutDateTime.
        txtHoraEntrega.setText(hora + " até " + basicFunctions.cutDateTime(basicFunctions.longToDate(open.pedido.dataPrazoEntrega)));

        txtEnderecoProduto.setText(montaEndereco());
        txtEnderecoProduto.setTypeface(txtEnderecoProduto.getTypeface(), Typeface.BOLD);

        txtValorTotalProduto.setText("R$ "+basicFunctions.formatValueNumer(open.pedido.valorProdutos));

        // The product adapter gets the plain Product of each ProductAmount, plus the whole open
        // for anything else it shows.
        productList = new ArrayList<>();

        for(ProductAmount productAmount : open.pedido.produtos) {
            productList.add(productAmount.produto);
        }

        // DINHEIRO labels the fee as a service charge and CARTAO as a commission; any other value
        // keeps the text from the layout.
        if (open.pedido.pagamento.formaPagamento.equals("DINHEIRO")) {
            textViewCreditCardAndServiceCharge.setText(getString(R.string.service_charge));
        }else if(open.pedido.pagamento.formaPagamento.equals("CARTAO")) {
            textViewCreditCardAndServiceCharge.setText(getString(R.string.commission));
        }

        detailSaleProdAdapter = new DetailSaleProdAdapter(getContext(),productList,open);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        reciclerProd.setLayoutManager(mLayoutManager);
        reciclerProd.setItemAnimator(new DefaultItemAnimator());
        reciclerProd.setAdapter(detailSaleProdAdapter);

        // Parcelado is checked before the loop, so the fee1 branch below writes the commission on
        // first render, and type's default of 0 matches the shown choice.
        radioGroupDetailSale.check(R.id.radio_detail_sale_parcelado);

        // An AVISTA condition shows cash values and hides the option group. Each non-AVISTA
        // condition rebuilds both portion lists from every condition in open.listaRecebimento.
        // Example: a CREDITOEM3060DIAS condition with 2 portions and a condition of another type
        // with 1 portion end with 2 parcelado and 1 antecipado rows. The lists are rebuilt once
        // for each non-AVISTA condition, with the same result each time.
        for(final ConditionRecive condicaoRecebimentoVO : open.listaRecebimento) {

            if (condicaoRecebimentoVO.tipo.equals("AVISTA")) {
                linear_detail_sale_radio_group.setVisibility(View.GONE);
                for(final ReceivingPortion receivingPortion : condicaoRecebimentoVO.parcelas){
                    // This runs for each portion, so the value of the last portion is the one left
                    // on screen.
                    txtFormaPagto.setText("Em Dinheiro");
                    txtValueRecive.setText("R$ " + basicFunctions.formatValueNumer(receivingPortion.valor));
                }
                txtTaxDetailService.setText("R$ "+basicFunctions.formatValueNumer(condicaoRecebimentoVO.valorTaxaCliente));
                // The shown commission is the sum of both fees, so valorTaxa 3.0 and
                // valorTaxaCliente 1.5 give 4.5 before formatting.
                txtCommission.setText("R$ "+basicFunctions.formatValueNumer(condicaoRecebimentoVO.valorTaxa + condicaoRecebimentoVO.valorTaxaCliente));
            } else {
                linear_detail_sale_radio_group.setVisibility(View.VISIBLE);

                // New lists are created here so that rebuilding for a second non-AVISTA condition
                // does not add its portions twice.
                parceladoListaParcelas = new ArrayList<>();
                antecipadoListaParcelas = new ArrayList<>();

                relativeTaxClient.setVisibility(View.GONE);
                txtFormaPagto.setText("Cartão de Crédito "+open.pedido.pagamento.qtaParcelas);

                // This walks all conditions, not just the current one of the outer loop.
                for (int i=0; i< open.listaRecebimento.size(); i++) {
                    for (int j = 0; j< open.listaRecebimento.get(i).parcelas.size(); j++) {
                        if (open.listaRecebimento.get(i).tipo.equals("CREDITOAVISTA") || open.listaRecebimento.get(i).tipo.equals("CREDITOEM3060DIAS") ||
                                open.listaRecebimento.get(i).tipo.equals("CREDITOEM306090DIAS")) {
                            txtValueRecive.setText("R$ " + basicFunctions.formatValueNumer(open.pedido.valorProdutos));

                            parceladoListaParcelas.add(open.listaRecebimento.get(i).parcelas.get(j));
                            // A new adapter is attached for each portion; because it wraps the
                            // same list object, the last one attached shows every parcelado
                            // portion.
                            adapter = new ParcelamentoAdapter(getContext(),parceladoListaParcelas);
                            RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                            recyclerViewParceladoParcelas.setLayoutManager(linearLayoutManager);
                            recyclerViewParceladoParcelas.setAdapter(adapter);

                            // Overwritten for each portion, so it ends as the fee of the last
                            // parcelado condition.
                            fee1 = open.listaRecebimento.get(i).valorTaxa;
                            if (radioGroupDetailSale.getCheckedRadioButtonId() == R.id.radio_detail_sale_parcelado) {
                                txtValueComissionCard.setText("R$ " + basicFunctions.formatValueNumer(fee1));
                            }

                        } else {
                            txtValueRecive.setText(basicFunctions.formatValueNumer(open.pedido.valorProdutos));
                            antecipadoListaParcelas.add(open.listaRecebimento.get(i).parcelas.get(j));
                            adapter = new ParcelamentoAdapter(getContext(),antecipadoListaParcelas);
                            RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                            recyclerViewAntecipadoParcelas.setLayoutManager(linearLayoutManager);
                            recyclerViewAntecipadoParcelas.setAdapter(adapter);

                            // As with fee1, the value of the last antecipado condition wins.
                            fee2 = open.listaRecebimento.get(i).valorTaxa;

                            // Parcelado was checked at the start of createScreen, so this branch
                            // only writes while antecipado is selected.
                            if (radioGroupDetailSale.getCheckedRadioButtonId() == R.id.radio_detail_sale_antecipado) {
                                txtCommission.setText("R$ " + basicFunctions.formatValueNumer(fee2));
                            }
                        }
                    }
                }
            }

         }

        // Switching the option shows the matching fee and sets type, which the accept click uses
        // to pick index 0 or 1 of the condition list.
        radioGroupDetailSale.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.radio_detail_sale_parcelado) {
                    txtValueComissionCard.setText("R$ "+basicFunctions.formatValueNumer(fee1));
                    type = 0;
                } else if (checkedId == R.id.radio_detail_sale_antecipado){
                    txtValueComissionCard.setText("R$ "+basicFunctions.formatValueNumer(fee2));
                    type = 1;
                }
            }
        });

        btnAceitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sets the order id; the condition left here is replaced by the chosen one below.
                for(final ConditionRecive condicaoRecebimentoVO : open.listaRecebimento) {
                    salerAccept.idPedido = open.pedido.id;
                    salerAccept.condicaoRecebimentoVO = condicaoRecebimentoVO;
                }

                // The chosen condition itself is sent, with its own type and values: index 0 for
                // parcelado, 1 for antecipado, which needs at least two conditions in the list.
                if (type == 0) {
                    salerAccept.condicaoRecebimentoVO = open.listaRecebimento.get(0);
                } else if(type == 1){
                    salerAccept.condicaoRecebimentoVO = open.listaRecebimento.get(1);
                }

                /**
                 *
                 * DATA ESCOLHIDAS PELO DEALER
                 *
                 *
                 */

                if (numPedido != 0) {

                    // With an order id, the end must fall after now plus one hour (Calendar.HOUR
                    // adds a one-hour step), and cMin is the client's earliest time.
                    formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    c = Calendar.getInstance();
                    c.add(Calendar.HOUR,1);

                    cMin = Calendar.getInstance();
                    cMin.setTimeInMillis(open.pedido.dataPrazoEntregaMin);
                } else {

                    for (final ConditionRecive condicaoRecebimentoVO : open.listaRecebimento) {
                        // This sets the order id and, once the loop is done, the last condition in
                        // the list.
                        proposeFutureDelivery.idPedido = open.pedido.id;
                        proposeFutureDelivery.condicaoRecebimentoVO = condicaoRecebimentoVO;
                    }

                    formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    c = Calendar.getInstance();
                    // Without an order id, the bound is the client's own deadline.
                    c.setTimeInMillis(open.pedido.dataPrazoEntrega);

                    cMin = Calendar.getInstance();
                    cMin.setTimeInMillis(open.pedido.dataPrazoEntregaMin);
                }

                // The text is parsed as "d/M/yyyy HH:mm". The 21:00 limit uses the deadline day
                // from the captured calendar, not the picked date. The checks then run in order.
                // Example with cMin 08:00 and c 18:00: a window of 09:00 to 17:00 lies inside the
                // client's range and only shows a toast; 07:00 to 17:00 ends before c and shows
                // the time-limit toast; 07:00 to 19:00 passes the first two checks, and because
                // its start is before its end it is sent.
                try {
                    date_ini = new Date(formatter.parse(txtData.getText().toString() + " " +  txtHora.getText().toString()).getTime());
                    date_fim = new Date(formatter.parse(txtData.getText().toString() + " " +  txtHoraFim.getText().toString()).getTime());
                    date_hour_limit_day = new Date(formatter.parse(calendar.get(Calendar.DAY_OF_MONTH)+"/" + (calendar.get(Calendar.MONTH)+1) + "/" +calendar.get(Calendar.YEAR)+" 21:00").getTime());
                } catch (ParseException e) {
                    // On a parse failure only the stack trace is printed, and the date fields keep
                    // what they held before.
                    e.printStackTrace();
                }

                //Verifica se data inicial e data final inseridas nao sao menores que a data informada pelo cliente
                if(( cMin.getTime().before(date_ini) && (c.getTime().after(date_fim))) ) {
                    // Data informada pelo cliente eh menores que a data de inicio e final da entrega do Dealer
                    Toast.makeText(getContext(), "Sua proposta já está dentro entrega solicitada pelo cliente", Toast.LENGTH_LONG).show();
                } else if (!date_fim.equals(date_hour_limit_day) && c.getTime().after(date_fim)) {
                    // This check is skipped when the end is exactly 21:00 on the deadline day; the
                    // message shows the day of the deadline with c's hour and minute.
                    Toast.makeText(getContext(), "A data e hora do pedido não pode ser anterior as " + calendar.get(Calendar.DAY_OF_MONTH)+"/" + (calendar.get(Calendar.MONTH)+1) + "/" +calendar.get(Calendar.YEAR) + " " + c.get(Calendar.HOUR_OF_DAY) + " Horas " + c.get(Calendar.MINUTE) + " Minutos ", Toast.LENGTH_LONG).show();
                } else if (!date_ini.before(date_fim)) {
                    // The start must be strictly before the end, so equal times land here as well.
                    Toast.makeText(getContext(), "Datas não podem ser iguais.", Toast.LENGTH_LONG).show();
                } else {
                     // The window goes to the server as epoch milliseconds, together with the
                     // condition chosen above.
                     salerAccept.dataPrazoEntregaMin = date_ini.getTime();
                     salerAccept.dataPrazoEntrega = date_fim.getTime();

                     // The spinner stays visible until onMakeNewOrder or onNetworkError hides it.
                     relativeProgressBar.setVisibility(View.VISIBLE);
                     getPresenter().makeNewOrder("Token " + settings.getString("user_token", "token"), salerAccept);
                }
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Order order = new Order();
                // The shown order's id: opened from the list, numPedido is 0.
                order.id = open.pedido.id;
                // The builder is kept in a field; the dialog reuses the delivered-order layout and
                // replaces its text with the cancel question.
                alertDialogBuilder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = ((FragmentActivity) getContext()).getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.item_dialog_order_delivered_client,null);
                alertDialogBuilder.setView(dialogView);

                TextView textViewDate = (TextView)dialogView.findViewById(R.id.textview_order_delivered_data_client);
                textViewDate.setText(getContext().getString(R.string.dialog_cancel_order));

                alertDialogBuilder.setTitle(getContext().getString(R.string.titleAttention));
                alertDialogBuilder.setPositiveButton(getContext().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The cancel request is sent only on "yes"; "no" just closes the dialog.
                        relativeProgressBar.setVisibility(View.VISIBLE);
                        getPresenter().setRequestCancelOrder("Token "+settings.getString("user_token", "token"),order);
                    }
                });

                alertDialogBuilder.setNegativeButton(getContext().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }
        });
    }

    /**
     * Builds a non-cancelable, untitled dialog from orderPush: time range, date, order number,
     * products and total, with the title chosen by checkType. It points relativeProgressBar at the
     * dialog's own spinner, so later hide calls act on that spinner. The "realize again" button is
     * hidden here but still wired to open ProposeFragment for the order, and the close button
     * replaces the content with TabFragment.
     */
    public void crateDialogPropose() {
        dialog = new Dialog(getContext());
        dialog.setCancelable(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(R.layout.dialog_recive_propose_dealer);
        dialog.show();

        TextView txtRangeHour = (TextView)dialog.findViewById(R.id.txt_range_hour_dealer);
        // getHourMin drops the first 11 characters of each longToDate string and keeps the rest,
        // so those strings must be at least 11 characters long.
        txtRangeHour.setText(getHourMin(basicFunctions.longToDate(orderPush.dataPrazoEntregaMin)) +" - " +  getHourMin(basicFunctions.longToDate(orderPush.dataPrazoEntrega)));
        TextView txtDate = (TextView)dialog.findViewById(R.id.txt_date_delivered_dealer);

        txtDate.setText(basicFunctions.cutDate(basicFunctions.longToDate(orderPush.dataPrazoEntrega)));
        TextView txtNumOrder = (TextView)dialog.findViewById(R.id.txt_dialog_num_order_dealer);
        txtNumOrder.setText(getString(R.string.msgOrder) + "#" + orderPush.id);

        TextView txtTitleScreen = (TextView)dialog.findViewById(R.id.txt_title_dialog);

        checkType(txtTitleScreen);

        RecyclerView recyclerView = (RecyclerView)dialog.findViewById(R.id.recycler_view_dialog_propose_client_dealer);
        // From here on, the spinner field refers to the dialog's view, not the screen's.
        relativeProgressBar = (RelativeLayout)dialog.findViewById(R.id.relative_progress_bar_dialog);
        linear_buttons = (LinearLayout)dialog.findViewById(R.id.linear_buttons_dialog);

        ClientProposeAdapter clientProposeAdapter = new ClientProposeAdapter(getContext(),orderPush.produtos);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(clientProposeAdapter);

        TextView txtValueTotal = (TextView)dialog.findViewById(R.id.txt_dialog_value_total_propose_dealer);
        txtValueTotal.setText("R$ "+basicFunctions.formatValueNumer(orderPush.valorProdutos));

        btnRealize = (Button)dialog.findViewById(R.id.btnRealizeAgain);
        Button btnClosePropose = (Button)dialog.findViewById(R.id.btnCloseProposeDealer);

        btnRealize.setVisibility(View.GONE);

        btnRealize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the main container with a proposal screen for the same order, on the
                // back stack under "ProposeFragmentOrder", then closes the dialog.
                Fragment newFragment = ProposeFragment.orderInstance(orderPush.id);
                fragmentManager = getFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.flContent, newFragment).addToBackStack( "ProposeFragmentOrder" ).commit();
                dialog.dismiss();
            }
        });

        btnClosePropose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing goes back to the tab screen through the activity's fragment manager,
                // then dismisses the dialog.
                FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.flContent, new TabFragment()).addToBackStack("ClientOrderDetailFragment").commit();
                dialog.dismiss();
            }
        });

    }

    /**
     * Only the APL, CAN and PEE types set a title; any other value keeps the layout's text. tipo
     * must not be null, because equals is called on it.
     */
    private void checkType(TextView txtTitleScreen) {
        if (tipo.equals(TypeNotification.APL.getValue())) {
            txtTitleScreen.setText("Sua proposta foi aceita");
        } else if (tipo.equals(TypeNotification.CAN.getValue())) {
            txtTitleScreen.setText("Pedido cancelado pelo cliente");
        } else if (tipo.equals(TypeNotification.PEE.getValue())){
            txtTitleScreen.setText("Cliente confirmou a entrega");
        }
    }

    /**
     * Returns everything from index 11 onward; for a 16-character "dd/MM/yyyy HH:mm" value, that
     * is the trailing "HH:mm".
     */
    public String getHourMin(String date ) {
        String hourMin = date.substring(11,date.length());
        return hourMin;
    }


    public void onFutureDelivery(ProposeFutureDelivery response,String name) {

    }

    public void onNetworkErrorGetOrder(Throwable throwable) {

    }

    public void onNetworkError(Throwable throwable) {
        // Compared exactly, trailing space included. 406 shows its own dialog; any other error,
        // 401, a network failure or one with no message, the request error dialog. The spinner is
        // hidden first.
        relativeProgressBar.setVisibility(View.GONE);
        if ( "406 ".equals(throwable.getMessage()) ) {
            basicFunctions.dialogSuccessOrError(
                    getContext(),
                    "Pedido já foi aceite por outro representante",
                    "",
                    R.drawable.ic_error, "");
        }  else {
            basicFunctions.dialogSuccessOrError(
                    getContext(),
                    "Erro na requisição.",
                    "",
                    R.drawable.ic_error, "");
        }

    }

    /**
     * Joins the non-empty parts in the order rua, numero, complemento, bairro, cidade, estado,
     * separated by ", ". For example, rua "Rua A", numero "10" and cidade "X" give "Rua A, 10, X".
     * The result is also kept in the endereco field.
     */
    public String montaEndereco(){

        if(open.pedido.endereco.rua != null && !open.pedido.endereco.rua.equals("")) {
            endereco = open.pedido.endereco.rua;
        }

        if(open.pedido.endereco.numero != null && !open.pedido.endereco.numero.equals("")) {
            endereco += ", " + open.pedido.endereco.numero;
        }

        if(open.pedido.endereco.complemento != null && !open.pedido.endereco.complemento.equals("")) {
            endereco += ", " + open.pedido.endereco.complemento;
        }

        if(open.pedido.endereco.bairro != null && !open.pedido.endereco.bairro.equals("")) {
            endereco += ", " + open.pedido.endereco.bairro;
        }

        if(open.pedido.endereco.cidade != null && !open.pedido.endereco.cidade.equals("")) {
            endereco += ", " + open.pedido.endereco.cidade;
        }

        if(open.pedido.endereco.estado != null && !open.pedido.endereco.estado.equals("")) {
            endereco += ", " + open.pedido.endereco.estado;
        }
        return endereco;
    }

    public void onGetResultOrderById(Open response) {
        // This response path is what builds the screen whenever the fragment was opened with an
        // order id.
        open = response;
        createScreen();

    }

    public void onMakeNewOrder(SalerAccept salerAcceptResponse) {
        // Popping with a null name and the inclusive flag clears the whole back stack before the
        // success dialog appears.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        relativeProgressBar.setVisibility(View.GONE);
        basicFunctions.dialogSuccessOrError(getContext(),"Pedido Aceito","",R.drawable.check,"");
    }

    public void onCancelOrder() {
        // Same as accept: clear the back stack, hide the spinner, then confirm the cancel.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        relativeProgressBar.setVisibility(View.GONE);
        basicFunctions.dialogSuccessOrError(getContext(),getString(R.string.msgOrderCancelSuccess),"",R.drawable.ic_error,"");
    }

    public void showDatePickerDialog(View v) {
        // The picker is shown through the activity's fragment manager under the tag "datePicker".
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    /**
     * Set by whichever hour picker opened last; onTimeSet reads it to choose which field gets the
     * picked time.
     */
    private boolean isFirstHour;
    public void showTimePickerDialog(View v) {
        isFirstHour = true;
        Calendar cal = Calendar.getInstance();
        // The current hour of day is passed as the hour argument; the flag set above marks this as
        // the start-hour picker.
        TimePickerFragment timePickerFragment = new TimePickerFragment(getContext(),this,cal.get(Calendar.HOUR_OF_DAY),12,true);
        timePickerFragment.show();
    }

    public void showTimePickerDialogTo(View v) {
        // false routes the picked time to the end-hour field.
        isFirstHour = false;
        Calendar cal = Calendar.getInstance();
        TimePickerFragment timePickerFragment = new TimePickerFragment(getContext(),this,cal.get(Calendar.HOUR_OF_DAY),12,true);
        timePickerFragment.show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (isFirstHour) {
            TextView deliveryHour =  (TextView)getView().findViewById(R.id.textview_delivery_hour);
            deliveryHour.setText(String.format("%02d:%02d",hourOfDay,minute));
        } else {
            TextView deliveryHour =  (TextView)getView().findViewById(R.id.textview_delivery_hour_to);
            deliveryHour.setText(String.format("%02d:%02d",hourOfDay,minute));
        }
    }

    public void changeButtonText(){
        // Only the label changes; the click listener and the request it sends stay the same.
        btnAceitar.setText("Proposta de Entrega");
    }

    /**
     * 0 selects parcelado and 1 antecipado; the accept click uses it as the index into
     * open.listaRecebimento.
     */
    private int type = 0;

    /**
     * Rebuilt by createScreen from the order's products for the product list adapter.
     */
    List<Product> productList;
}
