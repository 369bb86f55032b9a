// Stand-in for the card stack library (not served here): makes and binds the cards of a CardStackView.
package com.loopeer.cardstack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class StackAdapter<T> {
    private final LayoutInflater layoutInflater;
    private List<T> data = new ArrayList<>();
    private CardStackView stackView;

    public StackAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    public void updateData(List<T> data) {
        this.data = data;
        if (stackView != null) {
            fill(stackView);
        }
    }

    void fill(CardStackView stackView) {
        this.stackView = stackView;
        stackView.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            CardStackView.ViewHolder holder = onCreateView(stackView, getItemViewType(i));
            bindView(data.get(i), i, holder);
            stackView.addView(holder.itemView);
        }
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public abstract void bindView(T data, int position, CardStackView.ViewHolder holder);

    protected abstract CardStackView.ViewHolder onCreateView(ViewGroup parent, int viewType);
}
