/*
 * Builds a log tag once via k_2.i and offers two helpers, each passing one fixed j_2.a_2 value,
 * from a() or b(), to the given future's p.
 */
package app.constraints

import androidx.work.j_2
import androidx.work.k_2
import androidx.work.impl.utils.futures.c_2

private val TAG = k_2.i("ConstraintTrkngWrkr")

fun getTag(): String {
    return TAG
}

fun isUnmet(future: c_2<j_2.a_2>) = hasUnmetConstraint(future)

fun isMet(future: c_2<j_2.a_2>) = hasMetConstraint(future)

private fun hasUnmetConstraint(future: c_2<j_2.a_2>) =
    future.p(j_2.a_2.a())

private fun hasMetConstraint(future: c_2<j_2.a_2>) =
    future.p(j_2.a_2.b())
