/*
 * Lists receivable installments as rows in a RecyclerView, one row per ReceivingPortion, each
 * showing its payment date without the hour followed by " R$ " and its formatted value. The
 * adapter keeps the list reference it is given, so row count and contents follow whatever the
 * caller puts into that list.
 */
package br.com.tortevio.racco.modules.main.dealer.open.detailSale;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.model.ReceivingPortion;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import java.util.List;

public class ParcelamentoAdapter extends RecyclerView.Adapter<ParcelamentoAdapter.MyViewHolder> {

    BasicFunctions basicFunctions = new BasicFunctions();

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textviewReceiveInstallmentsInfo;

        public MyViewHolder(View view) {
            super(view);
            textviewReceiveInstallmentsInfo = (TextView) view.findViewById(R.id.textview_receive_installments_info);
        }
    }

    private Context mContext;
    private List<ReceivingPortion> receivingPortionList;

    public ParcelamentoAdapter(Context mContext, List<ReceivingPortion> receivingPortionList) {
        this.mContext = mContext;
        this.receivingPortionList = receivingPortionList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.parcelamento_adapter_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The position comes from the RecyclerView and is always below getItemCount, which is the
        // size of this same list.
        ReceivingPortion receivingPortion = receivingPortionList.get(position);
        holder.textviewReceiveInstallmentsInfo.setText(this.basicFunctions.longToDateWithouHour(receivingPortion.dataPagamento)+" R$ "+ basicFunctions.formatValueNumer(receivingPortion.valor));


    }

    @Override
    public int getItemCount() {
        return receivingPortionList.size();
    }

}
