package br.com.tortevio.racco.modules.main.client.product.productDetail;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.model.SubProducts;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ColorPaletteAdapter extends RecyclerView.Adapter<ColorPaletteAdapter.MyViewHolder> {

    List<SubProducts> subProductsList;
    Context context;
    BasicFunctions basicFunctions;
    /**
     * Index of the highlighted item, or -1 when none is; circleImageViewOld holds its image view
     * only while this is 0 or more.
     */
    private int itemSelected = -1;
    CircleImageView circleImageViewOld;

    // This is the event listener
    private OnEventListener mOnEventListener;

    // This is the listener interface
    public interface OnEventListener {
        void onChangePhotoAndCod(String imgProduct, String codProduct, String nameProduct, boolean imgColor, int idProduct, SubProducts subProducts);
    }

    public void setOnEventListener(OnEventListener eventListener) {
        mOnEventListener = eventListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView imgColor;

        public MyViewHolder(View view) {
            super(view);
            imgColor = view.findViewById(R.id.img_color_detail_products);
        }
    }

    public ColorPaletteAdapter(Context context, List<SubProducts> productsList) {
        this.context = context;
        this.subProductsList = productsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_product_color_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // take actual product
        final SubProducts subProducts = subProductsList.get(position);

        // checks the device screen size
        basicFunctions = new BasicFunctions();
        String display = basicFunctions.displayMetrics(context);

        // load image product
        basicFunctions.loadingImage(context, subProducts.caminhoThumbs + "/" + display + ".png",holder.imgColor);

        // Holders are reused by RecyclerView, so the border is set from itemSelected on every bind;
        // otherwise a recycled view could keep the highlight of an earlier item. The view now
        // showing the selected item is the one a later click clears.
        holder.imgColor.setBorderColor(ContextCompat.getColor(context, itemSelected == position ? R.color.colorPrimary : android.R.color.transparent));
        if (itemSelected == position) {
            circleImageViewOld = holder.imgColor;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selected subProducts
                holder.imgColor.setBorderColor(ContextCompat.getColor(context, R.color.colorPrimary));

                // Sends the clicked product to the listener
                if (mOnEventListener != null) {
                    // The fourth argument is always true from this adapter.
                    mOnEventListener.onChangePhotoAndCod(subProducts.caminhoImagem, subProducts.codigo, subProducts.nome, true, subProducts.id, subProducts);
                }

                // clears the border of the previously selected item, unless its stored view is the
                // one just clicked (the same item again, or a recycled view now showing this one)
                if(itemSelected >= 0 && circleImageViewOld != holder.imgColor) {
                    circleImageViewOld.setBorderColor(ContextCompat.getColor(context, android.R.color.transparent));
                }

                // Clicking the selected item again toggles it off; position is the one captured at
                // bind time.
                if(itemSelected == position){
                    // Unselect item
                    holder.imgColor.setBorderColor(ContextCompat.getColor(context, android.R.color.transparent));
                    itemSelected = -1;
                } else {
                    itemSelected = position;
                    // Same view as holder.imgColor, looked up by the id the holder uses.
                    circleImageViewOld = holder.itemView.findViewById(R.id.img_color_detail_products);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return subProductsList.size();
    }
}
