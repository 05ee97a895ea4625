// Stand-in for a runtime-permission request library: its permission name constants. Every String
// field here counts as a permission that may be requested at run time (callers read them by reflection).
package permission;

public final class PermissionNames {
    public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    public static final String[] storageGroup = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
}
