package com.elrero.npsdk.bind;

import com.elrero.npsdk.api.IServiceManager;

/**
 * Stand-in for the terminal SDK's connection callback (no registry serves the SDK).
 */
public interface IServiceConnector {

    void onServiceConnected(IServiceManager manager);

    void onServiceDisconnected();
}
