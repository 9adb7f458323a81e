/*
 * Describes a screen as a display name plus an identifier, and builds one from string resources.
 * getSectionFrom picks a title resource for each identifier and pairs it with that identifier. The
 * result is Serializable, so EmptyBasicActivity can carry it as an Intent extra and read it back
 * to set its title and choose which section to navigate to.
 */
package asia.smallworld.Base.View

import android.content.Context
import com.valratec.sattakingresult.R
import java.io.Serializable

class Section(var sectionName: String, var sectionIdentifier: SectionIdentifier) : Serializable {

    enum class SectionIdentifier(identifierName: String) {
        LOGIN("login"),
        SIGNUP("signup"),
        RESET("reset"),
        CHAT_RECIPIENT("chat_recipient"),
        CHAT("chat"),
        OTHER_USER_PROFILE("other_user_profile"),
        PROFILE("profile"),
        USERS_LIST("users_list"),
        GROUP_SETUP("group_setup")
    }


    companion object {
        private var sectionIdentifier: SectionIdentifier? = null

        /**
         * Several identifiers share a title: LOGIN and SIGNUP both use section_title_signup,
         * USERS_LIST and GROUP_SETUP both use add_tags, and CHAT_RECIPIENT and CHAT both use
         * section_title_chat.
         */
        fun getSectionFrom(context: Context, sectionIdentifier: SectionIdentifier): Section {
            this.sectionIdentifier = sectionIdentifier
            var res = context.resources
            return when (sectionIdentifier) {
                SectionIdentifier.LOGIN -> {
                    Section(res.getString(R.string.section_title_signup), sectionIdentifier)
                }
                SectionIdentifier.SIGNUP -> {
                    Section(res.getString(R.string.section_title_signup), sectionIdentifier)
                }
                SectionIdentifier.USERS_LIST -> {
                    Section(res.getString(R.string.add_tags), sectionIdentifier)
                }
                SectionIdentifier.GROUP_SETUP -> {
                    Section(res.getString(R.string.add_tags), sectionIdentifier)
                }
                SectionIdentifier.CHAT_RECIPIENT -> {
                    Section(res.getString(R.string.section_title_chat), sectionIdentifier)
                }SectionIdentifier.CHAT -> {
                    Section(res.getString(R.string.section_title_chat), sectionIdentifier)
                }
                SectionIdentifier.OTHER_USER_PROFILE -> {
                    Section(res.getString(R.string.section_title_suggestion), sectionIdentifier)
                }
                SectionIdentifier.PROFILE -> {
                    Section(res.getString(R.string.section_title_profile), sectionIdentifier)
                }
                else -> {
                    Section(res.getString(R.string.section_title_home), sectionIdentifier)
                }
            }
        }
    }

}
