/*
 * Feeds orders into a loopeer CardStackView as stacked cards. getItemViewType always returns the
 * list_card_item layout id, and onCreateView always builds a ColorItemViewHolder from that layout.
 * bindView then fills it with the order's number, deadline, status label and total, and a tap on
 * it opens the order detail fragment. Two further static holder types bind fixed text; the
 * large-header one also expands and collapses a content area along with the stack's select
 * animation. The context must be a FragmentActivity for the detail navigation to work.
 */
package br.com.tortevio.racco.modules.main.client.order;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.main.client.order.client_saler_order_detail.ClientOrderDetailFragment;
import br.com.tortevio.racco.modules.model.Order;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import com.loopeer.cardstack.CardStackView;
import com.loopeer.cardstack.StackAdapter;

import java.util.List;

public class OrderStackAdapter extends StackAdapter<Order> {
    /**
     * Passed to the base class and also used by the inner holder to reach the support fragment
     * manager.
     */
    Context context;
    List<Order> orderList;
    App application;
    BasicFunctions basicFunctions = new BasicFunctions();

    /**
     * Static, so it cannot reach the adapter's fields and binds only what onBind is given.
     */
    static class ColorItemLargeHeaderViewHolder extends CardStackView.ViewHolder {
        View mLayout;
        TextView mTextOrderNumber;
        TextView mTextOrderDate;
        TextView mTextOrderStatus;
        TextView mTextOrderPrice;
        View mContainerContent;

        public ColorItemLargeHeaderViewHolder(View view) {
            super(view);
            mLayout = view.findViewById(R.id.frame_list_card_item);
            mContainerContent = view.findViewById(R.id.container_list_content);
            mTextOrderNumber = (TextView) view.findViewById(R.id.textview_order_number);
            mTextOrderDate = (TextView) view.findViewById(R.id.textview_order_date);
            mTextOrderStatus = (TextView) view.findViewById(R.id.textview_order_status);
            mTextOrderPrice = (TextView) view.findViewById(R.id.textview_order_price);
        }

        @Override
        public void onItemExpand(boolean b) {
            // Shows the card's detail area when expanded and hides it when collapsed.
            mContainerContent.setVisibility(b ? View.VISIBLE : View.GONE);
        }

        @Override
        protected void onAnimationStateChange(int state, boolean willBeSelect) {
            super.onAnimationStateChange(state, willBeSelect);
            // 0: animation start, 1: animation end
            if (state == 0 && willBeSelect) {
                onItemExpand(true);
            }
            if (state == 1 && !willBeSelect) {
                onItemExpand(false);
            }
        }

