/*
 * Dialog button handler that only dismisses its dialog, whichever button was pressed.
 */
package app.billing.ui;

import android.content.DialogInterface;

/**
 * ダイアログを閉じるだけのリスナー
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    /**
     * One shared instance serves every dialog, since the listener holds no state.
     */
    public static final DismissClickListener instance = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // ダイアログを閉じる
        dialogInterface.dismiss();
    }
}
