/*
 * Feeds a list view with one row per MagazineDao, built from the shared row_object layout. Each
 * getView call inflates a new row, tags it with a holder of its child views, writes the item's
 * title and create date, and hides the layout's bottom image strip, sponsor icon and distance
 * section. The adapter reads the list passed to the constructor, so the caller owns it, and any
 * change to that list is what getCount and getView see next.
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

import id.welmevio.ulinapi.daos.MagazineDao;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.R;

public class MyAdapterArchiveMagazine extends BaseAdapter {

    Context ctx;
    /**
     * The empty default is replaced by the constructor argument, which is held as is and not
     * copied.
     */
    private List<MagazineDao> listData = new ArrayList<>();
    LayoutInflater inflater;
    AQuery aq;

    public MyAdapterArchiveMagazine(Context ctx, List<MagazineDao> listData) {
        this.ctx = ctx;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listData = listData;

    }

    /**
     * Caches the child views of one row_object row so they are found once per inflation and read
     * back through the view's tag.
     */
    private static class ViewHolder {
        public TextView tvPlaceName;
        public ImageView ivPlace;
        public ImageView ivUserView1;
        public ImageView ivUserView2;
        public TextView tvUserView;
        public TextView tvPlaceAddress;
        public TextView tvPlaceCity;
        public TextView tvLovedCount;
        public TextView tvSharedCount;
        public TextView tvViewCount;
        public ImageView ivSponsor;
        public LinearLayout linBottomImageObject;
        public LinearLayout linUserView;
        public LinearLayout linDistance;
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
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so the getTag check
        // below is always true and a new holder is built each time.
        View v = inflater.inflate(R.layout.row_object, null);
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
        // The list view passes positions from 0 to getCount()-1, so get stays in range while the
        // list is unchanged.
        final MagazineDao item = listData.get(position);

        holder.tvPlaceName.setText(item.getTitle());
        // The create date fills both the city view and the address view, because a magazine row
        // shows no place data.
        holder.tvPlaceCity.setText(item.getCreate_date());
        holder.tvPlaceAddress.setText(item.getCreate_date());

        // These three parts are place-only sections of row_object, and hiding them on every call
        // keeps them off every magazine row.
        holder.linBottomImageObject.setVisibility(View.GONE);

        holder.ivSponsor.setVisibility(View.GONE);

        holder.linDistance.setVisibility(View.GONE);

        return v;
    }
}
