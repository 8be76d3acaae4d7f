/*
 * Holds one category. Both setters decode HTML in the names, getName picks the Hebrew or English
 * name by the language setting at call time, and the channel list is a mutable ArrayList that
 * callers fill and sort in place.
 */
package israel14.mobile.models;

import android.content.Context;
import android.text.Html;

import israel14.mobile.tools.SettingManager;

import java.util.ArrayList;

/**
 * One channel category and its channels.
 */
public class SetgetAllChannels {
    String name = "";
    /**
     * Stays null until setEname is called, and getName then falls back to name.
     */
    private String ename;
    ArrayList<SetgetSubchannels> subchannelsList = new ArrayList<>();
    public String getName(Context activity) {
        SettingManager settingManager = new SettingManager(activity);
        // Example: with the Hebrew setting off and ename "News", this returns "News"; if ename is
        // "" or "null", or the Hebrew setting is on, it returns name.
        if (!settingManager.isHeb() && ename != null && !ename.equals("") && !ename.equals("null") && ename.length() != 0)
            return ename;
        return name;
    }
    public void setName(String name) {
        // Html.fromHtml turns markup into plain text, so an entity such as "&amp;" is stored as
        // "&".
        this.name = Html.fromHtml(name).toString();
    }
    public void setEname(String ename) {
        this.ename = Html.fromHtml(ename).toString();
    }
    public ArrayList<SetgetSubchannels> getSubchannelsList() {
        return subchannelsList;
    }
    public void setSubchannelsList(ArrayList<SetgetSubchannels> subchannelsList) {
        this.subchannelsList = subchannelsList;
    }
}
