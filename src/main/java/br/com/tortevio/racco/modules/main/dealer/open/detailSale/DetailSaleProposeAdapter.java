/*
 * Fills a RecyclerView with ProductAmount entries, each row showing the product's image, name,
 * quantity as "Nx " and value with an "R$ " prefix. Each ProductAmount carries its own Product, so
 * one list drives both the row count and the row contents. The class also builds a popup menu from
 * menu_album whose listener shows a toast for two of its entries.
 */
package br.com.tortevio.racco.modules.main.dealer.open.detailSale;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.model.ProductAmount;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class DetailSaleProposeAdapter extends RecyclerView.Adapter<DetailSaleProposeAdapter.MyViewHolder> {
    private List<ProductAmount> productAmountList;
    private Context mContext;
    private BasicFunctions basicFunctions = new BasicFunctions();

    public DetailSaleProposeAdapter(Context mContext, List<ProductAmount> productAmountList) {
        this.mContext = mContext;
        this.productAmountList = productAmountList;
    }

    @Override
    public DetailSaleProposeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dialog_propose_client_adapter, parent, false);

        return new DetailSaleProposeAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final DetailSaleProposeAdapter.MyViewHolder holder, int position) {
        // The row needs productAmount.produto to be non-null, since its image path and name are
        // read directly.
        ProductAmount productAmount = productAmountList.get(position);
        String display = basicFunctions.displayMetrics(mContext);
        // The image path is built as the product's image path, "/", the density string and ".png",
        // the same scheme the product adapter uses.
        basicFunctions.loadingImage(mContext, productAmount.produto.getWayImage()+"/"+display+".png",holder.circleImage);
        holder.txtNameProduct.setText(productAmount.produto.getName());
        // A quantity of 3 renders as "3x ", with the trailing space kept before any neighbouring
        // text.
        holder.txtQTDProduct.setText(productAmount.quantidade+"x ");
        // The value is formatted by BasicFunctions and prefixed with the real's currency sign.
        holder.txtValueProduct.setText("R$ "+ basicFunctions.formatValueNumer(productAmount.valorProduto));
    }

    /**
     * Shows the popup menu anchored to the given view
     */
    private void showPopupMenu(View view) {
        // inflate menu
        PopupMenu popup = new PopupMenu(mContext, view);
        // The menu is inflated into the popup's own Menu, so each call builds a fresh popup
        // anchored to the given view.
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_album, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener());
        popup.show();
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        public MyMenuItemClickListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Returning true marks the click as handled; any other item id falls through to false.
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

    @Override
    public int getItemCount() {
        // The row count is the size of the list given to the constructor, so an empty list shows
        // no rows.
        return productAmountList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView circleImage;
        private TextView txtNameProduct,txtValueProduct, txtQTDProduct;

        /**
         * Finds the four row views once so binding only sets their content.
         */
        public MyViewHolder(View view) {
            super(view);
            circleImage = (CircleImageView) view.findViewById(R.id.img_propose_future_product);
            txtNameProduct = (TextView) view.findViewById(R.id.txt_propose_desc_prod);
            txtValueProduct = (TextView) view.findViewById(R.id.txt_propose_value);
            txtQTDProduct = (TextView) view.findViewById(R.id.txt_propose_qtd_prod);
        }
    }
}
