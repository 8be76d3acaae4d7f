/*
 * Holds schedule query parameters and appends the non-null ones to a base address with OkHttp's
 * URL builder. Callers fill the public fields before calling getUrlWithParams. The method only
 * reads them, so one instance can be applied to several addresses.
 */
package israel14.mobile.server.model.request;

import com.google.gson.annotations.SerializedName;

import okhttp3.HttpUrl;

public class SchRequest {
    @SerializedName("sid")
    public String sid;
    @SerializedName("cid")
    public String cid;
    @SerializedName("date")
    public String date;
    @SerializedName("recordwithdate")
    public String recordwithdate;
    @SerializedName("record")
    public String record;
    @SerializedName("withdescription")
    public String withdescription;
    @SerializedName("page")
    public String page;
    @SerializedName("locale")
    public String locale;


    /**
     * The append order differs from the declaration order: withdescription and page come before
     * record, and locale is last. With sid "5", record "1" and page "2", the result ends
     * "?sid=5&page=2&record=1". If url does not parse, HttpUrl.parse returns null and newBuilder
     * throws a NullPointerException.
     */
    public String getUrlWithParams(String url){
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (this.sid != null){
            urlBuilder.addQueryParameter("sid",this.sid);
        }
        if (this.cid != null){
            urlBuilder.addQueryParameter("cid",this.cid);
        }
        if (this.date != null){
            urlBuilder.addQueryParameter("date",this.date);
        }
        if (this.recordwithdate != null){
            urlBuilder.addQueryParameter("recordwithdate",this.recordwithdate);
        }
        if (this.withdescription != null){
            urlBuilder.addQueryParameter("withdescription",this.withdescription);
        }
        if (this.page != null){
            urlBuilder.addQueryParameter("page",this.page);
        }
        if (this.record != null){
            urlBuilder.addQueryParameter("record",this.record);
        }
        if (this.locale != null){
            urlBuilder.addQueryParameter("locale",this.locale);
        }
        return urlBuilder.build().toString();
    }

}
