/*
 * Binds the movie list shown with the video player. Each row shows a "playing now" label in place
 * of the play icon when its model's isselected text is "true", ignoring case. Each row also sets
 * name, year, star rating, a cached image and the seen marker. The list is held by reference, so
 * the item count follows its size.
 */
package israel14.mobile.adapters.vod;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import israel14.mobile.R;
import israel14.mobile.models.SetgetMovies;
import israel14.mobile.utils.ImageCacheUtil;

import java.util.ArrayList;

public class VodMovieVideoPlayAdapter extends RecyclerView.Adapter<VodMovieVideoPlayAdapter.ViewHolder> {

    /**
     * A public field separate from the bind parameter of the same name. Inside onBindViewHolder
     * the parameter shadows it.
     */
    public int position = 0;

    private Context context;
    private ArrayList<SetgetMovies> list;

    public VodMovieVideoPlayAdapter(ArrayList<SetgetMovies> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_activity_vod_movie_videoplay, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        SetgetMovies model = list.get(position);

            // Selection is stored as text. "TRUE" or "True" match, while any other value,
            // including "false", shows the play icon. Both branches set both views so recycled
            // rows don't keep the previous state.
            if (list.get(position).getIsselected().equalsIgnoreCase("true")) {
                holder.textPlayChildVodMovieVideoPlay.setVisibility(View.VISIBLE);
                holder.playIconChildVodMovieVideoPlay.setVisibility(View.GONE);

                holder.textPlayChildVodMovieVideoPlay.setText(context.getString(R.string.playing_now));

            } else {
                holder.textPlayChildVodMovieVideoPlay.setVisibility(View.GONE);
                holder.playIconChildVodMovieVideoPlay.setVisibility(View.VISIBLE);

            }

        holder.nameVodMovieVideoPlay.setText(model.getMovies_name(context));
        holder.yearVodMovieVideoPlay.setText(model.getMovies_year());

        // Parses the stars text to a float. For example, "4" gives 4.0 stars, and a non-numeric
        // value throws NumberFormatException.
        holder.ratingBarChildVodMovieVideoPlay.setRating(Float.parseFloat(model.getMovies_stars()));

        // Prefixes "http:" and percent-encodes all characters except ":/=&?" before loading into
        // the row's image.
        ImageCacheUtil.with(context).load(Uri.encode("http:" + model.getMovies_pic(), ":/=&?")).into(holder.imageVodMovieVideoPlay);

        // Sets the seen marker in both cases because holders are recycled across movies.
        if (model.isAlreadySeen()) {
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

        public TextView nameVodMovieVideoPlay, yearVodMovieVideoPlay, textPlayChildVodMovieVideoPlay;
        public ImageView imageVodMovieVideoPlay, playIconChildVodMovieVideoPlay;
        public RelativeLayout totalViewChildVodMovieVideoPlay;
        RatingBar ratingBarChildVodMovieVideoPlay;
        ImageView eyeImage;


        public ViewHolder(View view) {
            super(view);

            eyeImage=view.findViewById(R.id.eye_image);
            nameVodMovieVideoPlay = view.findViewById(R.id.name_vod_movie_videoplay);
            textPlayChildVodMovieVideoPlay = view.findViewById(R.id.text_play_child_vod_movie_videoplay);
            yearVodMovieVideoPlay = view.findViewById(R.id.year_vod_movie_videoplay);
            imageVodMovieVideoPlay = view.findViewById(R.id.image_vod_movie_videoplay);
            playIconChildVodMovieVideoPlay = view.findViewById(R.id.play_icon_child_vod_movie_videoplay);
            totalViewChildVodMovieVideoPlay = view.findViewById(R.id.totalview_child_vod_movie_videoplay);
            ratingBarChildVodMovieVideoPlay = view.findViewById(R.id.ratingBar_child_vod_movie_videoplay);
        }
    }
}
