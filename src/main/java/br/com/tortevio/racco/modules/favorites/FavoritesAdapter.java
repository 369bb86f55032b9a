/*
 * Binds a list of favourite products to RecyclerView rows showing name, price and a round image,
 * and opens a product detail screen when a row is tapped. The list is held by reference from the
 * constructor, so the count and rows follow the caller's list. Each bind picks an image variant
 * for the device's display. It also wires a click that replaces the content container with
 * ProductDetailFragment, carrying the tapped product as a Serializable argument.
 */
package br.com.tortevio.racco.modules.favorites;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.main.client.product.productDetail.ProductDetailFragment;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.MyViewHolder> {

    private Context mContext;
    private List<Product> products = new ArrayList<>();
    /**
     * Overwritten on every bind, so it only ever holds the product bound last; clicks use a
     * per-bind copy instead.
     */
    private Product product;

    private BasicFunctions basicFunctions;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtNameProdcut;
        private final TextView txtValueProduct;
        private final CircleImageView circleImageProduct;
        private final RelativeLayout relativeFavorite;


        public MyViewHolder(View view) {
            super(view);
            txtNameProdcut = view.findViewById(R.id.txt_favorite_desc_prod);
            txtValueProduct = view.findViewById(R.id.txt_favorite_valor_prod);
            circleImageProduct = view.findViewById(R.id.img_favorite_product);
            relativeFavorite = view.findViewById(R.id.relative_favorites_adapter);
        }
    }

    /**
     * The given list replaces the empty default; the Context must be a FragmentActivity for the
     * click handler's cast to succeed.
     */
    public FavoritesAdapter(Context mContext, List<Product> productList) {
        this.mContext = mContext;
        this.products = productList;
    }

    @Override
    public FavoritesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.favorites_adapter, parent, false);

        return new FavoritesAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FavoritesAdapter.MyViewHolder holder, final int position) {
        product = products.get(position);
        // Captured as final so each row's click opens the product that row was bound with, not
        // whatever the shared field holds later.
        final Product selectedProduct = product;

        holder.txtNameProdcut.setText(product.getName());
        // The price text is the "R$ " prefix followed by the string form of getPrice.
        holder.txtValueProduct.setText("R$ " + product.getPrice());

        basicFunctions = new BasicFunctions();
        String display = basicFunctions.displayMetrics(mContext);
        // The image path is the product's image base, a slash, the display value and ".png"; a
        // base of a and a display value of b give a/b.png.
        basicFunctions.loadingImage(mContext, product.getWayImage() + "/" + display + ".png", holder.circleImageProduct);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                ProductDetailFragment productDetailFragment = new ProductDetailFragment();

                Bundle bundle = new Bundle();
                // The product travels under the key ojbProduct, which the detail fragment must
                // read with the same key.
                bundle.putSerializable("ojbProduct", selectedProduct);
                productDetailFragment.setArguments(bundle);

                // Adding to the back stack lets the back button return to the favourites list.
                fragmentTransaction.replace(R.id.flContent, productDetailFragment)
                        .addToBackStack("ProductDetailFragment");
                fragmentTransaction.commit();

            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

}
