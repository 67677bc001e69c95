/*
 * Dagger factory for NorvitixHostnameVerifier. get reads the production flag from its provider on
 * every call and builds a new verifier. newInstance builds one directly from a plain boolean.
 */
package com.norvitix.snap.network;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class NorvitixHostnameVerifier_Factory implements Factory<NorvitixHostnameVerifier> {
  private final Provider<Boolean> isProductionProvider;

  public NorvitixHostnameVerifier_Factory(Provider<Boolean> isProductionProvider) {
    this.isProductionProvider = isProductionProvider;
  }

  @Override
  public NorvitixHostnameVerifier get() {
    // The flag is read at this moment, so a provider that changes its value affects later
    // verifiers only.
    return newInstance(isProductionProvider.get());
  }

  public static NorvitixHostnameVerifier_Factory create(Provider<Boolean> isProductionProvider) {
    return new NorvitixHostnameVerifier_Factory(isProductionProvider);
  }

  public static NorvitixHostnameVerifier newInstance(boolean isProduction) {
    return new NorvitixHostnameVerifier(isProduction);
  }
}
