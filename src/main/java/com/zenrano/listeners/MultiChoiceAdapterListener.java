package com.zenrano.listeners;

import android.view.View;

/**
 * Callbacks an adapter raises with the clicked view and its adapter position.
 */
public interface MultiChoiceAdapterListener {

    // Interface used on Adapter to communicate with activity
    void onSingleItemClickListener(View view, int position);

    void onUpdateItemListener(View v, int position);

    // Relaciono este listener con el LongClick del list item
    void onSingleItemLongClickListener(View view, int position);

}
