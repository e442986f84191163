package com.elrero.npsdk.api;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for the terminal SDK's service manager (no registry serves the SDK): hands out the
 * binder of one of the terminal's device services by its number (2: the scanner).
 */
public interface IServiceManager {

    IBinder getService(int type) throws RemoteException;
}
