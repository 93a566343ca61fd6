/*
 * Shows a list of FriendDao rows, each with a name, a photo loaded from the item's resized path,
 * and an icon that adds or removes the friendship. A tap on the icon records the row position and
 * which request was sent in the fields pos and statusFriend, then calls FriendApi. The listener
 * handed to FriendApi in the constructor reads those fields on success to flip the item's status
 * string and redraw the list. A failed call only shows the error message in a toast.
 */
package net.dalrilio.bali.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import id.welmevio.ulinapi.apis.FriendApi;
import id.welmevio.ulinapi.daos.FriendDao;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.R;

public class MyAdapterFriend extends BaseAdapter {

    private List<FriendDao> items = new ArrayList<>();

    Context ctx;
    LayoutInflater inflater;
    AQuery aq;
    FriendApi friendApi;
    /**
     * Position of the last tapped row, read by friendListener when the API answers.
     */
    int pos;
    /**
     * True when the last tap sent a delete, false when it sent an add.
     */
    boolean statusFriend = false;

    public MyAdapterFriend(Context ctx, List<FriendDao> listData) {
        this.ctx = ctx;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        items = listData;
        aq = new AQuery(ctx);
        // friendListener is a field initializer, so it is already set when the constructor body
        // runs and passes it here.
        friendApi = new FriendApi(ctx, friendListener);
    }


    private static class ViewHolder {
        public TextView tvName;
        public ImageView imgUser;
        public ImageView imgRemoveFriend;
        public RelativeLayout bgPhoto;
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
    public View getView(final int position, View rowView, ViewGroup parent) {

        // A new row is inflated on every call but used only when rowView is null; otherwise the
        // recycled row and its tagged holder take its place.
        View v = inflater.inflate(R.layout.row_photos, null);
        if (rowView == null) {

            ViewHolder holder = new ViewHolder();

            holder.tvName = (TextView) v.findViewById(R.id.tvName);
            holder.imgUser = (ImageView) v.findViewById(R.id.imgUser);
            holder.imgRemoveFriend = (ImageView) v.findViewById(R.id.imgRemoveFriend);
            holder.bgPhoto = (RelativeLayout) v.findViewById(R.id.bgPhoto);

            v.setTag(holder);
        } else {
            v = rowView;
        }
        ViewHolder holder = (ViewHolder) v.getTag();
        final FriendDao item = items.get(position);

        holder.tvName.setText(item.getName());

        // Row height is a third of the screen width
        Display display = ((Activity) ctx).getWindowManager().getDefaultDisplay();
        // For example, a display 1080 pixels wide gives rows 360 pixels high; the cast above
        // requires ctx to be an Activity.
        int scrWidth = display.getWidth();
        LinearLayout.LayoutParams paramsRelative = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                scrWidth / 3);
        holder.bgPhoto.setLayoutParams(paramsRelative);

        // A local drawable is set first, and the remote image requested below targets the same
        // view.
        aq.id(holder.imgUser).image(ctx.getResources().getDrawable(R.drawable.img_beach));

        // A null status or "true" (a friend) shows the remove icon, as the tap below deletes then;
        // any other status shows add.
        if (item.getStatus_friendship() != null && !item.getStatus_friendship().equals("true")) {
            holder.imgRemoveFriend.setImageResource(R.drawable.ic_add);
        } else {
            holder.imgRemoveFriend.setImageResource(R.drawable.ic_close);
        }

        holder.imgRemoveFriend.setVisibility(View.VISIBLE);

        // getPhoto_path() is used without a null check, so every item needs a photo path.
        String imgPath = item.getPhoto_path().getResize();
        // replace swaps every "https" in the string, not only the scheme, so a path starting with
        // https is requested over http.
        imgPath = imgPath.replace("https", "http");
        aq.id(holder.imgUser).image(imgPath);

        holder.imgRemoveFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pos = position;

                // A null status or exactly "true" sends a delete request; any other value sends an
                // add.
                if (item.getStatus_friendship() == null || item.getStatus_friendship().equals("true")) {
                    statusFriend = true;
                    friendApi.callApiDelete(ctx, item.getFriend_id());
                } else {
                    statusFriend = false;
                    friendApi.callApiAdd(ctx, item.getFriend_id());
                }

            }
        });

        return v;
    }

    FriendApi.ApiResultListener friendListener = new FriendApi.ApiResultListener() {
        @Override
        public void onApiPreCall() {

        }

        @Override
        public void onApiResultOk(String message) {
            // A successful delete sets the status to "false", which shows the add icon; a
            // successful add sets "true", which shows the close icon once notifyDataSetChanged
            // redraws the rows.
            if (statusFriend) {
                items.get(pos).setStatus_friendship("false");
            } else {
                items.get(pos).setStatus_friendship("true");
            }
            notifyDataSetChanged();
        }

        @Override
        public void onApiResultError(String errorMessage) {
            // On error the item's status is left unchanged.
            Toast.makeText(ctx, errorMessage, Toast.LENGTH_SHORT).show();
        }

    };
}
