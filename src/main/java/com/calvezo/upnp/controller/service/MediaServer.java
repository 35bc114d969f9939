/*
 * Runs a small HTTP server on a system-chosen port so a renderer can fetch files the app has
 * offered. The constructor opens the socket, works out the address to give the renderer and starts
 * an accept loop on its own thread; each connection then gets a thread that answers one request
 * and closes. offer adds a path to a shared set that request threads check, and stop closes the
 * socket, which ends the loop.
 */
package com.calvezo.upnp.controller.service;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * HTTP server that lets a renderer fetch a private file of the external storage that the app offered to it:
 * GET /p-&lt;absolute path&gt;. Each request is served on its own thread.
 */
public class MediaServer implements Runnable {

    private static final String PATH_PREFIX = "/p-";

    private final ServerSocket mServerSocket;
    private final String mAddress;
    /**
     * Synchronized because offer runs on app threads while request threads read it.
     */
    private final Set<String> mOffered = Collections.synchronizedSet(new HashSet<String>());

    MediaServer(Context context) throws IOException {
        // Port 0 lets the system pick a free port, read back once for the address.
        mServerSocket = new ServerSocket(0);
        mAddress = getLocalIpAddress(context) + ":" + mServerSocket.getLocalPort();
        new Thread(this, "MediaServer").start();
    }

    /**
     * @return ip:port the renderer can reach
     */
    public String getAddress() {
        return mAddress;
    }

    /**
     * Lets the renderer fetch the file; the server serves no other.
     */
    public void offer(File file) {
        mOffered.add(file.getPath());
    }

    void stop() {
        try {
            mServerSocket.close();
        } catch (IOException ignore) {
        }
    }

    @Override
    public void run() {
        // stop closes the socket, so the pending accept throws and this check then ends the loop.
        while (!mServerSocket.isClosed()) {
            try {
                final Socket socket = mServerSocket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            try {
                                serve(socket);
                            } finally {
                                // Closed in finally after each request, which is why every
                                // response says Connection: close.
                                socket.close();
                            }
                        } catch (Exception ignore) {
                            // a request that failed
                        }
                    }
                }, "MediaServer request").start();
            } catch (Exception ignore) {
                // the server being stopped
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        // request line, e.g. "GET /p-/storage/emulated/0/rec.mp4 HTTP/1.1"
        String[] request = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1")).readLine().split(" ");
        // Decoded so escapes such as %20 match the path on disk; "/p-/storage/emulated/0/rec.mp4"
        // gives the file "/storage/emulated/0/rec.mp4".
        String path = Uri.decode(request[1]);
        File file = new File(path.substring(path.startsWith(PATH_PREFIX) ? PATH_PREFIX.length() : 0));
        OutputStream out = socket.getOutputStream();
        // The check uses getPath, as offer does, so the request must spell the path as it was
        // offered; the canonical path must also lie under external storage, or the answer is 404.
        if (!path.startsWith(PATH_PREFIX) || !file.isFile() || !mOffered.contains(file.getPath())
                || !file.getCanonicalPath().startsWith(Environment.getExternalStorageDirectory().getCanonicalPath())) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
            return;
        }
        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + file.length() + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        // A HEAD request gets the same headers and no body.
        if (!"HEAD".equals(request[0])) {
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[64 * 1024];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
        }
        out.flush();
    }

    private static String getLocalIpAddress(Context context) throws IOException {
        // the renderer is on the Wi-Fi network: its address, not the one of another interface such as mobile data
        int wifi = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
        if (wifi != 0) {
            return (wifi & 0xff) + "." + (wifi >> 8 & 0xff) + "." + (wifi >> 16 & 0xff) + "." + (wifi >>> 24);
        }
        // Without Wi-Fi, the first non-loopback IPv4 address of any interface is used, and
        // loopback as the last resort.
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
        }
        return "127.0.0.1";
    }
}
