package com.zenvoro.focus.Utils.ItemTouchHelper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when the user starts dragging a row.
 */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
