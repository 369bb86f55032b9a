/*
 * Shows a list of ProductAmount entries as RecyclerView rows, each with a product image, name,
 * quantity and price. onCreateViewHolder inflates one row layout and MyViewHolder caches its four
 * views. onBindViewHolder then reads the entry at the given position and fills those views, using
 * BasicFunctions to build the image path, load the image and format the price. The list is stored
 * by reference, so getItemCount reports its size at the moment it is asked. A popup-menu helper
 * and its listener react to two menu ids with short toasts.
 */
package br.com.tortevio.racco.modules.main.client.order.client_saler_order_detail;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.model.ProductAmount;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import java.util.List;

public class ClientOrderDetailAdapter extends RecyclerView.Adapter<ClientOrderDetailAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Rows appear in list order, and both getItemCount and onBindViewHolder read this list
     * directly, so it must not be null.
     */
    private List<ProductAmount> productAmountList;
    private BasicFunctions basicFunctions = new BasicFunctions();

    /**
     * Finds the row's views once per inflated row, so binding a recycled row does not search the
     * view hierarchy again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgProduct;
        private TextView txtNameProduct, txtQTDProduct, txtValueProduct;

        public MyViewHolder(View view) {
            super(view);
            imgProduct = (ImageView) view.findViewById(R.id.img_propose_future_product);
            txtNameProduct = (TextView) view.findViewById(R.id.txt_propose_future_desc_prod);
            txtValueProduct = (TextView) view.findViewById(R.id.txt_propose_future_valor_prod);
            txtQTDProduct = (TextView) view.findViewById(R.id.txt_propose_future_qta_prod);
        }
    }

    public ClientOrderDetailAdapter(Context mContext, List<ProductAmount> productAmountList) {
        this.mContext = mContext;
        this.productAmountList = productAmountList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row gets its layout params, and attachToRoot is false
        // because the RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.propose_future_client_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        ProductAmount productAmount = productAmountList.get(position);
        // The suffix returned for the context becomes the image file name: a path "a/b" and a
        // suffix "s" give "a/b/s.png".
        String display = basicFunctions.displayMetrics(mContext);

        basicFunctions.loadingImage(mContext, productAmount.produto.getWayImage() + "/" + display + ".png", holder.imgProduct);
        holder.txtNameProduct.setText(productAmount.produto.getName());
        // A quantity of 3 is shown as "3x ".
        holder.txtQTDProduct.setText(productAmount.quantidade + "x ");
        holder.txtValueProduct.setText("R$ " + basicFunctions.formatValueNumer(productAmount.valorProduto));
    }

    /**
     * Inflates menu_album over the given anchor view and sends item clicks to
     * MyMenuItemClickListener.
     */
    private void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_album, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener());
        popup.show();
    }

    @Override
    public int getItemCount() {
        return productAmountList.size();
    }

    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        public MyMenuItemClickListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_add_favourite:
                    Toast.makeText(mContext, "Add to favourite", Toast.LENGTH_SHORT).show();
                    return true;
                case R.id.action_play_next:
                    Toast.makeText(mContext, "Play next", Toast.LENGTH_SHORT).show();
                    return true;
                default:
            }
            return false;
        }
    }
}
