/*
 * Lists stored network log entries and lets the user inspect, clear, mail or toggle them.
 * NetworkLogger supplies the rows: each is a map whose "TIME" is epoch milliseconds and whose
 * "DATA" is a JSON string. Tapping a row passes its raw DATA to LoggingDetailActivity. Clear
 * empties both the logger's store and the adapter. Share runs MailIntentTask, which backs up the
 * database and writes a text log in the background, then opens a send chooser with both files
 * attached. The toggle saves "isLogging" in preferences and mirrors it into the static
 * NetworkLogger.loggingEnabled.
 */
package com.norvitix.snap.activity.logging;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvitix.snap.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpTransactionLog;
import unnamed.NetworkLogger;
import unnamed.StorageConfig;
import unnamed.StringUtils;
import unnamed.LocalDataManager;

/**
 * Lists the recorded network requests and lets them be cleared or sent by mail.
 */
public class LoggingActivity extends Activity {
    /**
     * Preference file that holds the "isLogging" flag read in onCreate.
     */
    public static final String PREFS_NAME = "MyLogging";
    
    /**
     * Caches a row's three labels so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        TextView loggingDateLabel;
        TextView loggingUrlLabel;
        TextView loggingResposeTimeLabel;
    }
    
    class LoggingBaseAdapter extends BaseAdapter { 
        private ArrayList<HashMap<String, String>> loggingList = new ArrayList<HashMap<String, String>>();
        private LayoutInflater mInflater;
        
        public LoggingBaseAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        
        /**
         * Stores the given list itself, not a copy, so clear() empties that same list object.
         */
        public void setData(ArrayList<HashMap<String, String>> loggingList) {
            this.loggingList = loggingList;

        }
        
        public void clear() {
            this.loggingList.clear();
        }
        
        public int getCount() {
            return loggingList.size();
        }
        
        public HashMap<String, String> getItem(int arg0) {
            return loggingList.get(arg0);
        }
        
        /**
         * Every row reports id 0; the click handler works from the position instead.
         */
        public long getItemId(int position) {
            return 0;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            
            final ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.logging_activity_item, null);