        public void onBind(Order order, int position) {
            // Fills the card with fixed text except for the number, which is the stack position
            // rather than the order id.
            mTextOrderNumber.setText("Pedido #" + position);
            mTextOrderDate.setText("01/08/2016");
            mTextOrderStatus.setText("Status: Pendente");
            mTextOrderPrice.setText("R$" + 50.0);

            // A tap on the text_view child asks the parent CardStackView to select or release this
            // card. The cast holds only if itemView's parent is that CardStackView.
            itemView.findViewById(R.id.text_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CardStackView) itemView.getParent()).performItemClick(ColorItemLargeHeaderViewHolder.this);
                }
            });
        }
    }

    /**
     * Like the large-header holder but with no expandable area: onItemExpand does nothing and
     * onBind writes the same fixed text.
     */
    static class ColorItemWithNoHeaderViewHolder extends CardStackView.ViewHolder {
        View mLayout;
        TextView mTextOrderNumber;
        TextView mTextOrderDate;
        TextView mTextOrderStatus;
        TextView mTextOrderPrice;

        public ColorItemWithNoHeaderViewHolder(View view) {
            super(view);
            mLayout = view.findViewById(R.id.frame_list_card_item);
            mTextOrderNumber = (TextView) view.findViewById(R.id.textview_order_number);
            mTextOrderDate = (TextView) view.findViewById(R.id.textview_order_date);
            mTextOrderStatus = (TextView) view.findViewById(R.id.textview_order_status);
            mTextOrderPrice = (TextView) view.findViewById(R.id.textview_order_price);
        }

        @Override
        public void onItemExpand(boolean b) {
        }

        public void onBind(Order order, int position) {
            mTextOrderNumber.setText("Pedido #" + position);
            mTextOrderDate.setText("01/08/2016");
            mTextOrderStatus.setText("Status: Pendente");
            mTextOrderPrice.setText("R$" + 50.0);
        }
    }

    /**
     * A non-static inner class, so onBind can use the adapter's context and basicFunctions.
     */
    class ColorItemViewHolder extends CardStackView.ViewHolder {

        View mLayout;
        TextView mTextOrderNumber;
        TextView mTextOrderDate;
        TextView mTextOrderStatus;
        TextView mTextOrderPrice;

        public ColorItemViewHolder(View view) {
            super(view);
            mLayout = view.findViewById(R.id.frame_list_card_item);
            mTextOrderNumber = (TextView) view.findViewById(R.id.textview_order_number);
            mTextOrderDate = (TextView) view.findViewById(R.id.textview_order_date);
            mTextOrderStatus = (TextView) view.findViewById(R.id.textview_order_status);
            mTextOrderPrice = (TextView) view.findViewById(R.id.textview_order_price);
        }

        @Override
        public void onItemExpand(boolean b) {
        }

        public void onBind(final Order order, int position) {
            mTextOrderNumber.setText("Pedido #" + order.id);
            // Same date formatting as OrderAdapter, but with no ten-character cut for any status.
            mTextOrderDate.setText(basicFunctions.longToDate(Long.valueOf(order.dataPrazoEntrega)));
            // Same substring-matching chain as OrderAdapter.getStatus, where the first match wins,
            // except that FECHADO reads "Finalizado" here. An unmatched or null status leaves the
            // previous text.
            if (String.valueOf(order.status).contains("AGUARDANDO_RETORNO_CLIENTE")) {
                mTextOrderStatus.setText("Proposta de Entrega");
            } else if (String.valueOf(order.status).contains("ABERTO")) {
                mTextOrderStatus.setText("Aberto");
            } else if (String.valueOf(order.status).contains("CANCELADO")) {
                mTextOrderStatus.setText("Cancelado");
            } else if (String.valueOf(order.status).contains("AGUARDANDO_RETORNO_REPRESENTANTE")) {
                mTextOrderStatus.setText("Aguardando Retorno Revendedor");
            } else if (String.valueOf(order.status).contains("AGUARDANDO_ENTREGA")) {
                mTextOrderStatus.setText("Aguardando Entrega");
            } else if (String.valueOf(order.status).contains("EM_ANALISE")) {
                mTextOrderStatus.setText("Em Análise");
            } else if (String.valueOf(order.status).contains("AGUARDANDO_CARTAO")) {
                mTextOrderStatus.setText("Aguardando Cartão");
            } else if (String.valueOf(order.status).contains("FECHADO")) {
                mTextOrderStatus.setText("Finalizado");
            } else if (String.valueOf(order.status).contains("SEM_ATENDIMENTO")) {
                mTextOrderStatus.setText("Sem Atendimento");
            } else if (String.valueOf(order.status).contains("ENTREGA_EM_ATENDIMENTO")) {
                mTextOrderStatus.setText("Entrega em Atendimento");
            } else if (String.valueOf(order.status).contains("CONFERENCIA")) {
                mTextOrderStatus.setText("Em Conferência");
            } else if (String.valueOf(order.status).contains("SEM_ESTOQUE")) {
                mTextOrderStatus.setText("Produto sem estoque");
            }
            mTextOrderPrice.setText("R$ " + basicFunctions.formatValueNumer(order.valorTotal));
            // Clears any activated state that a recycled card view carried.
            itemView.setActivated(false);
            // Builds the detail fragment by hand, with the order under the "objectPedido" key, and
            // pushes it on the back stack under its own name.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                    ClientOrderDetailFragment clientOrderDetailFragment = new ClientOrderDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("objectPedido", order);
                    clientOrderDetailFragment.setArguments(bundle);
                    fragmentManager.beginTransaction().replace(R.id.flContent, clientOrderDetailFragment).addToBackStack("fragments_order_client").commit();
                }
            });
        }

        /**
         * If searchProduct returns true the product is already in the cart and only a toast is
         * shown; otherwise setProducts adds it and a confirmation toast follows.
         */
        public void addProductToCart(Product product) {
            if (application.searchProduct(product)) {
                Toast.makeText(getContext(), "Produto já adionado ao carrinho. Para comprar mais de uma unidade basta alterar a quantidade.", Toast.LENGTH_LONG).show();
            } else {
                application.setProducts(product);
                Toast.makeText(getContext(), "Produto adicionado ao carrinho.", Toast.LENGTH_LONG).show();
            }
        }
    }

    public OrderStackAdapter(Context context, List<Order> orderList) {
        super(context);
        this.context = context;
        this.orderList = orderList;
    }

    @Override
    public void bindView(Order data, int position, CardStackView.ViewHolder holder) {
        // These are three separate ifs, not else-ifs; since the holder classes are unrelated, at
        // most one of them matches a given holder.
        if (holder instanceof ColorItemLargeHeaderViewHolder) {
            ColorItemLargeHeaderViewHolder h = (ColorItemLargeHeaderViewHolder) holder;
            h.onBind(data, position);
        }
        if (holder instanceof ColorItemWithNoHeaderViewHolder) {
            ColorItemWithNoHeaderViewHolder h = (ColorItemWithNoHeaderViewHolder) holder;
            h.onBind(data, position);
        }
        if (holder instanceof ColorItemViewHolder) {
            ColorItemViewHolder h = (ColorItemViewHolder) holder;
            h.onBind(data, position);
        }
    }

    @Override
    protected CardStackView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        // viewType is ignored, so every card is a ColorItemViewHolder built on list_card_item.
        CardStackView.ViewHolder holder = null;
        View view = getLayoutInflater().inflate(R.layout.list_card_item, parent, false);
        holder = new ColorItemViewHolder(view);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the layout id gives every position the same view type, so any card view can be
        // reused for any order.
        return R.layout.list_card_item;
    }
}
