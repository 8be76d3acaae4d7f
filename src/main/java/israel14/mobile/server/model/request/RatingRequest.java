/*
 * Collects rating parameters and builds a GET address from them. Callers set the public fields
 * directly, then getUrlWithParams reads them in a fixed order. Fields left null are omitted, so
 * only the ids a caller fills in, tvshowid, vodid or both, appear in the address.
 */
package israel14.mobile.server.model.request;

import com.google.gson.annotations.SerializedName;

import okhttp3.HttpUrl;

public class RatingRequest {
    @SerializedName("sid")
    public String sid;
    @SerializedName("tostar")
    public String tostar;
    @SerializedName("tvshowid")
    public String tvshowid;
    @SerializedName("vodid")
    public String vodid;
    @SerializedName("rdatetime")
    public String rdatetime;

    /**
     * Appends sid, tostar, tvshowid, vodid and rdatetime, each only when it is non-null. A url that
     * HttpUrl.parse rejects makes newBuilder throw.
     */
    public String getUrlWithParams(String url){
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        // addQueryParameter percent-encodes each value, so a value such as "a&b" is sent as
        // "a%26b" and cannot split into two parameters.
        if (this.sid != null){
            urlBuilder.addQueryParameter("sid",this.sid);
        }
        if (this.tostar != null){
            urlBuilder.addQueryParameter("tostar",this.tostar);
        }
        if (this.tvshowid != null){
            urlBuilder.addQueryParameter("tvshowid",this.tvshowid);
        }
        if (this.vodid != null){
            urlBuilder.addQueryParameter("vodid",this.vodid);
        }
        if (this.rdatetime != null){
            urlBuilder.addQueryParameter("rdatetime",this.rdatetime);
        }
        return urlBuilder.build().toString();
    }
}
