/*
 * Fills grid cells from a list of movie records, showing each movie's name, year, poster, star
 * rating and seen marker, and highlighting the cell of the movie now playing. A tap on a cell does
 * one of two things. If that movie is already playing, it reopens the floating player. Otherwise
 * it copies the movie's fields into static fields of the player fragment and swaps a new player
 * fragment into the floating frame. All cells of one adapter share the same click-debounce
 * timestamp. Rows are reused, and each row keeps its view references in a holder stored as its
 * tag.
 */
package israel14.mobile.adapters.vod;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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

public class VodSubCategoryMoviesGridAdapter extends ArrayAdapter {
    Context mContext;
    int resourceID;
    ArrayList<SetgetMovies> list;

    private static final long CLICK_TIME_INTERVAL = 1000;
    /**
     * Starts at construction time, so taps in the first second after the adapter is created are
     * ignored too.
     */
    private long mLastClickTime = System.currentTimeMillis();
    public VodSubCategoryMoviesGridAdapter(Context mContext, int resID, ArrayList<SetgetMovies> sub_category) {
        super(mContext, resID, sub_category);
        this.mContext = mContext;
        resourceID = resID;
        this.list = sub_category;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the movie, so callers must index the list
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {

        ViewHolder holder = null;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is fixed here; resourceID only reaches the superclass constructor.
            rowView = inflater.inflate(R.layout.vod_movie_list_item, null);
            holder = new ViewHolder();

            holder.movieNameChildVodSubcategoryMovies = rowView.findViewById(R.id.name_home_movies_list);
            holder.imageChildVodSubcategoryMovies = rowView.findViewById(R.id.image_home_movieslist);

            holder.yearChildVodSubcategoryMovies = rowView.findViewById(R.id.year_home_movies_list);
            holder.ratingBarChildVodSubcategoryMovies = rowView.findViewById(R.id.ratingBar_vod_home_movielist);
            holder.totalViewHomeMoviesList = rowView.findViewById(R.id.totalview_home_movieslist);
            holder.eyeImage = rowView.findViewById(R.id.eye_image);
            // The mirror rotation is applied only when a row is inflated, and recycled rows keep
            // it.
            rowView.setRotationY(180);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Guards against a list that shrank after the grid asked for this position; the row is
        // returned with whatever it last showed.
        if (list.size() <= position) {
            return rowView;
        }
        final SetgetMovies mHomeMovie = list.get(position);


        holder.movieNameChildVodSubcategoryMovies.setText(mHomeMovie.getMovies_name(mContext));

        holder.yearChildVodSubcategoryMovies.setText(mHomeMovie.getMovies_year());
        ImageCacheUtil.with(mContext).load(Uri.encode("http:" + mHomeMovie.getMovies_pic(), ":/=&?")).into(holder.imageChildVodSubcategoryMovies);

        // A star value that is not numeric makes parseFloat throw NumberFormatException.
        holder.ratingBarChildVodSubcategoryMovies.setRating(Float.parseFloat(mHomeMovie.getMovies_stars()));
        LayerDrawable stars = (LayerDrawable) holder.ratingBarChildVodSubcategoryMovies.getProgressDrawable();
        // In a RatingBar progress drawable, layer 2 is the filled progress and layer 0 is the
        // background, so both filled and empty stars are tinted yellow.
        stars.getDrawable(2).setColorFilter(mContext.getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(mContext.getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_ATOP);




        // The listener is replaced on every bind, so it always captures this row's current
        // position and movie.
        holder.totalViewHomeMoviesList.setOnClickListener(v -> {
            if (ModifiedMainMenuActivity.moviePlaying && VodMovieVideoPlayFragment.movie_id.equals(mHomeMovie.getMovies_id())) {
                ((ModifiedMainMenuActivity) mContext).openTempFloat();
            } else {
                long currentClickTime = System.currentTimeMillis();
                long elapsedTime = currentClickTime - mLastClickTime;

                // Ignore repeated clicks within the interval
                if (elapsedTime < CLICK_TIME_INTERVAL) {
                    return;
                }
                // The timestamp moves only on an accepted click, so ignored clicks don't extend
                // the window. With a last accepted click at 0 ms, a tap at 600 ms is dropped and
                // one at 1100 ms goes through.
                mLastClickTime = currentClickTime;
                // These static fields hold only one movie, so each accepted click overwrites the
                // previous movie's details.
                VodMovieVideoPlayFragment.position1 = position;
                VodMovieVideoPlayFragment.isinfav = mHomeMovie.getMovies_isinfav();
                VodMovieVideoPlayFragment.fav_name = mHomeMovie.getMovies_name(mContext);
                VodMovieVideoPlayFragment.fav_description = mHomeMovie.getMovies_description();
                VodMovieVideoPlayFragment.fav_created = mHomeMovie.getCreated();
                VodMovieVideoPlayFragment.fav_length = mHomeMovie.getMovies_length();
                VodMovieVideoPlayFragment.fav_pic = mHomeMovie.getMovies_pic();
                VodMovieVideoPlayFragment.fav_views = mHomeMovie.getViews();
                VodMovieVideoPlayFragment.fav_star = mHomeMovie.getMovies_stars();
                VodMovieVideoPlayFragment.fav_year = mHomeMovie.getMovies_year();
                VodMovieVideoPlayFragment.fav_genre = mHomeMovie.getMovies_genre();
                VodMovieVideoPlayFragment.movie_id = mHomeMovie.getMovies_id();

                // A floating player is closed by popping back first, with the close flag set,
                // before the new player takes the frame.
                if (ModifiedMainMenuActivity.isFloating) {
                    ModifiedMainMenuActivity.isCloseFloating = true;
                    ((Activity) mContext).onBackPressed();
                }
                // The tag is added to the shared tag list and matches the fragment tag used in the
                // replace below.
                ModifiedMainMenuActivity.tagList.add("vodmovievideoplay");
                Log.e("TagList :", ModifiedMainMenuActivity.tagList.toString());
                VodMovieVideoPlayFragment fragobj = new VodMovieVideoPlayFragment();
                FragmentTransaction fragmentTransaction = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();

                // Pass the clicked position to the player
                Bundle data = new Bundle();
                data.putInt("pos", position);
                fragobj.setArguments(data);
                fragmentTransaction.replace(R.id.floating_frame_area, fragobj, "vodmovievideoplay");
                // Adding the transaction to the back stack lets Back restore whatever the floating
                // frame showed before.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        if (mHomeMovie.isAlreadySeen())
            holder.eyeImage.setVisibility(View.VISIBLE);
        else
            holder.eyeImage.setVisibility(View.GONE);

        // This is the same now-playing test as the click handler, but checked at bind time. The
        // else branch must clear the background because a recycled row may still carry the
        // selector.
        if (ModifiedMainMenuActivity.moviePlaying&&VodMovieVideoPlayFragment.movie_id.equals(list.get(position).getMovies_id())){
            holder.totalViewHomeMoviesList.setBackgroundResource(R.drawable.selector);
        }else {
            holder.totalViewHomeMoviesList.setBackgroundColor(Color.TRANSPARENT);
        }
        return rowView;
    }
    /**
     * Caches the row's view lookups so findViewById runs only once per inflated row.
     */
    public class ViewHolder {
        public TextView movieNameChildVodSubcategoryMovies;
        public ImageView imageChildVodSubcategoryMovies;
        public TextView yearChildVodSubcategoryMovies;
        public RatingBar ratingBarChildVodSubcategoryMovies;
        public RelativeLayout totalViewHomeMoviesList;
        public ImageView eyeImage;
    }
}
