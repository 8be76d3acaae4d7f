/*
 * Holds three string parameters, sid, cid and cookiekey, and appends the non-null ones to a given
 * address as query parameters.
 */
package israel14.mobile.server.model.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import okhttp3.HttpUrl;

/**
 * Marked Serializable so instances can be written with Java serialization; every field is a
 * String, which is itself serializable.
 */
public class LoadVideoRequest implements Serializable {
    @SerializedName("sid")
    public String sid;
    @SerializedName("cid")
    public String cid;
    @SerializedName("cookiekey")
    public String cookiekey;

    public String getUrlWithParams(String url){
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (this.sid != null){
            urlBuilder.addQueryParameter("sid",this.sid);
        }
        if (this.cid != null){
            urlBuilder.addQueryParameter("cid",this.cid);
        }
        if (this.cookiekey != null){
            urlBuilder.addQueryParameter("cookiekey",this.cookiekey);
        }
        return urlBuilder.build().toString();
    }
}
