/*
 * Activity that shows as a grid the JSON array that AppUpdateChecker saves under "moreapps" in
 * myAppManagerPrefs. onCreate parses that array into apps and sorts it. It then builds an adapter
 * over placeholder objects, one per app, so each tile and each click is resolved by its position
 * in apps. Tapping a tile opens that app's store page. The exit text closes the activity; the back
 * text closes it and starts MainActivity.
 */
package com.zalvenix.extraforall;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvenix.smmantra.MainActivity;
import com.zalvenix.smmantra.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreApps extends AppCompatActivity {
    SharedPreferences prefs;
    GridView gridView;
    TextView titleView, exitView, backView;
    MoreAppsAdapter adapter;

    ArrayList<AppInfo> apps = new ArrayList<>();
    /**
     * Dummy entries, one per app, that only give the ArrayAdapter its item count; the shown data
     * is read from apps.
     */
    ArrayList<Object> placeholders = new ArrayList<>();

    private void loadApps() {
        // If no list has been saved yet, parsing fails, the exception is caught and apps stays
        // empty, which gives an empty grid.
        String moreApps = prefs.getString("moreapps", "");
        try {
            // A missing key or a wrong type in any object also throws, which stops the loop and
            // skips the sort; apps keeps the entries parsed before it.
            JSONArray array = new JSONArray(moreApps);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                AppInfo ac = new AppInfo();
                ac.setId(object.getInt("id"));
                ac.setMyID(object.getInt("myID"));
                ac.setAppName(object.getString("app_name"));
                ac.setAppDesc(object.getString("app_desc"));
                ac.setAppIconUrl(object.getString("app_icon_url"));
                ac.setMarketUrl(object.getString("market_url"));
                apps.add(ac);
            }
            // Sorted by AppInfo's own ordering; the grid and the click handler both index this
            // sorted list.
            Collections.sort(apps);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupGrid() {
        // Cleared first so that a second call does not double the count.
        placeholders.clear();
        for (int i = 0; i < apps.size(); i++) {
            Object object = new Object();
            placeholders.add(object);
        }
        adapter = new MoreAppsAdapter(placeholders, 1);
        gridView.setAdapter(adapter);
    }

    /**
     * The back key does nothing here; the only ways out are the exit and back texts.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moreapps);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.moreapps);
        getSupportActionBar().setTitle("More Apps");

        gridView = (GridView) findViewById(R.id.GridView1);
        titleView = (TextView) findViewById(R.id.tvTitle);
        exitView = (TextView) findViewById(R.id.tvExit);
        backView = (TextView) findViewById(R.id.tvBack);

        prefs = getSharedPreferences("myAppManagerPrefs", MODE_PRIVATE);
        prefs.getString("moreAppFlag", "");
        loadApps();
        setupGrid();

        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // MainActivity is started anew after this activity finishes, so the user lands on
                // a new MainActivity rather than on the screen below.
                startActivity(new Intent(MoreApps.this, MainActivity.class));
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into apps because the adapter holds one placeholder
                // per app, in the same order.
                String app_package = apps.get(position).getMarketUrl();
                MenuActions.openStorePage(MoreApps.this, app_package);
            }
        });
    }

    private class MoreAppsAdapter extends ArrayAdapter<Object> {
        AppViewHolder holder;

        public MoreAppsAdapter(List<Object> objects, int check) {
            // The built-in layout only satisfies the superclass; getView inflates its own tile
            // instead.
            super(MoreApps.this, android.R.layout.simple_list_item_1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            convertView = inflater.inflate(R.layout.moreapps_list_new, null);
            holder = new AppViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.iconView = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.iconView.setVisibility(View.VISIBLE);
            convertView.setTag(holder);

            // Text and icon come from apps at the same position, not from the placeholder item.
            holder.titleView.setText(apps.get(position).getAppName());
            String iconURl = apps.get(position).getAppIconUrl().toString();
            Glide.with(MoreApps.this).load(iconURl).placeholder(R.drawable.ic_noappicon).into(holder.iconView);
            return convertView;
        }
    }

    private class AppViewHolder {
        TextView titleView;
        ImageView iconView;
    }
}
