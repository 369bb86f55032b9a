/*
 * Shows a list of orders in a RecyclerView: each row gets the order number, total,
 * delivery-deadline date and a Portuguese status label, and a tap opens the order detail fragment
 * in the activity's main content container. The caller passes a Context and the list. getItemCount
 * and onBindViewHolder read that same list object, so a change to it only shows after a notify
 * call. The context must be a FragmentActivity, since the click handler casts it to reach the
 * support fragment manager.
 */
package br.com.tortevio.racco.modules.main.client.order;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.main.client.order.client_saler_order_detail.ClientOrderDetailFragment;
import br.com.tortevio.racco.modules.model.Order;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.MyViewHolder> {

    private List<Order> orderList;
    private Context mContext;
    /**
     * Formats both the money text and the timestamp text for every bound row.
     */
    private BasicFunctions basicFunctions = new BasicFunctions();

    public OrderAdapter(Context mContext, List<Order> orderList) {
        this.mContext = mContext;
        this.orderList = orderList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtDate, txtNumOrder, txtValue, txtStatus;

        public MyViewHolder(View view) {
            super(view);
            txtDate = (TextView) view.findViewById(R.id.list_order_data);
            txtNumOrder = (TextView) view.findViewById(R.id.list_order_num_pedido);
            txtValue = (TextView) view.findViewById(R.id.list_order_value);
            txtStatus = (TextView) view.findViewById(R.id.list_order_status);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the layout's size params are applied.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_card_item_product, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Order order = orderList.get(position);

        holder.txtNumOrder.setText("Pedido #" + order.id);
        holder.txtValue.setText("R$ " + basicFunctions.formatValueNumer(order.valorTotal));
        // For these three statuses only the first ten characters of the formatted deadline are
        // shown, and substring(0, 10) throws if longToDate returns fewer. Unlike getStatus, this
        // test calls contains on status directly, so it needs a non-null status.
        if (order.status.contains("ENTREGA_EM_ATENDIMENTO") || order.status.contains("CONFERENCIA") || order.status.contains("SEM_ESTOQUE")) {
            holder.txtDate.setText(basicFunctions.longToDate(Long.valueOf(order.dataPrazoEntrega)).substring(0, 10));
        } else {
            holder.txtDate.setText(basicFunctions.longToDate(Long.valueOf(order.dataPrazoEntrega)));
        }

        getStatus(order, holder.txtStatus);

        // order is final, so each listener keeps its own row's order. The replace is added to the
        // back stack, so Back returns to this list.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment newFragment = ClientOrderDetailFragment.newInstance(order);
                FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .setCustomAnimations(
                                android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                        .replace(R.id.flContent, newFragment).addToBackStack("ClientOrderDetailFragment")
                        .commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    /**
     * Maps the server status to a label by substring tests in a fixed order, so the first matching
     * branch wins. String.valueOf turns a null status into "null", which matches no branch. When
     * nothing matches, the TextView keeps the text it already had, which on a recycled row is the
     * previous order's label.
     */
    public void getStatus(Order order, TextView status) {
        if (String.valueOf(order.status).contains("AGUARDANDO_RETORNO_CLIENTE")) {
            status.setText("Proposta de Entrega");
        } else if (String.valueOf(order.status).contains("ABERTO")) {
            status.setText("Aberto");
        } else if (String.valueOf(order.status).contains("CANCELADO")) {
            status.setText("Cancelado");
        } else if (String.valueOf(order.status).contains("AGUARDANDO_RETORNO_REPRESENTANTE")) {
            status.setText("Aguardando Retorno Revendedor");
        } else if (String.valueOf(order.status).contains("AGUARDANDO_ENTREGA")) {
            status.setText("Aguardando Entrega");
        } else if (String.valueOf(order.status).contains("EM_ANALISE")) {
            status.setText("Em Análise");
        } else if (String.valueOf(order.status).contains("AGUARDANDO_CARTAO")) {
            status.setText("Aguardando Cartão");
        } else if (String.valueOf(order.status).contains("FECHADO")) {
            status.setText("Entregue");
        } else if (String.valueOf(order.status).contains("SEM_ATENDIMENTO")) {
            status.setText("Sem Atendimento");
        } else if (String.valueOf(order.status).contains("ENTREGA_EM_ATENDIMENTO")) {
            status.setText("Entrega em Atendimento");
        } else if (String.valueOf(order.status).contains("CONFERENCIA")) {
            status.setText("Em Conferência");
        } else if (String.valueOf(order.status).contains("SEM_ESTOQUE")) {
            status.setText("Produto sem estoque");
        }
    }

}
