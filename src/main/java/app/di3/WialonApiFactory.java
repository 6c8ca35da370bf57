/*
 * Supplies the WialonApi from ProvidersModule.provideWialonApi, using a ServiceRegistry pulled
 * from its provider on every get().
 */
package app.di3;

import app.sync2.WialonApi;
import remote.client.ServiceRegistry;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * WialonApi comes from provideWialonApi given the ServiceRegistry. Holding the registry's provider
 * rather than the registry defers the lookup until get().
 */
public final class WialonApiFactory implements Provider<WialonApi> {
  private final ProvidersModule module;

  private final Provider<ServiceRegistry> sourceProvider;

  private WialonApiFactory(ProvidersModule module, Provider<ServiceRegistry> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public WialonApi get() {
    return provideWialonApi(module, sourceProvider.get());
  }

  public static WialonApiFactory create(
      ProvidersModule module, Provider<ServiceRegistry> sourceProvider) {
    return new WialonApiFactory(module, sourceProvider);
  }

  public static WialonApi provideWialonApi(ProvidersModule instance, ServiceRegistry source) {
    // checkNotNullFromProvides turns a null from the module into a NullPointerException. Nothing
    // is cached, so each get() calls the module again.
    return Preconditions.checkNotNullFromProvides(instance.provideWialonApi(source));
  }
}
