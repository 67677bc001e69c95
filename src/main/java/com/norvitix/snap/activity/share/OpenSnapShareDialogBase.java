package com.norvitix.snap.activity.share;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.widget.ListItemClickListener;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsTracker;
import unnamed.MultiTypeListAdapter;

/**
 * Share sheet: opened with a share (ACTION_SEND) intent whose class is set to the dialog. It lists
 * the subclass's highlighted targets, then every app that takes the intent; Facebook goes through
 * the subclass's listener, any other app gets the intent as it came. The extras GA_CATEGORY,
 * GA_ACTION and GA_LABEL label the analytics event of the chosen app.
 */
public abstract class OpenSnapShareDialogBase extends OpenSnapSuperActivity {

    public static final String GA_CATEGORY = "gaCategory";
    public static final String GA_ACTION = "gaAction";
    public static final String GA_LABEL = "gaLabel";

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    /** The share intent as it came, with the dialog's own class cleared. */
    protected Intent intent;
    protected String trackCategory;
    protected String trackAction;
    protected String trackLabel;

    private MultiTypeListAdapter mAdapter;

    /** Targets shown above the apps list. */
    public abstract ArrayList<ShareListItem> getHightLightShareList();

    /** Handles a tap on the Facebook app. */
    public abstract ListItemClickListener<ShareListItem> getFbOnClickListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_open_snap_share);

        intent = new Intent(getIntent());
        intent.setComponent(null);
        trackCategory = stringExtra(GA_CATEGORY);
        trackAction = stringExtra(GA_ACTION);
        trackLabel = stringExtra(GA_LABEL);

        ((TextView) findViewById(R.id.share_title)).setText(stringExtra(OpenSnapShareDialog.TITLE));
        findViewById(R.id.share_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.share_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MultiTypeListAdapter();
        recyclerView.setAdapter(mAdapter);

        mAdapter.addAll(getHightLightShareList());
        mAdapter.addAll(getAppShareList());
    }

    private String stringExtra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    /** One row for each activity that takes the share intent, in the package manager's order. */
    private List<ShareListItem> getAppShareList() {
        PackageManager pm = getPackageManager();
        List<ShareListItem> list = new ArrayList<>();
        ListItemClickListener<ShareListItem> appListener = new ListItemClickListener<ShareListItem>() {
            @Override
            public void onClickListener(ShareListItem item) {
                AnalyticsTracker.getInstance().trackEvent(OpenSnapShareDialogBase.this, trackCategory, trackAction,
                        "Share: " + item.shareItem.packageName + "; " + trackLabel);
                Intent target = new Intent(intent);
                target.setComponent(new ComponentName(item.shareItem.packageName, item.shareItem.name));
                startActivity(target);
                finish();
            }
        };
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            if (info.activityInfo == null || getPackageName().equals(info.activityInfo.packageName)) {
                continue;
            }
            boolean facebook = FACEBOOK_PACKAGE.equals(info.activityInfo.packageName);
            list.add(new ShareListItem(info.activityInfo, info.loadLabel(pm), info.loadIcon(pm),
                    facebook ? getFbOnClickListener() : appListener));
        }
        return list;
    }

    @Override
    public void finish() {
        super.finish();
        // Opened without a transition, so closed without one too.
        overridePendingTransition(0, 0);
    }
}
