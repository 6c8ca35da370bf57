package theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

// Size in sp that ignores the user's font scale setting
val TextUnit.nonScaledSp: TextUnit
    /**
     * 16.sp at font scale 2 yields 8.sp, rendered as 16.
     */
    @Composable
    get() = ((value / LocalDensity.current.fontScale).sp)
