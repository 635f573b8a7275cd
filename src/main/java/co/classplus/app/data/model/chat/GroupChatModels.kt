/*
 * Holds group-chat answers: a created conversation's id, and a participant list that may be null
 * at either level.
 */
package co.classplus.app.data.model.chat

class CreateGroupResponse(val conversationDetail: ConversationDetail) {
    class ConversationDetail(val conversationId: String)
}

class ParticipantsListResponse(val participantsResponse: ParticipantsResponse?) {
    class ParticipantsResponse(val participantList: List<Participant>?)
}

class Participant(val userId: Int, val name: String?, val canReply: Int)
