/*
 * Dagger factory that obtains an OkHttpClient.Builder from NetworkModule, passing it a context, a
 * hostname verifier and a trust manager. Each get call resolves all three providers again and
 * calls the module again, so the module's method runs once per request for a builder.
 */
package com.norvitix.snap.network;

import android.content.Context;

import javax.inject.Provider;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_DefaultOkHttpClientBuilderFactory implements Factory<OkHttpClient.Builder> {
  /**
   * Module instance whose defaultOkHttpClientBuilder method builds the client builder.
   */
  private final NetworkModule module;

  private final Provider<Context> contextProvider;

  private final Provider<NorvitixHostnameVerifier> hostnameVerifierProvider;

  private final Provider<X509TrustManager> trustManagerProvider;

  public NetworkModule_DefaultOkHttpClientBuilderFactory(NetworkModule module,
      Provider<Context> contextProvider,
      Provider<NorvitixHostnameVerifier> hostnameVerifierProvider,
      Provider<X509TrustManager> trustManagerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.hostnameVerifierProvider = hostnameVerifierProvider;
    this.trustManagerProvider = trustManagerProvider;
  }

  @Override
  public OkHttpClient.Builder get() {
    // Provider results must be passed in the parameter order of defaultOkHttpClientBuilder:
    // context, then verifier, then trust manager.
    return defaultOkHttpClientBuilder(module, contextProvider.get(), hostnameVerifierProvider.get(), trustManagerProvider.get());
  }

  public static NetworkModule_DefaultOkHttpClientBuilderFactory create(NetworkModule module,
      Provider<Context> contextProvider,
      Provider<NorvitixHostnameVerifier> hostnameVerifierProvider,
      Provider<X509TrustManager> trustManagerProvider) {
    return new NetworkModule_DefaultOkHttpClientBuilderFactory(module, contextProvider, hostnameVerifierProvider, trustManagerProvider);
  }

  public static OkHttpClient.Builder defaultOkHttpClientBuilder(NetworkModule instance,
      Context context, NorvitixHostnameVerifier hostnameVerifier, X509TrustManager trustManager) {
    // checkNotNullFromProvides throws NullPointerException when the module returns null, so a null
    // never reaches the caller.
    return Preconditions.checkNotNullFromProvides(instance.defaultOkHttpClientBuilder(context, hostnameVerifier, trustManager));
  }
}
