/*
 * Builds a dialog with no title around a layout resource; getInstance makes a new dialog on every
 * call and never reuses one.
 */
package com.sx.downlib.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

/**
 * The delete dialog: a plain dialog showing the given layout.
 */
public class DeleteDialog extends Dialog {

    private DeleteDialog(Activity activity, int layout) {
        super(activity);
        // requestWindowFeature must come before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
    }

    public static DeleteDialog getInstance(Activity activity, int layout) {
        return new DeleteDialog(activity, layout);
    }
}
