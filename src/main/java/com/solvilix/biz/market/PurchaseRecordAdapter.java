/*
 * Binds purchase records to list rows showing purchase date, price and duration. setRecords
 * replaces the rows as a whole, and getView formats each row through three helpers. Each helper
 * builds spanned text whose unit suffix is drawn smaller.
 */
package com.solvilix.biz.market;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.model.Applet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PurchaseRecordAdapter extends BaseAdapter {

    /**
     * setRecords copies the given elements into this list, so later changes to the caller's list
     * do not reach the rows.
     */
    private List<Applet.BuyRecord> records = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Parses the full record time, and dateFormat renders it again as a dot-separated date only.
     */
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.US);

    /**
     * Caches a row's three text views in its tag so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        TextView timeView;
        TextView priceView;
        TextView durationView;
    }

    public PurchaseRecordAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Null or empty input is ignored. The earlier rows stay and no change is notified, so this
     * method cannot clear the list.
     */
    public void setRecords(List<Applet.BuyRecord> records) {
        if (records == null || records.isEmpty()) {
            return;
        }
        this.records.clear();
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null rather than throwing, and getView skips binding when it
        // gets null.
        if (position < 0 || position >= records.size()) {
            return null;
        }
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when the ListView has no recycled row. A recycled row reuses the holder
        // read from its tag just below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.biz_layout_item_purchase_record, parent, false);
            holder.timeView = (TextView) convertView.findViewById(R.id.purchase_time);
            holder.priceView = (TextView) convertView.findViewById(R.id.purchase_price);
            holder.durationView = (TextView) convertView.findViewById(R.id.purchase_duration);
            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();
        if (getItem(position) != null) {
            Applet.BuyRecord record = (Applet.BuyRecord) getItem(position);
            holder.timeView.setText(formatDate(record.time));
            holder.priceView.setText(buildPriceText(record));
            holder.durationView.setText(buildDurationText(record.pricePolicy.duration));
        }

        return convertView;
    }

    /**
     * Drops the time part. Any parse failure, including a null time, gives an empty string instead
     * of an exception.
     */
    private String formatDate(String time) {
        String res = "";

        try {
            Date d = fullDateFormat.parse(time);
            res = dateFormat.format(d);
        } catch (Exception e) {
            // an unparsable time leaves the text empty
        }

        return res;
    }

    /**
     * In-app records are checked first and show iapPrice with a one-character suffix. Other
     * records priced zero or less show a trial label, and the rest show price with a two-character
     * suffix. The suffix is scaled to 0.7 by spanning its length back from the end. For example,
     * price 30 gives four characters, and the last two shrink.
     */
    private SpannableStringBuilder buildPriceText(Applet.BuyRecord record) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (record.pricePolicy.isIap) {
            sb.append("" + record.pricePolicy.iapPrice);
            sb.append("元");
            sb.setSpan(new RelativeSizeSpan(0.7f), sb.length() - "元".length(), sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        } else if (record.pricePolicy.price <= 0) {
            sb.append("试用");
        } else {
            sb.append("" + record.pricePolicy.price);
            sb.append("贝壳");
            sb.setSpan(new RelativeSizeSpan(0.7f), sb.length() - "贝壳".length(), sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return sb;
    }

    /**
     * For example, duration 30 gives a three-character text, and only its final character is drawn
     * at 0.7 size.
     */
    private SpannableStringBuilder buildDurationText(int duration) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("" + duration);
        sb.append("天");
        sb.setSpan(new RelativeSizeSpan(0.7f), sb.length() - "天".length(), sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return sb;
    }
}
