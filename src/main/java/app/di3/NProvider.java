package app.di3;

import app.sync2.WialonApi;
import remote.client.ServiceRegistry;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * WialonApi comes from provideWialonApi given the ServiceRegistry. Holding the registry's provider
 * rather than the registry defers the lookup until get().
 */
public final class NProvider implements Provider<WialonApi> {
  private final ProvidersModule module;

  private final Provider<ServiceRegistry> sourceProvider;

  private NProvider(ProvidersModule module, Provider<ServiceRegistry> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public WialonApi get() {
    return proxyProvideN(module, sourceProvider.get());
  }

  public static NProvider create(
      ProvidersModule module, Provider<ServiceRegistry> sourceProvider) {
    return new NProvider(module, sourceProvider);
  }

  public static WialonApi proxyProvideN(ProvidersModule instance, ServiceRegistry source) {
    return Preconditions.checkNotNullFromProvides(instance.provideWialonApi(source));
  }
}
