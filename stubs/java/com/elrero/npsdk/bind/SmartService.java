package com.elrero.npsdk.bind;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the terminal SDK's SmartService (no registry serves the SDK): instead of binding
 * to the terminal's device service, it connects to TerminalDevice, the stand-in for that service,
 * and reports the connection on the main thread as a bind would.
 */
public class SmartService {

    private static SmartService instance;

    private final TerminalDevice device = new TerminalDevice();
    private IServiceConnector connector;

    public static synchronized SmartService getInstance() {
        if (instance == null) {
            instance = new SmartService();
        }
        return instance;
    }

    /**
     * The device service behind this connection, for a test to play the terminal.
     */
    public TerminalDevice getDevice() {
        return device;
    }

    public void register(Context context, final IServiceConnector connector) {
        this.connector = connector;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (SmartService.this.connector == connector) {
                    connector.onServiceConnected(device);
                }
            }
        });
    }

    public void unregister() {
        IServiceConnector connected = connector;
        connector = null;
        if (connected != null) {
            connected.onServiceDisconnected();
        }
    }
}
