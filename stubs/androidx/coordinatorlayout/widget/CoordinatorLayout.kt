// Stand-in for AndroidX CoordinatorLayout (not served here): a FrameLayout whose children get ChildLayoutParams;
// m holds the last window insets, n whether the top background is drawn.
package androidx.coordinatorlayout.widget

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

import coordinator.ChildLayoutParams
import viewcompat.InsetsState

class CoordinatorLayout(context: Context) : FrameLayout(context) {
    @JvmField
    var m: InsetsState? = null

    @JvmField
    var n: Boolean = false

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?) = p is ChildLayoutParams

    override fun generateDefaultLayoutParams() = ChildLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: ViewGroup.LayoutParams) = ChildLayoutParams(p.width, p.height)
}
