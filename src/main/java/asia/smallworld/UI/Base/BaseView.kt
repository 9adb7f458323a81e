/*
 * Every view implements this: it holds a settable presenter, sets itself up and shows errors.
 */
package asia.smallworld.UI.Base

interface BaseView<T>{
    var presenter:T
    fun setupViews()
    fun showError(message: String?)
}
