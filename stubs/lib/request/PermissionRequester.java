// Stand-in for a runtime-permission request library: the piece that asks the system for
// permissions and hands the answer to the caller's callback.
package request;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import common.LicenseStore;

import java.util.ArrayList;
import java.util.List;

public final class PermissionRequester {
    public final int requestCode;
    public final int mode;

    public PermissionRequester(int requestCode, int mode) {
        this.requestCode = requestCode;
        this.mode = mode;
    }

    // Everything asked for is already granted: answer at once.
    public void deliverGranted(Activity activity, List<String> perms, List<String> granted, boolean all, LicenseStore callback) {
        callback.onGranted(granted, all);
    }

    // Adds a headless fragment to the activity; it asks for the permissions and receives the answer.
    public void launchRequest(Activity activity, LicenseStore callback, List<String> perms) {
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, "permission_request").commit();
        activity.getFragmentManager().executePendingTransactions();
        fragment.requestPermissions(perms.toArray(new String[0]), requestCode);
    }

    public static final class RequestFragment extends Fragment {
        LicenseStore callback;

        public RequestFragment() {
            setRetainInstance(true);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (int i = 0; i < permissions.length; i++) {
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    // no rationale to show after a denial means "don't ask again" was chosen
                    if (!shouldShowRequestPermissionRationale(permissions[i])) never = true;
                }
            }
            LicenseStore target = callback;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (target == null) return;
            if (!granted.isEmpty()) target.onGranted(granted, denied.isEmpty());
            if (!denied.isEmpty()) target.onDenied(denied, never);
        }
    }
}
