/*
 * Declares callbacks to move an item between positions or dismiss one.
 */
package co.alreza.app.model.adapter;

public interface ItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
