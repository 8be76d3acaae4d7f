/*
 * Holds search parameters and turns the non-null ones into query parameters on a given address.
 */
package israel14.mobile.server.model.request;

import com.google.gson.annotations.SerializedName;

import okhttp3.HttpUrl;

public class SearchRequest {
    @SerializedName("sid")
    public String sid;
    @SerializedName("act")
    public String act;
    @SerializedName("key")
    public String key;
    @SerializedName("page")
    public String page;
    public String getUrlWithParams(String url){
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (this.sid != null){
            urlBuilder.addQueryParameter("sid",this.sid);
        }
        if (this.act != null){
            urlBuilder.addQueryParameter("act",this.act);
        }
        if (this.key != null){
            urlBuilder.addQueryParameter("key",this.key);
        }
        if (this.page != null){
            urlBuilder.addQueryParameter("page",this.page);
        }
        return urlBuilder.build().toString();
    }

}
