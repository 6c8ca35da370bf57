/*
 * Four time spans, declared in the order today, yesterday, week, month.
 */
package app.list

enum class Period {
    TODAY,
    YESTERDAY,
    WEEK,
    MONTH;
}
