/*
 * Hilt module in the singleton component. It supplies a Boolean tagged with the IsProduction
 * qualifier, read from the is_production resource, and a nullable X509TrustManager that it
 * provides as null.
 */
package com.norvitix.snap.base

import android.content.Context
import com.norvitix.snap.mobile.R
import javax.net.ssl.X509TrustManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Qualifier

@Module
@InstallIn(SingletonComponent::class)
class CoreConfigModule {

    @Provides
    @IsProduction
    fun provideIsProduction(context: Context): Boolean {
        return context.resources.getBoolean( R.bool.is_production)
    }

    @Provides
    fun provideTrustManager(): X509TrustManager? {
        return null
    }

    @Retention(AnnotationRetention.SOURCE)
    @Qualifier
    annotation class IsProduction
}
