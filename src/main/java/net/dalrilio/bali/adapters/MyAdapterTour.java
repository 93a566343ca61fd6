/*
 * Feeds a list of TourDao items to an Android list view, showing each item's title, its tag on the
 * address line and a remote image loaded through AQuery from the photo's resized path. The city,
 * distance, sponsor and bottom-image parts of the shared row layout are hidden. getView inflates a
 * row, fills a ViewHolder with its child views, stores the holder as the row's tag and then binds
 * the item at that position.
 */
package net.dalrilio.bali.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import id.welmevio.ulinapi.daos.TourDao;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.R;

public class MyAdapterTour extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list object, so the adapter reads the
     * caller's list and shows later changes once notifyDataSetChanged is called.
     */
    private List<TourDao> listData = new ArrayList<>();

    Context ctx;
    LayoutInflater inflater;
    AQuery aq;

    public MyAdapterTour(Context ctx, List<TourDao> listData) {
        this.ctx = ctx;
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listData = listData;
        // One AQuery bound to the context serves the image load of every row.
        this.aq = new AQuery(ctx);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an item only while the list order
        // is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = inflater.inflate(R.layout.row_object, null);

        // A freshly inflated row carries no tag, so this block builds and attaches the holder for
        // it.
        if (v.getTag() == null) {
            ViewHolder holder = new ViewHolder();
            holder.tvPlaceName = (TextView) v.findViewById(R.id.tvPlaceName);
            holder.tvPlaceAddress = (TextView) v.findViewById(R.id.tvPlaceAddress);
            holder.ivPlace = (ImageView) v.findViewById(R.id.ivPlace);
            holder.ivSponsor = (ImageView) v.findViewById(R.id.ivSponsor);
            holder.ivUserView1 = (ImageView) v.findViewById(R.id.ivUserView1);
            holder.ivUserView2 = (ImageView) v.findViewById(R.id.ivUserView2);

            holder.tvLovedCount = (TextView) v.findViewById(R.id.tvLovedCount);
            holder.tvUserView = (TextView) v.findViewById(R.id.tvUserView);
            holder.tvLovedCount = (TextView) v.findViewById(R.id.tvLovedCount);
            holder.tvPlaceCity = (TextView) v.findViewById(R.id.tvPlaceCity);
            holder.tvSharedCount = (TextView) v.findViewById(R.id.tvSharedCount);
            holder.tvViewCount = (TextView) v.findViewById(R.id.tvViewCount);

            holder.linBottomImageObject = (LinearLayout) v.findViewById(R.id.linBottomImageObject);
            holder.linUserView = (LinearLayout) v.findViewById(R.id.linUserView);
            holder.linDistance = (LinearLayout) v.findViewById(R.id.linDistance);

            v.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) v.getTag();

        // Throws IndexOutOfBoundsException if position is outside listData.
        TourDao item = listData.get(position);

        holder.tvPlaceName.setText(item.getTitle());
        // These views belong to other object types that share the row layout, so they are hidden
        // for tours.
        holder.tvPlaceCity.setVisibility(View.GONE);
        holder.linDistance.setVisibility(View.GONE);
        holder.tvPlaceAddress.setText(item.getTag());
        holder.linBottomImageObject.setVisibility(View.GONE);
        holder.ivSponsor.setVisibility(View.GONE);

        // Each item must have a photo, or this line throws NullPointerException.
        String imgPath = item.getPhoto().getResize();

        aq.id(holder.ivPlace).image(imgPath);

        return v;
    }

    /**
     * Caches the row's child views so binding does not repeat the findViewById lookups.
     */
    private static class ViewHolder {
        public TextView tvSharedCount, tvViewCount;
        public TextView tvPlaceCity, tvLovedCount, tvUserView, tvPlaceAddress, tvPlaceName;
        public ImageView ivPlace, ivSponsor, ivUserView1, ivUserView2;
        public LinearLayout linBottomImageObject, linUserView, linDistance;
    }
}
