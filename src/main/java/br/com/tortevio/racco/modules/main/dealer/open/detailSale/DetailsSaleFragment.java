/*
 * Shows an open order to a dealer and lets them accept it or open a counter-proposal screen.
 * onCreate takes the Open from the fragment arguments, onCreateView logs the screen visit and
 * inflates the layout, and onViewCreated fills in the delivery window, address, products and
 * receiving conditions before wiring the icons, radio group and buttons. The radio group sets the
 * fee text and the type field, and the accept button reads type to choose which receiving
 * condition goes into the shared salerAccept before the presenter request. While that request runs
 * the content is hidden behind a progress bar. onNetworkError brings the content back with an
 * error dialog, and onItems replaces the screen with TabFragment and a success dialog.
 */
package br.com.tortevio.racco.modules.main.dealer.open.detailSale;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.APINAvigationLog;
import br.com.tortevio.racco.modules.main.TabFragment;
import br.com.tortevio.racco.modules.model.ConditionRecive;
import br.com.tortevio.racco.modules.model.Open;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.model.ProductAmount;
import br.com.tortevio.racco.modules.model.ReceivingPortion;
import br.com.tortevio.racco.modules.model.SalerAccept;
import br.com.tortevio.racco.modules.model.enumerator.Screens;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

@RequiresPresenter(DetailSalePresenter.class)
public class DetailsSaleFragment extends NucleusSupportFragment<DetailSalePresenter> {

    /**
     * Private app preferences, opened in onCreateView; they hold the user token that is read for
     * both the navigation log and the accept request.
     */
    SharedPreferences settings;
    private APINAvigationLog apinAvigationLog;

    Button btnPropor;

    Button btnAceitar;

    RecyclerView reciclerProd;

    TextView txtHoraEntrega;

    RadioGroup radioGroupDetailSale;

    TextView txtValorTotalProduto;

    TextView txtEnderecoProduto;

    LinearLayout linear_detail_sale_radio_group;

    TextView txtFormaPagto;

    TextView txtTaxDetailService;

    TextView txtValueRecive;

    TextView txtCommission;

    private RecyclerView recyclerViewParceladoParcelas;

    private TextView txtValueComissionCard;

    private ImageView imgTaxClient;
    private ImageView imgCommission;

    private RelativeLayout relativeTaxClient;

    /**
     * Starts as an empty Open and is replaced in onCreate by the argument object; every view and
     * handler below reads its pedido and listaRecebimento.
     */
    Open open = new Open();
    BasicFunctions basicFunctions = new BasicFunctions();

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    private ProgressBar loading;
    private LinearLayout mainContent;

    private ParcelamentoAdapter adapter;

    String endereco;

    private List<ReceivingPortion> parceladoListaParcelas;
    private List<ReceivingPortion> antecipadoListaParcelas;

    private Button btnIgnorar;
    DetailSaleProdAdapter detailSaleProdAdapter;
    List<Product> productList;

    /**
     * Fees of the parcelado (fee1) and antecipado (fee2) conditions, saved while the conditions
     * are scanned so the radio listener can show either one later without scanning again.
     */
    private double fee1, fee2;

    private TextView textViewCreditCardAndServiceCharge;
    private TextView textViewAntecipado;

    /**
     * A single instance shared by every click of the accept button; each click overwrites idPedido
     * and condicaoRecebimentoVO before it is sent.
     */
    final SalerAccept salerAccept = new SalerAccept();

    private RadioButton radioButton;

