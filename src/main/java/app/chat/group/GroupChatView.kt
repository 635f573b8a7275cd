/*
 * Callbacks by which GroupChatPresenter reports a created group, a fetched participant page, a new
 * group name and a changed participant list back to the group chat screen.
 */
package app.chat.group

import app.base.MvpView2
import co.classplus.app.data.model.chat.Participant
import co.classplus.app.data.model.chat.ParticipantsListResponse

interface GroupChatView : MvpView2 {
    fun onGroupCreated(conversationId: String)
    fun onParticipantsFetched(response: ParticipantsListResponse, toClear: Boolean, participants: ArrayList<Participant>)
    fun onGroupNameUpdated(name: String)
    fun onParticipantsChanged()
}
