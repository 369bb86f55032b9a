/*
 * Binds each product line of one order into a list row showing image, name, quantity and unit
 * value, and opens a product detail screen when a row is tapped. The adapter reads two parallel
 * sources by the same position: a product list for the name and image, and the order's own
 * product-amount entries for quantity and value. The caller must build the product list from those
 * entries in the same order so both indexes line up.
 */
package br.com.tortevio.racco.modules.main.dealer.saler_order.saler_order_detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.main.client.product.productDetail.ProductDetailFragment;
import br.com.tortevio.racco.modules.model.Order;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.model.ProductAmount;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import java.util.List;

public class SalerOrderDetailAdapter extends RecyclerView.Adapter<SalerOrderDetailAdapter.MyViewHolder> {

    Context mContext;
    /**
     * Row count comes from this list, so it must have exactly one entry per element of
     * order.produtos, in the same order.
     */
    List<Product> productList;
    /**
     * Supplies the quantity and value per row through its produtos list, read by the same position
     * as productList.
     */
    private Order order;
    private BasicFunctions basicFunctions = new BasicFunctions();



    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgProduct;
        private TextView txtNameProduct;
        private TextView txtQTDProduct;
        private TextView txtValueProduct;

        public MyViewHolder(View view) {
            super(view);

            imgProduct = (ImageView) view.findViewById(R.id.img_propose_future_product);
            txtNameProduct = (TextView) view.findViewById(R.id.txt_propose_future_desc_prod);
            txtValueProduct = (TextView) view.findViewById(R.id.txt_propose_future_valor_prod);
            txtQTDProduct = (TextView) view.findViewById(R.id.txt_propose_future_qta_prod);


        }
    }


    /**
     * The context is used for inflating dialogs, loading images and reaching the fragment manager,
     * so it must be a FragmentActivity or the row click fails on the cast.
     */
    public SalerOrderDetailAdapter(Context mContext, List<Product> productList, Order order) {
        this.mContext = mContext;
        this.productList = productList;
        this.order = order;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.propose_future_client_item, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {


        final Product prod = productList.get(position);
        // Same index as the product above; a shorter produtos list than productList would throw
        // here.
        final ProductAmount productAmount = order.produtos.get(position);

        // A per-device density qualifier string, used as the image file name so the matching size
        // is fetched.
        String screenQualifier = basicFunctions.displayMetrics(mContext);

        // The image path is the product's base path plus "/<qualifier>.png".
        basicFunctions.loadingImage(mContext, prod.getWayImage() + "/" + screenQualifier + ".png", holder.imgProduct);


        holder.txtNameProduct.setText(prod.getName());
        holder.txtQTDProduct.setText("Qtde: " + productAmount.quantidade);

        // The value shown is the order line's own productAmount value, not a price taken from the
        // product object.
        holder.txtValueProduct.setText("R$ " + basicFunctions.formatValueNumer(productAmount.valorProduto));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                Bundle bundle = new Bundle();
                // The tapped product travels to the detail screen as a Serializable argument under
                // this key.
                bundle.putSerializable("ojbProduct", prod);

                ProductDetailFragment productDetailFragment = new ProductDetailFragment();
                productDetailFragment.setArguments(bundle);

                // Replacing the main content and adding to the back stack lets Back return to this
                // order detail.
                fragmentTransaction
                        .replace(R.id.flContent, productDetailFragment)
                        .addToBackStack("detail_product")
                        .commit();

            }
        });


    }

    @Override
    public int getItemCount() {
        return productList.size();
    }


}
