/*
 * Serializable invoice record for Gson. The keys pricestr and paymentid map to priceStr and
 * paymentId, and the other fields match their JSON keys by name.
 */
package israel14.mobile.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InvoiceObject implements Serializable {
    @SerializedName("pricestr")
    public String priceStr;
    @SerializedName("paymentid")
    public int paymentId;
    public String card;
    public long created;
    public double amount;
    public String currency;
    public String key;
}
