/*
 * Connects RecyclerView drag and swipe gestures to an ItemTouchHelperAdapter. ItemTouchHelper asks
 * this callback which movements are allowed, then reports moves and swipes, and these are passed
 * on as adapter positions to onItemMove and onItemDismiss. While an item is held, its view is
 * raised by animating translationZ, and it is lowered again when the gesture ends. The held holder
 * is kept in selectedViewHolder between those two calls. Swiping can be turned off at runtime with
 * setSwipeEnabled, while long-press dragging reads a flag that starts true.
 */
package co.alreza.app.model.adapter;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v7.widget.helper.ItemTouchHelper.Callback;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class ItemTouchHelperCallback extends Callback {

    private final ItemTouchHelperAdapter adapter;
    private boolean swipeEnabled = true;
    private boolean longPressDragEnabled = true;
    private ViewHolder selectedViewHolder;

    public ItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    /**
     * Every item may be dragged up and down and swiped toward either side; whether a swipe can
     * actually start is also gated by isItemViewSwipeEnabled.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;

        //Enable swipe to dismiss horizontally
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    /**
     * Returning true tells ItemTouchHelper the move was accepted; onItemMove receives the dragged
     * item's current position and the position it is moving into.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
        adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(ViewHolder viewHolder, int i) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    /**
     * ItemTouchHelper calls this with a holder when a drag or swipe begins and with null when it
     * ends; the null call has no holder to work with, so the remembered one is the view that gets
     * lowered.
     */
    @Override
    public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);

        //Lift the newly selected view, otherwise lower the previously selected view
        if (viewHolder != null) {
            selectedViewHolder = viewHolder;
            liftView(selectedViewHolder.itemView);
        } else if (selectedViewHolder != null) {
            lowerView(selectedViewHolder.itemView);
        }
    }

    /**
     * Raises elevation from 0 to 10 pixels over 300 ms with a decelerating curve; lowerView runs
     * the same animation in reverse.
     */
    private void liftView(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationZ", 0, 10);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(300);
        animator.start();
    }

    private void lowerView(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationZ", 10, 0);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(300);
        animator.start();
    }
}
