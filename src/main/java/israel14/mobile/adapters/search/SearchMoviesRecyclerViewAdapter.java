/*
 * Binds movie search results to rows showing a poster, the title with the search keyword
 * highlighted, the year and a star rating. As in the other search adapters, the constructor keeps
 * the list by reference, onCreateViewHolder inflates the row layout and onBindViewHolder fills it
 * per position. The keyword is taken from NewSearchFragment's static field at bind time. Here the
 * image URL is built by prefixing "http:" to the stored picture path, and the title comes from
 * getMovies_name(context).
 */
package israel14.mobile.adapters.search;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import israel14.mobile.R;
import israel14.mobile.fragments.menu.NewSearchFragment;
import israel14.mobile.models.SetgetMovies;
import israel14.mobile.utils.ImageCacheUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchMoviesRecyclerViewAdapter extends RecyclerView.Adapter<SearchMoviesRecyclerViewAdapter.ViewHolder> {

    /**
     * Caller-owned movie list, held by reference; the owner must notify the adapter after changing
     * it.
     */
    private ArrayList<SetgetMovies> list;
    /**
     * Used by the image loader, by the context-dependent title getter and to resolve the highlight
     * colour.
     */
    private Context context;

    /**
     * Caches the row's views once when the row is created, so binding only sets their content.
     */
    public class ViewHolder extends  RecyclerView.ViewHolder
    {
        public ImageView imageChildNewSearchMovies;
        TextView movieNameChildNewSearchMovies;
        public RelativeLayout totalViewChildNewSearchMovies;
        public TextView yearChildNewSearchMovies;
        public RatingBar ratingBarChildNewSearchMovies;

        public ViewHolder(View itemView) {
            super(itemView);
            imageChildNewSearchMovies = itemView.findViewById(R.id.image_child_new_search_movies);
            movieNameChildNewSearchMovies = itemView.findViewById(R.id.movie_name_child_new_search_movies);
            totalViewChildNewSearchMovies = itemView.findViewById(R.id.totalview_child_new_search_movies);
            yearChildNewSearchMovies= itemView.findViewById(R.id.year_child_new_search_movies);
            ratingBarChildNewSearchMovies= itemView.findViewById(R.id.ratingBar_child_new_search_movies);

        }
    }

    public SearchMoviesRecyclerViewAdapter(ArrayList<SetgetMovies> list, Context context)
    {
        this.list =  list;
        this.context =   context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false so that RecyclerView, not the inflater, adds the row to the
        // parent.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate
                (R.layout.child_activity_new_search_movies, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

//for movie
        ImageCacheUtil.with(context).load(Uri.encode("http:"+ list.get(position).getMovies_pic(), ":/=&?")).resize(200,200).placeholder(R.drawable.channel_placeholder).into(holder.imageChildNewSearchMovies);

        // The title is fetched with the context, and the highlight offsets apply to exactly the
        // string that call returns.
        SpannableString span=highlightMatches(NewSearchFragment.search_keyword,list.get(position).getMovies_name(context));
        holder.movieNameChildNewSearchMovies.setText(span);
        holder.movieNameChildNewSearchMovies.setSelected(true);
        holder.yearChildNewSearchMovies.setText(list.get(position).getMovies_year());
        // The stars value is stored as text and parsed here; for example, "3.5" becomes 3.5f
        // before being passed to setRating.
        holder.ratingBarChildNewSearchMovies.setRating(Float.parseFloat(list.get(position).getMovies_stars()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    // Highlights every occurrence of the search text in the original text
    public SpannableString highlightMatches(String search, String orginal) {
        SpannableString spannableString = new SpannableString(orginal);
        Pattern pattern = Pattern.compile(Pattern.quote(search));
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.yellow_search)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        return spannableString;
    }
}