                holder = new ViewHolder();
                holder.loggingDateLabel = (TextView) convertView.findViewById(R.id.loggingDate);
                holder.loggingUrlLabel = (TextView) convertView.findViewById(R.id.loggingUrl);
                holder.loggingResposeTimeLabel = (TextView) convertView.findViewById(R.id.loggingResposeTime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            HashMap<String, String> map = getItem(position);
            // A missing or non-numeric TIME leaves time at 0, so the row shows the epoch instant.
            long time = 0;
            try {
                time = Long.parseLong(map.get("TIME"));
            } catch (Exception ex) {
                Log.d("FoodApp-Snap", getClass().getName(), ex);
            }
            // "SS" prints milliseconds padded to at least two digits: 5 ms becomes "05" and 123 ms
            // stays "123".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS", Locale.US);
            Date date = new Date(time);

            JSONObject json = null;
            String data = map.get("DATA");
            // If DATA does not parse, json stays null and the URL and time labels stay blank.
            try {
                json = new JSONObject(data);
            } catch (JSONException ex) {
                Log.d("FoodApp-Snap", getClass().getName(), ex);
            }
            holder.loggingDateLabel.setText(sdf.format(date));
            // Reset both labels first because a recycled row may still show the previous entry's
            // text.
            holder.loggingUrlLabel.setText("");
            holder.loggingResposeTimeLabel.setText("");
            if (json != null) {
                String url = json.optString("URL");
                if (!StringUtils.isEmpty(url)) {
                    holder.loggingUrlLabel.setText(url);
                }
                // optString gives "" for a missing key, which leaves the label blank; otherwise
                // "ms" is appended, so "245" shows as "245ms".
                String responseTime = json.optString("RESPONSE_TIME");
                if (!StringUtils.isEmpty(responseTime)) {
                    holder.loggingResposeTimeLabel.setText(responseTime + "ms");
                }
            }
            return convertView;
        }
    }
    
    private LoggingBaseAdapter adapter;
    private NetworkLogger manager;
    private ProgressDialog progressDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logging_activity);
        
        // The static logging flag is reset from the saved preference each time this screen opens.
        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean isChecked = settings.getBoolean("isLogging", false);
        NetworkLogger.loggingEnabled = isChecked;
        ListView lv = (ListView) findViewById(R.id.loggingList);
        manager = NetworkLogger.getInstance(getApplicationContext());
        adapter = new LoggingBaseAdapter(this);
        lv.setAdapter(adapter);
        // The adapter holds the logger's list directly, which is the list the clear button later
        // empties.
        adapter.setData(manager.getLogs());
        adapter.notifyDataSetChanged();

        Button btnClear = (Button) findViewById(R.id.btnClear);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                HashMap<String, String> map = adapter.getItem(arg2);
                String data = map.get("DATA");
                Intent intent = new Intent(getApplicationContext(), LoggingDetailActivity.class);
                intent.putExtra("json", data);
                startActivity(intent);
            }
        });
        btnClear.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                // Clears the logger's stored entries and the adapter's list, then redraws the now
                // empty list.
                if (manager != null) {
                    manager.clearLogs();
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Progress...");
        
        Button btnShare = (Button) findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {          
            public void onClick(View v) {
                // The dialog stays up until MailIntentTask.onPostExecute dismisses it. A new task
                // is created on each click because an AsyncTask instance can execute only once.
                progressDialog.show();
                new MailIntentTask().execute();
            }
        });
        
        ToggleButton toggle = (ToggleButton) findViewById(R.id.toggle);
        toggle.setChecked(isChecked);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              // apply() saves the flag asynchronously, while the static flag changes at once.
              SharedPreferences.Editor editor = settings.edit();
              editor.putBoolean("isLogging", isChecked);
              editor.apply();
              NetworkLogger.loggingEnabled = isChecked;
            }
        });
    }
    
    /**
     * Copies the database file to backupDB.db in the app folder. Any error is swallowed, so the mail
     * can still go out without the copy.
     */
    public void copyDatabaseToSD() {
        try {
            File backupDB = new File(StorageConfig.appFolder, "backupDB.db");
            LocalDataManager instance = LocalDataManager.getInstance(this);

            // Opening the writable database yields the path of its file.
            File myDB = new File(instance.getOpenHelper().getWritableDatabase().getPath());

            // If the database file is missing, nothing is copied and any earlier backupDB.db stays
            // in place.
            if (myDB.exists()) {
                FileChannel src = new FileInputStream(myDB).getChannel();
                try {
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    try {
                        // Copies the whole file from position 0. The inner finally closes the
                        // destination before the outer one closes the source.
                        dst.transferFrom(src, 0, src.size());
                    } finally {
                        dst.close();
                    }
                } finally {
                    src.close();
                }
            }
        } catch (Exception e) {}
    }
    
    /**
     * Builds the log file off the UI thread, then opens a send chooser attaching the log file and
     * the database copy.
     */
    class MailIntentTask extends AsyncTask<Void, Integer, Void> {
        private ArrayList<HashMap<String, String>> items;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread and snapshots the adapter's list, so pressing Clear while the
            // task runs does not change what gets written.
            items = new ArrayList<HashMap<String, String>>(adapter.loggingList);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            copyDatabaseToSD();
            File file = new File(StorageConfig.appFolder, "AjaxLog.log");
            // Any earlier log file is removed, so the file holds only the current entries.
            if (file.exists()) {
                file.delete();
            }
            try {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                PrintWriter writer = new PrintWriter(fos, true);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS", Locale.US);
                
                for (int i = 0; i < items.size(); i++) {
                    HashMap<String, String> map = items.get(i);
                    String data = map.get("DATA");
                    HttpTransactionLog log = new HttpTransactionLog(data);
                    long time = Long.parseLong(map.get("TIME"));
                    // Each entry is written as its timestamp, a blank line, the HttpTransactionLog
                    // text and a dashed separator line.
                    String logItem = sdf.format(new Date(time)) + "\n\n";
                    logItem += log;
                    writer.print(logItem + "-------------------\n");
                }
                writer.flush();
                fos.close();
                
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            return null;
        }
        
        /**
         * Runs on the UI thread after doInBackground and attaches only the files that exist, so
         * the chooser may get zero, one or two attachments.
         */
        protected void onPostExecute(Void result) {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"mobile@foodapp.example"});
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "OpenSnap Android Network Logs");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, "OpenSnap Android Network Logs");
            
            ArrayList<Uri> uriList = new ArrayList<Uri>();
            File file = new File(StorageConfig.appFolder, "AjaxLog.log");
            if (file.exists()) {
                uriList.add(Uri.fromFile(file));
            }
            File db = new File(StorageConfig.appFolder, "backupDB.db");

            if (db.exists()) {
                uriList.add(Uri.fromFile(db));
            }
            // EXTRA_STREAM carries the file URIs as attachments for ACTION_SEND_MULTIPLE.
            intent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uriList);
            // Dismissed before the chooser opens, ending the dialog shown by the share button.
            progressDialog.dismiss();
            startActivity(Intent.createChooser(intent, "Send mail..."));
        }
    }
}
