/*
 * A presenter whose create and resume do nothing; its init block registers it as the view's
 * presenter.
 */
package asia.smallworld.UI.Base.Empty

class EmptyBasicActivityPresenter(private val view: EmptyBasicActivityContract.View) : EmptyBasicActivityContract.Presenter {
    override fun create() {

    }

    override fun resume() {

    }

    init {
        this.view.presenter = this
    }

}
