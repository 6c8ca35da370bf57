/*
 * Hands out one Application, typed either as Context or as Application.
 */
package app.di3

import android.app.Application
import android.content.Context

class AppModule(
    private val app: Application
){
    fun provideContext(): Context = app

    fun getApplication(): Application = app

}
