// Stand-in for an app-update library: its download service, of which only the flag
// "an update package is downloading now" is used. Nothing here downloads, so it stays false.
package com.xuexiang.xupdate.service;

public final class DownloadService {
    public static boolean running = false;
}