    /**
     * Selected receiving option: 0 for parcelado, the default that matches the radio button
     * checked at setup, and 1 for antecipado. It is set only by the radio listener and becomes the
     * listaRecebimento index in the accept handler.
     */
    private int type = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put the Open under "objectOpen"; without it getArguments() or the cast
        // fails, and onViewCreated could not read open.pedido.
        open = (Open) getArguments().getSerializable("objectOpen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The preferences must be loaded here, before the log is built, because its token header
        // comes from them; "token" is used when no user_token is stored.
        settings = getContext().getSharedPreferences(getString(R.string.sharedPrefs), Context.MODE_PRIVATE);

        // The log carries the stored user token with a "token " prefix, the Firebase instance
        // token, this screen's name, the app name and the OS release, and it is sent each time the
        // view is created.
        apinAvigationLog = new APINAvigationLog(
                "token " + settings.getString("user_token","token"),
                FirebaseInstanceId.getInstance().getToken(),
                Screens.REVENDEDOR_PEDIDO_ABERTO.toString(),
                getString(R.string.app_name),
                Build.VERSION.RELEASE);

        apinAvigationLog.sendNavigationLog();
        return inflater.inflate(R.layout.detail_sale, container, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Pedido #" + open.pedido.id);

        btnPropor = (Button) view.findViewById(R.id.btn_detail_sale_propor);
        btnAceitar = (Button) view.findViewById(R.id.btn_detail_sale_aceitar);
        reciclerProd = (RecyclerView) view.findViewById(R.id.detail_sale_recycleview_prod);
        txtHoraEntrega = (TextView) view.findViewById(R.id.txt_detail_sale_hora_entrega);
        radioGroupDetailSale = (RadioGroup) view.findViewById(R.id.radio_group_detail_sale);
        txtValorTotalProduto = (TextView) view.findViewById(R.id.txt_detail_sale_valor_total_prod);
        txtEnderecoProduto = (TextView) view.findViewById(R.id.txt_detail_sale_endereco);
        linear_detail_sale_radio_group = (LinearLayout) view.findViewById(R.id.linear_detail_sale_radio_group);
        txtFormaPagto = (TextView) view.findViewById(R.id.txt_detail_sale_form_pagto_client);
        txtTaxDetailService = (TextView) view.findViewById(R.id.txt_detail_sale_type_tax_value_client);
        txtValueRecive = (TextView) view.findViewById(R.id.txt_detail_sale_type_total_value_client);
        txtCommission = (TextView) view.findViewById(R.id.txt_detail_sale_commission_card);
        recyclerViewParceladoParcelas = (RecyclerView) view.findViewById(R.id.recycleview_parcelado_parcelas);
        txtValueComissionCard = (TextView) view.findViewById(R.id.txt_detail_sale_commission_card);

        imgTaxClient = (ImageView) view.findViewById(R.id.img_detail_sale_tax_value_client);
        imgCommission = (ImageView) view.findViewById(R.id.img_detail_sale_commission_card);
        relativeTaxClient = (RelativeLayout) view.findViewById(R.id.relative_detail_sale_tax_client);
        radioButton = (RadioButton) view.findViewById(R.id.radio_detail_sale_parcelado);
        textViewCreditCardAndServiceCharge = (TextView) view.findViewById(R.id.text_view_credit_and_service_charge);


        loading = (ProgressBar) view.findViewById(R.id.detail_sale_loading);
        mainContent = (LinearLayout) view.findViewById(R.id.linear_conent_detail_fragment);

        textViewAntecipado = (TextView) view.findViewById(R.id.textview_antecipado_parcelas);

        imgTaxClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basicFunctions.simpleDialog(getContext(),"Taxa de conveniência",getString(R.string.toolTipTaxClient), R.drawable.ic_info);
            }
        });

        imgCommission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basicFunctions.simpleDialog(getContext(),"Taxa de Comissão",getString(R.string.toolTipCommission), R.drawable.ic_info);
            }
        });


        // Delivery window text: when dataPrazoEntrega is 0 the start part is empty and the text
        // begins with " até "; otherwise it is the formatted dataPrazoEntregaMin, then " até " and
        // the end time after cutDateTime.
        String hora;
        if(open.pedido.dataPrazoEntrega == 0){
            hora = "";
        }else {
            hora = basicFunctions.longToDate(open.pedido.dataPrazoEntregaMin);
        }
        txtHoraEntrega.setText(hora + " até " + basicFunctions.cutDateTime(basicFunctions.longToDate(open.pedido.dataPrazoEntrega)));
        txtEnderecoProduto.setText(montaEndereco());

        txtEnderecoProduto.setTypeface(txtEnderecoProduto.getTypeface(),Typeface.BOLD);

        txtValorTotalProduto.setText("R$ "+basicFunctions.formatValueNumer(open.pedido.valorProdutos));


        productList = new ArrayList<>();
        // Only the Product of each ProductAmount goes into the list; the adapter also receives
        // open, so per-item data stays reachable from there.
        for (ProductAmount productAmount : open.pedido.produtos) {
            productList.add(productAmount.produto);
        }

        // The label is chosen by payment form: "DINHEIRO" shows the service-charge text and
        // "CARTAO" the commission text; any other value keeps the layout's own text.
        if (open.pedido.pagamento.formaPagamento.equals("DINHEIRO")) {
            textViewCreditCardAndServiceCharge.setText(getString(R.string.service_charge));
        } else if (open.pedido.pagamento.formaPagamento.equals("CARTAO")) {
            textViewCreditCardAndServiceCharge.setText(getString(R.string.commission));
        }

        detailSaleProdAdapter = new DetailSaleProdAdapter(getContext(), productList, open);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        reciclerProd.setLayoutManager(mLayoutManager);
        reciclerProd.setItemAnimator(new DefaultItemAnimator());
        reciclerProd.setAdapter(detailSaleProdAdapter);

        // Parcelado is checked before the conditions are read, so the checks further down that
        // compare the checked id see parcelado during this pass.
        radioGroupDetailSale.check(R.id.radio_detail_sale_parcelado);
        for (ConditionRecive condicaoRecebimentoVO : open.listaRecebimento) {
            // An "AVISTA" condition is a cash payment: the option radio group is hidden and the
            // net value, client fee and commission come straight from that condition.
            if(condicaoRecebimentoVO.tipo.equals("AVISTA")){
                linear_detail_sale_radio_group.setVisibility(View.GONE);
                for (ReceivingPortion receivingPortion : condicaoRecebimentoVO.parcelas) {
                    // The text is set once per installment, so "Em Dinheiro" appears only when the
                    // condition has at least one installment.
                    txtFormaPagto.setText("Em Dinheiro");
                }
                txtValueRecive.setText("R$ " + basicFunctions.formatValueNumer(condicaoRecebimentoVO.valorLiquido));
                txtTaxDetailService.setText("R$ " + basicFunctions.formatValueNumer(condicaoRecebimentoVO.valorTaxaCliente));
                // txtCommission and txtValueComissionCard use the same view id, so this writes to
                // the same TextView as the radio listener. The sum adds both fees; for example
                // valorTaxa 2.00 plus valorTaxaCliente 1.50 shows "R$ " followed by 3.50 as
                // formatted.
                txtCommission.setText("R$ " + basicFunctions.formatValueNumer(condicaoRecebimentoVO.valorTaxa+condicaoRecebimentoVO.valorTaxaCliente));
            }else{
                // A card payment shows the option group and hides the client-fee row. The two
                // lists are recreated here, so only the last non-cash condition of the outer loop
                // decides their final contents.
                linear_detail_sale_radio_group.setVisibility(View.VISIBLE);
                parceladoListaParcelas = new ArrayList<ReceivingPortion>();
                antecipadoListaParcelas = new ArrayList<ReceivingPortion>();
                relativeTaxClient.setVisibility(View.GONE);
                // The installment count is appended directly; for example qtaParcelas 3 gives
                // "Cartão de Crédito 3".
                txtFormaPagto.setText("Cartão de Crédito " + open.pedido.pagamento.qtaParcelas);

                // This inner scan goes through every condition again, not just the current one,
                // and sorts each installment into the parcelado list or the antecipado text.
                for (int i = 0; i<open.listaRecebimento.size(); i++){
                    for (int j = 0; j<open.listaRecebimento.get(i).parcelas.size(); j++){
                        // Only these three credit types feed the parcelado list and fee1. Any
                        // other tipo reaching this scan, AVISTA included, takes the antecipado
                        // branch.
                        if(open.listaRecebimento.get(i).tipo.equals("CREDITOAVISTA") || open.listaRecebimento.get(i).tipo.equals("CREDITOEM3060DIAS") || open.listaRecebimento.get(i).tipo.equals("CREDITOEM306090DIAS")){
                            txtValueRecive.setText("R$ " + basicFunctions.formatValueNumer(open.pedido.valorProdutos));
                            parceladoListaParcelas.add(open.listaRecebimento.get(i).parcelas.get(j));
                            // The adapter and layout manager are rebuilt for each parcelado
                            // installment over the same growing list, so the one left attached
                            // shows every parcelado installment.
                            adapter = new ParcelamentoAdapter(getContext(), parceladoListaParcelas);
                            RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                            recyclerViewParceladoParcelas.setLayoutManager(linearLayoutManager);
                            recyclerViewParceladoParcelas.setAdapter(adapter);
                            fee1 = open.listaRecebimento.get(i).valorTaxa;
                            if(radioGroupDetailSale.getCheckedRadioButtonId()==R.id.radio_detail_sale_parcelado){
                                txtValueComissionCard.setText("R$ " + basicFunctions.formatValueNumer(fee1));
                            }

                        } else{
                            // Each antecipado installment overwrites this text, so the value of
                            // the last one scanned is shown.
                            textViewAntecipado.setText("24hs (úteis) após a entrega" + " - R$ "+ basicFunctions.formatValueNumer(open.listaRecebimento.get(i).parcelas.get(j).valor));
                            txtValueRecive.setText(basicFunctions.formatValueNumer(open.pedido.valorProdutos));
                            fee2 = open.listaRecebimento.get(i).valorTaxa;
                            if(radioGroupDetailSale.getCheckedRadioButtonId()==R.id.radio_detail_sale_antecipado){
                                txtCommission.setText("R$ " + basicFunctions.formatValueNumer(fee2));
                            }
                        }
                    }
                }

            }

        }

        // Switching options shows the matching saved fee and records type for the accept handler;
        // a checked id matching neither button changes nothing.
        radioGroupDetailSale.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.radio_detail_sale_parcelado){
                    txtValueComissionCard.setText("R$ " + basicFunctions.formatValueNumer(fee1));
                    type = 0;
                }else if (checkedId == R.id.radio_detail_sale_antecipado){
                    txtValueComissionCard.setText("R$ " + basicFunctions.formatValueNumer(fee2));
                    type = 1;
                }

            }
        });


        btnPropor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ProposeFragment gets the same Open and replaces the content frame under
                // "ProposeFragmentOpen", so the back button returns to this screen.
                Fragment newFragment = ProposeFragment.newInstance(open);
                fragmentManager = getFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.flContent, newFragment).addToBackStack("ProposeFragmentOpen").commit();
            }
        });

        btnAceitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the order id; the condition left here is replaced by the chosen one below.
                for (ConditionRecive condicaoRecebimentoVO : open.listaRecebimento) {
                    salerAccept.idPedido = open.pedido.id;
                    salerAccept.condicaoRecebimentoVO = condicaoRecebimentoVO;
                }

                // The chosen condition itself is sent, with its own type and values: the first
                // entry for parcelado, the second for antecipado. type 1 needs at least two entries.
                if(type == 0){
                    salerAccept.condicaoRecebimentoVO = open.listaRecebimento.get(0);
                }else if (type ==1){
                    salerAccept.condicaoRecebimentoVO = open.listaRecebimento.get(1);
                }

                // Nothing is sent until the dealer confirms in this dialog; "no" only dismisses it
                // and leaves salerAccept as filled.
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.alert_dialog_confirm_open);
                Button dialogButtonYes = (Button) dialog.findViewById(R.id.btn_alert_confirm_open_yes);
                Button dialogButtonNo = (Button) dialog.findViewById(R.id.btn_alert_confirm_open_no);

                dialogButtonYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The content stays hidden behind the progress bar until onNetworkError
                        // restores it or onItems replaces the screen. The request token uses a
                        // "Token " prefix, unlike the "token " of the navigation log.
                        mainContent.setVisibility(View.GONE);
                        loading.setVisibility(View.VISIBLE);
                        getPresenter().request("Token "+settings.getString("user_token", "token"), salerAccept);
                                dialog.dismiss();
                            }
                        });
                dialogButtonNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }


        });


    }

    /**
     * On success the current back-stack entry is popped, TabFragment is put into the content frame
     * under "ProposeFragmentOrder", and a success dialog is shown; the arguments are not read.
     */
    public void onItems(SalerAccept salerAccept, String name){
        getFragmentManager().popBackStack();

        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        fragmentTransaction.replace(R.id.flContent, new TabFragment()).addToBackStack("ProposeFragmentOrder").commit();

        basicFunctions.dialogSuccessOrError(getContext(),"Pedido Aceito.","", R.drawable.check,"");
    }

    public void onNetworkErrorGetOrder(Throwable throwable) {

    }

    public void onNetworkError(Throwable throwable) {
        // The messages are matched with a trailing space, e.g. "406 ". 406 opens its own dialog;
        // any other error, 401 or a network failure, opens the request error dialog. The content
        // comes back in every case.
        loading.setVisibility(View.GONE);
        mainContent.setVisibility(View.VISIBLE);
        // The literal comes first in the comparison, so an exception with a null message reaches
        // the generic error branch instead of throwing.
        if ("406 ".equals(throwable.getMessage())){
            basicFunctions.dialogSuccessOrError(getContext(),"Pedido já foi aceite por outro representante","",R.drawable.ic_error,"");
        }else{
            basicFunctions.dialogSuccessOrError(getContext(),"Erro na requisição.","",R.drawable.ic_error,"");
        }

    }

    /**
     * Builds the address from rua, then appends ", " and each of numero, complemento, bairro,
     * cidade and estado that is neither null nor empty. For example rua "Rua A", numero "10", an
     * empty complemento and cidade "X" give "Rua A, 10, X". The result is also kept in the
     * endereco field.
     */
    public String montaEndereco(){

        if ((open.pedido.endereco.rua != null) && !(open.pedido.endereco.rua.equals(""))){
            endereco = open.pedido.endereco.rua;
        }

        if ((open.pedido.endereco.numero != null) && !(open.pedido.endereco.numero.equals(""))){
            endereco = endereco+", "+open.pedido.endereco.numero;
        }

        if ((open.pedido.endereco.complemento != null) && !(open.pedido.endereco.complemento.equals(""))){
            endereco = endereco+", "+open.pedido.endereco.complemento;
        }

        if ((open.pedido.endereco.bairro != null) && !(open.pedido.endereco.bairro.equals(""))) {
            endereco = endereco+", "+open.pedido.endereco.bairro;
        }

        if ((open.pedido.endereco.cidade != null) && !(open.pedido.endereco.cidade.equals(""))) {
            endereco = endereco+", "+open.pedido.endereco.cidade;
        }

        if ((open.pedido.endereco.estado != null) && !(open.pedido.endereco.estado.equals(""))) {
            endereco = endereco+", "+open.pedido.endereco.estado;
        }
        return endereco;

    }

}
