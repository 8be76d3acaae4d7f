/*
 * Binds each SetgetEpisodes from the given list into an episode card showing episode name, season
 * name, show name, a cached image and a seen marker. The list is held by reference, so the item
 * count follows its current size.
 */
package israel14.mobile.adapters.vod;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import israel14.mobile.R;
import israel14.mobile.models.SetgetEpisodes;
import israel14.mobile.utils.ImageCacheUtil;

import java.util.ArrayList;

public class VodMainPageEpisodesAdapter extends RecyclerView.Adapter<VodMainPageEpisodesAdapter.ViewHolder> {

    private ArrayList<SetgetEpisodes> list;
    private Context context;

    public VodMainPageEpisodesAdapter(ArrayList<SetgetEpisodes> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_activity_home_episodeslist, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Position comes from RecyclerView and stays within 0 to getItemCount() - 1, which is
        // list.size().
        SetgetEpisodes episodes = list.get(position);
        holder.nameHomeEpisodesList.setText(episodes.getEpisode_name(context));

        ImageCacheUtil.with(context).load(Uri.encode("http:" + episodes.getEpisodes_pic(), ":/=&?")).into(holder.imageHomeEpisodesList);
        holder.seasonNameHomeEpisodesList.setText(episodes.getSeason_name(context));
        holder.tvShowNameHomeEpisodesList.setText(episodes.getTvshow_name(context));

        // Both branches set visibility because a recycled holder keeps the state of the episode it
        // showed before.
        if (episodes.isAlreadySeen()) {
            holder.eyeImage.setVisibility(View.VISIBLE);
        } else {
            holder.eyeImage.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView nameHomeEpisodesList, seasonNameHomeEpisodesList, tvShowNameHomeEpisodesList;
        public ImageView imageHomeEpisodesList;
        public RelativeLayout totalViewChildHomeEpisodesList;
        public ImageView eyeImage;

        /**
         * Looks up the child views once per inflated card so binding only assigns values.
         */
        public ViewHolder(View view) {
            super(view);
            eyeImage=view.findViewById(R.id.eye_image);
            nameHomeEpisodesList = view.findViewById(R.id.name_home_episodeslist);
            seasonNameHomeEpisodesList = view.findViewById(R.id.season_name_home_episodeslist);
            tvShowNameHomeEpisodesList = view.findViewById(R.id.tvshowname_name_home_episodeslist);
            imageHomeEpisodesList = view.findViewById(R.id.image_home_episodeslist);
            totalViewChildHomeEpisodesList = view.findViewById(R.id.totalview_child_home_episodeslist);
        }
    }
}
