/*
 * Binds a list of ProductAmount entries to RecyclerView rows, each showing a product image, name,
 * quantity and price in reais. The list is held by reference and read by position on each bind, so
 * getItemCount and onBindViewHolder see any change the caller makes to it, although the adapter
 * still has to be notified before rows redraw. The adapter also defines a popup menu whose two
 * items each show a short toast.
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
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.model.ProductAmount;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Adapter para a lista de produtos da proposta
 */
public class ClientProposeAdapter extends RecyclerView.Adapter<ClientProposeAdapter.MyViewHolder> {

    private Context mContext;
    private List<ProductAmount> productAmountList;
    /**
     * One helper per adapter, used for display density, image loading and price formatting on
     * every bind.
     */
    private BasicFunctions basicFunctions = new BasicFunctions();

    /**
     *
     * Construtor
     *
     * @param mContext Contexto
     * @param productAmountList List from ProductAmount
     * */
    public ClientProposeAdapter(Context mContext, List<ProductAmount> productAmountList){
        super();
        this.mContext = mContext;
        this.productAmountList = productAmountList;
    }

    /**
     *
     * View Holder de cada produto da proposta
     *
     * */
    public class MyViewHolder extends RecyclerView.ViewHolder{

        private TextView txtNameProduct,
                txtValueProduct,
                txtQTDProduct;

        private CircleImageView circleImage;

        /**
         * Looks up the four row views once per holder, so each bind only sets their contents.
         */
        public MyViewHolder(View view) {
            super(view);
            circleImage = (CircleImageView)view.findViewById(R.id.img_propose_future_product);
            txtNameProduct = (TextView) view.findViewById(R.id.txt_propose_desc_prod);
            txtValueProduct = (TextView) view.findViewById(R.id.txt_propose_value);
            txtQTDProduct = (TextView) view.findViewById(R.id.txt_propose_qtd_prod);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView adds the row itself; passing
        // parent still lets the row's layout params apply.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dialog_propose_client_adapter, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ProductAmount productAmount = productAmountList.get(position);
        // Loading Images in Thumbnail
        String display = basicFunctions.displayMetrics(mContext);
        // The image URL is the product's image path, a slash, the value from displayMetrics and
        // .png, so a path p and a display value d give p/d.png.
        basicFunctions.loadingImage(mContext, productAmount.produto.getWayImage() +"/"+ display+".png", holder.circleImage);

        holder.txtNameProduct.setText(productAmount.produto.getName());
        // Quantity is shown with a trailing x and space, so 3 becomes "3x ".
        holder.txtQTDProduct.setText(productAmount.quantidade+"x ");
        // The price gets an R$ prefix and is formatted by formatValueNumer.
        holder.txtValueProduct.setText("R$ "+ basicFunctions.formatValueNumer(productAmount.valorProduto));
    }

    /**
     * Shows the popup menu anchored to the given view
     */
    private void showPopupMenu(View view) {
        // inflate menu
        PopupMenu popup = new PopupMenu(mContext, view);
        // The menu is inflated into the popup's own menu, and the listener is attached before show
        // so clicks are handled from the first display.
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
            // Returns true only for the two listed item IDs, marking the click as consumed; any
            // other ID falls through to false so it can be handled elsewhere.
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
        // The row count follows the list size at the time of the call.
        return productAmountList.size();
    }
}
