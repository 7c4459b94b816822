/*
 * Holds one status string behind a plain getter and setter.
 */
package tornevex.smartac.Model;

public class EmailData {

    String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
