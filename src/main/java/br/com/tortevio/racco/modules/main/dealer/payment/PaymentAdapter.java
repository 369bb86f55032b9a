/*
 * Binds each Payment to a row in a RecyclerView list of a dealer's debits and credits.
 * onBindViewHolder picks the row's look from payment.tipo. RESUMO rows hide the date; PAGAR rows
 * get a red background, the "débito" label and a "- R$" sign; any other type is shown as a credit
 * with a blue background and "+ R$". A second step then writes the amount, showing the original
 * value plus a bank-fee line when estorno is set. The constructor keeps the list reference it is
 * given, and both binding and getItemCount index that list.
 */
package br.com.tortevio.racco.modules.main.dealer.payment;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.model.Payment;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import java.util.List;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.MyViewHolder> {

    List<Payment> paymentList;
    Object ultimoValor;
    BasicFunctions basicFunctions = new BasicFunctions();
    Context mContext;

    public PaymentAdapter(Context context, List<Payment> paymentList) {
        this.paymentList = paymentList;
        mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.payment_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Payment payment = paymentList.get(position);
        // RESUMO keeps this plain prefix; PAGAR and the credits set their sign below.
        String operation = "R$";
        // Holders are recycled: a row starts without the strike-through and paid date that a
        // settled row may have left.
        holder.data.setPaintFlags(holder.data.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        holder.dataPago.setVisibility(View.GONE);
        if ("RESUMO".equals(payment.tipo)) {
            holder.data.setVisibility(View.INVISIBLE);
        } else {
            // Any tipo other than RESUMO and PAGAR, for example RECEBER, falls through to the
            // credit branch.
            if (payment.tipo.equals("PAGAR")) {

                holder.data.setVisibility(View.VISIBLE);
                holder.pedido.setText("Pedido #" + payment.idPedido);
                holder.valor.setTextColor(mContext.getResources().getColor(R.color.taxService));
                holder.imageViewBalanceBackground.setImageResource(R.drawable.balance_background_red);
                holder.data.setText("Data: " + basicFunctions.longToDateWithouHour((payment.dataVencimento)));
                // A dataPagamento above zero marks the debit as settled: the due date is struck
                // through and a second date line is shown.
                if (payment.dataPagamento > 0) {
                    holder.data.setPaintFlags(holder.data.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.dataPago.setText("Desconto: " + basicFunctions.longToDateWithouHour(payment.dataPagamento));
                    holder.dataPago.setVisibility(View.VISIBLE);
                }
                holder.textViewPaymentType.setText("débito");

                operation = "- R$";
            } else {
                holder.data.setVisibility(View.VISIBLE);
                holder.pedido.setText("Pedido #" + payment.idPedido);
                // The amount step below sets valor on both of its paths, so this text is replaced
                // before the row is shown.
                holder.valor.setText("+ R$ " + basicFunctions.formatValueNumer(payment.valor));
                holder.valor.setTextColor(ContextCompat.getColor(mContext, R.color.reciveValue));
                holder.imageViewBalanceBackground.setImageResource(R.drawable.balance_background_blue);
                holder.data.setText("Previsto: " + basicFunctions.longToDateWithouHour(payment.dataVencimento));
                // As with debits, a positive dataPagamento means the credit was received, so the
                // expected date is struck through and the paid date is shown.
                if (payment.dataPagamento > 0) {
                    holder.data.setPaintFlags(holder.data.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.dataPago.setText("Pago: " + basicFunctions.longToDateWithouHour(payment.dataPagamento));
                    holder.dataPago.setVisibility(View.VISIBLE);
                }
                holder.textViewPaymentType.setText("crédito");

                operation = "+ R$";
            }
        }

        // Example: a PAGAR row with estorno true shows "- R$" plus the formatted valorOriginal,
        // and the fee line shows "- R$ " plus the formatted valorEstorno. Without estorno, both
        // fee views are hidden and valor is shown with the row's sign.
        if (payment.estorno) {
            holder.textViewFeeBankLabel.setVisibility(LinearLayout.VISIBLE);
            holder.textViewFeeBank.setVisibility(LinearLayout.VISIBLE);
            holder.valor.setText(operation + basicFunctions.formatValueNumer(payment.valorOriginal));
            holder.textViewFeeBank.setText("- R$ " + basicFunctions.formatValueNumer(payment.valorEstorno));
            holder.imageViewBalanceBackground.getLayoutParams().height = 140;
        } else {
            holder.textViewFeeBankLabel.setVisibility(LinearLayout.GONE);
            holder.textViewFeeBank.setVisibility(LinearLayout.GONE);
            holder.valor.setText(operation + basicFunctions.formatValueNumer(payment.valor));
        }
    }

    @Override
    public int getItemCount() {
        return paymentList.size();
    }

    /**
     * Holds the row's views, which are looked up once per inflated item so that binding does no
     * findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView pedido;
        TextView valor;
        TextView data;
        TextView dataPago;
        TextView faturaFechada;
        ImageView icone;
        View linha;
        TextView textViewPaymentType;
        ImageView imageViewBalanceBackground;
        TextView textViewFeeBankLabel;
        TextView textViewFeeBank;

        public MyViewHolder(View view) {
            super(view);
            pedido = (TextView) view.findViewById(R.id.txt_num_pedido_payment);
            valor = (TextView) view.findViewById(R.id.txt_valor_payment);
            data = (TextView) view.findViewById(R.id.txt_data_payment);
            dataPago = (TextView) view.findViewById(R.id.txt_data_payment_payed);
            ultimoValor = paymentList.get(paymentList.size() - 1);
            textViewPaymentType = (TextView) view.findViewById(R.id.text_view_payment_type);
            imageViewBalanceBackground = (ImageView) view.findViewById(R.id.balance_background);
            textViewFeeBankLabel = (TextView) view.findViewById(R.id.text_view_bank_fee_label);
            textViewFeeBank = (TextView) view.findViewById(R.id.text_view_bank_fee);
        }
    }
}
