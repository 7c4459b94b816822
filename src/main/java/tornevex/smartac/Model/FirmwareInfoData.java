/*
 * Holds one version string behind a getter and setter.
 */
package tornevex.smartac.Model;

public class FirmwareInfoData {
    String version;
    public void setVersion(String version){
        this.version = version;
    }
    public String getVersion(){
        return version;
    }
}
