/*
 * Builds the outer list of channel categories, where each row shows the category name above a
 * nested RecyclerView of that category's subchannels. The nested list gets the radio or the
 * regular child adapter, chosen by isRadio. Each row is laid out as a staggered grid whose column
 * count comes from the screen width, except that a non-radio list with mStyle set uses a single
 * horizontal line. Rows switch to right-to-left when settings report Hebrew. Unless fullVersion is
 * set, one extra row after the categories shows a logout control. Every bound child list is
 * collected for getListRecycler, and updateLastUi pads the last category row while the activity's
 * floating flag is on.
 */
package israel14.mobile.adapters.live;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import israel14.mobile.R;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.models.SetgetAllChannels;
import israel14.mobile.server.model.response.AllChannelResponse;
import israel14.mobile.tools.SettingManager;
import israel14.mobile.utils.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AllChannelMainRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    boolean isRadio = false;
    private ArrayList<SetgetAllChannels> list = null;
    private ModifiedMainMenuActivity activity;

    private final boolean mStyle;
    private final int width;
    private final float logicalDensity;
    private final SpacesItemDecoration decore;
    private final SettingManager settings;
    /**
     * Every child RecyclerView bound so far. Each bind appends one, so a row that is bound twice
     * appears twice in the list.
     */
    private List<RecyclerView> lists;
    /**
     * Child list of the row at lastPos, recorded when that row is bound. It is null until then,
     * and updateLastUi does nothing while it is null.
     */
    private RecyclerView lastItem;
    /**
     * Index of the last category, taken from the list size at construction. It is -1 for an empty
     * list, and since no position is -1, no row then becomes lastItem.
     */
    private int lastPos = -1;
    private boolean fullVersion;

    /*
     * here in this constructor we are initializing the list
     */
    public AllChannelMainRecyclerViewAdapter(boolean isStyle, ArrayList<SetgetAllChannels> list, ModifiedMainMenuActivity activity, boolean isRadio, boolean fullVersion) {
        super();
        this.list = list;
        this.activity = activity;
        this.mStyle = isStyle;
        this.isRadio = isRadio;

        // Radio grids use a spacing of 10 and all others 20. One decoration instance serves every
        // row, so onBindViewHolder can remove exactly the one it added earlier.
        if (isRadio)
            this.decore = new SpacesItemDecoration(10);
        else
            this.decore = new SpacesItemDecoration(20);

        lists = new ArrayList<>();
        lastPos = list.size() - 1;
        this.fullVersion = fullVersion;
        this.settings = new SettingManager(activity);

        // Screen width in pixels and density are read once here. calcColumnCount later divides
        // this width by the density-scaled tile width.
        Display display = ((WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        this.width = metrics.widthPixels;
        this.logicalDensity = metrics.density;
    }

    /*
     * this method returns the child recycler views bound so far
     */
    public List<RecyclerView> getListRecycler() {
        return lists;
    }

    /*
     * this method inflates the row layout from xml when needed
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int itemViewType) {

        // -1 comes only from getItemViewType, for the extra row after the categories, and that row
        // gets the logout layout. Every other type is a category row.
        if (itemViewType == -1) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.radio_holder_item, viewGroup, false);
            return new LogoutHolder(itemView);
        }

        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.child_activity_allchannels_recyclerview_child1, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only rebound at its own position.
        // Example with 5 categories and fullVersion false: positions 0 to 4 return 0 to 4, and
        // position 5 returns -1.
        if (fullVersion)
            return position;

        if (position < list.size())
            return position;
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ViewHolder) {
            final ViewHolder holder1 = (ViewHolder) holder;

            // Removed first because a rebound holder still carries the decoration from its
            // previous bind. Adding it again without this step would stack the spacing.
            holder1.recyclerViewChildActivityAllChannels.removeItemDecoration(decore);

            RecyclerView.LayoutManager lManager;
            // Radio rows and the default branch both get a vertical staggered grid with
            // calcColumnCount columns plus the spacing decoration. Only the non-radio mStyle
            // branch uses a horizontal line, with no decoration.
            if (isRadio) {
                lManager = new StaggeredGridLayoutManager(calcColumnCount(), RecyclerView.VERTICAL);
                holder1.recyclerViewChildActivityAllChannels.setLayoutManager(lManager);
                holder1.recyclerViewChildActivityAllChannels.addItemDecoration(decore);
                // View.LAYOUT_DIRECTION_RTL makes Hebrew grids fill from the
                // right.
                if (settings.isHeb())
                    holder1.recyclerViewChildActivityAllChannels.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else if (mStyle) {
                LinearLayoutManager layoutManager;
                // For Hebrew the horizontal list is reversed, so the first subchannel sits at the
                // right edge.
                if (settings.isHeb()) {
                    layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, true);
                    layoutManager.setReverseLayout(true);
                } else {
                    layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                }

                holder1.recyclerViewChildActivityAllChannels.setLayoutManager(layoutManager);
            } else {
                // An exception while building or setting the grid is printed, and the row keeps
                // whatever layout manager it already had.
                try {

                    if (settings.isHeb()) {
                        lManager = new StaggeredGridLayoutManager(calcColumnCount(), RecyclerView.VERTICAL);
                        holder1.recyclerViewChildActivityAllChannels.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    } else
                        lManager = new StaggeredGridLayoutManager(calcColumnCount(), RecyclerView.VERTICAL);

                    holder1.recyclerViewChildActivityAllChannels.setLayoutManager(lManager);
                    holder1.recyclerViewChildActivityAllChannels.addItemDecoration(decore);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A new child adapter is created on every bind, built on this category's subchannel
            // list.
            if (isRadio) {
                holder1.recyclerViewChildActivityAllChannels.setAdapter(new AllChannelRadioRecyclerViewAdapter(list.get(position).getSubchannelsList(), activity));
                holder1.recyclerViewChildActivityAllChannels.setHasFixedSize(true);
                lists.add(holder1.recyclerViewChildActivityAllChannels);
            } else {
                holder1.recyclerViewChildActivityAllChannels.setAdapter(new AllChannelRecyclerViewAdapter(list.get(position).getSubchannelsList(), activity));
                holder1.recyclerViewChildActivityAllChannels.setHasFixedSize(true);
                lists.add(holder1.recyclerViewChildActivityAllChannels);
            }
            holder1.nameChildActivityAllChannels.setTextSize(17f);
            holder1.nameChildActivityAllChannels.setTextColor(activity.getResources().getColor(R.color.white));
            holder1.nameChildActivityAllChannels.setTypeface(Typeface.DEFAULT_BOLD);
            holder1.nameChildActivityAllChannels.setText(list.get(position).getName(activity));

            // Nested scrolling, scroll container and focus are switched off on the child list.
            // Scrolling and focus are therefore left to the outer list.
            holder1.recyclerViewChildActivityAllChannels.setScrollContainer(false);
            holder1.recyclerViewChildActivityAllChannels.setNestedScrollingEnabled(false);
            holder1.recyclerViewChildActivityAllChannels.canScrollVertically(0);
            holder1.recyclerViewChildActivityAllChannels.setFocusable(false);
            holder1.recyclerViewChildActivityAllChannels.setFocusableInTouchMode(false);
            holder1.recyclerViewChildActivityAllChannels.setItemViewCacheSize(20);
            holder1.recyclerViewChildActivityAllChannels.setDrawingCacheEnabled(true);
            holder1.recyclerViewChildActivityAllChannels.requestLayout();

            // Only the row at lastPos stores itself as lastItem and takes its padding from the
            // floating flag. Every other row is reset to zero padding.
            if (lastPos == position) {
                lastItem = holder1.recyclerViewChildActivityAllChannels;
                updateLastUi(ModifiedMainMenuActivity.isFloating);
            } else
                holder1.recyclerViewChildActivityAllChannels.setPadding(0, 0, 0, 0);
        } else {
            LogoutHolder logoutRow = (LogoutHolder) holder;
            // Logout row: a click calls the activity's logoutFunction.
            logoutRow.layoutLogoutModifiedMainMenu1.setOnClickListener(v -> activity.logoutFunction());
        }
    }

    /**
     * Public, so it can be called again whenever the floating state changes. While floating, the
     * last row gets bottom padding of rootlayout_height plus 100, truncated to int; for example, a
     * height of 400.7 gives 500. Otherwise the padding returns to 0.
     */
    public void updateLastUi(boolean isFloating) {
        if (lastItem != null) {
            if (isFloating)
                lastItem.setPadding(0, 0, 0, (int) ModifiedMainMenuActivity.rootlayout_height + 100);
            else
                lastItem.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Tile width is the livetv_image_width integer times density, rounded by adding 0.5 and
     * truncating. Integer division then floors the count. Example: width 1080, integer 100,
     * density 3 gives 300.5, which becomes 300, and 1080 / 300 gives 3 columns.
     */
    private int calcColumnCount() {
        return width / ((int) (activity.getResources().getInteger(R.integer.livetv_image_width) * logicalDensity + 0.5));
    }

    @Override
    public int getItemCount() {
        // Without fullVersion, one logout row is added after the categories, so 5 categories give
        // 6 rows.
        if (fullVersion)
            return list.size();
        else return list.size() + 1;
    }

    /*
     * Viewholder class to hold a view
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public RecyclerView recyclerViewChildActivityAllChannels;
        public TextView nameChildActivityAllChannels;

        public ViewHolder(View view) {
            super(view);
            recyclerViewChildActivityAllChannels = view.findViewById(R.id.rec_view);
            nameChildActivityAllChannels = view.findViewById(R.id.textView8);
        }
    }

    /*
     * orders channels by their numeric chid, treating a missing chid as 0
     */
    public class SubChannelComparator implements Comparator<AllChannelResponse.Channel> {
        @Override
        public int compare(AllChannelResponse.Channel o1, AllChannelResponse.Channel o2) {
            Integer chid1 = 0;
            Integer chid2 = 0;

            // A null or empty chid stays 0. A non-numeric chid makes Integer.valueOf throw
            // NumberFormatException out of compare.
            if (o1.chid != null && o1.chid.length() > 0) {
                chid1 = Integer.valueOf(o1.chid);
            }

            if (o2.chid != null && o2.chid.length() > 0) {
                chid2 = Integer.valueOf(o2.chid);
            }

            // Returns only -1, 0 or 1, which gives ascending chid order.
            if (chid1.compareTo(chid2) < 0)
                return -1;
            else if (chid1.compareTo(chid2) > 0)
                return 1;
            else
                return 0;
        }
    }

    /**
     * Holder for the logout row. It keeps only the view that receives the click.
     */
    public class LogoutHolder extends RecyclerView.ViewHolder {

        View layoutLogoutModifiedMainMenu1;

        public LogoutHolder(View view) {
            super(view);
            layoutLogoutModifiedMainMenu1 = view.findViewById(R.id.layout_nav_logout1);
        }
    }


}
