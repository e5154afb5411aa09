// Stand-in for AndroidNetworkTools Ping (not served here): one InetAddress.isReachable check.
package com.stealthcopter.networktools;

import com.stealthcopter.networktools.ping.PingResult;

import java.io.IOException;
import java.net.InetAddress;

public class Ping {
    private final String address;
    private int timeOutMillis = 1000;

    private Ping(String address) {
        this.address = address;
    }

    public static Ping onAddress(String address) {
        return new Ping(address);
    }

    public Ping setTimeOutMillis(int timeOutMillis) {
        this.timeOutMillis = timeOutMillis;
        return this;
    }

    /**
     * Throws UnknownHostException when the address is not a resolvable host name or IP.
     */
    public PingResult doPing() throws IOException {
        PingResult result = new PingResult();
        result.isReachable = InetAddress.getByName(address).isReachable(timeOutMillis);
        return result;
    }
}
