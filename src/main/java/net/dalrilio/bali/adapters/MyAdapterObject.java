/*
 * Feeds a list of ObjectDao places into rows of the row_object layout for an AdapterView. The
 * constructor keeps the caller's list, inflater and FragmentManager. getCount, getItem and
 * getItemId index straight into that list. getView builds a row, fills a ViewHolder with its child
 * views and binds one item's title, address, counters, province, sponsor badge and cover image.
 * Each row's share icon opens a ShareMenuDialogFragment for that row's item through the stored
 * FragmentManager.
 */
package net.dalrilio.bali.adapters;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import id.welmevio.ulinapi.daos.ObjectDao;
import id.welmevio.ulinapi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.R;
import net.dalrilio.bali.fragment.ShareMenuDialogFragment;

public class MyAdapterObject extends BaseAdapter {

	/**
	 * Holds the caller's list by reference, so edits made to that list show up here after
	 * notifyDataSetChanged.
	 */
	private List<ObjectDao> listData = new ArrayList<ObjectDao>();
	LayoutInflater inflater;
	Context ctx;
    FragmentManager fragmentManager;
	AQuery aq;
	/**
	 * Set in getView from Utils.getProvince and shown in every row's city field, so all rows carry
	 * the same province name.
	 */
	String provinceName;

	public MyAdapterObject(Context ctx, List<ObjectDao> listData,FragmentManager fm) {
		this.ctx = ctx;
        fragmentManager = fm;
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listData = listData;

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
		// Ids are positions, so an id names a slot in the list rather than a particular ObjectDao.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call, so its tag starts out null and the holder lookups
		// below run for each row.
		View v = inflater.inflate(R.layout.row_object, null);
		aq = new AQuery(ctx);
		if (v.getTag() == null) {
			ViewHolder holder = new ViewHolder();
			holder.tvPlaceName = (TextView) v.findViewById(R.id.tvPlaceName);
			holder.tvPlaceAddress = (TextView) v.findViewById(R.id.tvPlaceAddress);
			holder.ivPlace = (ImageView) v.findViewById(R.id.ivPlace);
			holder.ivSponsor = (ImageView) v.findViewById(R.id.ivSponsor);
			holder.ivUserView1 = (ImageView) v.findViewById(R.id.ivUserView1);
			holder.ivUserView2 = (ImageView) v.findViewById(R.id.ivUserView2);
            holder.ivShareObject = (ImageView) v.findViewById(R.id.ivShareObject);
			holder.tvLovedCount = (TextView) v.findViewById(R.id.tvLovedCount);
			holder.tvUserView = (TextView) v.findViewById(R.id.tvUserView);
			holder.tvLovedCount = (TextView) v.findViewById(R.id.tvLovedCount);
			holder.tvPlaceCity = (TextView) v.findViewById(R.id.tvPlaceCity);
			holder.tvDistance = (TextView) v.findViewById(R.id.tvDistance);
			holder.tvSharedCount = (TextView) v.findViewById(R.id.tvSharedCount);
			holder.tvViewCount = (TextView) v.findViewById(R.id.tvViewCount);
			provinceName = Utils.getProvince(ctx).getNm_province();
			v.setTag(holder);

		}

		final ViewHolder holder = (ViewHolder) v
				.getTag();
		final ObjectDao item = listData.get(position);
		holder.tvPlaceName.setText( Html.fromHtml(item.getTitle()));
		holder.tvPlaceAddress.setText(Html.fromHtml(item.getAddress()));
		// Counts are prefixed with an empty string so setText gets text; passing a bare int would
		// make TextView treat it as a string resource id.
		holder.tvLovedCount.setText("" + item.getCount_favourite());
		holder.tvUserView.setText("" + item.getTotal_review());
		// The shared-count field shows the item's hit count.
		holder.tvSharedCount.setText("" + item.getCount_hit());
		holder.tvDistance.setText(item.getDistance());
		holder.tvPlaceCity.setText(provinceName);
		// Only a sponsored value of exactly 1 shows the badge; 0 or any other number hides it with
		// GONE so it takes no space in the row.
		if (item.getSponsored() == 1) {
			holder.ivSponsor.setVisibility(View.VISIBLE);
		} else {
			holder.ivSponsor.setVisibility(View.GONE);
		}
		if (item.getCover_path() != null) {
			String imgPath = item.getCover_path().getOriginal();
			aq.id(holder.ivPlace).image(imgPath);
		} else {
			// Without a cover, the logo drawable is shown tinted with the grey_view colour as a
			// placeholder.
			aq.id(holder.ivPlace).image(R.drawable.logo);
			holder.ivPlace.setColorFilter(ctx.getResources().getColor(
					R.color.grey_view));
		}

        // The listener captures the final item, so a tap shares the item bound at this position;
        // the dialog is added under the tag dialog.
        holder.ivShareObject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = ShareMenuDialogFragment.newInstance(item);
                newFragment.show(fragmentManager, "dialog");
            }
        });
		return v;

	}

	private static class ViewHolder {
		public TextView tvPlaceName;
		public TextView tvPlaceAddress;
		public TextView tvPlaceCity;
		public LinearLayout linUserView;
		public ImageView ivPlace;
		public ImageView ivSponsor;
		public ImageView ivUserView1;
		public ImageView ivUserView2;
        public ImageView ivShareObject;


		public TextView tvLovedCount;
		public TextView tvUserView;
		public TextView tvSharedCount;
		public TextView tvViewCount;
		public TextView tvDistance;
	}
}
