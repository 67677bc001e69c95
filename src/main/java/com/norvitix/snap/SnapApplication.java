/*
 * Application setup that runs before any other component. attachBaseContext stores the application
 * in ContextHolder. onCreate then picks a server environment from two fixed strings and calls
 * AppInitializer. The class also hosts the connection and photo-upload managers. It gives both the
 * same SQLiteOpenHelper from LocalDataManager, plus a default upload configuration and the proxy
 * from ProxyConfig. Two static flags are shared across the process and cleared together by
 * resetFlags.
 */
package com.norvitix.snap;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.multidex.MultiDexApplication;

import java.net.Proxy;

import unnamed.AppInitializer;
import unnamed.ConnectionManager;
import unnamed.ContextHolder;
import unnamed.InstanceHolder;
import unnamed.LocalDataManager;
import unnamed.ProxyConfig;
import unnamed.ServerConfig;
import unnamed.UploadConfig;
import unnamed.UploadManager;

public class SnapApplication extends MultiDexApplication implements ConnectionManager.Host, UploadManager.PhotoUploadContract {
    public static boolean sNeedRefresh = false;
    public static boolean sNeedReload = false;
    private InstanceHolder appConfig;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs before onCreate, so ContextHolder is already set when AppInitializer runs.
        ContextHolder.init(this);
    }

    /**
     * Subclasses can override this to supply a different holder; the base returns the shared
     * INSTANCE.
     */
    protected InstanceHolder createAppConfig() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appConfig = createAppConfig();

        // Select the server environment for the build type and region.
        final String serverType = "PRODUCTION";
        final String regionType = "international";
        ServerConfig.setRegion(regionType);

        // With serverType PRODUCTION and regionType international, upper-casing gives
        // INTERNATIONAL, so setProductionEnvironment is the branch taken; a region that is neither
        // INTERNATIONAL nor CN sets no environment here.
        if (serverType.toUpperCase().equals("PRODUCTION")) {
            if (regionType.toUpperCase().equals("INTERNATIONAL")) {
                ServerConfig.setProductionEnvironment();
            } else if (regionType.toUpperCase().equals("CN")) {
                ServerConfig.setProductionCnEnvironment();
            }
        } else if (serverType.equals("STAGING")) {
            if (regionType.toUpperCase().equals("INTERNATIONAL")) {
                ServerConfig.setStagingEnvironment();
            } else if (regionType.toUpperCase().equals("CN")) {
                ServerConfig.setStagingCnEnvironment();
            }
        } else if (serverType.equals("UAT")) {
            if (regionType.toUpperCase().equals("INTERNATIONAL")) {
                ServerConfig.setUatEnvironment();
            } else if (regionType.toUpperCase().equals("CN")) {
                ServerConfig.setUatCnEnvironment();
            }
        }

        // Called last, so initialization sees the region and environment chosen above.
        AppInitializer.initialize(this);
    }

    @Override
    public SQLiteOpenHelper getDatabaseHelper() {
        return LocalDataManager.getInstance(this).getOpenHelper();
    }

    /** The photo upload queue's tables are in the app's database. */
    @Override
    public SQLiteOpenHelper getDbOpenHelper() {
        // Returns the same helper as getDatabaseHelper, so both managers share one database.
        return LocalDataManager.getInstance(this).getOpenHelper();
    }

    @Override
    public UploadConfig getUploadConfig() {
        return UploadConfig.getDefault();
    }

    @Override
    public Proxy getProxy() {
        return ProxyConfig.getProxy();
    }

    /**
     * Puts both static flags back to their initial false value.
     */
    public static void resetFlags() {
        sNeedRefresh = false;
        sNeedReload = false;
    }
}
