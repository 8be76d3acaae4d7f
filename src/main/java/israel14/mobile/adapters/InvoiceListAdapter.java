/*
 * Shows invoices in a RecyclerView, one row per InvoiceObject with its date, payment id, price
 * line and card. The list starts empty and is swapped by setData, which redraws every row;
 * onBindViewHolder only reads it.
 */
package israel14.mobile.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import israel14.mobile.R;
import israel14.mobile.models.InvoiceObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InvoiceListAdapter extends RecyclerView.Adapter<InvoiceListAdapter.ViewHolder> {
    private final Context context;
    /**
     * setData assigns the caller's list here directly, so it is shared with the caller rather than
     * copied.
     */
    private List<InvoiceObject> invoices;
    /**
     * One formatter is shared by all binds; built without a locale, it follows the device's
     * default locale and time zone.
     */
    private final SimpleDateFormat simpleDateFormat;

    public InvoiceListAdapter(Context context) {
        this.context = context;
        this.invoices = new ArrayList<>();
        this.simpleDateFormat = new SimpleDateFormat("HH:mm dd-MM-yyyy");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invoice_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        InvoiceObject invoiceObject = invoices.get(position);
        Calendar calendar = Calendar.getInstance();
        // created is in seconds, so it is scaled to milliseconds; 60 becomes 60000, one minute
        // past the epoch.
        calendar.setTimeInMillis(invoiceObject.created * 1000L);
        holder.dateText.setText(simpleDateFormat.format(calendar.getTime()));
        holder.transactionText.setText(String.valueOf(invoiceObject.paymentId));
        // Joins currency and amount with a space and appends priceStr after a hyphen, for example
        // currency "USD" and amount 10 start the text as "USD 10-".
        holder.packageTypeText.setText(invoiceObject.currency + " " +invoiceObject.amount + "-" + invoiceObject.priceStr);
        holder.cardText.setText(invoiceObject.card);
    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextView transactionText;
        TextView packageTypeText;
        TextView cardText;
        public ViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.date_text);
            transactionText = itemView.findViewById(R.id.transaction_text);
            packageTypeText = itemView.findViewById(R.id.package_type_text);
            cardText = itemView.findViewById(R.id.card_text);
        }
    }

    /**
     * notifyDataSetChanged rebinds every row, since no per-item change is computed.
     */
    public void setData(List<InvoiceObject> invoices) {
        this.invoices = invoices;
        notifyDataSetChanged();
    }
}
