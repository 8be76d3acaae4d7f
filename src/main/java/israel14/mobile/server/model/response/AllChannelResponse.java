/*
 * Holds one channel group parsed by Gson from a server JSON response. The group carries its ids,
 * two names, a radio flag, a logo and its list of channels, and each channel may carry the show
 * attached to it. Every field is public and filled from the JSON key named in its SerializedName
 * annotation. A key that is absent leaves a boxed field null rather than zero. The classes
 * implement Serializable so a parsed group can be written with Java serialization.
 */
package israel14.mobile.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AllChannelResponse implements Serializable {

    @SerializedName("id")
    public Integer id;
    @SerializedName("gname")
    public String gname;
    @SerializedName("egname")
    public String egname;
    @SerializedName("odid")
    public Integer odid;
    @SerializedName("isradio")
    public Integer isradio;
    @SerializedName("logo")
    public String logo;
    /**
     * Stays null when the JSON has no channels key, so readers must check for null before
     * iterating.
     */
    @SerializedName("channels")
    public List<Channel> channels = null;

    public static class Channel implements Serializable {

        @SerializedName("chid")
        public String chid;
        @SerializedName("id")
        public Integer id;
        @SerializedName("isradio")
        public Integer isradio;

        @SerializedName("ishd")
        public Integer ishd;
        @SerializedName("name")
        public String name;
        @SerializedName("ename")
        public String ename;
        @SerializedName("description")
        public String description;
        @SerializedName("recordbefore")
        public Integer recordbefore;
        @SerializedName("recordbeforesecond")
        public Integer recordbeforesecond;
        @SerializedName("recordafter")
        public Integer recordafter;
        @SerializedName("recordaftersecond")
        public Integer recordaftersecond;
        @SerializedName("image")
        public String image;
        @SerializedName("odid")
        public Integer odid;
        @SerializedName("od")
        public Integer od;
        @SerializedName("temp")
        public Integer temp;
        @SerializedName("order")
        public Integer order;
        @SerializedName("showid")
        public String showid;
        @SerializedName("show")
        public Show show;
        @SerializedName("gid")
        public Integer gid;
        @SerializedName("isinfav")
        public Integer isinfav;
        @SerializedName("ifshow")
        public Integer ifshow;
        @SerializedName("import_url")
        public String importUrl;
        @SerializedName("txticon")
        public String txticon;
        /**
         * Declared as Object, so Gson fills it with whatever JSON shape arrives: a map, a list, a
         * string, a Double for any number, or a boolean.
         */
        @SerializedName("tochannel")
        public Object tochannel;
        @SerializedName("extra")
        public Integer extra;
        @SerializedName("tohdchannel")
        public String tohdchannel;
        /**
         * Has no SerializedName, so Gson maps it from a JSON key named exactly active; when that
         * key is missing it keeps the empty string set by the constructor.
         */
        public String active;

        /**
         * Gson builds Channel through this no-argument constructor, so active starts as an empty
         * string instead of null and only a JSON value replaces it.
         */
        public Channel() {
            active = "";
        }

        /**
         * Show record whose numeric fields are boxed Integers, so an absent key reads as null and
         * unboxing it without a check throws NullPointerException.
         */
        public static class Show implements Serializable {
            @SerializedName("name")
            public String name;
            @SerializedName("description")
            public String description;
            @SerializedName("year")
            public String year;
            @SerializedName("genre")
            public String genre;
            @SerializedName("channel")
            public Integer channel;
            @SerializedName("time")
            public String time;
            @SerializedName("weekno")
            public Integer weekno;
            @SerializedName("wday")
            public Integer wday;
            @SerializedName("rdatetime")
            public Integer rdatetime;
            @SerializedName("lengthtime")
            public Integer lengthtime;
            @SerializedName("star")
            public Integer star;
            @SerializedName("startotal")
            public Integer startotal;
            @SerializedName("rdate")
            public Integer rdate;
        }

    }

}
