// Stand-in for the card stack library (not served here): a small working vertical stack of the adapter's cards; a card click selects (expands) it.
package com.loopeer.cardstack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class CardStackView extends LinearLayout {
    private ViewHolder selected;

    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(StackAdapter<?> adapter) {
        adapter.fill(this);
    }

    /** Selects the card of the holder, or unselects it when it is the selected one; the card selected before is unselected. */
    public void performItemClick(ViewHolder holder) {
        ViewHolder previous = selected;
        selected = previous == holder ? null : holder;
        if (previous != null) {
            previous.onAnimationStateChange(0, false);
            previous.onAnimationStateChange(1, false);
        }
        if (selected != null) {
            selected.onAnimationStateChange(0, true);
            selected.onAnimationStateChange(1, true);
        }
    }

    public static abstract class ViewHolder {
        public View itemView;

        public ViewHolder(View view) {
            itemView = view;
        }

        public Context getContext() {
            return itemView.getContext();
        }

        public abstract void onItemExpand(boolean b);

        protected void onAnimationStateChange(int state, boolean willBeSelect) {
        }
    }
}
