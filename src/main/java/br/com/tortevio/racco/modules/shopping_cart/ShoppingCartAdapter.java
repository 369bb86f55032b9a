/*
 * Lists cart products with name, price, image, a quantity spinner and a remove icon, and keeps a
 * parallel list of ProductAmount entries holding each product's chosen quantity. isEntryOf matches
 * an entry to a product by code, or by sub-product id when there is one. setProductAmount replaces
 * a product's entry, amountOf reads it back to preselect the spinner (default 1), and
 * removeProduct drops it. Removing a row deletes the product from productList and its entries from
 * the amount list, then notifies the listener, with onEvent once the cart is empty. Tapping the
 * image opens ProductDetailFragment for that product.
 */
package br.com.tortevio.racco.modules.shopping_cart;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.main.client.product.productDetail.ProductDetailFragment;
import br.com.tortevio.racco.modules.model.Product;
import br.com.tortevio.racco.modules.model.ProductAmount;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * ShoppingCartAdapter is declared here; the shopping-cart overview sits on the package line above.
 */
public class ShoppingCartAdapter extends RecyclerView.Adapter<ShoppingCartAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Most recently built entry. It is overwritten on every quantity change.
     */
    private ProductAmount productAmount ;
    /**
     * Quantity last picked in any row's spinner. It is shared by all rows, not kept per product.
     */
    private int amount = 1;
    /**
     * App's list, so each row's quantity outlives the screen. Filled only from the spinner's
     * selection callback and shrunk by removeProduct.
     */
    private List<ProductAmount> productAmountList;
    private BasicFunctions basicFunctions;

    public interface OnEventListener {
        void onEvent();
        void onRemoveItem();
        void onChangeProductsAmount(int amount);
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    private OnEventListener mOnEventListener;

    private List<Product> productList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, brand, price;
        public CircleImageView circleImageViewProduct;
        public ImageView removeItem;
        public Spinner productAmountSpinner;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.shopping_cart_product_name);
            price = (TextView) view.findViewById(R.id.shopping_cart_product_price);
            circleImageViewProduct = (CircleImageView) view.findViewById(R.id.shopping_cart_product_image);
            removeItem = (ImageView) view.findViewById(R.id.icon_remove_product);
            productAmountSpinner = (Spinner) view.findViewById(R.id.shopping_cart_product_amount);
        }
    }


    public ShoppingCartAdapter(Context mContext, List<Product> productList, List<ProductAmount> productAmountList) {
        this.mContext = mContext;
        this.productList = productList;
        this.productAmountList = productAmountList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shopping_cart_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Product product = productList.get(position);
        basicFunctions = new BasicFunctions();
        // The display string becomes part of the image path, giving "<path>/<display>.png".
        String display = basicFunctions.displayMetrics(mContext);

        // Price is a boxed number, unwrapped to a double for formatting.
        holder.price.setText("R$" + basicFunctions.formatValueNumer(product.getPrice().doubleValue()));

        // Rows with a sub-product show "<sub-product name> - <product name>" and the sub-product's
        // image. Other rows show the product's own name and image.
        if(product.subProducts == null){
            holder.name.setText(product.getName());
            basicFunctions.loadingImage(mContext, product.getWayImage() + "/" + display + ".png", holder.circleImageViewProduct);
        } else {
            holder.name.setText(product.subProducts.nome + " - " + product.getName());
            basicFunctions.loadingImage(mContext, product.subProducts.caminhoImagem + "/" + display + ".png", holder.circleImageViewProduct);
        }

        holder.removeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound position goes stale once earlier items are removed
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }

                // List.remove(int) returns the removed product, whose quantity entries are then
                // dropped as well.
                removeProduct(productList.remove(currentPosition));
                notifyItemRemoved(currentPosition);
                notifyItemChanged(currentPosition, productList.size());
                mOnEventListener.onRemoveItem();
                if(productList.size() == 0){
                    if (mOnEventListener != null) {
                        mOnEventListener.onEvent();
                    }
                }
            }
        });

        // Each bind builds a fresh spinner adapter from R.array.amount_products.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext, R.array.amount_products,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        holder.productAmountSpinner.setAdapter(adapter);
        // The spinner index is the quantity minus 1. A stored quantity of 3 selects index 2, and a
        // product with no entry selects index 0.
        holder.productAmountSpinner.setSelection(amountOf(product) - 1);
        holder.productAmountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int pos, long id) {
                // The chosen string is parsed as an integer. A non-numeric entry would throw
                // NumberFormatException here.
                int spinner_pos = holder.productAmountSpinner.getSelectedItemPosition();
                String[] size_values = mContext.getResources().getStringArray(R.array.amount_products);
                amount = Integer.valueOf(size_values[spinner_pos]);


                // Replaces this product's entry and then reports the new quantity to the listener.
                setProductAmount(product,amount);
                if (mOnEventListener != null){
                    mOnEventListener.onChangeProductsAmount(amount);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        holder.circleImageViewProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires mContext to be a FragmentActivity; another context type throws
                // ClassCastException.
                FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                Bundle bundle = new Bundle();

                bundle.putSerializable("ojbProduct", product);

                ProductDetailFragment productDetailFragment = new ProductDetailFragment();
                productDetailFragment.setArguments(bundle);

                // Replaces the content of flContent and adds the transaction to the back stack
                // under "detail_product", so Back returns to the cart.
                fragmentTransaction.replace(R.id.flContent, productDetailFragment).addToBackStack("detail_product").commit();
            }
        });
    }

    private void setProductAmount(Product product, int amount){
        if(product.subProducts == null){
            // A product without sub-products is recorded with sub-product id 0.
            productAmount = new ProductAmount(product, amount, 0);
        }else{
            productAmount = new ProductAmount(product, amount, product.subProducts.id);
        }
        // The old entry is removed before the new one is added, so a product's quantity change
        // leaves one entry, not two.
        removeProduct(product);
        productAmountList.add(productAmount);
    }

    /**
     * An entry belongs to a product by its code, or by its sub-product id when it has one.
     */
    private boolean isEntryOf(ProductAmount entry, Product product) {
        // The code comparison calls equals on the entry's code, so that code must be non-null.
        return product.subProducts == null ? entry.produto.getCode().equals(product.getCode())
                : entry.idSubProduto == product.subProducts.id;
    }

    /**
     * Returns the list itself, so callers see later changes and can change it.
     */
    public List<ProductAmount> getProductAmount(){
        return productAmountList;
    }

    int amountOf(Product product) {
        // The first matching entry wins, and 1 is the default when nothing matches.
        for (ProductAmount p : productAmountList) if (isEntryOf(p, product)) return p.quantidade;
        return 1;
    }

    /**
     * Matches entries with isEntryOf, the same rule amountOf uses.
     */
    public void removeProduct(Product product){
        for (int i = 0; i < productAmountList.size(); i++) if (isEntryOf(productAmountList.get(i), product)) productAmountList.remove(i);
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }


}
