package app.di2

/**
 * What the push service takes from the application component. Its inject(FirebasePushService)
 * member comes with the service, which is not in the build yet.
 */
interface PushServiceInjector
