/*
 * Chains two a0_2 calls onto this Modifier. Width bounds from BoxConstraints go into the first
 * call and height bounds into the second, each started from the bare Modifier.
 */
package app.layout

import androidx.compose.foundation.layout.a0_2
import androidx.compose.ui.Modifier
import app.constraints.BoxConstraints

public fun Modifier.applyBoxConstraints(boxConstraints: BoxConstraints): Modifier = this
    .then(
        a0_2.u(
            Modifier,
            boxConstraints.minWidth,
            boxConstraints.maxWidth
        )
    )
    .then(
        a0_2.j(
            Modifier,
            boxConstraints.minHeight,
            boxConstraints.maxHeight
        )
    );
