/*
 * RecyclerView adapter that shows one row per product with its image, name, quantity and price.
 * Products and quantities come from two parallel lists paired by position, so the amount list must
 * hold at least as many entries as the product list. Each bind loads the image through
 * BasicFunctions using a path suffix taken from the display.
 */
package br.com.tortevio.racco.modules.notification.client;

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

public class ProposeFutureClientAdapter extends RecyclerView.Adapter<ProposeFutureClientAdapter.MyViewHolder> {
    private BasicFunctions basicFunctions = new BasicFunctions();
    List<Product> productList;
    private List<ProductAmount> productAmountList;
    Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgProduct;
        private TextView txtNameProduct;
        private TextView txtValueProduct;
        private TextView txtQTDProduct;

        public MyViewHolder(View view) {
            super(view);
            imgProduct = (ImageView) view.findViewById(R.id.img_propose_future_product);
            txtNameProduct = (TextView) view.findViewById(R.id.txt_propose_future_desc_prod);
            txtValueProduct = (TextView) view.findViewById(R.id.txt_propose_future_valor_prod);
            txtQTDProduct = (TextView) view.findViewById(R.id.txt_propose_future_qta_prod);
        }
    }

    public ProposeFutureClientAdapter(Context context, List<Product> productList, List<ProductAmount> productAmountList) {
        mContext = context;
        this.productList = productList;
        this.productAmountList = productAmountList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot set to false because RecyclerView attaches the row view
        // itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.propose_future_client_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Product product = productList.get(position);
        // The same index reads both lists, so a shorter amount list throws
        // IndexOutOfBoundsException for the trailing rows.
        ProductAmount productAmount = productAmountList.get(position);
        // Image path is chosen by screen density
        String display = basicFunctions.displayMetrics(mContext);
        // The image URL joins the product's image base, a slash, the display string and ".png".
        basicFunctions.loadingImage(mContext, product.getWayImage() + "/" + display + ".png", holder.imgProduct);
        holder.txtNameProduct.setText(product.getName());
        holder.txtQTDProduct.setText("Qtd: " + productAmount.quantidade);
        // The price is prefixed with the Real symbol and printed exactly as getPrice returns it,
        // with no number formatting here.
        holder.txtValueProduct.setText("R$ " + product.getPrice());
    }

    @Override
    public int getItemCount() {
        // The row count comes from the product list alone, and the amount list's length is never
        // checked.
        return productList.size();
    }
}
