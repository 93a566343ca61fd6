/*
 * Builds rows of two kinds for a list of TimeLineDao: position 1 uses row_object and every other
 * position uses row_checkin. Check-in rows get a fixed "Checkin at" title, an empty address and
 * image, and two inflated comment rows with empty content. getView never reads the items; they set
 * only the row count and what getItem returns. The position 1 row is returned as inflated, with no
 * data set.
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

public class MyAdapterDummy extends BaseAdapter {

    Context ctx;
    LayoutInflater inflater;
    private List<TimeLineDao> posts = new ArrayList<TimeLineDao>();
    AQuery aQuery;

    public MyAdapterDummy(Context ctx, List<TimeLineDao> listTimeLine) {
        this.ctx = ctx;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.posts = listTimeLine;
        aQuery = new AQuery(ctx);
    }


    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Matches the layout choice in getView: positions 0, 2 and 3 give type 0 (row_checkin) and
     * position 1 gives type 1 (row_object). With getViewTypeCount returning 2, the list keeps a
     * separate recycle pool for each type.
     */
    @Override
    public int getItemViewType(int position) {
        return position != 1 ? 0 : 1;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {

        View v = null;
        if (rowView == null) {
            if (position != 1) {
                v = inflater.inflate(R.layout.row_checkin, null);
            } else {
                v = inflater.inflate(R.layout.row_object, null);
            }
        } else {
            // A recycled view comes back only for a position of its own view type, so its layout
            // matches.
            v = rowView;
        }

        if (position != 1) {

            ImageView ivUser = (ImageView) v.findViewById(R.id.imgUser);
            TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            TextView tvCheckinPlaceAddress = (TextView) v.findViewById(R.id.tvCheckinPlaceAddress);
            LinearLayout linComment = (LinearLayout) v.findViewById(R.id.linComment);

            // The bold tag is empty, so the title reads only "Checkin at".
            tvTitle.setText(Html.fromHtml("Checkin at <b></b>"));
            tvCheckinPlaceAddress.setText("");
            aQuery.id(ivUser).image("");

            // A recycled check-in row still holds the comment rows from its last binding, so
            // clearing first keeps the count at two instead of adding two more on each reuse.
            linComment.removeAllViews();

            // Each check-in row gets exactly two comment rows, whatever the item.
            for (int i = 0; i < 2; i++) {

                View view = inflater.inflate(R.layout.row_comment, null);

                ImageView ivUserComment = (ImageView) view.findViewById(R.id.ivUser);
                TextView tvCommentContent = (TextView) view.findViewById(R.id.tvCommentContent);

                aQuery.id(ivUserComment).image("");
                tvCommentContent.setText("");

                linComment.addView(view);

            }

        }


        return v;
    }

}
