/*
 * Binds each subcategory of a caller-owned list to one grid cell. getView inflates the cell layout
 * only when no recycled view is offered, keeps its five child views in a ViewHolder stored as the
 * view's tag, and on every call refills them from the entry at that position. The list is shared
 * by reference, so after notifyDataSetChanged the count and rows follow the caller's current
 * contents.
 */
package israel14.mobile.adapters.vod;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import israel14.mobile.R;
import israel14.mobile.models.SetgetVodSubcategory;
import israel14.mobile.utils.ImageCacheUtil;

import java.util.ArrayList;

/**
 * One grid cell per subcategory. The caller's list is kept by reference, so entries the caller
 * appends show after notifyDataSetChanged. Clicks are left to the GridView.
 */
public class VodSubCategoryGridAdapter extends BaseAdapter {

    Context mContext;
    int resourceID;
    ArrayList<SetgetVodSubcategory> list;

    /**
     * Keeps the caller's list itself, so getCount and getView read whatever it holds at the time
     * they run.
     */
    public VodSubCategoryGridAdapter(Context context, int resource, ArrayList<SetgetVodSubcategory> objects) {
        mContext = context;
        resourceID = resource;
        list = objects;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an entry when entries are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // Only a fresh inflate looks up the child views; a recycled row reuses the holder stored
        // in its tag, so findViewById is not repeated for every bind.
        if (row == null) {
            row = LayoutInflater.from(mContext).inflate(resourceID, parent, false);

            holder = new ViewHolder();
            holder.nameChildVodSubcategory = row.findViewById(R.id.name_child_vod_subcategorypage);
            holder.imageChildVodSubcategory = row.findViewById(R.id.image_child_vod_subcategorypage);
            holder.yearChildVodSubcategory = row.findViewById(R.id.year_child_vod_subcategorypage);
            holder.ratingBarChildVodSubcategory = row.findViewById(R.id.ratingbar_child_vod_subcategorypage);
            holder.eyeImage = row.findViewById(R.id.eye_image);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        SetgetVodSubcategory subcategory = list.get(position);
        holder.nameChildVodSubcategory.setText(subcategory.getName(mContext));
        holder.yearChildVodSubcategory.setText(subcategory.getYear());
        ImageCacheUtil.with(mContext).load("http:" + subcategory.getShowpic()).into(holder.imageChildVodSubcategory);
        // Throws if the star value is not numeric.
        holder.ratingBarChildVodSubcategory.setRating(Float.parseFloat(subcategory.getStars()));
        // Both branches are needed because rows are recycled: a cell that showed the eye for a
        // seen title must hide it again for an unseen one. GONE also frees the space the eye would
        // take.
        holder.eyeImage.setVisibility(subcategory.isAlreadySeen() ? View.VISIBLE : View.GONE);

        return row;
    }

    public static class ViewHolder {
        public TextView nameChildVodSubcategory;
        public ImageView imageChildVodSubcategory;
        public TextView yearChildVodSubcategory;
        public RatingBar ratingBarChildVodSubcategory;
        public ImageView eyeImage;
    }
}
