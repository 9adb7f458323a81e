package asia.smallworld.UI.Base.Empty

class EmptyBasicActivityPresenter(private val recommendFragmentContract: EmptyBasicActivityContract.View) : EmptyBasicActivityContract.Presenter {
    override fun create() {

    }

    override fun resume() {

    }

    /**
     * Constructing the presenter registers it with the view.
     */
    init {
        this.recommendFragmentContract.presenter = this
    }

}
