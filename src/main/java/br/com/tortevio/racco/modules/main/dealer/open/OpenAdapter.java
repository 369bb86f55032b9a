/*
 * Shows each Open order as a row with its order number, its product value in reais, its distance
 * in km and a status label, and opens DetailsSaleFragment for that order when the row is tapped.
 * The adapter works directly on the list passed to its constructor. The move and dismiss callbacks
 * from ItemTouchHelperAdapter therefore change that same list before notifying the RecyclerView.
 */
package br.com.tortevio.racco.modules.main.dealer.open;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.main.dealer.open.detailSale.DetailsSaleFragment;
import br.com.tortevio.racco.modules.model.Open;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import java.util.Collections;
import java.util.List;

public class OpenAdapter extends RecyclerView.Adapter<OpenAdapter.MyViewHolder> implements ItemTouchHelperAdapter {
    private List<Open> openList;
    private Context mContext;
    private BasicFunctions basicFunctions = new BasicFunctions();


    /**
     * context must be a FragmentActivity, because the row click listener casts it to get the
     * fragment manager.
     */
    public OpenAdapter(Context context, List<Open> open ) {
        mContext = context;
        openList = open;
    }

    /**
     * Moves the item by swapping neighbours one step at a time, which keeps the order of
     * everything in between; for example, from 1 to 3 swaps (1,2) then (2,3), so the item ends at
     * 3 and the old items 2 and 3 shift up to 1 and 2. Equal positions swap nothing, and the move
     * is always accepted.
     */
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(openList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(openList, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Removes from the list first and then notifies, so getItemCount already reports the new size
     * when the RecyclerView asks for it.
     */
    public void onItemDismiss(int position) {
        openList.remove(position);
        notifyItemRemoved(position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        private TextView txtNumOrder;
        private TextView txtValueProduct;
        private TextView txtKml;
        private TextView txtStatus;


        public MyViewHolder(View view) {
            super(view);
            txtKml = (TextView) view.findViewById(R.id.list_order_open_kml);
            txtNumOrder = (TextView) view.findViewById(R.id.list_order_open_num_pedido);
            txtValueProduct = (TextView) view.findViewById(R.id.list_order_open_value);
            txtStatus = (TextView) view.findViewById(R.id.list_order_open_status);


        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_order_open, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // open is final so the click listener below can capture this row's order.
        final Open open = openList.get(position);
        holder.txtNumOrder.setText("Pedido #" + open.pedido.id);
        holder.txtValueProduct.setText("R$ " + basicFunctions.formatValueNumer(open.pedido.valorProdutos));
        holder.txtKml.setText(basicFunctions.convertDistanceToString(open.distancia) + " KM");
        // A new listener is set on every bind, replacing the one left by the item previously bound
        // to this recycled view.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                DetailsSaleFragment detailsSaleFragment = new DetailsSaleFragment();
                Bundle args = new Bundle();
                // The whole Open object goes to the details screen as a Serializable under
                // objectOpen, and addToBackStack lets the back button return to this list.
                args.putSerializable("objectOpen",open);
                detailsSaleFragment.setArguments(args);
                fragmentManager.beginTransaction()
                        .replace(R.id.flContent,detailsSaleFragment)
                        .addToBackStack("fragments")
                        .commit();
            }
        });



        // Labels are chosen with contains and the first matching check wins, so the order of
        // checks matters for codes that share text. String.valueOf turns a null status into the
        // text null, which matches no check, and a status that matches no check leaves the text
        // view unchanged.
        if (String.valueOf(open.pedido.status).contains("AGUARDANDO_RETORNO_CLIENTE")) {
            holder.txtStatus.setText("Proposta de Entrega");
        }else if(String.valueOf(open.pedido.status).contains("ABERTO")) {
            holder.txtStatus.setText("Aberto");
        }else if(String.valueOf(open.pedido.status).contains("FECHADO")) {
            holder.txtStatus.setText("Fechado");
        }else if(String.valueOf(open.pedido.status).contains("CANCELADO")) {
            holder.txtStatus.setText("Cancelado");
        }else if(String.valueOf(open.pedido.status).contains("AGUARDANDO_RETORNO_REPRESENTANTE")) {
            holder.txtStatus.setText("Aguardando Retorno Revendedor");
        }else if(String.valueOf(open.pedido.status).contains("AGUARDANDO_ENTREGA")) {
            holder.txtStatus.setText("Realizar Entrega");
        }else if(String.valueOf(open.pedido.status).contains("EM_ANALISE")) {
            holder.txtStatus.setText("Em Análise");
        }else if(String.valueOf(open.pedido.status).contains("AGUARDANDO_CARTAO")) {
            holder.txtStatus.setText("Aguardando Cartão");
        }else if(String.valueOf(open.pedido.status).contains("ENTREGA_EM_ATENDIMENTO")) {
            holder.txtStatus.setText("Entrega em Atendimento");
        }else if(String.valueOf(open.pedido.status).contains("CONFERENCIA")) {
            holder.txtStatus.setText("Em Conferência");
        }else if(String.valueOf(open.pedido.status).contains("SEM_ESTOQUE")) {
            holder.txtStatus.setText("Produto sem estoque");
        }
    }

    @Override
    public int getItemCount() {
        return openList.size();
    }


}
