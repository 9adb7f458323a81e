/*
 * Holds an image string and a title; it is Serializable so it can travel in Bundles, and open so
 * subclasses may extend it.
 */
package asia.smallworld.Base.Models

import java.io.Serializable

open class SectionShowCaseItem(
    val sectionShowCaseImage: String,
    val sectionShowCaseTitle:String
) : Serializable
