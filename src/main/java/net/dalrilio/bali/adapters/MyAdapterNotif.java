/*
 * Feeds a list view with one row per NotificationDao, reusing the row_comment_new layout of the
 * comments list. Each getView call inflates a new row, caches its four views in a tagged holder,
 * and writes only the message and the sender name. The time and avatar views keep what the layout
 * defines.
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

import id.welmevio.ulinapi.daos.NotificationDao;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.R;

public class MyAdapterNotif extends BaseAdapter {

    Context ctx;
    private List<NotificationDao> listData = new ArrayList<>();
    LayoutInflater inflater;
    AQuery aq;

    public MyAdapterNotif(Context ctx, List<NotificationDao> listData) {
        this.ctx = ctx;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listData = listData;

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

    /**
     * Ids equal positions, so they are not stable when the list changes.
     */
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
        ViewHolder holder = (ViewHolder) v.getTag();
        // The constructor's list is read directly, so the caller's later edits to it show up here.
        final NotificationDao item = listData.get(position);

        // The message and name go into the views that the shared layout uses for comment content
        // and commenter.
        holder.tvContent.setText(item.getMessage());
        holder.tvName.setText(item.getName());

        return v;
    }
}
