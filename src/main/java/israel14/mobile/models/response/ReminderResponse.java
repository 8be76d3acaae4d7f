/*
 * Gson targets for reminder replies: Add reads a single ReminderObject result, while Get reads a
 * list of them. Both read "error" as an Integer, which stays null when the key is absent.
 */
package israel14.mobile.models.response;

import com.google.gson.annotations.SerializedName;

import israel14.mobile.models.ReminderObject;

import java.util.List;

public class ReminderResponse {
        public static class Add{
                @SerializedName("error")
                public Integer error;
                @SerializedName("result")
                public ReminderObject result;

        }
        public static class Get{
                @SerializedName("error")
                public Integer error;
                @SerializedName("result")
                public List<ReminderObject> result;
        }
}
