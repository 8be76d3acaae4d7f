/*
 * Binds each SetgetMovies into a movie card showing name, year, a cached image, a star rating and
 * a seen marker. Cards are highlighted when they match the movie that static state in
 * ModifiedMainMenuActivity and VodMovieVideoPlayFragment reports as playing. The list is held by
 * reference.
 */
package israel14.mobile.adapters.vod;

import android.content.Context;
import android.graphics.Color;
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
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.fragments.players.VodMovieVideoPlayFragment;
import israel14.mobile.models.SetgetMovies;
import israel14.mobile.utils.ImageCacheUtil;

import java.util.ArrayList;

public class VodMainPageMoviesAdapter extends RecyclerView.Adapter<VodMainPageMoviesAdapter.ViewHolder> {

    private ArrayList<SetgetMovies> list;
    private Context context;

    public VodMainPageMoviesAdapter(ArrayList<SetgetMovies> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_activity_home_movieslist, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        SetgetMovies movies = list.get(position);
        holder.nameHomeMoviesList.setText(movies.getMovies_name(context));
        holder.yearHomeMoviesList.setText(movies.getMovies_year());

        // Encodes the "http:"-prefixed path except ":/=&?", so a space becomes %20 while URL
        // separators stay literal.
        ImageCacheUtil.with(context).load(Uri.encode("http:" + movies.getMovies_pic(), ":/=&?")).into(holder.imageHomeMoviesList);

        // The rating is stored as text and parsed here. "3.5" gives 3.5 stars, while a non-numeric
        // string throws NumberFormatException.
        holder.ratingBarVodHomeMovieList.setRating(Float.parseFloat(movies.getMovies_stars()));

        if (movies.isAlreadySeen()) {
            holder.eyeImage.setVisibility(View.VISIBLE);
        } else {
            holder.eyeImage.setVisibility(View.GONE);
        }

        // The && short-circuits, so the id comparison happens only while a movie is playing. The
        // static movie_id is the receiver of equals.
        if (ModifiedMainMenuActivity.moviePlaying && VodMovieVideoPlayFragment.movie_id.equals(list.get(position).getMovies_id())) {
            holder.totalViewHomeMoviesList.setBackgroundResource(R.drawable.selector);
        } else {
            // Explicitly clears the background so a recycled card that was highlighted before
            // doesn't keep the selector.
            holder.totalViewHomeMoviesList.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView nameHomeMoviesList, yearHomeMoviesList;
        public ImageView imageHomeMoviesList;
        public RelativeLayout totalViewHomeMoviesList;
        public RatingBar ratingBarVodHomeMovieList;
        ImageView eyeImage;

        public ViewHolder(View view) {
            super(view);

            eyeImage=view.findViewById(R.id.eye_image);
            nameHomeMoviesList = view.findViewById(R.id.name_home_movies_list);
            yearHomeMoviesList = view.findViewById(R.id.year_home_movies_list);
            imageHomeMoviesList = view.findViewById(R.id.image_home_movieslist);
            totalViewHomeMoviesList = view.findViewById(R.id.totalview_home_movieslist);
            ratingBarVodHomeMovieList = view.findViewById(R.id.ratingBar_vod_home_movielist);
        }
    }
}
