// Stand-in for AndroidNetworkTools PingResult (not served here): whether the address answered.
package com.stealthcopter.networktools.ping;

public class PingResult {
    public boolean isReachable;
}
