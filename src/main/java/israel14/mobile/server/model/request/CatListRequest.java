/*
 * Carries the parameters of a category-list query and turns them into a GET address.
 * getUrlWithParams appends each non-null field as a query parameter under the same name Gson uses
 * for it.
 */
package israel14.mobile.server.model.request;

import com.google.gson.annotations.SerializedName;

import okhttp3.HttpUrl;

public class CatListRequest {
    @SerializedName("sid")
    public String sid;
    @SerializedName("id")
    public String id;
    @SerializedName("gs")
    public String gs;
    @SerializedName("page")
    public String page;
    @SerializedName("pagesize")
    public String pagesize;

    /**
     * Parameters go in the order sid, id, gs, page, pagesize. An empty string still yields a bare
     * "gs=" style pair, while null leaves the name out entirely.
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
        if (this.gs != null){
            urlBuilder.addQueryParameter("gs",this.gs);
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
