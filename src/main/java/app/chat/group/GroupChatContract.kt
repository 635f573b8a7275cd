package app.chat.group

import app.base.MvpView

interface GroupChatContract<V : GroupChatView> : MvpView<V> {
    fun createGroup(conversationType: Int, conversationName: String, userIds: ArrayList<Int>)
    fun loadParticipants(to_clear: Boolean, conversationId: String, query: String)
    fun updateGroupName(conversationId: String, name: String)
    fun isLoading(): Boolean
    fun hasMore(): Boolean
    fun setLoading(value: Boolean)
    fun setHasMore(value: Boolean)
    fun removeParticipant(conversationId: String, userId: Int)
    fun updateReplyStatus(conversationId: String, userId: Int, replyStatus: Int)

    /**
     * Groups made through this contract are made from the group chat screen, so a new group always
     * names that screen as its source.
     */
    fun shouldSendConversationSource(): Boolean = true
}
