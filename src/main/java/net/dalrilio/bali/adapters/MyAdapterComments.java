/*
 * Feeds a list view with one row per CommentDao, using the row_comment_new layout. Each getView
 * call inflates a new row, caches its four child views in a tagged holder, and writes the message,
 * time log and name. When the comment has a photo path, it asks AQuery to load the thumbnail into
 * the avatar view.
 */
package net.dalrilio.bali.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import id.welmevio.ulinapi.daos.CommentDao;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.R;

public class MyAdapterComments extends BaseAdapter {

    Context ctx;
    private List<CommentDao> listData = new ArrayList<>();
    LayoutInflater inflater;
    AQuery aq;

    public MyAdapterComments(Context ctx, List<CommentDao> listData) {
        this.ctx = ctx;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listData = listData;

        // AQuery is bound to this context so the image loads started in getView run against it.
        aq = new AQuery(ctx);

    }

    private static class ViewHolder {
        public TextView tvContent;
        public ImageView ivUserComment;
        public TextView tvCommentTime;
        public TextView tvName;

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
    public View getView(final int position, View v, ViewGroup viewGroup) {
        v = inflater.inflate(R.layout.row_comment_new, null);
        if (v.getTag() == null) {
            ViewHolder holder = new ViewHolder();

            holder.ivUserComment = (ImageView) v.findViewById(R.id.ivUser);
            holder.tvContent = (TextView) v.findViewById(R.id.tvContent);
            holder.tvCommentTime = (TextView) v.findViewById(R.id.tvTime);
            holder.tvName = (TextView) v.findViewById(R.id.tvName);

            v.setTag(holder);
        }
        // The holder is read back from the tag set just above, since each row here is newly
        // inflated.
        ViewHolder holder = (ViewHolder) v.getTag();
        final CommentDao item = listData.get(position);

        holder.tvContent.setText(item.getMessage());
        holder.tvCommentTime.setText(item.getTimelog());
        holder.tvName.setText(item.getName());

        // With no photo path, the avatar keeps whatever image the layout defines.
        if (item.getPhoto_path() != null) {
            String imgPath = item.getPhoto_path().getThumbs();
            // The arguments cache the image in memory and on file, scale it to a target width of
            // 100, and show ic_ulin if the load fails.
            aq.id(holder.ivUserComment).image(imgPath, true, true, 100, R.drawable.ic_ulin);

        }

        return v;
    }
}
