/*
 * Stand-in for the sdk3rd social platform setup (ezy.sdk3rd.social, not served by a registry):
 * there is no platform to configure.
 */
package ezy.sdk3rd.social;

public class PlatformConfig {
    public static void usePayments() {
    }
}
