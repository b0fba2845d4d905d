/*
 * Stand-in for the sdk3rd web page share media (ezy.sdk3rd.social, not served by a registry).
 */
package ezy.sdk3rd.social.share.media;

public class MoWeb {
    public final String url;

    public MoWeb(String url) {
        this.url = url;
    }
}
