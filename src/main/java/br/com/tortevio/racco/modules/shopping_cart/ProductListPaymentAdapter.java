/*
 * Shows the products on the payment screen in a RecyclerView, with one row per Product showing a
 * round image, the name and the price. onCreateViewHolder inflates a row, and its holder looks up
 * the three views once. onBindViewHolder then fills those views from the product at the bound
 * position.
 */
package br.com.tortevio.racco.modules.shopping_cart;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ProductListPaymentAdapter extends RecyclerView.Adapter<ProductListPaymentAdapter.MyViewHolder> {

    Context mContext;
    /**
     * This is the caller's list itself, not a copy. Changes to it appear on screen only after the
     * adapter is notified.
     */
    List<Product> productList;

    private BasicFunctions basicFunctions = new BasicFunctions();


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView imgProduct;
        private TextView txtNameProduct;
        private TextView txtValueProduct;

        public MyViewHolder(View view) {
            super(view);
            imgProduct = (CircleImageView) view.findViewById(R.id.image_product_list_payment);
            txtNameProduct = (TextView) view.findViewById(R.id.textview_product_list_name_payment);
            txtValueProduct = (TextView) view.findViewById(R.id.textview_product_list_price_payment);

        }
    }

    public ProductListPaymentAdapter(Context mContext, List<Product> productList) {
        this.mContext = mContext;
        this.productList = productList;
    }

    @Override
    public ProductListPaymentAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.products_list_payment_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ProductListPaymentAdapter.MyViewHolder holder, int position) {
        Product prod = productList.get(position);
        String displayMetric = basicFunctions.displayMetrics(mContext);

        // The image path joins the product's image path, the value from displayMetrics and ".png".
        // A path P and a metric M therefore load P/M.png.
        basicFunctions.loadingImage(mContext, prod.getWayImage() + "/" + displayMetric + ".png", holder.imgProduct);
        holder.txtNameProduct.setText(prod.getName());
        // The price is shown in reais, as "R$ " followed by the value formatted by
        // formatValueNumer.
        holder.txtValueProduct.setText("R$ " + basicFunctions.formatValueNumer(prod.getPrice().doubleValue()));

    }

    @Override
    public int getItemCount() {
        // The row count follows the list's current size, so the list must not be null.
        return productList.size();
    }
}
