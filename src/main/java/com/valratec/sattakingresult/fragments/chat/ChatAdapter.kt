/*
 * Displays a chat conversation in a RecyclerView by turning each FirebaseMessage in listItems into
 * one of eight row kinds: date, header, own or other text, own or other image, and own or other
 * reply. getItemViewType picks the kind from the message's id, contentType, ownerId compared with
 * currentUserId, and replyMsg flag. onCreateViewHolder inflates the matching layout and holder,
 * and onBindViewHolder repeats the same tests to cast the holder and call its bind(position).
 * Every inner holder reads listItems by position when it binds and again when one of its click
 * listeners fires, so the list is state shared by the adapter and all holders. Sender names and
 * photos come from FirebaseManager.getFirebaseUserWith, and taps lead either to
 * ChatFragment.moveTomsg for quoted messages or to FirebaseManager.checkConversationExistOrNot for
 * another user.
 */
package com.valratec.sattakingresult.fragments.chat

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valratec.sattakingresult.Basic.base.view.Navigator
import com.valratec.sattakingresult.R
import com.valratec.sattakingresult.managers.FirebaseManager
import com.valratec.sattakingresult.models.FirebaseMessage
import com.valratec.sattakingresult.utility.Utility

/**
 * Chat adapter class contains view holder for all messages
 * Contains text message, media, reply of message
 */
class ChatAdapter(private val context : Context, val listItems : ArrayList<FirebaseMessage>,  val currentUserId : String) : RecyclerView.Adapter<RecyclerView.ViewHolder> ()
{

    /**
     * Row-kind codes returned by getItemViewType and matched in onCreateViewHolder. Each code must
     * stay distinct, because RecyclerView only recycles a holder into rows that report the same
     * code, and each code maps to its own layout and holder class.
     */
    private var DATE          = 0
    private val HEADER        = 1
    private val MY_MSG        = 2
    private val OTHER_PERSON_MSG = 3

    /**
     * Image and reply kinds continue the numbering, so all eight codes run from 0 to 7 with none
     * shared.
     */
    private val MEDIA_MY_MSG  = 4
    private val MEDIA_OTHER_PERSON_MSG    = 5
    private val CHAT_OTHER_REPLY = 6
    private val CHAT_SELF_RPLY = 7

    //region Adapter
    override fun getItemCount(): Int {
        // One row per list entry, date and header entries included; the adapter keeps no copy, so
        // any change to listItems must be followed by a notify call before the next layout.
        return listItems.size
    }

    /**
     * The order of tests decides the kind. A null or empty id wins over everything, so an entry
     * with id "" and an image contentType still becomes DATE. Header content comes next, then
     * image content split by owner, and everything else is text split by owner and the replyMsg
     * flag. An image message never gets a reply row even when replyMsg is true; its quote is drawn
     * inside the media holder instead.
     */
    override fun getItemViewType(position: Int): Int {
        var id = listItems[position].id
        if(id == null ||  id.isEmpty()) 
            return DATE
        else if(listItems[position].contentType == FirebaseManager.MSG_CONTENT_TYPE_HEADER) 
            return HEADER
        else if(listItems[position].contentType == FirebaseManager.MSG_CONTENT_TYPE_IMAGE) 
            // An ownerId equal to currentUserId gives MEDIA_MY_MSG (4); any other ownerId,
            // including null, gives MEDIA_OTHER_PERSON_MSG (5).
            return if(!listItems.isEmpty() && listItems[position].ownerId == currentUserId ) MEDIA_MY_MSG else MEDIA_OTHER_PERSON_MSG
        else{
            // Example: ownerId equals currentUserId with replyMsg true gives CHAT_SELF_RPLY (7); a
            // different owner with replyMsg false gives OTHER_PERSON_MSG (3).
            return if( !listItems.isEmpty() && listItems[position].ownerId == currentUserId ){
                if(!listItems[position].replyMsg) MY_MSG else CHAT_SELF_RPLY    
            }
            else {
                if(!listItems[position].replyMsg) OTHER_PERSON_MSG else CHAT_OTHER_REPLY
            }
        }
    }

