// Stand-in for an alert-dialog builder library: the parameters a dialog is built from.
package base;

import android.content.DialogInterface;

public final class AlertParams {
    public CharSequence title;
    public CharSequence[] items;
    public DialogInterface.OnClickListener onItemClick;
}
