package coordinator

import android.widget.FrameLayout

/** The layout params of a CoordinatorLayout's children. */
class ChildLayoutParams(width: Int, height: Int) : FrameLayout.LayoutParams(width, height)
