package wrappers

import android.view.ContentInfo

class CompatWrapper(@JvmField val contentInfo: ContentInfo)
