// Stand-in for a runtime-permission request library: its global settings (the shared requester
// and whether the app runs as a debuggable build, which turns on the caller's strict checks).
package common;

import request.PermissionRequester;

public final class PermissionConfig {
    public static PermissionRequester requester;
    public static Boolean debuggable;
}
