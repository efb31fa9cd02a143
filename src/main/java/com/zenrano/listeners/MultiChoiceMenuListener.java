/*
 * Callback that passes a chosen menu item to its listener.
 */
package com.zenrano.listeners;

import android.view.MenuItem;

public interface MultiChoiceMenuListener {

    void MultiChoiceSelectionListener(MenuItem item);

}
