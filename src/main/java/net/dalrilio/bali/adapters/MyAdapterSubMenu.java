/*
 * Builds rows of row_menu_sighseeing for MenuDao entries, each showing a title in the roundsBlack
 * typeface, a description and the img_beach picture. When an entry reports sub-items, initSubMenu
 * fills the row's linMenu container with one nested row of the same layout per SubMenuDao, showing
 * only its title and picture. Otherwise that container is hidden. initSubMenu relies on the AQuery
 * field that getView sets just before calling it.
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
import com.androidquery.callback.ImageOptions;

import id.welmevio.ulinapi.daos.MenuDao;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.R;
import net.dalrilio.bali.utils.FontsFactory;

public class MyAdapterSubMenu extends BaseAdapter {

	private List<MenuDao> listData = new ArrayList<MenuDao>();
	LayoutInflater inflater;
	Context ctx;
	AQuery aq;

	public MyAdapterSubMenu(Context ctx, List<MenuDao> listData) {
		this.ctx = ctx;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Each call inflates a new row, so the tag is null and a fresh holder is built for it.
		View v = inflater.inflate(R.layout.row_menu_sighseeing, null);
		aq = new AQuery(ctx);
		if (v.getTag() == null) {
			ViewHolder holder = new ViewHolder();
			holder.tvSubMenuName = (TextView) v.findViewById(R.id.tvSubMenuName);
			holder.tvSubMenuAddress = (TextView) v.findViewById(R.id.tvMenuDesc);
			holder.ivSubMenu = (ImageView) v.findViewById(R.id.ivSubMenu);
			holder.linSubMenu = (LinearLayout) v.findViewById(R.id.linMenu);
			v.setTag(holder);

		} 

		final ViewHolder holder = (ViewHolder) v.getTag();
        MenuDao item = listData.get(position);

		holder.tvSubMenuName.setText(item.getTitle());
		holder.tvSubMenuName.setTypeface(FontsFactory.roundsBlack(ctx));
		holder.tvSubMenuAddress.setText(item.getDescription());

		ImageOptions options = new ImageOptions();
		options.round = (int) ctx.getResources().getDimension(R.dimen.dimens_10dp);
		aq.id(holder.ivSubMenu).image(ctx.getResources().getDrawable(R.drawable.img_beach));
		// num_sub only picks the branch; the nested rows come from getSub, so their count follows
		// that list's size.
		if(item.getNum_sub() > 0){
			initSubMenu(holder.linSubMenu, item.getSub());

		}else{
			// GONE removes the nested container from layout, so rows without sub-items take no
			// extra height.
			holder.linSubMenu.setVisibility(View.GONE);
		}


		return v;

	}

	private void initSubMenu(LinearLayout linSubMenu, List<MenuDao.SubMenuDao> listSubMenuDao) {

		// Clearing first keeps a second call on the same container from stacking duplicate rows.
		linSubMenu.removeAllViews();

		for (int j = 0; j < listSubMenuDao.size(); j++) {
			// The container is made visible only inside the loop, so an empty list leaves its
			// visibility as the layout set it.
			linSubMenu.setVisibility(View.VISIBLE);
			View v = inflater.inflate(R.layout.row_menu_sighseeing, null);
			if (v.getTag() == null) {
				ViewHolder holder = new ViewHolder();
				holder.tvSubMenuName = (TextView) v.findViewById(R.id.tvSubMenuName);
				holder.tvSubMenuAddress = (TextView) v.findViewById(R.id.tvMenuDesc);
				holder.ivSubMenu = (ImageView) v.findViewById(R.id.ivSubMenu);
				holder.linSubMenu = (LinearLayout) v.findViewById(R.id.linMenu);
				v.setTag(holder);

			}

			final ViewHolder holder = (ViewHolder) v
					.getTag();
			final MenuDao.SubMenuDao item = listSubMenuDao.get(j);

			holder.tvSubMenuName.setText(item.getTitle());
			holder.tvSubMenuName.setTypeface(FontsFactory.roundsBlack(ctx));
			// Nested rows hide the description field, leaving only title and picture.
			holder.tvSubMenuAddress.setVisibility(View.GONE);

			ImageOptions options = new ImageOptions();
			options.round = (int) ctx.getResources().getDimension(R.dimen.dimens_10dp);
			aq.id(holder.ivSubMenu).image(ctx.getResources().getDrawable(R.drawable.img_beach));

			// Each nested row is appended in list order under the parent row.
			linSubMenu.addView(v);
		}

	}

	private static class ViewHolder {
		public TextView tvSubMenuName;
		public TextView tvSubMenuAddress;
		public LinearLayout linSubMenu;
		public ImageView ivSubMenu;

	}
}
