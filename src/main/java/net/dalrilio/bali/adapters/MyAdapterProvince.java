/*
 * Shows ProvinceDao entries as image tiles from row_province_grid, each with the province name
 * over a picture loaded with rounded corners. The tile and its overlay are sized from the screen
 * width, so the Context passed in must be an Activity; any other Context makes the cast in getView
 * throw ClassCastException. One AQuery made in the constructor serves every tile.
 */
package net.dalrilio.bali.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

import id.welmevio.ulinapi.daos.ProvinceDao;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.R;

public class MyAdapterProvince extends BaseAdapter {

	private List<ProvinceDao> listData = new ArrayList<ProvinceDao>();
	LayoutInflater inflater;
	Context ctx;
	AQuery aq;

	public MyAdapterProvince(Context ctx, List<ProvinceDao> listData) {
		this.ctx = ctx;
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listData = listData;
		aq = new AQuery(ctx);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = inflater.inflate(R.layout.row_province_grid, null);

		if (v.getTag() == null) {
			ViewHolder holder = new ViewHolder();
			holder.tvCityName = (TextView) v.findViewById(R.id.tvCityName);
			holder.ivCityPic = (ImageView) v.findViewById(R.id.ivCityPic);
			holder.bgProvince = (RelativeLayout) v.findViewById(R.id.bgProvince);
			holder.bgOverlay = (LinearLayout) v.findViewById(R.id.bgOverlay);

			v.setTag(holder);
		}
		final ViewHolder holder = (ViewHolder) v
				.getTag();
        ProvinceDao item = listData.get(position);
		holder.tvCityName.setText(item.getNm_province());

		// Screen width in pixels from the window's default display; for example, a width of 1080
		// gives tiles 360 px tall.
		int scrWidth = ((Activity)ctx).getWindowManager().getDefaultDisplay().getWidth();
        ImageOptions options = new ImageOptions();
        // Jakarta, matched ignoring case, gets a 25dp corner radius and every other province gets
        // 20dp; a null name throws here.
        if(item.getNm_province().equalsIgnoreCase("Jakarta")) {
            options.round = (int) ctx.getResources().getDimension(R.dimen.dimens_25dp);
        } else {
            options.round = (int) ctx.getResources().getDimension(R.dimen.dimens_20dp);
        }
        // each tile is a third of the screen width tall
        holder.bgProvince.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scrWidth/3));
        // The overlay gets the same height so it covers the whole picture tile.
        holder.bgOverlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scrWidth/3));
        String imgPath = item.getPath_image();
        // The picture is fetched from path_image with the corner rounding chosen above.
        aq.id(holder.ivCityPic).image(imgPath, options);

		return v;

	}

	private static class ViewHolder {
		public TextView tvCityName;
		public ImageView ivCityPic;
        public RelativeLayout bgProvince;
        public LinearLayout bgOverlay;

	}
}
