/*
 * Start screen: a button that opens MainActivity and a grid of recommended apps. loadMoreApps
 * parses the "moreapps" JSON string from the "myAppManagerPrefs" preferences into the static
 * moreAppsList, and MainActivity's back handling reads the same preference. The grid adapter
 * displays that list directly, so re-running the parse and notifying the adapter refreshes the
 * grid. appPrefs must be assigned in onCreate before setupGrid calls loadMoreApps. The screen also
 * initialises the mobile ads SDK and runs an update check.
 */
package com.zalvenix.smmantra;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.zalvenix.extraforall.AppGridAdapter;
import com.zalvenix.extraforall.AppInfo;
import com.zalvenix.extraforall.AppUpdateChecker;
import com.zalvenix.extraforall.MenuActions;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopMain extends AppCompatActivity {

    TextView startedView;
    private Toolbar toolbar;
    LinearLayout recommendedLayout;
    GridView appGrid;
    /**
     * Static and shared with moreAppsAdapter, which holds this same list object; grid positions
     * index into it.
     */
    public static ArrayList<AppInfo> moreAppsList = new ArrayList<AppInfo>();
    public static AppGridAdapter moreAppsAdapter;
    public static SharedPreferences appPrefs;
    MenuActions moreAppsHelper = new MenuActions(this);

    /**
     * Rebuilds the list from scratch on each call. An empty or malformed preference value leaves
     * the list either empty or holding, unsorted, the entries parsed before the bad element; the
     * exception is only printed. Requires appPrefs to be set.
     */
    public static void loadMoreApps() {
        moreAppsList.clear();
        String MORE_JSON_APPS = appPrefs.getString("moreapps", "");
        try {
            JSONArray jsonArray = new JSONArray(MORE_JSON_APPS);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                AppInfo appInfo = new AppInfo();
                appInfo.setId(obj.getInt("id"));
                appInfo.setMyID(obj.getInt("myID"));
                appInfo.setAppName(obj.getString("app_name"));
                appInfo.setAppDesc(obj.getString("app_desc"));
                appInfo.setAppIconUrl(obj.getString("app_icon_url"));
                appInfo.setMarketUrl(obj.getString("market_url"));
                moreAppsList.add(appInfo);
            }
            // The ordering comes from AppInfo's own comparison.
            Collections.sort(moreAppsList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // On the first call from setupGrid in a fresh process no adapter exists yet, and the empty
        // catch absorbs the failure.
        try {
            moreAppsAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
        }
    }

    /**
     * Loads the list before creating the adapter so the grid starts filled; a tap passes the
     * tapped entry's market URL value to MenuActions.openStorePage.
     */
    private void setupGrid() {

        loadMoreApps();

        moreAppsAdapter = new AppGridAdapter(this, moreAppsList);
        appGrid.setAdapter(moreAppsAdapter);

        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                String app_pkg_name = moreAppsList.get(position).getMarketUrl();
                MenuActions.openStorePage(TopMain.this, app_pkg_name);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.top_main);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_share_light);
        setSupportActionBar(toolbar);
        // The title is left empty; the app name is shown in tvTitle in upper case instead.
        getSupportActionBar().setTitle("");

        appGrid = (GridView) findViewById(R.id.GridView1);
        startedView = (TextView) findViewById(R.id.tvStarted);
        recommendedLayout = (LinearLayout) findViewById(R.id.llRecomnded);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.app_name).toUpperCase());

        // The navigation icon acts as a share button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreAppsHelper.shareApp();
            }
        });

        appPrefs = getSharedPreferences("myAppManagerPrefs", Context.MODE_PRIVATE);


        startedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TopMain.this, MainActivity.class));
            }
        });

        // Initialises the mobile ads SDK with the app id taken from resources.
        MobileAds.initialize(this, getResources().getString(R.string.ADMOB_APP_ID));
        AppUpdateChecker appUpdateChecker = new AppUpdateChecker(this);

        // More Apps Grid
        setupGrid();


        // Runs after the grid is set up, so the update check starts once the screen's content is
        // in place.
        appUpdateChecker.check();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Handles the same four menu actions as MainActivity, through this screen's MenuActions.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_moreapps:
                moreAppsHelper.showMoreApps();
                return true;
            case R.id.action_share:
                moreAppsHelper.shareApp();
                return true;
            case R.id.action_rate:
                moreAppsHelper.rateApp();
                return true;
            case R.id.action_feedback:
                moreAppsHelper.sendFeedback();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
