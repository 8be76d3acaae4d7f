/*
 * Binds favorite movies into RecyclerView rows, each showing name, year, poster, star rating and
 * an eye icon for movies already seen. Taps on the row and on the remove button go to the
 * OnMoviesClickInterface given to the constructor. A row is drawn with the selector background
 * when ModifiedMainMenuActivity.moviePlaying is set and VodMovieVideoPlayFragment.movie_id matches
 * the row's movie id. Both of those are static fields read at bind time.
 */
package israel14.mobile.adapters.favorite;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import israel14.mobile.R;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.fragments.players.VodMovieVideoPlayFragment;
import israel14.mobile.models.SetgetMovies;
import israel14.mobile.utils.ImageCacheUtil;

import java.util.ArrayList;

public class FavoritesMoviesAdapter extends RecyclerView.Adapter<FavoritesMoviesAdapter.ViewHolder> {

    private OnMoviesClickInterface clickListener;

    /**
     * Rows indexed by adapter position. The constructor stores the caller's reference, so changes
     * to the list need a notify call.
     */
    private ArrayList<SetgetMovies> list;
    private Context context;

    public FavoritesMoviesAdapter(ArrayList<SetgetMovies> list, Context context, OnMoviesClickInterface clickListener) {
        this.list = list;
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_activity_favorites_movieslist, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The item is fetched once, and both click lambdas capture this object rather than reading
        // the list again when tapped.
        SetgetMovies item = list.get(position);

        holder.nameChildFavoritesMoviesList.setText(item.getMovies_name(context));
        holder.yearChildFavoritesMoviesList.setText(item.getMovies_year());

        ImageCacheUtil.with(context)
                .load(Uri.encode("http:" + item.getMovies_pic(), ":/=&?"))
                .into(holder.imageChildFavoritesMoviesList);
        // The star count is stored as text. A value that does not parse as a float throws
        // NumberFormatException out of this bind, since nothing catches it.
        holder.ratingBarChildFavoritesMoviesList.setRating(Float.parseFloat(item.getMovies_stars()));

        // The remove button appears only when isactive is "active", in any letter case. Otherwise
        // it is GONE.
        if (item.getIsactive().equalsIgnoreCase("active"))
            holder.linearLayoutCloseFavoritesMovieslist.setVisibility(View.VISIBLE);
        else
            holder.linearLayoutCloseFavoritesMovieslist.setVisibility(View.GONE);

        // The tag "movie" tells the shared listener which kind of favorite the id belongs to.
        holder.linearLayoutCloseFavoritesMovieslist.setOnClickListener(v ->
                clickListener.onMovieRemove("movie", item.getMovies_id()));

        holder.totalViewChildFavoritesMoviesList.setOnClickListener(v ->
                clickListener.onMovieClick(position, item.getIsactive().equalsIgnoreCase("active")));

        // Both branches set visibility so a recycled row never keeps the eye icon from an earlier
        // item.
        if (item.isAlreadySeen())
            holder.eyeImage.setVisibility(View.VISIBLE);
        else
            holder.eyeImage.setVisibility(View.GONE);

        // Setting either the selector or a transparent background on every bind clears a highlight
        // left by recycling.
        if (ModifiedMainMenuActivity.moviePlaying && VodMovieVideoPlayFragment.movie_id.equals(list.get(position).getMovies_id()))
            holder.totalViewChildFavoritesMoviesList.setBackgroundResource(R.drawable.selector);
        else
            holder.totalViewChildFavoritesMoviesList.setBackgroundColor(Color.TRANSPARENT);
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView nameChildFavoritesMoviesList, yearChildFavoritesMoviesList;
        public ImageView imageChildFavoritesMoviesList, eyeImage;
        public RelativeLayout totalViewChildFavoritesMoviesList;
        public RatingBar ratingBarChildFavoritesMoviesList;
        public LinearLayout linearLayoutCloseFavoritesMovieslist;

        public ViewHolder(View itemView) {
            super(itemView);

            eyeImage = itemView.findViewById(R.id.eye_image);
            nameChildFavoritesMoviesList = itemView.findViewById(R.id.name_child_favorites_movies_list);
            yearChildFavoritesMoviesList = itemView.findViewById(R.id.year_child_favorites_movies_list);
            imageChildFavoritesMoviesList = itemView.findViewById(R.id.image_child_favorites_movieslist);
            totalViewChildFavoritesMoviesList = itemView.findViewById(R.id.totalview_child_favorites_movieslist);
            ratingBarChildFavoritesMoviesList = itemView.findViewById(R.id.ratingBar_child_favorites_movieslist);
            linearLayoutCloseFavoritesMovieslist = itemView.findViewById(R.id.linearlayout_close_favorites_movieslist);
        }
    }

    /**
     * onMovieClick gets the adapter position and whether the movie is "active". onMovieRemove gets
     * the tag "movie" and the movie id.
     */
    public interface OnMoviesClickInterface {
        void onMovieClick(int pos, boolean isEnable);
        void onMovieRemove(String type, String id);
    }

}
