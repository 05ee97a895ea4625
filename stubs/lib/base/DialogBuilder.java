// Stand-in for an alert-dialog builder library: collects AlertParams and builds the dialog
// with the platform's AlertDialog.Builder.
package base;

import android.app.AlertDialog;
import android.content.Context;

public final class DialogBuilder {
    public final Context context;
    public final AlertParams params = new AlertParams();

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialog create() {
        return new AlertDialog.Builder(context)
                .setTitle(params.title)
                .setItems(params.items, params.onItemClick)
                .create();
    }
}
