/*
 * Shows shipping options as radio buttons, each labelled with dsTransp and the formatted vlTotal,
 * and keeps a single choice across all rows. lastCheckedPosition holds the chosen index. A click
 * records it, rebinds every row so only that row stays checked, and reports it to the listener.
 * getLastPosition exposes the current choice to the caller.
 */
package br.com.tortevio.racco.modules.shopping_cart;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.model.OpcoesFreteRacco;
import br.com.tortevio.racco.modules.util.BasicFunctions;

import java.util.List;

public class ShippingAdapter extends RecyclerView.Adapter<ShippingAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * -1 means no option is chosen. Since no row has index -1, every row binds unchecked until a
     * click.
     */
    private int lastCheckedPosition = -1;
    private BasicFunctions basicFunctions = new BasicFunctions();

    public interface OnEventListener {
        void onSelectedShipping(int position);
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        // Optional. Clicks still update the selection when no listener is set.
        mOnEventListener = onEventListener;
    }

    private OnEventListener mOnEventListener;

    private List<OpcoesFreteRacco> opcoesFreteRaccoList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RadioButton radioButtonShipping;

        public MyViewHolder(View view) {
            super(view);
            radioButtonShipping = (RadioButton) view.findViewById(R.id.radio_button_shipping);
        }
    }


    public ShippingAdapter(Context mContext, List<OpcoesFreteRacco> opcoesFreteRaccoList) {
        this.mContext = mContext;
        this.opcoesFreteRaccoList = opcoesFreteRaccoList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shipping_adapter_card_view, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        OpcoesFreteRacco opcoesFreteRacco = opcoesFreteRaccoList.get(position);

        holder.radioButtonShipping.setText(opcoesFreteRacco.dsTransp + " - R$ " + basicFunctions.formatValueNumer(opcoesFreteRacco.vlTotal));
        // Recycled holders carry the previous row's check state, so it is set explicitly on every
        // bind.
        holder.radioButtonShipping.setChecked(position == lastCheckedPosition);

        holder.radioButtonShipping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The live adapter position is read at click time because the bound position can
                // be stale. If the holder has no position (-1), the selection is cleared.
                lastCheckedPosition = holder.getAdapterPosition();
                // A full rebind is needed so that the previously checked row, possibly in another
                // holder, gets unchecked.
                notifyDataSetChanged();

                if (mOnEventListener != null) {
                    mOnEventListener.onSelectedShipping(lastCheckedPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return opcoesFreteRaccoList.size();
    }

    public int getLastPosition() {
        return lastCheckedPosition;
    }
}
