package common

/** Exception texts for the log. */
object ExceptionUtils {
    /** The exception's class and message, e.g. "IllegalStateException: not allowed". */
    @JvmStatic
    fun describe(e: Throwable): String = e.javaClass.simpleName + ": " + e.message
}
