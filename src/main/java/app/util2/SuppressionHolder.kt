package app.util2

import app.platform.FallbackSuppressionHelper

@JvmField
val helper: SuppressionHelper = FallbackSuppressionHelper()
