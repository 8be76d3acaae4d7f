/*
 * Binds a list of favorite episodes into RecyclerView rows, each with a name, a cover image, a
 * remove button and a clickable frame. When NewSearchFragment.search_keyword is not empty,
 * highlightMatches colors each occurrence of it inside the episode name. Taps are not handled
 * here: row taps and remove taps go to the OnEpisodesClickListener given to the constructor. The
 * constructor stores the caller's list reference, so after the caller changes that list it must
 * notify the adapter.
 */
package israel14.mobile.adapters.favorite;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import israel14.mobile.R;
import israel14.mobile.fragments.menu.NewSearchFragment;
import israel14.mobile.models.SetgetEpisodes;
import israel14.mobile.utils.ImageCacheUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FavoritesEpisodesAdapter extends RecyclerView.Adapter<FavoritesEpisodesAdapter.Myviewholder> {
    private OnEpisodesClickListener clickListener;

    /**
     * Backing rows indexed by adapter position. getItemCount reports its size, so every position
     * passed to onBindViewHolder is a valid index.
     */
    private ArrayList<SetgetEpisodes> list;
    private Context context;

    public FavoritesEpisodesAdapter(ArrayList<SetgetEpisodes> list, Context context, OnEpisodesClickListener clickListener) {
        this.list = list;
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public Myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_activity_favorites_episodeslist, parent, false);
        return new Myviewholder(v);
    }

    @Override
    public void onBindViewHolder(final Myviewholder holder, final int position) {

        // The keyword is static state shared with the search screen. Only an exactly empty string
        // skips highlighting and shows the plain name.
        if(NewSearchFragment.search_keyword.equalsIgnoreCase("")){
            holder.nameChildFavoritesEpisodesList.setText(list.get(position).getEpisode_name(context));
        }
        else {
            SpannableString word = highlightMatches(NewSearchFragment.search_keyword, list.get(position).getEpisode_name(context));
            holder.nameChildFavoritesEpisodesList.setText(word);
        }

        holder.nameChildFavoritesEpisodesList.setSelected(true);

        ImageCacheUtil.with(context)
                .load(Uri.encode("http:" + list.get(position).getEpisodes_pic(), ":/=&?"))
                .into(holder.imageChildFavoritesEpisodesList);


        // The remove button appears only for items whose isactive is "active", in any letter case.
        // GONE, rather than INVISIBLE, frees its space in inactive rows.
        if (list.get(position).getIsactive().equalsIgnoreCase("active"))
            holder.linearLayoutCloseFavoritesEpisodeList.setVisibility(View.VISIBLE);
        else
            holder.linearLayoutCloseFavoritesEpisodeList.setVisibility(View.GONE);

        // The type tag "episode" tells the shared listener which kind of favorite to remove. The
        // id is read from the list when the tap happens, using the position captured at bind time.
        holder.linearLayoutCloseFavoritesEpisodeList.setOnClickListener(v ->
                clickListener.onEpisodesRemove("episode", list.get(position).getEpisode_id()));

        // The boolean passed as isEnable repeats the "active" test, so the listener can decide
        // whether the tapped episode may open.
        holder.totalViewChildFavoritesEpisodesList.setOnClickListener(v ->
                clickListener.onEpisodesClick(position, list.get(position).getIsactive().equalsIgnoreCase("active")));

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public class Myviewholder extends RecyclerView.ViewHolder {

        public TextView nameChildFavoritesEpisodesList;
        public ImageView imageChildFavoritesEpisodesList;
        public FrameLayout totalViewChildFavoritesEpisodesList;
        public LinearLayout linearLayoutCloseFavoritesEpisodeList;


        public Myviewholder(View itemView) {
            super(itemView);

            nameChildFavoritesEpisodesList = itemView.findViewById(R.id.name_child_favorites_episodeslist);
            imageChildFavoritesEpisodesList = itemView.findViewById(R.id.image_child_favorites_episodeslist);
            totalViewChildFavoritesEpisodesList = itemView.findViewById(R.id.totalview_child_favorites_episodeslist);
            linearLayoutCloseFavoritesEpisodeList = itemView.findViewById(R.id.linearlayout_close_favorites_episodelist);

        }
    }

    /**
     * Returns mainText with a yellow_search color span over each non-overlapping occurrence of
     * textToBeColored. Pattern.quote makes characters such as "." match literally, and matching is
     * case-sensitive. For example, "ab" in "abcab" colors the ranges 0–2 and 3–5.
     */
    public SpannableString highlightMatches(String textToBeColored, String mainText) {
        SpannableString ss1 = new SpannableString(mainText);
        Pattern p = Pattern.compile(Pattern.quote(textToBeColored));//you can make input case insensitive by passing 'Pattern.CASE_INSENSITIVE' as second argument
        Matcher m = p.matcher(ss1);
        while (m.find()) {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps a span from growing if text is later inserted at
            // either edge of the match.
            ss1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.yellow_search)), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss1;
    }

    /**
     * Callbacks implemented by the screen that owns the list. pos is the adapter position; remove
     * receives a type tag and the item's id.
     */
    public interface OnEpisodesClickListener {
        void onEpisodesClick(int pos, boolean isEnable);

        void onEpisodesRemove(String type, String id);
    }

}
