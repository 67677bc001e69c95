package com.norvitix.snap.base

import android.content.Context
import com.norvitix.snap.mobile.R
import javax.net.ssl.X509TrustManager
import unnamed.ConfigModule
import unnamed.ConfigQualifier
import unnamed.GlobalConfig

@ConfigModule
class CoreConfigModule {

    @GlobalConfig
    @IsProduction
    fun provideIsProduction(context: Context): Boolean {
        // The value comes from resources, so each build's resource set decides it.
        return context.resources.getBoolean( R.bool.is_production)
    }

    @GlobalConfig
    fun provideTrustManager(): X509TrustManager? {
        return null
    }

    /**
     * SOURCE retention keeps this qualifier out of the compiled class files.
     */
    @Retention(AnnotationRetention.SOURCE)
    @ConfigQualifier
    annotation class IsProduction
}
