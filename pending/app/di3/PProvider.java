package app.di3;

import app.di.AppModule;
import app.storage.SyncStore;
import ys.b_2;
import ys.c_2;

/**
 * SyncStore comes from provideSyncStore given an AppModule. Each get() resolves the AppModule and
 * calls the module method again.
 */
public final class PProvider implements c_2<SyncStore> {
  private final ProvidersModule module;

  private final c_2<AppModule> sourceProvider;

  private PProvider(ProvidersModule module, c_2<AppModule> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public SyncStore get() {
    return proxyProvideP(module, sourceProvider.get());
  }

  public static PProvider create(
      ProvidersModule module, c_2<AppModule> sourceProvider) {
    return new PProvider(module, sourceProvider);
  }

  public static SyncStore proxyProvideP(ProvidersModule instance, AppModule source) {
    return b_2.d(instance.provideSyncStore(source));
  }
}
