/*
 * Binds an order's products into a RecyclerView, one row per product showing image, code, name,
 * value and quantity. Each row reads two lists at the same index: the Product from productList and
 * the ProductAmount from the Open's pedido.produtos. Both lists must therefore be in the same
 * order, and the second must be at least as long as the first. Tapping a row replaces the
 * activity's flContent container with a ProductDetailFragment for that product and records the
 * step on the back stack.
 */
package br.com.tortevio.racco.modules.main.dealer.open.detailSale;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.main.client.product.productDetail.ProductDetailFragment;
import br.com.tortevio.racco.modules.model.Open;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.model.ProductAmount;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class DetailSaleProdAdapter extends RecyclerView.Adapter<DetailSaleProdAdapter.MyViewHolder> {
    List<Product> productList;
    Context mContext;
    private BasicFunctions basicFunctions = new BasicFunctions();
    private Open open;

    /**
     * The Context is kept for image loading and, on row click, is cast to FragmentActivity, so it
     * must be one.
     */
    public DetailSaleProdAdapter(Context mContext, List<Product> productList, Open open) {
        this.mContext = mContext;
        this.productList = productList;
        this.open = open;
    }

    @Override
    public DetailSaleProdAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.detail_sale_item_adapter, parent, false);

        return new DetailSaleProdAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final DetailSaleProdAdapter.MyViewHolder holder, final int position) {
       final Product prod =  productList.get(position);
        // Same index as productList: if pedido.produtos is shorter, get(position) throws for the
        // trailing rows, because the row count comes from productList alone.
        final ProductAmount productAmount = open.pedido.produtos.get(position);
        String display = basicFunctions.displayMetrics(mContext);
        // The image path joins the product's image path, the density string and ".png"; for
        // example, "a/b" with display "d" gives "a/b/d.png".
        basicFunctions.loadingImage(mContext, prod.getWayImage()+"/"+display+".png",holder.imgProduct);
        holder.txtCodProduct.setText("Cod: "+prod.getCode());
        holder.txtNameProduct.setText(prod.getName());
        // The value and quantity come from the order line rather than the Product, so they show
        // what was ordered.
        holder.txtValueProduct.setText("R$ "+ basicFunctions.formatValueNumer(productAmount.valorProduto));
        holder.txtQTDProduct.setText("Qtd: "+productAmount.quantidade);
        /**
         * Instancia a classe ProductDetailFragment para abrir um novo fragment na activity que estiver chamando
         */
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This cast throws ClassCastException when the adapter was built with a Context
                // that is not a FragmentActivity.
                FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Bundle bundle = new Bundle();
                // The product captured for this row goes to the detail fragment under the key
                // "ojbProduct", which the fragment must read with the same spelling.
                bundle.putSerializable("ojbProduct",prod);
                ProductDetailFragment productDetailFragment = new ProductDetailFragment();
                productDetailFragment.setArguments(bundle);
                // Adding to the back stack lets the Back button return to this list instead of
                // leaving the activity.
                fragmentTransaction.replace(R.id.flContent,productDetailFragment).addToBackStack("detail_product").commit();
            }
        });
    }
    @Override
    public int getItemCount() {
        // Only productList sets the row count; pedido.produtos is never measured.
        return productList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView imgProduct;
        private TextView txtNameProduct,txtValueProduct, txtQTDProduct,txtCodProduct;

        /**
         * Looks up the row's views once per holder so binding only sets their content.
         */
        public MyViewHolder(View view) {
            super(view);
            imgProduct = (CircleImageView) view.findViewById(R.id.image_detail_sale_user_profile);
            txtNameProduct = (TextView) view.findViewById(R.id.txt_detail_sale_desc_prod);
            txtValueProduct = (TextView) view.findViewById(R.id.txt_detail_sale_valor_prod);
            txtQTDProduct = (TextView) view.findViewById(R.id.txt_detail_sale_qta_prod);
            txtCodProduct = (TextView) view.findViewById(R.id.txt_detail_sale_cod_prod);
        }
    }
}
