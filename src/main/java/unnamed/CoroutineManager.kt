/*
 * Runs coroutines on the main dispatcher in one shared supervisor scope, so one failing child
 * leaves its siblings running; each launch either prints the Exceptions it catches or hands them
 * to a callback.
 */
package unnamed

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

object CoroutineManager {

    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Reached only by throwables that the try blocks let through, such as Errors.
     */
    private val handler = CoroutineExceptionHandler { _, throwable ->
        throwable.printStackTrace()
    }

    // Выполнение каждой корутины внутри своего try/catch
    fun launch(block: suspend CoroutineScope.() -> Unit): Job {
        return scope.launch(handler) {
            try {
                block()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun launch(block: suspend CoroutineScope.() -> Unit, onError: (Throwable) -> Unit): Job {
        return scope.launch(handler) {
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                onError(e)
            }
        }
    }

    /**
     * Cancels the shared scope for good, so later launches start cancelled and never run their
     * block.
     */
    fun cancel() {
        scope.cancel()
    }
}
