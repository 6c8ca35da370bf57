/*
 * Two functions turn a count into a range label. bucketLabel scans a list of "min-max" strings and
 * appends a postfix. rangeLabel uses a fixed table that gives 0 and 1 their own labels.
 */
package app.list

fun bucketLabel(i: Int, postfix: String = "_n"): String {
    var label = ""
    for (bucket in listOf("0-0", "1-5", "6-10", "11-20", "21-50", "51-100", "101-500", "501-1000", "1001-...")) {
        val parts = bucket.split("-")
        val min = parts[0].trim().toInt()
        val max = parts[1].trim().toIntOrNull()
        // The open-ended bucket has no upper bound
        if (max == null) {
            // This bucket is last, so the label set here stays for any value no bounded bucket
            // matched, including negatives.
            label = bucket
            continue
        }
        // Example: 7 skips "0-0" and "1-5" and matches "6-10", so the result with the default
        // postfix is "6-10_n".
        if (i in min..max) {
            label = bucket
            break
        }
    }
    return label + postfix
}

fun rangeLabel(i: Int): String {
    return when {
        i == 0 -> "0"
        i == 1 -> "1"
        i in 2..5 -> "2-5"
        i in 6..10 -> "6-10"
        i in 11..20 -> "11-20"
        i in 21..50 -> "21-50"
        i in 51..100 -> "51-100"
        i in 101..500 -> "101-500"
        i in 501..1000 -> "501-1000"
        // Only negative values reach the else branch.
        i in 1001..Int.MAX_VALUE -> "1001-..."
        else -> "-1"
    }
}
