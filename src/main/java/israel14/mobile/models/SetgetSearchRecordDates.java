/*
 * Holds one channel's group in the recordings search results: the channel's identity strings and a
 * list of SetgetSearchRecordDatesDetails rows, one per matching programme. Each string field
 * starts as the empty string and the list starts empty, so the getters return non-null values
 * unless a setter stores null.
 */
package israel14.mobile.models;

import java.util.ArrayList;

/**
 * The recorded search hits of one channel.
 */
public class SetgetSearchRecordDates {
    String isselected = "";
    String channelname = "";
    String channel_logo = "";
    String chid = "";
    String odid = "";
    /**
     * The getter hands out this same list instance, so sorting or appending through it changes
     * this object. The setter replaces the reference and does not copy the list it is given.
     */
    ArrayList<SetgetSearchRecordDatesDetails> setgetSearchRecordDatesDetailsArrayList = new ArrayList<>();
    public String getIsselected() {
        return isselected;
    }
    public void setIsselected(String isselected) {
        this.isselected = isselected;
    }
    public String getChannelname() {
        return channelname;
    }
    public void setChannelname(String channelname) {
        this.channelname = channelname;
    }
    public String getChannel_logo() {
        return channel_logo;
    }
    public void setChannel_logo(String channel_logo) {
        this.channel_logo = channel_logo;
    }
    public String getChid() {
        return chid;
    }
    public void setChid(String chid) {
        this.chid = chid;
    }
    public void setOdid(String odid) {
        this.odid = odid;
    }
    /**
     * The stored list itself, so callers can sort it and append to it.
     */
    public ArrayList<SetgetSearchRecordDatesDetails> getSetgetSearchRecordDatesDetailsArrayList() {
        return setgetSearchRecordDatesDetailsArrayList;
    }
    public void setSetgetSearchRecordDatesDetailsArrayList(ArrayList<SetgetSearchRecordDatesDetails> setgetSearchRecordDatesDetailsArrayList) {
        this.setgetSearchRecordDatesDetailsArrayList = setgetSearchRecordDatesDetailsArrayList;
    }
}
