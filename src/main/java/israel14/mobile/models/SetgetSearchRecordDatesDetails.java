/*
 * Holds one programme found by the recordings search as sixteen string fields, each starting as
 * the empty string. Setters store the text as given, with no HTML decoding or parsing, so dates,
 * times and flags stay in whatever form the caller supplies.
 */
package israel14.mobile.models;

/**
 * One recorded programme found by a search.
 */
public class SetgetSearchRecordDatesDetails {
    String channel = "";
    String rdatetime = "";
    String channelname = "";
    String logo = "";
    /**
     * The isinfav and isradio flags are plain strings, not booleans, so any text the caller sets
     * is kept unchanged.
     */
    String isinfav = "";
    /**
     * Date, weekday, week number and time are separate fields that are not derived from one
     * another. Setting date leaves wday and weekno as they were.
     */
    String date = "";
    String showpic = "";
    String wday = "";
    String weekno = "";
    String name = "";
    String time = "";
    String description = "";
    String genre = "";
    String isradio = "";
    String lengthtime = "";
    String star = "";
    public String getChannel() {
        return channel;
    }
    public void setChannel(String channel) {
        this.channel = channel;
    }
    public String getRdatetime() {
        return rdatetime;
    }
    public void setRdatetime(String rdatetime) {
        this.rdatetime = rdatetime;
    }
    public String getChannelname() {
        return channelname;
    }
    public void setChannelname(String channelname) {
        this.channelname = channelname;
    }
    public String getLogo() {
        return logo;
    }
    public void setLogo(String logo) {
        this.logo = logo;
    }
    public String getIsinfav() {
        return isinfav;
    }
    public void setIsinfav(String isinfav) {
        this.isinfav = isinfav;
    }
    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public String getShowpic() {
        return showpic;
    }
    public void setShowpic(String showpic) {
        this.showpic = showpic;
    }
    public String getWday() {
        return wday;
    }
    public void setWday(String wday) {
        this.wday = wday;
    }
    public void setWeekno(String weekno) {
        this.weekno = weekno;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setGenre(String genre) {
        this.genre = genre;
    }
    public void setIsradio(String isradio) {
        this.isradio = isradio;
    }
    public void setLengthtime(String lengthtime) {
        this.lengthtime = lengthtime;
    }
    public void setStar(String star) {
        this.star = star;
    }
}
