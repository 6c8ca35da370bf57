package start

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

/** The texts a Compose screen under [view] shows (its merged semantics), in tree order. */
fun composeTexts(view: View?): List<String> = composeNodes(view).flatMap { node ->
    node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
}

/** Taps the clickable Compose element under [view] that shows [text], as a user's tap does; false when there is none. */
fun tapComposeText(view: View?, text: String): Boolean {
    val node = composeNodes(view).firstOrNull { n ->
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } && n.config.getOrNull(SemanticsActions.OnClick) != null
    } ?: return false
    return node.config[SemanticsActions.OnClick].action?.invoke() ?: false
}

private fun composeNodes(view: View?): List<SemanticsNode> = when (view) {
    is ViewRootForTest -> view.semanticsOwner.rootSemanticsNode.let { root -> listOf(root) + descendants(root) }
    is ViewGroup -> (0 until view.childCount).flatMap { composeNodes(view.getChildAt(it)) }
    else -> emptyList()
}

private fun descendants(node: SemanticsNode): List<SemanticsNode> = node.children.flatMap { listOf(it) + descendants(it) }

/**
 * Touches the Compose element under [view] that shows [text] with a finger (down, then up at its
 * centre), for elements that act on the touch itself rather than on a click; false when there is none.
 */
fun touchComposeText(view: View?, text: String): Boolean {
    val (root, node) = composeRoots(view).firstNotNullOfOrNull { root ->
        (listOf(root.semanticsOwner.rootSemanticsNode) + descendants(root.semanticsOwner.rootSemanticsNode))
            .firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
            ?.let { root to it }
    } ?: return false
    val centre = node.boundsInRoot.center
    val now = android.os.SystemClock.uptimeMillis()
    for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP)) {
        val event = android.view.MotionEvent.obtain(now, now, action, centre.x, centre.y, 0)
        root.view.dispatchTouchEvent(event)
        event.recycle()
    }
    return true
}

private fun composeRoots(view: View?): List<ViewRootForTest> = when (view) {
    is ViewRootForTest -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
    else -> emptyList()
}
