/*
 * Shows brand logos in a RecyclerView and reports a tapped logo to a registered listener. Each
 * bind loads the logo from the brand's path plus a display-density suffix, then sets a click
 * listener that passes the brand on through OnEventListener.
 */
package br.com.tortevio.racco.modules.main.client.product;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.model.Brand;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import java.util.List;

public class BrandsAdapter extends RecyclerView.Adapter<BrandsAdapter.MyViewHolder> {

    private Context mContext;
    private List<Brand> brandsList;
    private BasicFunctions basicFunctions = new BasicFunctions();

    private boolean isClicked = false;

    // mapeando interface para ação do click da imagem
    private OnEventListener mOnEventListener;
    /**
     * Only one listener is kept; a later call replaces it, and passing null turns click reporting
     * off.
     */
    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    // Interface de clique
    public interface OnEventListener {
        void onSelectedBrand(Brand brand, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageViewBrand;

        public MyViewHolder(View view) {
            super(view);
            imageViewBrand = (ImageView) view.findViewById(R.id.imageview_random_brands);
        }
    }

    public BrandsAdapter(Context mContext, List<Brand> brandsList) {
        this.mContext = mContext;
        this.brandsList = brandsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.brands_adapter_card_view, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Declared final so the click listener created below captures this row's brand.
        final Brand brand = brandsList.get(position);
        // Loading Images in Thumbnail
        String display = basicFunctions.displayMetrics(mContext);
        // The URL is caminhoLogo, a slash, the displayMetrics value and .png.
        basicFunctions.loadingImage(mContext, brand.caminhoLogo + "/" + display + ".png", holder.imageViewBrand);

        // A new listener is set on every bind and replaces the one from the holder's previous row,
        // so a recycled view reports its current brand.
        holder.imageViewBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is registered are ignored.
                if (mOnEventListener != null) {
                    // Passes 0 as the position for every row.
                    mOnEventListener.onSelectedBrand(brand, 0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return brandsList.size();
    }

}
