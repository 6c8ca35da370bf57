/*
 * Builds WhatsNewSource by handing the AppModule from its provider to
 * ProvidersModule.provideWhatsNewSource.
 */
package app.di3;

import app.di.AppModule;
import app.whatsnew3.WhatsNewSource;
import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Supplies WhatsNewSource from ProvidersModule.provideWhatsNewSource, fed with the AppModule fetched on
 * each get(). The factory keeps no built instance.
 */
public final class WhatsNewSourceFactory implements Provider<WhatsNewSource> {
   private final ProvidersModule module;

   /**
    * Yields the AppModule. In the static method, the parameter with this same name is the
    * AppModule value itself, not a Provider.
    */
   private final Provider<AppModule> provider;

   private WhatsNewSourceFactory(ProvidersModule module, Provider<AppModule> provider) {
      this.module = module;
      this.provider = provider;
   }

   public static WhatsNewSourceFactory create(ProvidersModule module, Provider<AppModule> provider) {
      return new WhatsNewSourceFactory(module, provider);
   }

   public static WhatsNewSource provideWhatsNewSource(ProvidersModule instance, AppModule provider) {
      // A null from the module raises NullPointerException, so callers get either a WhatsNewSource
      // or an exception.
      return checkNotNullFromProvides(instance.provideWhatsNewSource(provider));
   }

   @Override
   public WhatsNewSource get() {
      return provideWhatsNewSource(this.module, provider.get());
   }
}
