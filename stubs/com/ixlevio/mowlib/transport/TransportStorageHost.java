// Replacement of mowlib's TransportStorageHost, written from the mod's calls.
package com.ixlevio.mowlib.transport;

/** The owner of a {@link TransportStorage}: gives its capacity and hears of committed changes. */
public interface TransportStorageHost {
    int getCapacity(TransportType<?> type);

    void onStorageChanged(TransportType<?> type);
}
