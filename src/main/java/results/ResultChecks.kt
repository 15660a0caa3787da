package results

object ResultChecks {
    /** Rethrows the exception of a failed Result; anything else passes. */
    fun throwOnFailure(result: Any?) {
        if (result is Result<*>) {
            result.getOrThrow()
        }
    }
}
