/*
 * Serialized by Gson as the registration form body, with each field written under the lowercase
 * key in its @SerializedName, such as reEmail as "reemail". By Gson's default, null fields are
 * left out of the JSON.
 */
package israel14.mobile.server.model.request;

import com.google.gson.annotations.SerializedName;

public class RegistrationRequest {
    @SerializedName("name")
    public String name;
    @SerializedName("email")
    public String email;
    @SerializedName("reemail")
    public String reEmail;
    @SerializedName("password")
    public String password;
    @SerializedName("repassword")
    public String rePassword;
    @SerializedName("phonearea")
    public String phoneArea;
    @SerializedName("phone")
    public String phone;
    @SerializedName("referral")
    public String referral;
    @SerializedName("cookiekey")
    public String cookieKey;
    @SerializedName("captcha")
    public String captcha;
    @SerializedName("sid")
    public String sid;
}