    /**
     * Each branch inflates with attachToRoot false, since RecyclerView attaches the row view
     * itself. MY_MSG has no branch of its own and is served by the final else, so any unmatched
     * code also gets the own-text holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder : RecyclerView.ViewHolder
        if(viewType == HEADER){
            val headerView : View = LayoutInflater.from(context).inflate(R.layout.item_chat_header,parent,false)
            holder = HeaderViewHolder(headerView)    
        }
        else if(viewType ==    DATE) {
            val headerView: View = LayoutInflater.from(context).inflate(R.layout.item_chat_date_header, parent, false)
            holder = DateViewHolder(headerView)
        }
        else if(viewType == OTHER_PERSON_MSG){
            val otherMsgView : View = LayoutInflater.from(context).inflate(R.layout.item_chat_other_txt_msg,parent,false)
            holder = OtherTextMsgViewHolder(otherMsgView)    
        }
        else if(viewType == MEDIA_MY_MSG){
            val selfMediaView : View = LayoutInflater.from(context).inflate(R.layout.item_chat_my_media,parent,false)
            holder = MyMediaViewHolder(selfMediaView)    
        }
        else if(viewType == MEDIA_OTHER_PERSON_MSG){
            val otherMediaView : View = LayoutInflater.from(context).inflate(R.layout.item_chat_other_media,parent,false)
            holder = OtherMediaViewHolder(otherMediaView)    
        }
        else if(viewType == CHAT_OTHER_REPLY){
            val otherReplyView : View = LayoutInflater.from(context).inflate(R.layout.item_chat_rply_of_other,parent,false)
            holder = OtherReplyViewHolder(otherReplyView)    
        }
        else if(viewType == CHAT_SELF_RPLY){
            val selfReplyView : View = LayoutInflater.from(context).inflate(R.layout.item_chat_rply_own,parent,false)
            holder = MyReplyViewHolder(selfReplyView)    
        }
        else {
            val selfMsgView : View = LayoutInflater.from(context).inflate(R.layout.item_chat_my_txt_msg,parent,false)
            holder = MyTextMsgViewHolder(selfMsgView)    
        }
        
        return  holder
    }

    /**
     * Re-derives the row kind with the same test order as getItemViewType rather than reading
     * holder.itemViewType. The casts only succeed while both methods classify an entry alike, so a
     * change to one must be copied into the other or a ClassCastException follows at bind time.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(listItems[position].id == null||listItems[position].id!!.isEmpty() ){
            val dateHolder : DateViewHolder = holder as DateViewHolder
            dateHolder.bind(position)
        }
        else if(listItems[position].contentType == FirebaseManager.MSG_CONTENT_TYPE_HEADER){
            val headerHolder : HeaderViewHolder = holder as HeaderViewHolder
            headerHolder.bind(position)
        }
        else if(listItems[position].contentType == FirebaseManager.MSG_CONTENT_TYPE_IMAGE ){
            if(!listItems.isEmpty() && listItems[position].ownerId == currentUserId){
                val selfMediaHolder : MyMediaViewHolder = holder as MyMediaViewHolder
                selfMediaHolder.bind(position)
            }
            else{
                val otherMediaHolder : OtherMediaViewHolder = holder as OtherMediaViewHolder
                otherMediaHolder.bind(position)
            }
        }
        else{
            if(!listItems.isEmpty() && listItems[position].ownerId == currentUserId ){
                if(!listItems[position].replyMsg){
                    val selfMsgsHolder : MyTextMsgViewHolder = holder as MyTextMsgViewHolder
                    selfMsgsHolder.bind(position)
                }
                else{
                    val selfReplyHolder: MyReplyViewHolder = holder as MyReplyViewHolder
                    selfReplyHolder.bind(position)
                }
                
            }
            else{
                if(!listItems[position].replyMsg){
                    val otherMsgHolder : OtherTextMsgViewHolder = holder as OtherTextMsgViewHolder
                    otherMsgHolder.bind(position)
                }
                else{
                    val otherReplyHolder : OtherReplyViewHolder = holder as OtherReplyViewHolder
                    otherReplyHolder.bind(position)
                }
            }
        }

    }
    //endregion

    inner class DateViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView){

        /**
         * Label for a date-separator row; set up once in init so binding a recycled holder needs
         * no view lookup.
         */
        internal var chat_dateTV : TextView

