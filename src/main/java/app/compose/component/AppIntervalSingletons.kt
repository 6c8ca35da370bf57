/*
 * Shows four localized interval labels (today, yesterday, week, month) in the theme's text color
 * and size. Each public value is a lambda with a RowScope receiver that calls a matching private
 * composable, so it can be passed wherever row content is expected.
 */
package app.compose.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.jalberix.wialon_local_1504.R
import theme.AppTheme
import theme.TEXT_SIZE

internal object AppIntervalSingletons {

    /**
     * These are vals inside an object, so every read returns the same lambda instance rather than
     * a new one per call site.
     */
    val todayItemLambda: @Composable RowScope.() -> Unit = {
        TodayItem()
    }

    val yesterdayItemLambda: @Composable RowScope.() -> Unit = {
        YesterdayItem()
    }

    val weekItemLambda: @Composable RowScope.() -> Unit = {
        WeekItem()
    }

    val monthItemLambda: @Composable RowScope.() -> Unit = {
        MonthItem()
    }

    @Composable
    private fun RowScope.TodayItem(){
        Text(
            text = stringResource(R.string.today),
            color = AppTheme.colors.text,
            fontSize = TEXT_SIZE
        )
    }

    @Composable
    private fun RowScope.YesterdayItem(){
        Text(
            text = stringResource(R.string.yesterday),
            color = AppTheme.colors.text,
            fontSize = TEXT_SIZE
        )
    }

    @Composable
    private fun RowScope.WeekItem(){
        Text(
            text = stringResource(R.string.week),
            color = AppTheme.colors.text,
            fontSize = TEXT_SIZE
        )
    }

    @Composable
    private fun RowScope.MonthItem(){
        Text(
            text = stringResource(R.string.month),
            color = AppTheme.colors.text,
            fontSize = TEXT_SIZE
        )
    }
}
