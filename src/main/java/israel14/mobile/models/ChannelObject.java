/*
 * Channel record that Gson fills from JSON and that can also go through Java serialization. Each
 * @SerializedName maps a JSON key to a field. Boxed Integer fields stay null when their key is
 * absent. getChannelName picks the display name from the language setting.
 */
package israel14.mobile.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import israel14.mobile.tools.SettingManager;
import israel14.mobile.tools.Tools;

import java.io.Serializable;

public class ChannelObject implements Serializable {
    @SerializedName("_id")
    public String _id;
    @SerializedName("order")
    public Integer order;
    @SerializedName("temp")
    public Integer temp;
    @SerializedName("isradio")
    public Integer isradio;
    @SerializedName("ifshow")
    public Integer ifshow;
    @SerializedName("gid")
    public Integer gid;
    @SerializedName("od")
    public Integer od;
    @SerializedName("odid")
    public Integer odid;
    @SerializedName("txticon")
    public String txticon;
    /**
     * Typed Object, so Gson keeps whatever JSON value arrives here, such as a number, a string or
     * a nested object, without a fixed type.
     */
    @SerializedName("tochannel")
    public Object tochannel;
    @SerializedName("tohdchannel")
    public String tohdchannel;
    @SerializedName("name")
    public String name;
    @SerializedName("import_url")
    public String importUrl;
    @SerializedName("chid")
    public String chid;
    @SerializedName("ishd")
    public Integer ishd;
    @SerializedName("ename")
    public String ename;
    @SerializedName("extra")
    public Integer extra;
    @SerializedName("description")
    public String description;
    @SerializedName("image")
    public String image;
    @SerializedName("isinfav")
    public Integer isinfav;
    @SerializedName("id")
    public Integer id;
    @SerializedName("recordbeforesecond")
    public Integer recordBeforeSecond;
    @SerializedName("recordbefore")
    public Integer recordBefore;

    /**
     * Uses ename only if context is non-null, SettingManager.isHeb() is false, and ename is not
     * null, not empty and not the literal text "null". Otherwise it falls back to name. For
     * example, a null context or ename equal to "null" returns the HTML-processed name. Either
     * string goes through Tools.getTextHtml.
     */
    public String getChannelName(Context context) {
        if (context != null && !new SettingManager(context).isHeb() && ename != null && !ename.equals("") && !ename.equals("null") && ename.length() != 0)
            return Tools.getTextHtml(ename);
        return Tools.getTextHtml(name);
    }
}
