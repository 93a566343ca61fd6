/*
 * Renders TimeLineDao entries in two layouts, chosen per item by its message. Check-in entries use
 * row_checkin with the user's photo, a bold place name, the address, a favourite count and a
 * nested list of comments built from row_comment. Any other entry reuses row_object like
 * MyAdapterObject, but hides the distance, the sponsor badge and the bottom image strip. Both
 * branches inflate a fresh view on every call, so a row of one layout is never rebound as the
 * other.
 */
package net.dalrilio.bali.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import id.welmevio.ulinapi.daos.TimeLineDao;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.R;

public class MyAdapterTimeLine extends BaseAdapter {

	private List<TimeLineDao> listData = new ArrayList<TimeLineDao>();
	LayoutInflater inflater;
	Context ctx;
	AQuery aq;

	public MyAdapterTimeLine(Context ctx, List<TimeLineDao> listData) {
		this.ctx = ctx;
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listData = listData;
		// One AQuery made here serves every row image and every comment image.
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
		View v;
        final TimeLineDao item = listData.get(position);
		// The match is exact and case-sensitive: only Checkin picks the check-in layout, and a
		// null message throws NullPointerException.
		if (item.getMessage().equals("Checkin")) {
			v                   = inflater.inflate(R.layout.row_checkin, null);
			ImageView ivUser    = (ImageView) v.findViewById(R.id.imgUser);
			TextView tvTitle    = (TextView) v.findViewById(R.id.tvTitle);
			TextView tvFavorite = (TextView) v.findViewById(R.id.tvFavorite);
			TextView tvCheckinPlaceAddress = (TextView) v.findViewById(R.id.tvCheckinPlaceAddress);
            LinearLayout linComment = (LinearLayout) v.findViewById(R.id.linComment);

			aq.id(ivUser).image(item.getPhoto().getResize());
			// The title is built as HTML so only the place name is bold; for example, Checkin at
			// <b>Museum</b> shows Museum in bold.
			tvTitle.setText(Html.fromHtml("Checkin at <b>"+item.getTitle()+"</b>"));
            tvCheckinPlaceAddress.setText(item.getAddress());
			tvFavorite.setText(item.getCount_favourite());
            // Clearing the comment container before the loop keeps only this item's comments in
            // it.
            linComment.removeAllViews();
            // One row_comment view is added per entry in data_comment, in list order; an empty
            // list leaves the container empty.
            for (int i = 0; i < item.getData_comment().size(); i++){
                View view   = inflater.inflate(R.layout.row_comment, null);
                ImageView ivUserComment = (ImageView) view.findViewById(R.id.ivUser);
                TextView tvCommentContent = (TextView) view.findViewById(R.id.tvCommentContent);
                TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
                aq.id(ivUserComment).image(item.getData_comment().get(i).getPhoto_path().getResize());
                // The commenter's name is bold and followed by a colon, then the comment text from
                // getBahasa.
                tvCommentContent.setText(Html.fromHtml("<b>"+item.getData_comment().get(i).getName() + " : </b>" + item.getData_comment().get(i).getBahasa()));
                // The time field is always set to empty text.
                tvTime.setText("");
                linComment.addView(view);
            }


		} else {
            v = inflater.inflate(R.layout.row_object, null);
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

            final ViewHolder holder = (ViewHolder) v
                    .getTag();
            // Unlike MyAdapterObject, these are set as plain text, so any HTML tags in the title
            // or address appear as raw characters.
            holder.tvPlaceName.setText(item.getTitle());
            holder.tvPlaceAddress.setText(item.getAddress());
            // The bottom image strip, the sponsor badge and the distance are hidden for every
            // non-check-in entry.
            holder.linBottomImageObject.setVisibility(View.GONE);
            holder.ivSponsor.setVisibility(View.GONE);
            holder.linDistance.setVisibility(View.GONE);

            // Without a cover path nothing is loaded, so the picture keeps whatever row_object
            // defines.
            if (item.getCover_path() != null) {
                String imgPath = item.getCover_path().getOriginal();
                aq.id(holder.ivPlace).image(imgPath);
            }
        }

		return v;

	}

	/**
	 * Holder for the row_object branch only; check-in rows look up their views directly.
	 */
	private static class ViewHolder {
		public TextView tvPlaceName;
		public TextView tvPlaceAddress;
		public TextView tvPlaceCity;
		public LinearLayout linDistance;
		public LinearLayout linUserView;
        public LinearLayout linBottomImageObject;
		public ImageView ivPlace;
		public ImageView ivSponsor;
		public ImageView ivUserView1;
		public ImageView ivUserView2;

		public TextView tvLovedCount;
		public TextView tvUserView;
		public TextView tvSharedCount;
		public TextView tvViewCount;
	}
}
