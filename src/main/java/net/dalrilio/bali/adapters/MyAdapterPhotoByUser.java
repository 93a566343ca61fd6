/*
 * Binds PhotoUserDao entries to row_gallery tiles in one of two modes fixed at construction. In
 * gallery mode a tile shows the photo's resized image with its like count right-aligned and no
 * avatar. Otherwise it shows the cover's resized image, the poster's first name and an avatar that
 * always gets the img_beach drawable.
 */
package net.dalrilio.bali.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import id.welmevio.ulinapi.daos.PhotoUserDao;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.R;
import net.dalrilio.bali.views.CircularImageView;

public class MyAdapterPhotoByUser extends BaseAdapter {

	private List<PhotoUserDao> items = new ArrayList<PhotoUserDao>();
	LayoutInflater inflater;
	Context ctx;
	AQuery aq;
	/**
	 * Chosen once in the constructor, so every row of one adapter uses the same mode.
	 */
	boolean isGallery = false;

	public MyAdapterPhotoByUser(Context ctx, List<PhotoUserDao> posts, boolean isGallery) {
		this.ctx = ctx;
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = posts;
		this.isGallery = isGallery;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A row is inflated on each call, but when the list hands back a recycled view, that view
		// and the holder already in its tag are used instead.
		View v = inflater.inflate(R.layout.row_gallery, null);
		aq = new AQuery(ctx);

		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			holder.tvUserName = (TextView) v.findViewById(R.id.tvName);
			holder.ivUser = (CircularImageView) v.findViewById(R.id.imgUser);
			holder.ivLove = (ImageView) v.findViewById(R.id.ivLove);
			holder.imgGallery = (ImageView) v.findViewById(R.id.imgGallery);

			v.setTag(holder);
		} else
			v = convertView;
		PhotoUserDao item;
		ViewHolder holder = (ViewHolder) v.getTag();
		item = items.get(position);
		aq.id(holder.ivUser).image(ctx.getResources().getDrawable(R.drawable.img_beach));
		String imgPath;
		// Gallery mode loads photo_path, shows the like count in the name field aligned right, and
		// removes the avatar from layout.
		if(isGallery){
			imgPath = item.getPhoto_path().getResize();
			holder.tvUserName.setText(item.getCount_like());
			holder.tvUserName.setGravity(Gravity.RIGHT);
			holder.tvUserName.setVisibility(View.VISIBLE);
			holder.ivUser.setVisibility(View.GONE);
		}else{

			// Profile mode loads the cover image and shows the first name next to a visible
			// avatar.
			imgPath = item.getCover().getResize();
			holder.tvUserName.setText(item.getFirst_name());
			holder.ivUser.setVisibility(View.VISIBLE);
		}
		aq.id(holder.imgGallery).image(imgPath);

		return v;
	}

	private static class ViewHolder {

		public TextView tvUserName;
		public CircularImageView ivUser;
		public ImageView ivLove;
		public ImageView imgGallery;

	}
}
