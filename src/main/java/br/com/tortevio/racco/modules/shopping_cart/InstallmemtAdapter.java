/*
 * Shows installment options as a list and keeps at most one row highlighted as selected. A tap on
 * a row reports the matching installment count to the registered OnEventListener and toggles the
 * highlight. The adapter stores the selected row's position in itemSelected and its text view in
 * selectedTextView, so the previous highlight can be cleared on the next tap without rebinding.
 */
package br.com.tortevio.racco.modules.shopping_cart;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.tortevio.racco.R;

import java.util.List;

public class InstallmemtAdapter extends RecyclerView.Adapter<InstallmemtAdapter.MyViewHolder> {

    private List<String> installmentList;
    private Context mContext;
    /**
     * One-based installment count, always set to the tapped position plus one.
     */
    private int amount = 1;
    /**
     * -1 means no row is selected. Whenever it is 0 or more, selectedTextView holds that row's
     * text view.
     */
    private int itemSelected = -1;
    TextView selectedTextView;

    private OnEventListener mOnEventListener;

    public interface OnEventListener {
        void onChangeInstallmentAmount(int installmentAmount);
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        this.mOnEventListener = onEventListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewInstallmentAmount;

        public MyViewHolder(View view) {
            super(view);

            textViewInstallmentAmount = (TextView) view.findViewById(R.id.textview_installment_amount);
        }
    }

    public InstallmemtAdapter(Context mContext, List<String> installmentList) {
        this.mContext = mContext;
        this.installmentList = installmentList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.installment_card_view, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        String installment = installmentList.get(position);

        holder.textViewInstallmentAmount.setText(installment);
        // A recycled view is highlighted only for the selected row, which then keeps it as
        // selectedTextView.
        holder.textViewInstallmentAmount.setBackgroundColor(position == itemSelected ? ContextCompat.getColor(mContext, R.color.circle_border) : Color.TRANSPARENT);
        if (position == itemSelected) selectedTextView = holder.textViewInstallmentAmount;

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping position 2 gives amount 3. Tapping the same row again reports 0 through
                // the listener below.
                amount = position + 1;
                holder.textViewInstallmentAmount.setBackgroundColor(ContextCompat.getColor(mContext, R.color.circle_border));

                // The listener is notified on every tap; a tap that deselects the current row
                // reports 0, meaning none picked.
                if (mOnEventListener != null) mOnEventListener.onChangeInstallmentAmount(itemSelected == position ? 0 : amount);

                // Clears the old highlight first. When the same row is tapped again, this also
                // removes the highlight just set above it.
                if (itemSelected >= 0) selectedTextView.setBackgroundColor(Color.TRANSPARENT);
                if (itemSelected == position) {
                    holder.textViewInstallmentAmount.setBackgroundColor(Color.TRANSPARENT);
                    itemSelected = -1;
                } else {
                    itemSelected = position;
                    // Takes the row's text view by its "tv_installment" tag. The row layout has to
                    // carry that tag for the highlight to be cleared on a later tap.
                    selectedTextView = (TextView) holder.itemView.findViewWithTag("tv_installment");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return installmentList.size();
    }
}
