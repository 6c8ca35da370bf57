package com.jalberix.wialon.data.repository

import android.util.Log
import ui.ApiErrorException
import ui.ApiFailureException
import ui.ExceptionMapper
import ui.ServerException

open class BaseRepository {

    // Only API errors are mapped here; everything else is rethrown unchanged.
    protected suspend fun <T> suspendWithTry(block: suspend () -> T): T = try {
        block()
    } catch (x: Exception) {
        // Every exception is logged here, including the ones rethrown unchanged.
        Log.e("WITH_TRY", "Unexpected exception was catch in withTry block", x)
        when (x) {
            is KotlinNullPointerException -> throw  x
            is ApiErrorException -> throw  ExceptionMapper.mapApiError(x)
            else -> throw x
        }
    }


    /**
     * Unlike suspendWithTry, this also maps ApiFailureException and ServerException. KotlinNullPointerException is
     * matched first, so it always passes through unmapped.
     */
    protected fun<T> withTry(block: () -> T): T  = try {
        block()
    } catch (x: Exception) {
        Log.e("WITH_TRY", "Unexpected exception was catch in withTry block", x)
        when (x) {
            is KotlinNullPointerException -> throw  x
            is ApiFailureException -> throw  ExceptionMapper.mapApiFailure(x)
            is ApiErrorException -> throw  ExceptionMapper.mapApiError(x)
            is ServerException -> throw  ExceptionMapper.mapServerException(x)
            else -> throw x
        }
    }



}
