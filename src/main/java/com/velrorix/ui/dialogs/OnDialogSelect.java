/*
 * Callback that receives the value the user picks in a selection dialog.
 */
package com.velrorix.ui.dialogs;

public interface OnDialogSelect {
    void onSelect(String value);
}
