package transforms

import functions.TwoArgFunction

/** Runs the caller's transform with the same two arguments. */
class UpdateTransform(
    @JvmField val transform: TwoArgFunction,
    @JvmField val extra: Any?,
    @JvmField val type: Int
) : TwoArgFunction {
    override fun invoke(p1: Any?, p2: Any?): Any? = transform(p1, p2)
}
