/*
 * Holds the apiuri string, which EmailRequest and HexDataRequest inherit.
 */
package tornevex.smartac.Model.Request;

public class BaseRequest {
    String apiuri;

    public String getApiuri() {
        return apiuri;
    }

    public void setApiuri(String apiuri) {
        this.apiuri = apiuri;
    }
}
