/*
 * Holds one version string behind a plain getter and setter.
 */
package tornevex.smartac.Model;

public class AppVerData {

    String ver;

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
