/*
 * Lists products in a RecyclerView as cards with a name, an image and a price, and sends taps
 * either to adding the product to the shared cart held by App or to a product detail fragment.
 * Each bind shortens long names, loads the image with a progress indicator, sets three click
 * listeners and fills in the price fields, adding a struck-through old price and a percent badge
 * when the product has a discount. Adding to the cart refuses duplicates and keeps brand "6" from
 * sharing the cart with other brands, judged against the first cart item. Opening details replaces
 * the flContent container, puts the transaction on the back stack and then notifies the optional
 * OnEventListener.
 */
package br.com.tortevio.racco.modules.main.client.product;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.base.App;
import br.com.tortevio.racco.modules.main.client.product.productDetail.ProductDetailFragment;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.MyViewHolder> {

    private Context mContext;
    private List<Product> productList;

    /**
     * Both are assigned in onBindViewHolder, so addProductToCart depends on at least one bind
     * having run first.
     */
    App application;
    BasicFunctions basicFunctions;

    // Interface de conexão de cliques
    private OnEventListener mOnEventListener;

    /**
     * metodo que trabalha cxom a ação dos clicks
     */
    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    /**
     * interface chamada ao abrir os detalhes de um produto
     */
    public interface OnEventListener {
        void onEvent();
    }

    /**
     * mContext must be a FragmentActivity, because adding to the cart and opening details both
     * cast it to one.
     */
    public ProductAdapter(Context mContext, List<Product> productList) {
        this.mContext = mContext;
        this.productList = productList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, price, discount, oldPrice;
        public ImageView thumbnail, overflow;
        private RelativeLayout relativeProgressBar;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.shopping_cart_product_name);
            price = (TextView) view.findViewById(R.id.shopping_cart_product_price);
            thumbnail = (ImageView) view.findViewById(R.id.shopping_cart_product_image);
            overflow = (ImageView) view.findViewById(R.id.icon_remove_product);
            relativeProgressBar = (RelativeLayout) view.findViewById(R.id.relative_progress_bar_products);
            discount = (TextView) view.findViewById(R.id.textview_sale_product_discount);
            oldPrice = (TextView) view.findViewById(R.id.textview_sale_product_price_old);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Product product = productList.get(position);
        application = (App) mContext.getApplicationContext();
        basicFunctions = new BasicFunctions();

        String display = basicFunctions.displayMetrics(mContext);
        // Truncate long names to 33 characters plus "..."
        if (product.getName().length() > 36) {
            // For a 40-character name, restname holds the last 4 characters, the first 33 are kept
            // and "..." is added, giving 36; a name of exactly 36 characters is shown unchanged.
            String restname = product.getName().substring(36, product.getName().length());
            String stringName = product.getName().substring(0, product.getName().length() - restname.length() - 3) + "...";
            holder.name.setText(stringName);
        } else {
            holder.name.setText(product.getName());
        }

        // Loading Images in Thumbnail
        basicFunctions.loadingImageWithProgress(mContext, product.getWayImage() + "/" + display + ".png", holder.thumbnail, holder.relativeProgressBar);

        // The icon adds the product directly only when its sub-product list is empty (size 0);
        // otherwise it opens the details screen, as tapping the name or the image does.
        holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product.getSubProductsList().size() == 0) {
                    addProductToCart(product);
                } else {
                    callProductDetailsFragment(product);
                }
            }
        });

        // Action when click text description
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callProductDetailsFragment(product);
            }
        });

        // Action when click image thumbnail
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callProductDetailsFragment(product);
            }
        });

        // Verifica se tem desconto
        if (product.desconto > 0.0) {
            // The cast to long drops the fraction, so a desconto of 15.7 shows as "15% OFF".
            Long minDiscount = (long) product.desconto;
            holder.discount.setText(minDiscount + "% OFF");

            // getPrice() is converted with doubleValue before formatting, while valorAnterior is
            // formatted directly.
            holder.price.setText("Por: R$" + basicFunctions.formatValueNumer(product.getPrice().doubleValue()));
            holder.oldPrice.setText("De: R$" + basicFunctions.formatValueNumer(product.valorAnterior));
            // OR-ing in STRIKE_THRU_TEXT_FLAG keeps the view's other paint flags while crossing
            // out the old price.
            holder.oldPrice.setPaintFlags(holder.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // Without a discount the badge is hidden, the price has no "Por:" prefix, and oldPrice
            // is not set.
            holder.discount.setVisibility(View.GONE);
            holder.price.setText("R$" + basicFunctions.formatValueNumer(product.getPrice().doubleValue()));
        }
    }

    public void addProductToCart(Product product) {
        // Verificação para impedir itens duplicados
        if (application.searchProduct(product)){ //verify if product already is on shopping cart
            Toast.makeText(mContext, "Produto já adionado ao carrinho. Para comprar mais de uma unidade basta alterar a quantidade.", Toast.LENGTH_SHORT).show();
        } else{
        ((FragmentActivity) mContext).invalidateOptionsMenu();
        // Brand "6" may not share the cart with any other brand, checked against the first cart
        // item only: with a brand "6" item first, adding a brand "2" product is refused, and with
        // a brand "2" item first, adding a brand "6" product is refused as well.
        if (application.getProductArraylistsize() > 0 && application.getProducts(0).getBrand().equals("6") && application.getProducts(0).getBrand().equals(product.getBrand()) == false) {
            Toast.makeText(mContext, mContext.getString(R.string.brazilian_concept_message), Toast.LENGTH_LONG).show();
        } else if (application.getProductArraylistsize() > 0 && product.getBrand().equals("6") && application.getProducts(0).getBrand().equals(product.getBrand()) == false) {
            Toast.makeText(mContext, mContext.getString(R.string.brazilian_concept_message), Toast.LENGTH_LONG).show();
        } else {
            // Reached when the cart is empty or the brands are compatible.
            application.setProducts(product);
            Toast.makeText(mContext, "Produto adicionado ao carrinho.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Passes the product to ProductDetailFragment in its arguments under the key ojbProduct.
     */
    private void callProductDetailsFragment(Product product) {
        FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        //insert product details fragment
        ProductDetailFragment pd = new ProductDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ojbProduct", product);
        pd.setArguments(bundle);

        // replace swaps out whatever is shown in flContent, and addToBackStack lets Back return to
        // the list.
        fragmentTransaction.replace(R.id.flContent, pd).addToBackStack("fragment_details_product");
        fragmentTransaction.commit();

        // The listener is told after commit, which schedules the transaction rather than running
        // it at once.
        if (mOnEventListener != null) {
            mOnEventListener.onEvent();
        }
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type gives every row its own type, so a holder is
        // only reused for the same position; onCreateViewHolder ignores the type and inflates the
        // same card for every row.
        return position;
    }

}
