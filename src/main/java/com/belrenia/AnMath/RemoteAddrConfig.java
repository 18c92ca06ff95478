/*
 * Holds settings for connecting to a remote address: a connect mode, the address, and a
 * keep-connected flag, all stored as boxed values that may be null.
 */
package com.belrenia.AnMath;

import java.util.Locale;

public class RemoteAddrConfig {
    Short isConnectTo;
    String remoteAddress;
    Boolean keepConnect;

    public RemoteAddrConfig(Short isConnectTo, String remoteAddress, Boolean keepConnect) {
        this.isConnectTo = isConnectTo;
        this.remoteAddress = remoteAddress;
        this.keepConnect = keepConnect;
    }

    public Short getIsConnectTo() { return this.isConnectTo; }
    /**
     * Normalises on every read by trimming and lower-casing with a fixed US locale; the stored
     * address must be non-null, since it is dereferenced here.
     */
    public String getRemoteAddress() { return this.remoteAddress.trim().toLowerCase(Locale.US); }
    public Boolean getKeepConnect() { return this.keepConnect; }
}
