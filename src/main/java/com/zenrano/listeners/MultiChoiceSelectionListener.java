/*
 * Callbacks for selecting or deselecting one item or all items, each reporting the selected count
 * and the total count.
 */
package com.zenrano.listeners;

public interface MultiChoiceSelectionListener {

    void OnItemSelected(int position, int currentSelectedCount, int currentTotalCount);

    void OnItemDeselected(int position, int currentSelectedCount, int currentTotalCount);

    void OnSelectAll(int currentSelectedCount, int currentTotalCount);

    void OnDeselectAll(int currentSelectedCount, int currentTotalCount);

}
