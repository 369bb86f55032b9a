/*
 * Callbacks a list adapter implements to move or dismiss an item.
 */
package br.com.tortevio.racco.modules.main.dealer.open;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
