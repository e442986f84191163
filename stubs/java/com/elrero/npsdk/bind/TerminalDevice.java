package com.elrero.npsdk.bind;

import android.os.IBinder;
import android.os.RemoteException;

import com.elrero.npsdk.api.IServiceManager;
import com.elrero.npsdk.scanner.IScanEventListener;
import com.elrero.npsdk.scanner.IScannerService;

/**
 * Stand-in for the terminal's device service (a device, not rebuilt here): it serves only the
 * scanner (service number 2), whose reads a test triggers with Scanner.scan.
 */
public class TerminalDevice implements IServiceManager {

    public static final int SERVICE_SCANNER = 2;

    private final Scanner scanner = new Scanner();

    @Override
    public IBinder getService(int type) {
        return type == SERVICE_SCANNER ? scanner : null;
    }

    public Scanner getScanner() {
        return scanner;
    }

    public static class Scanner extends IScannerService.Stub {

        private IScanEventListener listener;

        @Override
        public int initScanner() {
            return 0;
        }

        @Override
        public void setScanListener(IScanEventListener listener) {
            this.listener = listener;
        }

        @Override
        public void removeScanListener() {
            listener = null;
        }

        @Override
        public int destoryScanner() {
            return 0;
        }

        /**
         * The scanner reads a code and sends it to the listener, as the device does.
         */
        public void scan(int codeType, String code) throws RemoteException {
            if (listener != null) {
                listener.onScan(codeType, code);
            }
        }
    }
}
