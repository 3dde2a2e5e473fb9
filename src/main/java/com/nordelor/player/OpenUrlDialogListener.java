/*
 * Reads a URL from the EditText in the given view and passes it to openUrl. When the field is
 * empty, it shows a toast instead.
 */
package com.nordelor.player;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

class OpenUrlDialogListener implements android.content.DialogInterface.OnClickListener {
    final PadDownloadActivityNew activity;
    private final View view;

    OpenUrlDialogListener(PadDownloadActivityNew padDownloadActivityNew, View v) {
        this.activity = padDownloadActivityNew;
        this.view = v;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        EditText text = (EditText) this.view.findViewById(R.id.open_cool_url_edit_text);

        String url = text.getText().toString();
        // Only the exact empty string is rejected. A value of "  " is not equal to "", so it is
        // dismissed and passed to openUrl unchanged.
        if (url == null || url.equals("")) {
            Toast.makeText(this.activity, R.string.toast_input_null, Toast.LENGTH_SHORT).show();
        } else {
            dialog.dismiss();
            this.activity.openUrl(url);
        }
    }
}
