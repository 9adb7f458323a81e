/*
 * Ties the empty activity's view to its presenter type and back.
 */
package asia.smallworld.UI.Base.Empty

import asia.smallworld.UI.Base.BasePresenter
import asia.smallworld.UI.Base.BaseView

interface EmptyBasicActivityContract {
    interface View : BaseView<Presenter>
    interface Presenter : BasePresenter
}
