/*
 * Holds four string parameters and appends the non-null ones to a given address as query
 * parameters, in the order sid, id, page, pagesize.
 */
package israel14.mobile.server.model.request;

import com.google.gson.annotations.SerializedName;

import okhttp3.HttpUrl;

public class VodSubCatRequest {
    @SerializedName("sid")
    public String sid;
    @SerializedName("id")
    public String id;
    @SerializedName("page")
    public String page;
    @SerializedName("pagesize")
    public String pagesize;
    /**
     * Paging values are strings and pass through unchanged, so a caller must format numbers
     * itself. For example, page "2" and pagesize "20" add "page=2&pagesize=20" after any sid and
     * id.
     */
    public String getUrlWithParams(String url){
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (this.sid != null){
            urlBuilder.addQueryParameter("sid",this.sid);
        }
        if (this.id != null){
            urlBuilder.addQueryParameter("id",this.id);
        }
        if (this.page != null){
            urlBuilder.addQueryParameter("page",this.page);
        }
        if (this.pagesize != null){
            urlBuilder.addQueryParameter("pagesize",this.pagesize);
        }
        return urlBuilder.build().toString();
    }

}
