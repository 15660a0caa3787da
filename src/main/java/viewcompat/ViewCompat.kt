package viewcompat

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import android.view.View
import android.view.WindowInsets

import wrappers.CompatWrapper

interface ContentBuilder {
    fun setLinkUri(linkUri: Uri?)

    fun build(): ContentPayload

    fun setFlags(flags: Int)

    fun setExtras(extras: Bundle?)
}

object ContentInfoApi {
    fun newBuilder(clip: ClipData, source: Int): ContentInfo.Builder = ContentInfo.Builder(clip, source)

    fun setLinkUri(builder: ContentInfo.Builder, linkUri: Uri?) {
        builder.setLinkUri(linkUri)
    }

    fun setFlags(builder: ContentInfo.Builder, flags: Int) {
        builder.setFlags(flags)
    }

    fun setExtras(builder: ContentInfo.Builder, extras: Bundle?) {
        builder.setExtras(extras)
    }
}

class ContentPayload(@JvmField val wrapper: CompatWrapper)

interface InsetsListener {
    fun onApplyWindowInsets(view: View, insets: InsetsState): InsetsState
}

/** Window insets, equal when the platform insets are. */
data class InsetsState(@JvmField val impl: WindowInsets) {
    fun systemWindowInsetTop(): Int = impl.systemWindowInsetTop
}
