/*
 * Holds contact-form fields. getUrlWithParams appends name, email, subject and message to a given
 * address in that order, skipping any that are null.
 */
package israel14.mobile.server.model.request;

import com.google.gson.annotations.SerializedName;

import okhttp3.HttpUrl;

public class SendContactRequest {
    @SerializedName("name")
    public String name;
    @SerializedName("email")
    public String email;
    @SerializedName("subject")
    public String subject;
    @SerializedName("message")
    public String message;

    /**
     * The whole message text goes into the address, percent-encoded, so its length adds directly
     * to the URL length. A url that HttpUrl.parse rejects makes newBuilder throw.
     */
    public String getUrlWithParams(String url){
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (this.name != null){
            urlBuilder.addQueryParameter("name",this.name);
        }
        if (this.email != null){
            urlBuilder.addQueryParameter("email",this.email);
        }
        if (this.subject != null){
            urlBuilder.addQueryParameter("subject",this.subject);
        }
        if (this.message != null){
            urlBuilder.addQueryParameter("message",this.message);
        }
        return urlBuilder.build().toString();
    }
}
