/*
 * Holds favourite-list parameters and renders them as query parameters on a given address. Each
 * public field is sent only when non-null, under the key its SerializedName gives.
 */
package israel14.mobile.server.model.request;

import com.google.gson.annotations.SerializedName;

import okhttp3.HttpUrl;

public class FavoriteRequest {
    @SerializedName("sid")
    public String sid;
    @SerializedName("stfor")
    public String stfor;
    @SerializedName("act")
    public String act;
    @SerializedName("ch")
    public String ch;
    /**
     * The Java name differs from the wire name: both Gson and getUrlWithParams use "datetime".
     */
    @SerializedName("datetime")
    public String dateTime;
    @SerializedName("vodid")
    public String vodid;

    public String getUrlWithParams(String url){
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (this.sid != null){
            urlBuilder.addQueryParameter("sid",this.sid);
        }
        if (this.stfor != null){
            urlBuilder.addQueryParameter("stfor",this.stfor);
        }
        if (this.act != null){
            urlBuilder.addQueryParameter("act",this.act);
        }
        if (this.ch != null){
            urlBuilder.addQueryParameter("ch",this.ch);
        }
        if (this.dateTime != null){
            urlBuilder.addQueryParameter("datetime",this.dateTime);
        }
        if (this.vodid != null){
            urlBuilder.addQueryParameter("vodid",this.vodid);
        }
        return urlBuilder.build().toString();
    }
}
