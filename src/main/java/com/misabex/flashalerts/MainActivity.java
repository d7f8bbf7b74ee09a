/*
 * Lists the launchable apps on the device, each with a switch that marks the app for alerts, and
 * keeps every choice in the default shared preferences. A switch that is on stores the string
 * "Lock" under the app's package name. A switch that is off stores the package name itself under
 * that key. A header switch in the action bar stores the boolean "noti". onCreate loads a banner,
 * builds the action bar, creates the progress dialog and then starts LoadDataTask. That task fills
 * installedApps on a background thread and only then attaches AppListAdapter, which reads both
 * installedApps and the same preferences.
 */
package com.misabex.flashalerts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class MainActivity extends AppCompatActivity {

    private SharedPreferences preferences;
    /**
     * Static, so each onCreate replaces it; the header switch and every row listener commit
     * through this one editor.
     */
    private static SharedPreferences.Editor editor;
    private ListView installedAppLv;
    /**
     * All of its callbacks are empty, so banner load results and clicks are ignored.
     */
    private final UnityBannerListener bannerListener = new UnityBannerListener();
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must be set before the header switch reads "noti" and before the task and adapter read
        // app entries.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        setContentView(R.layout.main);
        // A 320x50 banner for the "Banner" placement, added to the bottomBanner container before
        // it is loaded.
        BannerView bannerView = new BannerView(this, "Banner", new UnityBannerSize(320, 50));
        bannerView.setListener(bannerListener);
        RelativeLayout adContainer = findViewById(R.id.bottomBanner);
        adContainer.addView(bannerView);
        bannerView.load();

        // requireNonNull throws a NullPointerException if the theme gives no support action bar;
        // the calls below rely on this check.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        //LayoutInflate should use activity...
        LayoutInflater inflator = LayoutInflater.from(MainActivity.this);
        // Inflated without a parent; setCustomView below attaches it to the action bar.
        View v = inflator.inflate(R.layout.tittle2, null);
        TextView title = v.findViewById(R.id.title);
        title.setText(R.string.flash_notifications);
        getSupportActionBar().setCustomView(v);
        //Actionbar setting done

        installedAppLv = findViewById(R.id.installed_app_list);
        // The switch is part of the custom action bar view, so it is found on v and not on the
        // content layout.
        SwitchCompat notiSwitch = v.findViewById(R.id.n);
        // With no stored key it shows as on, the same default NotificationService uses.
        notiSwitch.setChecked(preferences.getBoolean("noti", true));
        notiSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                editor.putBoolean("noti", true);
                editor.commit();
            } else {
                editor.putBoolean("noti", false);
                editor.commit();
            }
        });
        // Must run before the task starts, because onPreExecute calls pd.show() on this dialog.
        initProgressDialog();

        // execute runs onPreExecute on the UI thread first, so the spinner shows before loading
        // begins.
        LoadDataTask loadDataTask = new LoadDataTask();
        loadDataTask.execute();
    }
    /**
     * Null until initProgressDialog runs; onDestroy dismisses it.
     */
    private ProgressDialog pd = null;

    private void initProgressDialog() {
        pd = new ProgressDialog(MainActivity.this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(getString(R.string.loading_));
        pd.setIndeterminate(true);
    }

    private static class UnityBannerListener implements BannerView.IListener {
        @Override
        public void onBannerLoaded(BannerView bannerAdView) {

        }

        @Override
        public void onBannerClick(BannerView bannerView) {

        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {

        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {

        }

        @Override
        public void onBannerShown(BannerView bannerAdView) {

        }
    }

    /**
     * An inner class, so it can reach pd, installedAppLv and getInstalledApps of this activity.
     */
    class LoadDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }
        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            // If dismiss throws, the error is printed and the list is still set up.
            try {
                pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Created only after doInBackground has filled installedApps, because getCount reads
            // that list.
            AppListAdapter appListAdapter = new AppListAdapter();
            installedAppLv.setAdapter(appListAdapter);

            // The click handler is empty; isEnabled in the adapter returns false for every row
            // anyway.
            installedAppLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int pos,
                                        long id) {


                }
            });

            installedAppLv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread; the list it fills is read only after onPostExecute.
            getInstalledApps();
            return null;
        }
    }

    /**
     * Null until the first load; a later load clears and refills the same list.
     */
    private List<AppInfo> installedApps = null;
    /**
     * Gets every MAIN/LAUNCHER activity, sorts them by label and drops this app and the default
     * home app. It then builds one AppInfo per remaining entry, with a lock flag taken from
     * preferences.
     */
    private void getInstalledApps() {
        if (installedApps != null)
            installedApps.clear();
        else
            installedApps = new ArrayList<AppInfo>();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // MATCH_DEFAULT_ONLY resolves the default home activity, which is left out of the list
        // below.
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        // resolveActivity can return null when no home activity resolves, and then there is no
        // home package to leave out.
        final String currentHomePackage = resolveInfo == null ? null : resolveInfo.activityInfo.packageName;
        final PackageManager pm = getPackageManager();
        List<ResolveInfo> packages;

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Each launcher activity is its own entry, so an app with two launcher activities gives
        // two rows.
        packages = getPackageManager().queryIntentActivities(mainIntent, 0);
        // String.compareTo is case-sensitive, so "Zebra" sorts before "apple" because upper-case
        // letters come first.
        Collections.sort(packages,
                (o1, o2) -> o1.loadLabel(pm).toString().compareTo(o2.loadLabel(pm).toString()));

        for (ResolveInfo packageInfo : packages) {
            if (packageInfo.activityInfo.applicationInfo.packageName
                    .equals(getPackageName()))
                continue;
            // When currentHomePackage is null, equals(null) is false and nothing is skipped here.
            if (packageInfo.activityInfo.applicationInfo.packageName
                    .equals(currentHomePackage))
                continue;
            // The default is the package name itself, so an app that was never toggled reads as
            // unlocked. For example, "com.x" with no entry returns "com.x", not "Lock", and gets
            // setLock(false).
            if (preferences.getString(packageInfo.activityInfo.applicationInfo.packageName, packageInfo.activityInfo.applicationInfo.packageName).equals("Lock")) {

                AppInfo newInfo = new AppInfo();
                newInfo.setAppName(packageInfo.activityInfo.loadLabel(
                        getPackageManager()).toString());
                // Stored from activityInfo, while the skip checks above compare
                // applicationInfo.packageName.
                newInfo.setPackageName(packageInfo.activityInfo.packageName);
                newInfo.setAppIcon(packageInfo.activityInfo.applicationInfo
                        .loadIcon(pm));
                newInfo.setLock(true);

                installedApps.add(newInfo);
            } else {

                AppInfo newInfo = new AppInfo();
                newInfo.setAppName(packageInfo.activityInfo.loadLabel(
                        getPackageManager()).toString());
                newInfo.setPackageName(packageInfo.activityInfo.packageName);
                newInfo.setAppIcon(packageInfo.activityInfo.applicationInfo
                        .loadIcon(pm));
                newInfo.setLock(false);

                installedApps.add(newInfo);
            }

        }
    }

    class AppListAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater = null;

        public AppListAdapter() {
            layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public boolean isEnabled(int position) {
            // Rows report themselves disabled, so taps on a row are not delivered as item clicks.
            return false;
        }

        @Override
        public int getCount() {
            return installedApps.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end return null instead of throwing.
            if (position < installedApps.size()) {
                return installedApps.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            ViewHolderEdit holder;
            // A recycled row reuses the holder stored in its tag, so findViewById runs only for
            // new rows.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item,
                        parent, false);
                holder = new ViewHolderEdit();

                holder.appIconIv = convertView.findViewById(R.id.app_icon_iv);
                holder.appNameTv = convertView.findViewById(R.id.app_name_tv);
                holder.checkBox = convertView.findViewById(R.id.checkBoxEdit);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolderEdit) convertView.getTag();
            }

            AppInfo app = installedApps.get(position);
            holder.appIconIv.setImageDrawable(app.getAppIcon());
            holder.appNameTv.setText(app.getAppName());



            // The new listener must be set before setChecked. setChecked calls the current
            // listener when the state changes. If the old listener from a recycled row were still
            // attached, it would write the new state under the previous row's package. For
            // example, a row reused from a locked app to show an unlocked one would unlock the old
            // app.
            holder.checkBox
                    .setOnCheckedChangeListener(new MyCheckBoxChangedListener(
                            position));

            // The state comes from preferences, not from AppInfo's lock flag, so it reflects
            // toggles made since loading.
            if (preferences.getString(installedApps.get(position).getPackageName(), installedApps.get(position).getPackageName()).equals("Lock")) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            return convertView;
        }

        class MyCheckBoxChangedListener implements
                CompoundButton.OnCheckedChangeListener {
            /**
             * The row index is captured when getView runs, and the package name is looked up in
             * installedApps when the switch changes.
             */
            int position;

            MyCheckBoxChangedListener(int position) {
                this.position = position;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                String packageName = installedApps.get(position)
                        .getPackageName();
                if (isChecked) {
                    editor.putString(packageName, "Lock");
                    editor.commit();

                } else {
                    // Storing the package name matches the default value, so the entry reads the
                    // same as an app never toggled.
                    editor.putString(packageName, packageName);
                    editor.commit();

                }

            }
        }
    }

    static class ViewHolderEdit {
        TextView appNameTv;
        ImageView appIconIv;
        /**
         * Holds a SwitchCompat, despite the field name.
         */
        SwitchCompat checkBox;

    }

    @Override
    public void onBackPressed() {
        // Starts Main, then super.onBackPressed finishes this activity.
        Intent intent = new Intent(getApplicationContext(), Main.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up/home opens Main and finishes; returning true marks the item as handled, and other
        // items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            Intent main = new Intent(getApplicationContext(), Main.class);
            startActivity(main);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // pd is created in onCreate, so it is not null here once onCreate has run.
        pd.dismiss();
        super.onDestroy();
    }

}
