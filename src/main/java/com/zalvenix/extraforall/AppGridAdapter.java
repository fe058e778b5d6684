/*
 * Grid adapter that shows one tile per AppInfo in the list it is given. Each tile shows the app's
 * name and an icon that Glide loads from the app's icon URL. Every getView call inflates a new
 * moreapps_list_new view, fills it and returns it.
 */
package com.zalvenix.extraforall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvenix.smmantra.R;

import java.util.ArrayList;

public class AppGridAdapter extends BaseAdapter {
    ArrayList<AppInfo> apps = new ArrayList<>();
    Context context;
    LayoutInflater inflaterNew;

    public AppGridAdapter(Context context, ArrayList<AppInfo> appData) {
        this.context = context;
        // Holds the caller's list by reference, replacing the empty list from the field
        // initializer.
        apps=appData;
        inflaterNew = LayoutInflater.from(this.context);
    }

    public AppInfo getApp(int position) {
        return apps.get(position);
    }

    @Override
    public int getCount() {
        return this.apps.size();
    }

    @Override
    public Object getItem(int position) {
        return getApp(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the app if the
        // list is reordered.
        return position;
    }

    public class AppItemHolder {
        TextView titleView;
        ImageView iconView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppItemHolder holder = new AppItemHolder();
        convertView = inflaterNew.inflate(R.layout.moreapps_list_new, null);
        holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
        holder.iconView = (ImageView) convertView.findViewById(R.id.ivIcon);
        convertView.setTag(holder);

        holder.titleView.setText(apps.get(position).getAppName());
        String iconURl = apps.get(position).getAppIconUrl().toString();
        // The no-icon drawable is shown in the tile until Glide has loaded the icon.
        Glide.with(context).load(iconURl).placeholder(R.drawable.ic_noappicon).into(holder.iconView);
        return convertView;
    }
}
