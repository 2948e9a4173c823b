package br.com.pelranix.library.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Simple message dialogs with a single OK button.
 */
public class MessageUtils {

    public static void alertDialog(Context context, String mensagem) {
        alertDialog(context, mensagem, null);
    }

    public static void alertDialog(Context context, int mensagem) {
        alertDialog(context, context.getString(mensagem), null);
    }

    /**
     * @param ok called when OK is pressed; the dialog closes in any case
     */
    public static void alertDialog(Context context, String mensagem, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(context)
                .setMessage(mensagem)
                .setPositiveButton(android.R.string.ok, ok)
                .show();
    }
}
