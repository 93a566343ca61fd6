/*
 * Lists NewsDao items in the row_object layout and lets each row open a share dialog. Each getView
 * call inflates a new row, caches its views in a tagged holder, renders the title and description
 * as HTML, hides the place-only sections, and loads either the cover image or a greyed logo. A tap
 * on the share icon hands the row's item to shareNews. shareNews copies the item's fields into an
 * ObjectDao and shows ShareMenuDialogFragment through the FragmentManager given to the
 * constructor.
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

import id.welmevio.ulinapi.daos.NewsDao;
import id.welmevio.ulinapi.daos.ObjectDao;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.R;
import net.dalrilio.bali.fragment.ShareMenuDialogFragment;

public class MyAdapterNews extends BaseAdapter {

    Context ctx;
    private List<NewsDao> listData = new ArrayList<>();
    LayoutInflater inflater;
    AQuery aq;
    /**
     * Supplied by the caller and used only by shareNews to show the share dialog.
     */
    FragmentManager fragmentManager;

    public MyAdapterNews(Context ctx, List<NewsDao> listData, FragmentManager fragmentManager) {
        this.ctx = ctx;
        this.fragmentManager = fragmentManager;

        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listData = listData;

        aq = new AQuery(ctx);
    }

    /**
     * Holds the same views as a row_object row, plus the share icon.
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
        public ImageView ivShareObject;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so the holder is always rebuilt and convertView is
        // not used.
        View v = inflater.inflate(R.layout.row_object, null);
        if (v.getTag() == null) {
            ViewHolder holder = new ViewHolder();

            holder.tvPlaceName = (TextView) v.findViewById(R.id.tvPlaceName);
            holder.tvPlaceAddress = (TextView) v.findViewById(R.id.tvPlaceAddress);
            holder.ivPlace = (ImageView) v.findViewById(R.id.ivPlace);
            holder.ivShareObject = (ImageView) v.findViewById(R.id.ivShareObject);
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
        final NewsDao item = listData.get(position);

        // Html.fromHtml turns markup in the title into styled text, so "<b>Bali</b>" shows Bali in
        // bold.
        holder.tvPlaceName.setText(Html.fromHtml(item.getTitle()));

        // A null description clears the view instead of being passed to Html.fromHtml.
        if (item.getDescription() != null)
            holder.tvPlaceAddress.setText(Html.fromHtml(item.getDescription()));
        else holder.tvPlaceAddress.setText("");

        holder.linBottomImageObject.setVisibility(View.GONE);

        holder.ivSponsor.setVisibility(View.GONE);

        holder.linDistance.setVisibility(View.GONE);

        // The listener captures this row's item, so each row shares its own news entry.
        holder.ivShareObject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareNews(item);
            }
        });

        // The original-size cover is loaded when present; without one, the logo is shown tinted
        // with grey_view.
        if (item.getCover_path() != null) {

            String imgPath = item.getCover_path().getOriginal();
            aq.id(holder.ivPlace).image(imgPath);

        } else {
            aq.id(holder.ivPlace).image(R.drawable.logo);
            // The filter applies to this ImageView only, and since each row is newly inflated it
            // never carries over to a row that has a cover.
            holder.ivPlace.setColorFilter(ctx.getResources().getColor(R.color.grey_view));
        }

        return v;
    }

    private void shareNews(NewsDao newsDao) {
        // The share dialog takes an ObjectDao, so the news fields are mapped onto it: title to
        // title, description to both content_en and content_id, and the link to url_link.
        ObjectDao objectDao = new ObjectDao();
        objectDao.setTitle(newsDao.getTitle());
        objectDao.setContent_en(newsDao.getDescription());
        objectDao.setContent_id(newsDao.getDescription());
        objectDao.setUrl_link(newsDao.getUrl_link());

        // Create an instance of the dialog fragment and show it
        DialogFragment newFragment = ShareMenuDialogFragment.newInstance(objectDao);
        // The dialog is added to the fragment manager under the tag "dialog".
        newFragment.show(fragmentManager, "dialog");
    }

}
