/*
 * Shows the user's invoices grouped under the keys of the server's results object, and lets the
 * user pick a group from a popup picker. onCreate starts the fetch. Its reply fills
 * invoiceObjects, tags each invoice with its group key, and builds keys with an empty first entry,
 * so real groups start at index 1. initUI then shows the first group, and each later pick made
 * through the popup calls updateList, which filters invoiceObjects by key into the adapter. The
 * reply's initUI call writes to the label and adapter that onCreateView creates.
 */
package israel14.mobile.fragments.menu;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import israel14.mobile.R;
import israel14.mobile.adapters.InvoiceListAdapter;
import israel14.mobile.models.InvoiceObject;
import israel14.mobile.server.ServerApi;
import israel14.mobile.views.PickerLoopView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class InvoicingFragment extends Fragment {
    private View backButton;
    private TextView spinnerDates;
    private RecyclerView recyclerView;
    private InvoiceListAdapter adapter;
    private String sid;
    private ArrayList<InvoiceObject> invoiceObjects;
    private ArrayList<String> keys;
    /**
     * Starts at 1, the index initUI shows first, so the picker opens on the shown group until the
     * user chooses another.
     */
    private int lastSelectedDatePos = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sid = getContext().getApplicationContext().getSharedPreferences("logindetails", Context.MODE_PRIVATE)
                .getString("sid", "");

        // A parse failure is caught and keeps the groups read so far. If there are none, keys
        // holds only the empty entry and initUI shows nothing.
        ServerApi.General.getInvoices(getContext(), sid, response -> {
            invoiceObjects = new ArrayList<>();
            keys = new ArrayList<>();
            // The empty placeholder takes index 0, so the first real key sits at index 1, where
            // initUI and lastSelectedDatePos expect it.
            keys.add("");
            try {
                Gson gson = new Gson();
                JSONObject json = new JSONObject(response);
                JSONObject data = json.getJSONObject("results");
                Iterator<String> iterator = data.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    keys.add(key);
                    // The TypeToken gives Gson the generic type, so each group's array becomes a
                    // List of InvoiceObject.
                    Type type = new TypeToken<List<InvoiceObject>>(){}.getType();
                    List<InvoiceObject> items = gson.fromJson(data.getJSONArray(key).toString(), type);
                    for (InvoiceObject invoice: items) {
                        // Each invoice is tagged with its group key so that updateList can filter
                        // the flat list later.
                        invoice.key = key;
                    }
                    invoiceObjects.addAll(items);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            initUI(keys);
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.invoicing_fragment, container, false);
        // Taking clicks on the root stops them from reaching views drawn beneath this fragment.
        view.setOnClickListener(v -> {
            // Consume click
        });
        backButton = view.findViewById(R.id.back_button);
        spinnerDates = view.findViewById(R.id.spinner_dates);
        backButton.setOnClickListener(v -> {
            getActivity().onBackPressed();
        });
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new InvoiceListAdapter(getContext());
        recyclerView.setAdapter(adapter);
        spinnerDates.setOnClickListener(v -> {
            LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater1.inflate(R.layout.invoicing_dialog_layout, null);
            PickerLoopView pickerView = dialogView.findViewById(R.id.picker_date);
            CardView selectBtn = dialogView.findViewById(R.id.select_btn);
            // The popup is as wide as the label and is created focusable.
            PopupWindow popupWindow = new PopupWindow(dialogView, spinnerDates.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setContentView(dialogView);
            selectBtn.setOnClickListener(v1 -> {
                popupWindow.dismiss();
                // The position is saved so that the next time the popup opens, the picker starts
                // on this choice.
                lastSelectedDatePos = pickerView.getSelectedItemPosition();
                String selectedDate = pickerView.getSelectedItem();
                spinnerDates.setText(selectedDate);
                updateList(selectedDate);
            });
            popupWindow.setOnDismissListener(() -> {
            });
            pickerView.setLoopListener(item -> { });
            // The picker lists every key, including the empty placeholder at index 0.
            pickerView.setDataList(keys);
            pickerView.setInitPosition(lastSelectedDatePos);
            new Handler().postDelayed(() -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    popupWindow.showAsDropDown(spinnerDates,0, 0, Gravity.END);
                } else {
                    // The popup was built with the label's width, so this x offset is the label
                    // width minus itself, which is 0. Both branches therefore line the popup up
                    // with the label's edges.
                    popupWindow.showAsDropDown(spinnerDates,spinnerDates.getWidth()-popupWindow.getWidth(), 0);
                }
            }, 100);
        });
        return view;
    }

    private void initUI(List<String> keys) {
        // A size above 1 means at least one real group exists beyond the placeholder.
        if (keys.size() > 1) {
            spinnerDates.setText(keys.get(1));
            updateList(keys.get(1));
        }
    }

    /**
     * Goes through every invoice in a linear pass. For example, with invoices tagged A, B and A,
     * choosing A passes the first and third to the adapter.
     */
    private void updateList(String key) {
        List<InvoiceObject> list = new ArrayList<>();
        for (InvoiceObject invoice: invoiceObjects) {
            if (invoice.key.equals(key)) {
                list.add(invoice);
            }
        }
        adapter.setData(list);
    }

}
