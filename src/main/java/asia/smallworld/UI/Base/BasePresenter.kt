/*
 * Lifecycle hooks, create and resume, that every presenter must provide.
 */
package asia.smallworld.UI.Base

interface BasePresenter {
    fun create()
    fun resume()
}
