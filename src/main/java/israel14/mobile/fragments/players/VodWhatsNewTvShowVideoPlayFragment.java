package israel14.mobile.fragments.players;

import android.os.Bundle;

import israel14.mobile.models.SetgetEpisodes;

/**
 * Plays a new episode picked on the VOD main page. The episode's season is the show whose list is
 * loaded, and the episode itself is played first, so the parent does all the work.
 */
public class VodWhatsNewTvShowVideoPlayFragment extends VodTvShowVideoPlayFragment {
    /**
     * Set by the VOD main page before the fragment is created; the constructor reads them.
     */
    public static String isinfav, tvshow_name, tvshow_icon, episode_id, season_id;

    public VodWhatsNewTvShowVideoPlayFragment() {
        // The "episode" argument gives the header's name, icon and favourite flag and the season
        // id used for the list and favourites; "p" is the episode started once the list loads.
        SetgetEpisodes season = new SetgetEpisodes();
        season.setEpisode_id(season_id);
        season.setEpisode_name(tvshow_name);
        season.setEpisodes_pic(tvshow_icon);
        season.setEpisode_isinfav(isinfav);
        Bundle bundle = new Bundle();
        bundle.putSerializable("episode", season);
        bundle.putString("p", episode_id);
        setArguments(bundle);
    }
}
