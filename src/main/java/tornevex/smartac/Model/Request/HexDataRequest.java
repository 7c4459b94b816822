/*
 * Request model that carries one hex string alongside the inherited apiuri.
 */
package tornevex.smartac.Model.Request;

public class HexDataRequest extends BaseRequest {
    String hex;

    public String getHex() {
        return hex;
    }

    public void setHex(String hex) {
        this.hex = hex;
    }
}
