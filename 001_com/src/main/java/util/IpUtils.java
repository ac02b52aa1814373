package util;

/**
 * Checks on the host part of an address.
 */
public final class IpUtils {

    private IpUtils() {
    }

    /** An IPv6 literal, without brackets: hex groups and colons (an IPv4 tail allowed). */
    public static boolean isIpv6(String host) {
        return host != null && host.indexOf(':') >= 0 && host.matches("[0-9a-fA-F:.]+");
    }

    /** A host name, an IPv4 address or an IPv6 literal. */
    public static boolean isValidHost(String host) {
        return isIpv6(host) || (host != null && host.matches("[A-Za-z0-9]([A-Za-z0-9._-]*[A-Za-z0-9])?"));
    }
}
