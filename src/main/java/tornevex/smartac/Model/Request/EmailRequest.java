/*
 * Request model that adds an image URL, a recipient string and a user id to the inherited apiuri,
 * each stored as a plain string with a getter and a setter.
 */
package tornevex.smartac.Model.Request;

public class EmailRequest extends BaseRequest {

    String image_url;
    String sendto;
    String user_id;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getSendto() {
        return sendto;
    }

    public void setSendto(String sendto) {
        this.sendto = sendto;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
