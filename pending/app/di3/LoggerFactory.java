package app.di3;

import app.di.AppModule;
import app.whatsnew3.WhatsNewSource;
import ys.c_2;

import static ys.b_2.d;

/**
 * Supplies WhatsNewSource from ProvidersModule.provideMapStore, fed with the AppModule fetched on
 * each get(). The factory keeps no built instance.
 */
public final class LoggerFactory implements c_2<WhatsNewSource> {
   private final ProvidersModule module;

   private final c_2<AppModule> provider;

   private LoggerFactory(ProvidersModule module, c_2<AppModule> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static LoggerFactory create(ProvidersModule module, c_2<AppModule> provider) {
      return new LoggerFactory(module, provider);
   }

   public static WhatsNewSource provideLogger(ProvidersModule instance, AppModule provider) {
      return d(instance.provideMapStore(provider));
   }

   @Override
   public WhatsNewSource get() {
      return provideLogger(this.module, provider.get());
   }
}
