/*
 * Gson target for a time reply whose nested result carries one position. Both classes are
 * Serializable, so the parsed object can be passed whole.
 */
package israel14.mobile.models.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimeResponse implements Serializable {
    @SerializedName("error")
    public Integer error;
    @SerializedName("result")
    public Result result;
    public static class Result implements Serializable{
        @SerializedName("position")
        public Integer position;
    }
}
