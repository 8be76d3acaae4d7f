/*
 * ArrayAdapter backing the category grid in the VOD main page. getView reuses a recycled row when
 * one is supplied, reading its view references from the row's tag, and fills in the category name
 * and image. Count comes from the held list.
 */
package israel14.mobile.adapters.vod;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import israel14.mobile.R;
import israel14.mobile.models.SetgetVodMainPageCategory;
import israel14.mobile.utils.ImageCacheUtil;

import java.util.ArrayList;

public class VodMainPageGridAdapter extends ArrayAdapter {

    Context mContext;
    int resourceID;
    ArrayList<SetgetVodMainPageCategory> list;

    public VodMainPageGridAdapter(Context context, int resource, ArrayList<SetgetVodMainPageCategory> objects) {
        super(context, resource, objects);
        mContext = context;
        resourceID = resource;
        list = objects;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns the position as an Integer, not the category object, so callers reading the item at
     * a position get its index.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // A row is inflated and given a tag-stored holder only the first time. Recycled rows reuse
        // their holder, so findViewById runs once per row.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(resourceID, null);

            holder = new ViewHolder();
            holder.nameChildVodMainpage = row.findViewById(R.id.name_child_vod_mainpage);
            holder.imageChildVodMainpage = row.findViewById(R.id.image_child_vod_mainpage);
            holder.totalViewChildVodMainPage = row.findViewById(R.id.totalview_child_vod_mainpage);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        holder.nameChildVodMainpage.setText(list.get(position).getName(mContext));
        // Prefixes "http:" to the picture path and loads it without encoding the string.
        ImageCacheUtil.with(mContext).load("http:" + list.get(position).getShowpic()).into(holder.imageChildVodMainpage);

        return row;
    }

    public static class ViewHolder {
        public TextView nameChildVodMainpage;
        public ImageView imageChildVodMainpage;
        public RelativeLayout totalViewChildVodMainPage;
    }
}
