/* Stand-in for the ad configuration of the ad layer (see ads.AdsManager): the provider key. */
package adconfig;

public class AdsConfig {
    public static String getAdmobProvider() {
        return "admob";
    }
}
