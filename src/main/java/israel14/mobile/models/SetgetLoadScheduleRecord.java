/*
 * Holds one schedule or recording entry as strings, each starting as "" and stored unchanged by
 * its setter. A seen flag and a seen position can be set and read back alongside it. Unlike
 * SetgetEpisodes, the name here is not HTML-decoded and has no language choice.
 */
package israel14.mobile.models;

/**
 * One programme of a channel's schedule or recordings.
 */
public class SetgetLoadScheduleRecord {
    String channel = "";
    /**
     * rdate and rdatetime are separate fields, and only rdatetime has a getter.
     */
    String rdate = "";
    String rdatetime = "";
    String name = "";
    /**
     * lengthtime and time are kept as text, so any arithmetic on them needs parsing by the caller.
     */
    String lengthtime = "";
    String time = "";
    String wday = "";
    String weekno = "";
    String description = "";
    String genre = "";
    String star = "";
    String startotal = "";
    /**
     * isinfav, isradio, ishd and isplaying are string flags and are compared as text.
     */
    String isinfav = "";
    String isradio = "";
    String ishd = "";
    String isplaying = "";
    String showpic = "";
    String logo = "";
    public void setChannel(String channel) {
        this.channel = channel;
    }
    public void setRdate(String rdate) {
        this.rdate = rdate;
    }
    /**
     * Unix seconds.
     */
    public String getRdatetime() {
        return rdatetime;
    }
    public void setRdatetime(String rdatetime) {
        this.rdatetime = rdatetime;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getLengthtime() {
        return lengthtime;
    }
    public void setLengthtime(String lengthtime) {
        this.lengthtime = lengthtime;
    }
    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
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
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getGenre() {
        return genre;
    }
    public void setGenre(String genre) {
        this.genre = genre;
    }
    public String getStar() {
        return star;
    }
    public void setStar(String star) {
        this.star = star;
    }
    public void setStartotal(String startotal) {
        this.startotal = startotal;
    }
    public String getIsinfav() {
        return isinfav;
    }
    public void setIsinfav(String isinfav) {
        this.isinfav = isinfav;
    }
    public void setIsradio(String isradio) {
        this.isradio = isradio;
    }
    public void setIshd(String ishd) {
        this.ishd = ishd;
    }
    public String getIsplaying() {
        return isplaying;
    }
    public void setIsplaying(String isplaying) {
        this.isplaying = isplaying;
    }
    public String getShowpic() {
        return showpic;
    }
    public void setShowpic(String showpic) {
        this.showpic = showpic;
    }
    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * No schedule setter touches these, so a new record starts unseen at position 0.
     */
    private boolean isAlreadySeen=false;
    private int seenPos=0;

    public void isAlreadySeen(boolean alreadySeen) {
        isAlreadySeen = alreadySeen;
    }

    public boolean isAlreadySeen() {
        return isAlreadySeen;
    }

    public void seenPos(int pos) {
        seenPos = pos;
    }

    /**
     * Returns the last value passed to seenPos(int), or 0 if none was.
     */
    public int seenPos() {
        return seenPos;
    }
}
