/*
 * Serves a line-based text protocol on a server socket so that a client that found the device over
 * mDNS can ask for the signed-in account ID or the device's readable name. run() handles one
 * client at a time: it answers each recognized line with one reply line and goes back to accept
 * only after that client disconnects. The loop ends only when another thread closes the server
 * socket; the blocked accept then throws, the outer catch logs it, and the loop condition fails.
 */
package com.prirerex.Android.proofing;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class MDnsSocketListenerRunnable implements Runnable {
    private final ServerSocket _socket;
    private final String _deviceName;
    /**
     * Fetched once when the runnable is built; each getAccount request reads the current profile
     * through it.
     */
    private final AdobeUXAuthManager _uxAuthManager = AdobeUXAuthManager.getSharedAuthManager();

    public MDnsSocketListenerRunnable(ServerSocket socket, String deviceName) {
        _socket = socket;
        _deviceName = deviceName;
    }

    @Override
    public void run() {
        while (!_socket.isClosed()) {
            DpsLog.d(DpsLogCategory.PROOFING, "Listening for client connections on port %d", _socket.getLocalPort());
            BufferedReader in = null;
            PrintWriter out = null;
            try {
                // Blocks until a client connects; the next client is not accepted until this one's
                // inner loop ends and the finally block has run.
                Socket client = _socket.accept();
                DpsLog.d(DpsLogCategory.PROOFING, "Connected to client %s", client);
                in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // Autoflush is on so each println reply reaches the client at once instead of
                // waiting in the buffer.
                out = new PrintWriter(client.getOutputStream(), true);
                // isConnected() stays true after close(), so the closed state is checked as well.
                while (client.isConnected() && !client.isClosed()) {
                    try {
                        String text = in.readLine();
                        // A null line means end of stream, so the client closed its side; closing
                        // here makes the loop condition false, and continue then leaves the loop.
                        if (text == null) {
                            DpsLog.d(DpsLogCategory.PROOFING, "No more client commands. Closing client connection.");
                            client.close();
                            continue;
                        }
                        switch (text) {
                            case "getAccount":
                                String account = _uxAuthManager.getUserProfile().getAdobeID();
                                DpsLog.d(DpsLogCategory.PROOFING, "getAccount: %s", account);
                                out.println(account);
                                break;
                            case "getDeviceName":
                                DpsLog.d(DpsLogCategory.PROOFING, "getDeviceName: %s", _deviceName);
                                out.println(_deviceName);
                                break;
                            // Unknown commands are only logged; nothing is written back to the
                            // client.
                            default:
                                DpsLog.w(DpsLogCategory.PROOFING, "Unrecognized command %s", text);
                                break;
                        }
                    } catch (IOException e) {
                        DpsLog.e(DpsLogCategory.PROOFING, e);
                        // Closing the client on a read error ends this client's loop; if close
                        // itself throws, the outer catch logs it.
                        if (!client.isClosed())
                            client.close();
                    }
                }
            } catch (IOException e) {
                DpsLog.e(DpsLogCategory.PROOFING, e);
            } finally {
                // Runs for every client, even after errors, so its streams are closed before the
                // next accept; in is still null when accept itself failed.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        DpsLog.e(DpsLogCategory.PROOFING, e);
                    }
                }
                if (out != null)
                    out.close();
            }
        }
        DpsLog.d(DpsLogCategory.PROOFING, "Socket connection closed on port %d", _socket.getLocalPort());
    }
}