        init {
            chat_dateTV     =  itemView.findViewById(R.id.chat_dateTV)
        }

        internal  fun bind(position: Int){
            // Converts the entry's timestamp to a date through Utility.getDate, then formats it
            // with Utility.getDateString for display.
            chat_dateTV.text = Utility.getDateString(Utility.getDate(listItems[position].timestamp))
        }
    }

    inner class MyTextMsgViewHolder(itemview : View) : RecyclerView.ViewHolder(itemview){

        /**
         * Bubble and time label for a message sent by the current user, looked up in
         * item_chat_my_txt_msg.
         */
        internal var chat_other_txt_msg : TextView
        internal var chat_other_txt_timestamp : TextView

        init {
            this.chat_other_txt_msg         = itemview.findViewById(R.id.chat_other_txt_msg)
            this.chat_other_txt_timestamp   = itemview.findViewById(R.id.chat_other_txt_timestamp)
        }

        /**
         * Sets the bubble shape first, then the time and text, each guarded, so a recycled holder
         * keeps the previous row's values wherever a guard skips the update.
         */
        internal fun bind(position: Int){
            // roundType 1 selects the second bubble drawable; null or any other value falls back
            // to the first drawable.
            if(listItems[position].roundType != null && listItems[position].roundType == 1)
                this.chat_other_txt_msg.background = context.resources.getDrawable(R.drawable.bg_chat_my_second)
            else
                this.chat_other_txt_msg.background = context.resources.getDrawable(R.drawable.bg_chat_my_first)

            // A timestamp of 0 skips the update and leaves whatever time text the view already
            // holds.
            if(!java.lang.Long.valueOf(listItems[position].timestamp).equals(0L))
                this.chat_other_txt_timestamp.text          = Utility.parseTimestampToTime(listItems[position].timestamp)

            // A null or empty message likewise leaves the existing bubble text in place.
            if(listItems[position].message != null && listItems[position].message!!.length > 0)
                this.chat_other_txt_msg.text                = listItems[position].message

        }
    }

    inner class MyMediaViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView){
        /**
         * Picture of the current user's image message, plus a quote panel showing the message it
         * replies to.
         */
        private var chat_other_img : ImageView
        private var chat_other_txt_timestamp : TextView
        private var replytoOtherMedia : ConstraintLayout
        private var replyMediaOtherName : TextView
        private var replyMediaOtherMsg : TextView
        private var rplyOtherImage : ImageView
        private var rplyMediaContai : RelativeLayout
        
        init {
            chat_other_img  = itemView.findViewById(R.id.chat_other_img)
            chat_other_txt_timestamp   = itemView.findViewById(R.id.chat_other_txt_timestamp)
            replytoOtherMedia = itemView.findViewById(R.id.replytoOtherMedia)
            replyMediaOtherName = itemView.findViewById(R.id.replyMediaOtherName)
            replyMediaOtherMsg = itemView.findViewById(R.id.replyMediaOtherMsg)
            rplyOtherImage = itemView.findViewById(R.id.rplyOtherImage)
            rplyMediaContai = itemView.findViewById(R.id.rplyMediaContai)
        }

        @SuppressLint("SetTextI18n")
        internal fun bind(position: Int){

            // With replyMsg true the quote panel is shown and replyTo must be non-null, since
            // every branch below dereferences it with !!.
            if(listItems[position].replyMsg)
            {
                // Quoted image: shows the thumbnail, labels it "Photo", and loads replyTo.message
                // as the image source through Glide using the application context.
                if(listItems[position].replyTo!!.contentType == FirebaseManager.MSG_CONTENT_TYPE_IMAGE) {
                    replytoOtherMedia.visibility = View.VISIBLE
                    rplyOtherImage.visibility = View.VISIBLE
                    // The name shown comes from the replying message's ownerId, and
                    // getFirebaseUserWith must return a user here or the !! throws.
                    replyMediaOtherName.text = FirebaseManager.getFirebaseUserWith(listItems[position].ownerId)!!.name
                    replyMediaOtherMsg.text = "Photo"
                    Glide.with(itemView.context.applicationContext).load(listItems[position].replyTo!!.message).into(rplyOtherImage)
                } else {
                    // Quoted text: hides the thumbnail and shows the quoted text; the name label
                    // is not set on this path.
                    replytoOtherMedia.visibility = View.VISIBLE
                    rplyOtherImage.visibility = View.GONE
                    replyMediaOtherMsg.text = listItems[position].replyTo!!.message
                }
            }else{
                // Non-reply rows hide the whole quote panel, which also undoes a panel left
                // visible by a recycled reply row.
                replytoOtherMedia.visibility = View.GONE
            }

            // The lambda reads listItems[position] when tapped, not when bound, and hands replyTo
            // to ChatFragment.moveTomsg.move so the chat can move to the quoted message.
            rplyMediaContai.setOnClickListener {
                ChatFragment.moveTomsg.move(listItems[position].replyTo!!)
            }

            // For image content the message field holds the image source, which Glide loads into
            // the main picture.
            Glide.with(itemView.context.applicationContext).load(listItems[position].message).into(chat_other_img)

            if(!java.lang.Long.valueOf(listItems[position].timestamp).equals(0L))
                chat_other_txt_timestamp.text            = Utility.parseTimestampToTime(listItems[position].timestamp)

        }

    }

    inner class HeaderViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView){

        /**
         * Single label that shows both the time and the header text.
         */
        internal var chat_header_title : TextView


        init {

            this.chat_header_title = itemView.findViewById(R.id.chat_header_title)

        }

        internal fun bind(position: Int){
            // Time from Utility.getTime_Am_Pm, a line break, then the message, giving two lines
            // such as a time on top and the header text below.
            this.chat_header_title.text = Utility.getTime_Am_Pm(listItems[position].timestamp) + "\n" + listItems[position].message
        }
    }

    /**
     * Text row from another user, with that user's name and avatar shown beside the bubble.
     */
    inner class OtherTextMsgViewHolder(Viewitem : View) : RecyclerView.ViewHolder(Viewitem){

        internal var chat_txt_msg       : TextView
        internal var chat_txt_timestamp : TextView
        internal var user_item_dp        : ImageView
        internal var user_item_txt_name  : TextView

        init {
            // The ids looked up here belong to item_chat_other_txt_msg, the layout this holder is
            // created with.
            this.chat_txt_msg           = Viewitem.findViewById(R.id.chat_self_txt_msg)
            this.chat_txt_timestamp     = Viewitem.findViewById(R.id.chat_self_txt_timestamp)
            this.user_item_txt_name     = Viewitem.findViewById(R.id.user_item_txt_name)
            this.user_item_dp           = Viewitem.findViewById(R.id.user_item_dp)
        }

        internal fun bind(position: Int){


            // Same rule as the own bubble: roundType 1 picks the second drawable, anything else
            // picks the first.
            if(listItems[position].roundType != null && listItems[position].roundType == 1) this.chat_txt_msg.background = context.resources.getDrawable(R.drawable.bg_chat_other_second)
            else chat_txt_msg.background = context.resources.getDrawable(R.drawable.bg_chat_other_first)

            // Set without a guard, so a null message clears the text rather than keeping a
            // recycled value.
            this.chat_txt_msg.text          = listItems[position].message
            // The sender is looked up by ownerId on every bind, and the !! means that user must
            // already be known to FirebaseManager or binding throws.
            this.user_item_txt_name.text    = FirebaseManager.getFirebaseUserWith(listItems[position].ownerId)!!.name

            // The avatar is loaded from the same user's imageURL via Glide with the application
            // context.
            Glide.with(context.applicationContext).load(FirebaseManager.getFirebaseUserWith(listItems[position].ownerId)!!.imageURL).into(this.user_item_dp)

            // A zero timestamp again leaves the current time label untouched.
            if(!java.lang.Long.valueOf(listItems[position].timestamp).equals(0L))
                this.chat_txt_timestamp.text         = Utility.parseTimestampToTime(listItems[position].timestamp)

        }

    }

    /**
     * Image row from another user, with a quote panel and two name/avatar pairs, the plain pair
     * and the NNw pair, both filled from the same sender.
     */
    inner class OtherMediaViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView){

        internal var chat_self_img          : ImageView
        internal var chat_self_txt_timestamp: TextView
        internal var replytoSelfMedia    : ConstraintLayout
        internal var replyMediaSelfName   : TextView
        internal var replyMediaSelfMsg    : TextView
        internal var rplySelfImage    : ImageView
        internal var rplyMediaContai    : RelativeLayout
        internal var user_item_dp : ImageView
        internal var user_item_txt_name : TextView
        internal var user_item_dpNNw : ImageView
        internal var user_item_txt_nameNNw : TextView

        init {
            this.chat_self_img                  = itemView.findViewById(R.id.chat_self_img)
            this.chat_self_txt_timestamp        = itemView.findViewById(R.id.chat_self_txt_timestamp)
            replytoSelfMedia                    = itemView.findViewById(R.id.replytoSelfMedia)
            replyMediaSelfName                  = itemView.findViewById(R.id.replyMediaSelfName)
            replyMediaSelfMsg                   = itemView.findViewById(R.id.replyMediaSelfMsg)
            rplySelfImage                       = itemView.findViewById(R.id.rplySelfImage)
            rplyMediaContai                     = itemView.findViewById(R.id.rplyMediaContai)
            user_item_txt_name                  = itemView.findViewById(R.id.user_item_txt_name)
            user_item_dp                        = itemView.findViewById(R.id.user_item_dp)
            user_item_dpNNw                     = itemView.findViewById(R.id.user_item_dpNNw)
            user_item_txt_nameNNw               = itemView.findViewById(R.id.user_item_txt_nameNNw)
        }

        @SuppressLint("SetTextI18n")
        internal fun bind(position: Int){
            // Resets the plain name and avatar to visible first, because a recycled holder may
            // still carry the hidden state set by an earlier quoted-image bind.
            user_item_dp.visibility = View.VISIBLE
            user_item_txt_name.visibility = View.VISIBLE

            // replyMsg true requires replyTo to be non-null, as with the own media row.
            if(listItems[position].replyMsg)
            {

                // For a quoted image the avatar becomes INVISIBLE, keeping its space, while the
                // name becomes GONE and gives its space up.
                if(listItems[position].replyTo!!.contentType == FirebaseManager.MSG_CONTENT_TYPE_IMAGE) {
                    replytoSelfMedia.visibility = View.VISIBLE
                    rplySelfImage.visibility = View.VISIBLE
                    replyMediaSelfName.text = FirebaseManager.getFirebaseUserWith(listItems[position].ownerId)!!.name
                    replyMediaSelfMsg.text = "Photo"
                    Glide.with(itemView.context.applicationContext).load(listItems[position].replyTo!!.message).into(rplySelfImage)
                    user_item_dp.visibility = View.INVISIBLE
                    user_item_txt_name.visibility = View.GONE
                } else {
                    // Quoted text hides the thumbnail and keeps the name and avatar visible.
                    replytoSelfMedia.visibility = View.VISIBLE
                    rplySelfImage.visibility = View.GONE
                    replyMediaSelfMsg.text = listItems[position].replyTo!!.message
                }
            }else{
                // Non-reply rows hide the quote panel.
                replytoSelfMedia.visibility = View.GONE
            }

            // Tapping the quote container passes replyTo to ChatFragment.moveTomsg.move, reading
            // the entry by position at tap time.
            rplyMediaContai.setOnClickListener {
                ChatFragment.moveTomsg.move(listItems[position].replyTo!!)
            }

            // Name, picture and avatar are filled whatever the reply branch chose; only their
            // visibility differs between branches.
            this.user_item_txt_name.text    = FirebaseManager.getFirebaseUserWith(listItems[position].ownerId)!!.name
            Glide.with(context.applicationContext).load(listItems[position].message).into(chat_self_img)
            Glide.with(context.applicationContext).load(FirebaseManager.getFirebaseUserWith(listItems[position].ownerId)!!.imageURL).into(this.user_item_dp)

            if(!java.lang.Long.valueOf(listItems[position].timestamp).equals(0L))
                chat_self_txt_timestamp.text                = Utility.parseTimestampToTime(listItems[position].timestamp)


            // Check exist or not..
            this.user_item_txt_name.setOnClickListener({
                // Each of the four sender listeners logs the ownerId, turns on the loading
                // indicator through Navigator, then asks FirebaseManager to check for a
                // conversation with that user, passing true.
                Log.d("uid",listItems[position].ownerId)
                Navigator.navigate().toggleLoading(true)
                FirebaseManager.checkConversationExistOrNot(listItems[position].ownerId,true)
            })
            this.user_item_dp.setOnClickListener({
                Log.d("uid",listItems[position].ownerId)
                Navigator.navigate().toggleLoading(true)
                FirebaseManager.checkConversationExistOrNot(listItems[position].ownerId,true)
            })

            // The NNw pair gets the same name, avatar and tap handling as the plain pair, so
            // tapping either pair behaves the same.
            Glide.with(context.applicationContext).load(FirebaseManager.getFirebaseUserWith(listItems[position].ownerId)!!.imageURL).into(this.user_item_dpNNw)
            this.user_item_txt_nameNNw.text    = FirebaseManager.getFirebaseUserWith(listItems[position].ownerId)!!.name

            this.user_item_txt_nameNNw.setOnClickListener({
                Log.d("uid",listItems[position].ownerId)
                Navigator.navigate().toggleLoading(true)
                FirebaseManager.checkConversationExistOrNot(listItems[position].ownerId,true)
            })
            this.user_item_dpNNw.setOnClickListener({
                Log.d("uid",listItems[position].ownerId)
                Navigator.navigate().toggleLoading(true)
                FirebaseManager.checkConversationExistOrNot(listItems[position].ownerId,true)
            })
        }
  
    }

    /**
     * Reply written by the current user. Its layout holds two sections, normalOthermsg for a
     * quoted text and replytoOtherMedia for a quoted image, and bind shows exactly one of them.
     */
    inner class MyReplyViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView){

        internal var replyOtherName: TextView
        internal var replyOtherMsg: TextView
        internal var chatOtherRplyNewMsg: TextView
        internal var chat_other_rply_txt_timestamp: TextView
        internal var normalOthermsg: ConstraintLayout
        internal var replytoOtherMedia : ConstraintLayout
        internal  var replyMediaOtherName : TextView
        internal var replyMediaOtherMsg : TextView
        internal var rplyOtherImage : ImageView
        internal var chatOtherMediaRplyNewMsg : TextView
        internal var chat_other_reply_media_timestamp : TextView

        init {
            replyOtherName = itemView.findViewById(R.id.replyOtherName)
            replyOtherMsg = itemView.findViewById(R.id.replyOtherMsg)
            chatOtherRplyNewMsg = itemView.findViewById(R.id.chatOtherRplyNewMsg)
            chat_other_rply_txt_timestamp = itemView.findViewById(R.id.chat_other_rply_txt_timestamp)
            normalOthermsg = itemView.findViewById(R.id.normalOthermsg)
            replytoOtherMedia = itemView.findViewById(R.id.replytoOtherMedia)
            replyMediaOtherName = itemView.findViewById(R.id.replyMediaOtherName)
            replyMediaOtherMsg = itemView.findViewById(R.id.replyMediaOtherMsg)
            rplyOtherImage = itemView.findViewById(R.id.rplyOtherImage)
            chatOtherMediaRplyNewMsg = itemView.findViewById(R.id.chatOtherMediaRplyNewMsg)
            chat_other_reply_media_timestamp = itemView.findViewById(R.id.chat_other_reply_media_timestamp)

        }

        @SuppressLint("SetTextI18n")
        internal fun bind(position: Int){



            // Only used when replyMsg is true, so replyTo is expected to be non-null. Example: a
            // replyTo with image contentType shows the media section, hides the text section, and
            // puts the new message text in chatOtherMediaRplyNewMsg.
            if(listItems[position].replyTo!!.contentType == FirebaseManager.MSG_CONTENT_TYPE_IMAGE) {
                replytoOtherMedia.visibility = View.VISIBLE
                normalOthermsg.visibility = View.GONE
                chatOtherMediaRplyNewMsg.text = listItems[position].message

                // A zero timestamp leaves the media-section time label as it was.
                if(!java.lang.Long.valueOf(listItems[position].timestamp).equals(0L))
                chat_other_reply_media_timestamp.text            = Utility.parseTimestampToTime(listItems[position].timestamp)

                replyMediaOtherMsg.text = "Photo"
                // The name label takes the replying message's ownerId, looked up through
                // FirebaseManager, and the !! requires that user to be found.
                replyMediaOtherName.text = FirebaseManager.getFirebaseUserWith(listItems[position].ownerId)!!.name

                // Both the "Photo" label and the thumbnail jump to the quoted message when tapped.
                replyMediaOtherMsg.setOnClickListener({

                    ChatFragment.moveTomsg.move(listItems[position].replyTo!!)
                })

                rplyOtherImage.setOnClickListener {
                    ChatFragment.moveTomsg.move(listItems[position].replyTo!!)
                }

                // The quoted image source is replyTo.message, loaded through Glide.
                Glide.with(context.applicationContext).load(listItems[position].replyTo!!.message).into(rplyOtherImage)
            } else {
                // Quoted text: the text section is shown and the media section hidden, the reverse
                // of the branch above.
                normalOthermsg.visibility = View.VISIBLE
                replytoOtherMedia.visibility = View.GONE

                // A null or empty new message keeps whatever text the view held before.
                if(listItems[position].message != null&&listItems[position].message!!.length > 0){
                    chatOtherRplyNewMsg.text = listItems[position].message
                }

                if(!java.lang.Long.valueOf(listItems[position].timestamp).equals(0L))
                    chat_other_rply_txt_timestamp.text            = Utility.parseTimestampToTime(listItems[position].timestamp)

                // The quoted text comes from replyTo.message, and tapping it jumps to the quoted
                // message through ChatFragment.moveTomsg.
                replyOtherMsg.text = listItems[position].replyTo!!.message
                replyOtherName.text = FirebaseManager.getFirebaseUserWith(listItems[position].ownerId)!!.name

                replyOtherMsg.setOnClickListener({

                    ChatFragment.moveTomsg.move(listItems[position].replyTo!!)
                })
            }

        }

    }

    /**
     * Reply from another user. It uses the same two-section switch as the own reply row, plus two
     * name/avatar pairs that open a conversation with the sender when tapped.
     */
    inner class OtherReplyViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView){

        internal var userName:TextView
        internal var userPhoto:ImageView
        internal var userNameNw:TextView
        internal var userPhotoNw:ImageView
        internal var chatMyRplyNewMsg: TextView
        internal var chat_self_reply_txt_timestamp: TextView
        internal var replyMyName: TextView
        internal var replyMyMsg: TextView
        internal var normalSelfMsg: ConstraintLayout
        internal var replytoMedia : ConstraintLayout
        internal var chatMyRplyNewmedia : TextView
        internal var replymediaMyName : TextView
        internal var replymediaMyMsg : TextView
        internal var rplyImage : ImageView
        internal var chat_self_reply_media_timestamp : TextView

        init {

            chatMyRplyNewMsg = itemView.findViewById(R.id.chatMyRplyNewMsg)
            chat_self_reply_txt_timestamp = itemView.findViewById(R.id.chat_self_reply_txt_timestamp)

            replyMyName = itemView.findViewById(R.id.replyMyName)
            replyMyMsg = itemView.findViewById(R.id.replyMyMsg)

            normalSelfMsg = itemView.findViewById(R.id.normalSelfMsg)
            replytoMedia = itemView.findViewById(R.id.replytoMedia)
            chatMyRplyNewmedia = itemView.findViewById(R.id.chatMyRplyNewmedia)
            replymediaMyName = itemView.findViewById(R.id.replymediaMyName)
            replymediaMyMsg = itemView.findViewById(R.id.replymediaMyMsg)
            rplyImage = itemView.findViewById(R.id.rplyImage)


            chat_self_reply_media_timestamp = itemView.findViewById(R.id.chat_self_reply_media_timestamp)


            userName = itemView.findViewById(R.id.userName)
            userPhoto = itemView.findViewById(R.id.userPhoto)
            userNameNw = itemView.findViewById(R.id.userNameNw)
            userPhotoNw = itemView.findViewById(R.id.userPhotoNw)

        }

        @SuppressLint("SetTextI18n")
        internal fun bind(position: Int){

            // Logs the entry's timestamp under the tag "message" on every bind.
            Log.d("message", "" + listItems[position].timestamp)

            // replyTo must be non-null here, since this holder is only chosen when replyMsg is
            // true; image content shows the media section and hides the text section.
            if(listItems[position].replyTo!!.contentType == FirebaseManager.MSG_CONTENT_TYPE_IMAGE) {
                replytoMedia.visibility = View.VISIBLE
                normalSelfMsg.visibility = View.GONE
                chatMyRplyNewmedia.text = listItems[position].message

                // A zero timestamp leaves the media time label unchanged.
                if(!java.lang.Long.valueOf(listItems[position].timestamp).equals(0L))
                    chat_self_reply_media_timestamp.text            = Utility.parseTimestampToTime(listItems[position].timestamp)

                replymediaMyMsg.text = "Photo"
                replymediaMyName.text = FirebaseManager.getFirebaseUserWith(listItems[position].ownerId)!!.name

                // The "Photo" label and the thumbnail both move the chat to the quoted message.
                replymediaMyMsg.setOnClickListener({

                    ChatFragment.moveTomsg.move(listItems[position].replyTo!!)
                })

                rplyImage.setOnClickListener {
                    ChatFragment.moveTomsg.move(listItems[position].replyTo!!)
                }

                Glide.with(context.applicationContext).load(listItems[position].replyTo!!.message).into(rplyImage)
            } else {
                // Quoted text shows the text section and hides the media one.
                normalSelfMsg.visibility = View.VISIBLE
                replytoMedia.visibility = View.GONE
                // Unlike the own reply row, the new message is set without a check, so a null
                // message clears the text.
                chatMyRplyNewMsg.text = listItems[position].message

                if(!java.lang.Long.valueOf(listItems[position].timestamp).equals(0L))
                    chat_self_reply_txt_timestamp.text            = Utility.parseTimestampToTime(listItems[position].timestamp)

                // The quoted text comes from replyTo, and the name comes from the replying
                // message's ownerId.
                replyMyMsg.text = listItems[position].replyTo!!.message
                replyMyName.text = FirebaseManager.getFirebaseUserWith(listItems[position].ownerId)!!.name

                replyMyMsg.setOnClickListener({

                    ChatFragment.moveTomsg.move(listItems[position].replyTo!!)
                })
            }


            // Both name/avatar pairs are filled after the branch, so they show the sender
            // whichever section is visible.
            this.userName.text    = FirebaseManager.getFirebaseUserWith(listItems[position].ownerId)!!.name
            Glide.with(context.applicationContext).load(FirebaseManager.getFirebaseUserWith(listItems[position].ownerId)!!.imageURL).into(this.userPhoto)

            // Each of the four listeners logs the ownerId, shows loading through Navigator, and
            // calls FirebaseManager.checkConversationExistOrNot with that ownerId and true.
            this.userName.setOnClickListener({
                Log.d("uid",listItems[position].ownerId)
                Navigator.navigate().toggleLoading(true)
                FirebaseManager.checkConversationExistOrNot(listItems[position].ownerId,true)
            })
            this.userPhoto.setOnClickListener({
                Log.d("uid",listItems[position].ownerId)
                Navigator.navigate().toggleLoading(true)
                FirebaseManager.checkConversationExistOrNot(listItems[position].ownerId,true)
            })

            // The Nw pair repeats the plain pair's name, photo and tap handling.
            this.userNameNw.text    = FirebaseManager.getFirebaseUserWith(listItems[position].ownerId)!!.name
            Glide.with(context.applicationContext).load(FirebaseManager.getFirebaseUserWith(listItems[position].ownerId)!!.imageURL).into(this.userPhotoNw)

            this.userNameNw.setOnClickListener({
                Log.d("uid",listItems[position].ownerId)
                Navigator.navigate().toggleLoading(true)
                FirebaseManager.checkConversationExistOrNot(listItems[position].ownerId,true)
            })
            this.userPhotoNw.setOnClickListener({
                Log.d("uid",listItems[position].ownerId)
                Navigator.navigate().toggleLoading(true)
                FirebaseManager.checkConversationExistOrNot(listItems[position].ownerId,true)
            })

        }
    }

    fun blinkItem(position: Int){
    }

}
