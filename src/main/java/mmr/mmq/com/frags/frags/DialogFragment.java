/*
 * Adds a text-entry dialog to the base page. showEdit inflates the edit layout, pre-fills it with
 * the cursor at the end and shows OK and cancel buttons. getEditContent reads the trimmed text
 * back, so it must run after showEdit.
 */
package mmr.mmq.com.frags.frags;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import making.mf.com.mmlib.R;

/**
 * A page that edits values through a one-line text dialog (showEdit, then getEditContent in the
 * OK listener).
 */
public class DialogFragment extends EventFragment {

    private EditText mEdit;

    protected void showEdit(String text, String title, DialogInterface.OnClickListener onOk) {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_edit, null);
        mEdit = (EditText) layout.findViewById(R.id.et_dialog);
        mEdit.setText(text);
        mEdit.setSelection(mEdit.length());
        new AlertDialog.Builder(getActivity()).setTitle(title).setView(layout)
                .setPositiveButton("确定", onOk).setNegativeButton("取消", null).show();
    }

    protected String getEditContent() {
        // Before any showEdit it returns "".
        return mEdit == null ? "" : mEdit.getText().toString().trim();
    }
}
