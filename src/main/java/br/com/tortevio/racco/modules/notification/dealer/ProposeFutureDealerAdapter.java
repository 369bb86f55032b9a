/*
 * Lists an order's products in a RecyclerView, one propose_future_client_item row per product,
 * showing image, name, quantity and price. Two parallel lists are read at the same position:
 * productList supplies name, price and image path, and productAmountList supplies the quantity.
 */
package br.com.tortevio.racco.modules.notification.dealer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.model.ProductAmount;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import java.util.List;

public class ProposeFutureDealerAdapter extends RecyclerView.Adapter<ProposeFutureDealerAdapter.MyViewHolder> {
    Context mContext;
    List<Product> productList;
    private List<ProductAmount> productAmountList;
    /**
     * One helper instance serves image sizing and loading for all rows.
     */
    private BasicFunctions basicFunctions = new BasicFunctions();

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgProduct;
        private TextView txtNameProduct;
        private TextView txtQTDProduct;
        private TextView txtValueProduct;

        /**
         * Looks up the row's views once, so binding only has to set their contents.
         */
        public MyViewHolder(View view) {
            super(view);
            imgProduct = (ImageView) view.findViewById(R.id.img_propose_future_product);

            txtNameProduct = (TextView) view.findViewById(R.id.txt_propose_future_desc_prod);
            txtValueProduct = (TextView) view.findViewById(R.id.txt_propose_future_valor_prod);
            txtQTDProduct = (TextView) view.findViewById(R.id.txt_propose_future_qta_prod);
        }
    }

    public ProposeFutureDealerAdapter(Context mContext, List<Product> productList, List<ProductAmount> productAmountList) {
        this.mContext = mContext;
        this.productList = productList;
        this.productAmountList = productAmountList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.propose_future_client_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Both lists are indexed by the same position, and productList alone sets the row count;
        // productAmountList must be at least as long, or get throws IndexOutOfBoundsException.
        Product product = productList.get(position);
        ProductAmount productAmount = productAmountList.get(position);

        // The image URL is the product's path plus a file name taken from displayMetrics; for
        // example, path p and result s give p/s.png.
        String display = basicFunctions.displayMetrics(mContext);
        basicFunctions.loadingImage(mContext, product.getWayImage() + "/" + display + ".png", holder.imgProduct);

        holder.txtNameProduct.setText(product.getName());

        // Quantity and price go in as returned, after fixed labels; getPrice is not passed through
        // a number formatter.
        holder.txtQTDProduct.setText("Qtd: " + productAmount.quantidade);
        holder.txtValueProduct.setText("R$ " + product.getPrice());
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }
}
