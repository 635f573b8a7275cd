/*
 * Presenter for a group chat screen that creates groups, pages through participants, renames the
 * conversation, removes participants and switches their reply permission, each through a
 * DataManager call carrying the access token. Every request subscribes on the io scheduler,
 * delivers on the ui scheduler, and is added to compositeDisposable. On failure, the call's
 * arguments go into a Bundle under PARAM_ keys and are passed to handleError with an API_ tag.
 * handleApiResult takes such a tag and bundle and repeats the matching call. Participant paging
 * keeps offset, hasMore and loading as state shared between loadParticipants and whoever drives it
 * through the getters and setters.
 */
package app.chat.group

import android.os.Bundle

import co.alexis.gdwfl.R
import co.classplus.app.ClassplusApplication
import app.data.DataManager
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import app.utils.rx.SchedulerProvider

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import javax.inject.Inject

class GroupChatPresenter<V : GroupChatView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider,
    compositeDisposable: io.reactivex.disposables.CompositeDisposable
) :
    BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), GroupChatContract<V> {

    /**
     * Each API_ tag names one request for error handling and retry, and each PARAM_ key names a
     * Bundle entry holding one of its arguments. The error branches and handleApiResult must use
     * the same tags and keys.
     */
    companion object {
        const val API_CREATE_GROUP = "API_CREATE_GROUP"
        const val API_GET_PARTICIPANTS_LIST = "API_GET_PARTICIPANTS_LIST"
        const val API_UPDATE_GROUP_NAME = "API_UPDATE_GROUP_NAME"
        const val API_REMOVE_PARTICIPANT = "API_REMOVE_PARTICIPANT"
        const val API_SWITCH_REPLY_STATUS = "API_SWITCH_REPLY_STATUS"
        const val PARAM_CONVERSATION_TYPE = "PARAM_CONVERSATION_TYPE"
        const val PARAM_GROUP_NAME = "PARAM_GROUP_NAME"
        const val PARAM_USER_IDS = "PARAM_USER_IDS"
        const val PARAM_CONVERSATION_ID = "PARAM_CONVERSATION_ID"
        const val PARAM_USER_ID = "PARAM_USER_ID"
        const val PARAM_REPLY_STATUS = "PARAM_REPLY_STATUS"
        const val PARAM_TO_CLEAR = "PARAM_TO_CLEAR"
        const val PARAM_QUERY = "PARAM_QUERY"
    }

    /**
     * Start index of the next participant page. It grows by pageSize only after a full page
     * arrives, and resetOffset returns it to 0.
     */
    private var offset = 0
    /**
     * Set true by loadParticipants before it fetches, and otherwise read and written only through
     * isLoading and setLoading.
     */
    private var loading = false
    /**
     * Sets how many participants each request asks for, and is also the size a page must reach for
     * more pages to be assumed.
     */
    private var pageSize = 20
    /**
     * Starts true so the first page is always allowed, and is cleared when a page comes back
     * shorter than pageSize.
     */
    private var hasMore = true

    /**
     * Sends a create request built from the type, name and ids, and on success hands the new
     * conversation id to the view.
     */
    override fun createGroup(
        conversationType: Int,
        conversaionName: String,
        userIds: ArrayList<Int>
    ) {
        view.showLoading()
        compositeDisposable.add(
            dataManager.
            createGroup(
                dataManager.accessToken,
                buildCreateGroupRequest(conversationType, conversaionName, userIds)
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    {
                        // Callbacks can arrive after the view has detached, so they return without
                        // touching it.
                        if (!isViewAttached) return@subscribe
                        view.hideLoading()
                        view.onGroupCreated(it.conversationDetail.conversationId)
                    },
                    {
                        if (!isViewAttached) return@subscribe
                        view.hideLoading()
                        // All three arguments are saved so that a retry through handleApiResult
                        // can call createGroup with the same values.
                        val params: Bundle = Bundle()
                        params.putInt(
                            PARAM_CONVERSATION_TYPE, conversationType
                        )
                        params.putString(
                            PARAM_GROUP_NAME,
                            conversaionName
                        )
                        params.putIntegerArrayList(
                            PARAM_USER_IDS,
                            userIds
                        )
                        handleError(it as? RetrofitException, params, API_CREATE_GROUP)
                    }
                )
        )
    }

    /**
     * Requests one page of participants matching query, starting at offset. The to_clear flag
     * restarts paging, and it is passed on to the view together with the result.
     */
    override fun loadParticipants(to_clear: Boolean, conversationId: String, query: String) {
        view.showLoading()
        setLoading(true)
        // resetOffset must run before the request is built, because offset is read when
        // getParticipantsList is called.
        if (to_clear) resetOffset()
        compositeDisposable.add(
            dataManager.getParticipantsList(
                dataManager.accessToken,
                conversationId,
                query,
                pageSize,
                offset
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    {
                        if (!isViewAttached) return@subscribe
                        // With pageSize 20, a page of 20 sets hasMore and moves offset from 0 to
                        // 20. A later page of 7 clears hasMore and leaves offset at 20. A null
                        // response or list changes neither.
                        it.participantsResponse?.let {
                            it.participantList?.let {
                                if (it.size < pageSize)
                                    setHasMore(false)
                                else {
                                    setHasMore(true)
                                    offset += pageSize
                                }
                            }
                        }
                        view.hideLoading()
                        // The list is copied into a new ArrayList, and a null response or list
                        // becomes an empty one, so the view always receives a non-null list.
                        view.onParticipantsFetched(it, to_clear, ArrayList(it.participantsResponse?.participantList?.toList()?: arrayListOf()))
                    },
                    {
                        if (!isViewAttached) return@subscribe
                        view.hideLoading()
                        val params: Bundle = Bundle()
                        params.putString(
                            PARAM_CONVERSATION_ID,
                            conversationId
                        )
                        params.putString(
                            PARAM_QUERY,
                            query
                        )
                        // to_clear is saved as well, so a retried call restarts or continues
                        // paging exactly as the failed one did.
                        params.putBoolean(PARAM_TO_CLEAR, to_clear)
                        handleError(
                            it as? RetrofitException,
                            params,
                            API_GET_PARTICIPANTS_LIST
                        )
                    }
                )
        )
    }

    /**
     * userId -1 leaves participantIdList out, and the non-empty name outranks action and reply
     * status. The body therefore holds only the conversation id and the name.
     */
    override fun updateGroupName(conversationId: String, name: String) {
        compositeDisposable.add(
            dataManager.
                updateConversation(
                    dataManager.accessToken,
                buildParticipantRequest(conversationId, -1, name, -1, -1))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    {
                        if (!isViewAttached) return@subscribe
                        // The view receives the name that was sent, not a value read from the
                        // response.
                        view.onGroupNameUpdated(name)
                        view.hideLoading()
                    },
                    {
                        if (!isViewAttached) return@subscribe
                        view.hideLoading()
                        val params: Bundle = Bundle()
                        params.putString(
                            PARAM_CONVERSATION_ID,
                            conversationId
                        )
                        params.putString(
                            PARAM_GROUP_NAME,
                            name
                        )
                        handleError(it as? RetrofitException, params, API_UPDATE_GROUP_NAME)
                    }
                )
        )
    }

    /**
     * These accessors let callers read and overwrite the paging flags directly.
     */
    override fun isLoading() = loading

    override fun hasMore() = hasMore

    override fun setLoading(value: Boolean) {
        loading = value
    }

    override fun setHasMore(value: Boolean) {
        hasMore = value
    }

    /**
     * The TypeToken keeps the Int element type, so Gson writes participantList as a JSON array of
     * numbers.
     */
    private fun buildCreateGroupRequest(conversationType: Int, conversaionName: String, userIds: ArrayList<Int>): JsonObject
    {
        val obj = JsonObject()
        obj.addProperty("conversationType", conversationType)
        obj.addProperty("conversationName", conversaionName)
        // conversationSource is added only when shouldSendConversationSource returns true.
        if (shouldSendConversationSource())
            obj.addProperty("conversationSource", 8)
        obj.add("participantList", Gson().toJsonTree(userIds, object : TypeToken<ArrayList<Int>>() {}.type).asJsonArray);
        return obj
    }

    // Only one of group name, action and reply status is sent, in that order of priority
    private fun buildParticipantRequest(conversationId: String, userId: Int,
                                        groupName: String, replyStatus: Int,
                                        action: Int): JsonObject
    {
        val obj = JsonObject()
        obj.addProperty("_conversationId", conversationId)
        // -1 means no participant. Any other id is wrapped in a one-element array.
        if (userId != -1) {
            obj.add(
                "participantIdList",
                Gson().toJsonTree(
                    arrayListOf(userId),
                    object : TypeToken<ArrayList<Int>>() {}.type
                ).asJsonArray
            )
        }
        // removeParticipant passes an empty name and action 0, giving "action": 0. updateGroupName
        // passes a non-empty name, giving only conversationName.
        if (groupName.isNotEmpty())
            obj.addProperty("conversationName", groupName)
        else if (action != -1)
            obj.addProperty("action", action)
        else if (replyStatus != -1)
            obj.addProperty("canReply", replyStatus)
        return obj
    }

    /**
     * hasMore is reset too, so paging from the start is allowed again after an earlier short page
     * had cleared it.
     */
    private fun resetOffset() {
        offset = 0
        setHasMore(true)
    }

    /**
     * With an empty name and action 0, the body carries the conversation id, a one-element
     * participantIdList and "action": 0.
     */
    override fun removeParticipant(conversationId: String, userId: Int) {
        compositeDisposable.add(
            dataManager.removeParticipants(
                dataManager.accessToken,
                buildParticipantRequest(conversationId, userId, "", -1, 0))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    {
                        if (!isViewAttached) return@subscribe
                        view.showMessage(ClassplusApplication.instance.getString(R.string.participant_removed))
                        // The list is not edited here. The view is only told that the participants
                        // changed.
                        view.onParticipantsChanged()
                        view.hideLoading()
                    },
                    {
                        if (!isViewAttached) return@subscribe
                        view.hideLoading()
                        val params: Bundle = Bundle()
                        params.putString(
                            PARAM_CONVERSATION_ID,
                            conversationId
                        )
                        params.putInt(
                            PARAM_USER_ID,
                            userId
                        )
                        handleError(it as? RetrofitException, params, API_REMOVE_PARTICIPANT)
                    }
                )
        )
    }

    /**
     * Goes through buildConversationRequest, which sends the participant as a single participantId
     * number rather than an array. With an empty name and action -1, replyStatus is sent under
     * canReply.
     */
    override fun updateReplyStatus(
        conversationId: String,
        userId: Int,
        replyStatus: Int
    ) {
        compositeDisposable.add(
            dataManager.updateParticipant(
                dataManager.accessToken,
                buildConversationRequest(conversationId, userId, "", replyStatus, -1))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    {
                        if (!isViewAttached) return@subscribe
                        // A replyStatus of 0 shows the turned-off toast, and any other value shows
                        // the turned-on message.
                        if (replyStatus == 0)
                            view.showToast(R.string.replies_are_turned_off)
                        else
                            view.showMessage(ClassplusApplication.instance.getString(R.string.replies_are_turned_on))
                        view.onParticipantsChanged()
                        view.hideLoading()
                    },
                    {
                        if (!isViewAttached) return@subscribe
                        view.hideLoading()
                        val params: Bundle = Bundle()
                        params.putString(
                            PARAM_CONVERSATION_ID,
                            conversationId
                        )
                        params.putInt(
                            PARAM_USER_ID,
                            userId
                        )
                        params.putInt(
                            PARAM_REPLY_STATUS,
                            replyStatus
                        )
                        handleError(it as? RetrofitException, params, API_SWITCH_REPLY_STATUS)
                    }
                )
        )
    }

    // Repeats a failed API call with the parameters saved in the bundle
    override fun handleApiResult(bundle: Bundle?, tag: String?) {
        // A null bundle skips the retry, and a tag not listed here does nothing. Missing strings
        // fall back to "N/A" or "", plain getInt falls back to 0, and a missing reply status
        // becomes -1, which leaves canReply out of the request.
        when(tag) {
            API_UPDATE_GROUP_NAME -> bundle?.let { updateGroupName(it.getString(PARAM_CONVERSATION_ID, "N/A"), it.getString(
                PARAM_GROUP_NAME, "N/A")) }
            API_SWITCH_REPLY_STATUS -> bundle?.let { updateReplyStatus(it.getString(PARAM_CONVERSATION_ID, "N/A"), it.getInt(PARAM_USER_ID), it.getInt(PARAM_REPLY_STATUS, -1)) }
            // The id list saved by createGroup's error branch is read back with
            // getIntegerArrayList and cast to ArrayList<Int>.
            API_CREATE_GROUP -> bundle?.let { createGroup(it.getInt(PARAM_CONVERSATION_TYPE), it.getString(
                PARAM_GROUP_NAME, ""), it.getIntegerArrayList(PARAM_USER_IDS) as ArrayList<Int>) }
            API_REMOVE_PARTICIPANT -> bundle?.let { removeParticipant(it.getString(PARAM_CONVERSATION_ID, "N/A"), it.getInt(PARAM_USER_ID)) }
            // The query defaults to "" and to_clear to false, so a bundle without them continues
            // paging from the current offset with an empty search.
            API_GET_PARTICIPANTS_LIST -> bundle?.let { loadParticipants(it.getBoolean(PARAM_TO_CLEAR, false), it.getString(PARAM_CONVERSATION_ID, "N/A"), it.getString(PARAM_QUERY, "")) }
        }
    }

    /**
     * Uses the same name, action and reply-status priority as buildParticipantRequest, but writes
     * the participant as a scalar participantId. A userId of -1 leaves it out.
     */
    private fun buildConversationRequest(conversationId : String,
                                     userId: Int, groupName: String,
                                     replyStatus: Int, action: Int) =
        JsonObject().apply {
            this.addProperty("_conversationId", conversationId)
            if (userId != -1)
                this.addProperty("participantId", userId)
            if (groupName.isNotEmpty())
                this.addProperty("conversationName", groupName)
            else if (action != -1)
                this.addProperty("action", action)
            else if (replyStatus != -1)
                this.addProperty("canReply", replyStatus)
        }
}
