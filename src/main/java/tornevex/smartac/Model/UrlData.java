/*
 * Holds one package-private link_url string, exposed through a getter and no setter.
 */
package tornevex.smartac.Model;

public class UrlData {

    String link_url;

    public String getLink_url() {
        return link_url;
    }
}
