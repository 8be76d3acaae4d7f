/*
 * Mutable holder for a playlist: a list of ExoPlayer MediaSource items, a separate list of
 * strings, and an index. The setters store the given list reference without copying it, and the
 * getters return the live lists, so every holder of a reference sees and can change the same
 * contents.
 */
package israel14.mobile.models;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class SetgetPlayList {

    /******************** play list class*********************/
    List<MediaSource> playlistItemsList = new ArrayList<>();

    ArrayList<String> playlistItemsListString = new ArrayList<>();
    /**
     * Stored as a String that starts empty, so no position is set until setIndex is called.
     */
    String index = "";

    public ArrayList<String> getPlaylistItemsListString() {
        return playlistItemsListString;
    }

    public void setPlaylistItemsListString(ArrayList<String> playlistItemsListString) {
        this.playlistItemsListString = playlistItemsListString;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public List<MediaSource> getPlaylist() {
        return playlistItemsList;
    }

    public void setPlaylist(List<MediaSource> playlistItemsList) {
        this.playlistItemsList = playlistItemsList;
    }

    /******************** play list class ended*********************/

}
