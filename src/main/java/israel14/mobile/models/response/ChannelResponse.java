/*
 * Gson target for a channel reply: JSON "error" maps to an Integer, "result" to a ChannelObject.
 */
package israel14.mobile.models.response;

import com.google.gson.annotations.SerializedName;

import israel14.mobile.models.ChannelObject;

public class ChannelResponse {

        @SerializedName("error")
        public Integer error;
        @SerializedName("result")
        public ChannelObject result;

}
