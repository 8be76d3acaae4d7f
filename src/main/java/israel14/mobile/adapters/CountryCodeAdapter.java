package israel14.mobile.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import israel14.mobile.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The countries of the phone-prefix popup, read from res/raw/countries.csv (name, dial code, ISO
 * code on each line). Positions index the filtered list. A row shows the name in R.id.country_name
 * and the dial code in R.id.code.
 */
public class CountryCodeAdapter extends BaseAdapter {

    Context mContext;
    int resourceID;
    ArrayList<String[]> countries = new ArrayList<>();
    ArrayList<String[]> list = new ArrayList<>();

    public CountryCodeAdapter(Context context, int resource) {
        mContext = context;
        resourceID = resource;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.countries), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] country = line.split(",");
                if (country.length == 3)
                    countries.add(country);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        list.addAll(countries);
    }

    /**
     * The position of the country with this name (case ignored), or -1.
     */
    public int searchPosition(String name) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i)[0].equalsIgnoreCase(name.trim()))
                return i;
        }
        return -1;
    }

    /**
     * The dial code, e.g. "+972", or null when there is no such position.
     */
    public String getCountryCode(int position) {
        if (position < 0 || position >= list.size())
            return null;
        return list.get(position)[1];
    }

    /**
     * No flag art ships with the app: every country shows the one placeholder flag.
     */
    public Bitmap getFlagImage(int position) {
        return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.flag_placeholder);
    }

    /**
     * Keeps the countries whose name or dial code contains the filter.
     */
    public void updateList(String filter) {
        String lower = filter.toLowerCase();
        list.clear();
        for (String[] country : countries) {
            if (country[0].toLowerCase().contains(lower) || country[1].contains(filter))
                list.add(country);
        }
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null)
            row = LayoutInflater.from(mContext).inflate(resourceID, parent, false);
        TextView name = row.findViewById(R.id.country_name);
        TextView code = row.findViewById(R.id.code);
        name.setText(list.get(position)[0]);
        code.setText(list.get(position)[1]);
        return row;
    }
}
