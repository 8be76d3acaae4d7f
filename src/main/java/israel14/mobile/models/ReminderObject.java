/*
 * Reminder record that Gson fills from JSON, holding a nested ShowObject. Both classes are
 * Serializable, so a reminder can be passed whole with Java serialization.
 */
package israel14.mobile.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReminderObject implements Serializable {
    @SerializedName("_id")
    public String _id;
    @SerializedName("channel")
    public Integer channel;
    @SerializedName("uid")
    public String uid;
    @SerializedName("rdatetime")
    public Long rdatetime;
    @SerializedName("id")
    public String id;
    @SerializedName("isActive")
    public Boolean isActive;
    @SerializedName("isHidden")
    public Boolean isHidden;
    @SerializedName("show")
    public ShowObject show;
    @Expose
    public ChannelObject channelObject;

    /**
     * Static nested class, so an instance holds no reference to an enclosing ReminderObject and
     * Gson can create it on its own.
     */
    public static class ShowObject implements Serializable {
        @SerializedName("weekno")
        public Integer weekno;
        @SerializedName("genre")
        public String genre;
        /**
         * Here the JSON key _id fills the field named id, unlike the outer class, where _id and id
         * are separate fields.
         */
        @SerializedName("_id")
        public String id;
        @SerializedName("channel")
        public Integer channel;
        @SerializedName("year")
        public String year;
        @SerializedName("rdate")
        public Integer rdate;
        @SerializedName("lengthtime")
        public Integer lengthtime;
        @SerializedName("name")
        public String name;
        @SerializedName("wday")
        public Integer wday;
        @SerializedName("description")
        public String description;
        @SerializedName("time")
        public String time;
        @SerializedName("rdatetime")
        public Long rdatetime;
    }
}
