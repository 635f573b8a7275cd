/*
 * Drives a group chat screen through GroupChatPresenter. Ids typed one at a time are gathered in
 * chosenIds and sent to createGroup. When the presenter reports the new conversation, its id is
 * written into the conversation-id field, and rename, search, paging, removal and the reply
 * switches read it back from there on each click. Participants arrive page by page into the
 * participants list, which mirrors what participantsAdapter shows, so a delete position maps to a
 * userId. The presenter's loading and has-more flags gate paging, and the screen clears the
 * loading flag itself when a page arrives.
 */
package app.chat.group

import android.os.Bundle
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.capsule.RecipientAdapter
import co.classplus.app.R
import co.classplus.app.data.model.chat.Participant
import co.classplus.app.data.model.chat.ParticipantsListResponse
import co.classplus.app.ui.base.BaseActivity
import io.reactivex.disposables.CompositeDisposable

/** Creates a group from chosen participant ids, then lists, searches and manages its participants. */
class GroupChatActivity : BaseActivity(), GroupChatView {
    private lateinit var presenter: GroupChatPresenter<GroupChatView>
    /**
     * Ids picked for the new group, in the same order as the rows in chosenAdapter, so a delete at
     * position i removes chosenIds[i].
     */
    private val chosenIds = ArrayList<Int>()
    /**
     * Every participant fetched so far, in the same order as the labels given to
     * participantsAdapter.
     */
    private val participants = ArrayList<Participant>()
    private lateinit var chosenAdapter: RecipientAdapter
    private lateinit var participantsAdapter: RecipientAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_chat)
        presenter = GroupChatPresenter(dataManager, schedulerProvider, CompositeDisposable())
        presenter.onAttach(this)

        chosenAdapter = RecipientAdapter(this, ArrayList(), true, object : RecipientAdapter.DeleteListener {
            override fun onDelete(position: Int) {
                // After each change the adapter gets a fresh list of strings, with the ids shown
                // as plain numbers.
                chosenIds.removeAt(position)
                chosenAdapter.setRecipients(ArrayList(chosenIds.map { it.toString() }))
            }
        })
        findViewById<RecyclerView>(R.id.rv_recipients).apply {
            layoutManager = LinearLayoutManager(this@GroupChatActivity)
            adapter = chosenAdapter
        }
        participantsAdapter = RecipientAdapter(this, ArrayList(), true, object : RecipientAdapter.DeleteListener {
            // Only the server call is made here. The local list changes when onParticipantsChanged
            // reloads it.
            override fun onDelete(position: Int) = presenter.removeParticipant(conversationId(), participants[position].userId)
        })
        findViewById<RecyclerView>(R.id.rv_participants).apply {
            layoutManager = LinearLayoutManager(this@GroupChatActivity)
            adapter = participantsAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Asks for the next page only when the list can no longer scroll down,
                    // something is already loaded, no request is running and the presenter says
                    // more remain. The non-empty check keeps an empty screen from paging before
                    // the first search.
                    if (participants.isNotEmpty() && !recyclerView.canScrollVertically(1) &&
                        !presenter.isLoading() && presenter.hasMore()
                    ) loadParticipants(false)
                }
            })
        }

        click(R.id.btn_add_participant) {
            // Input that is not a whole number, such as an empty field or "12a", is ignored.
            // Duplicates are not filtered, so adding 5 twice lists it twice.
            input(R.id.et_participant_id).toIntOrNull()?.let {
                chosenIds.add(it)
                chosenAdapter.setRecipients(ArrayList(chosenIds.map { id -> id.toString() }))
            }
        }
        // A copy of chosenIds is sent, so later edits to the chosen list do not alter the request.
        click(R.id.btn_create_group) { presenter.createGroup(GROUP_CONVERSATION_TYPE, input(R.id.et_group_name), ArrayList(chosenIds)) }
        click(R.id.btn_rename) { presenter.updateGroupName(conversationId(), input(R.id.et_group_name)) }
        click(R.id.btn_search) { loadParticipants(true) }
        click(R.id.btn_replies_off) { updateReplies(0) }
        click(R.id.btn_replies_on) { updateReplies(1) }
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    private fun conversationId() = input(R.id.et_conversation_id)

    /**
     * With toClear true, onParticipantsFetched replaces the shown list; with false it appends to
     * it.
     */
    private fun loadParticipants(toClear: Boolean) = presenter.loadParticipants(toClear, conversationId(), input(R.id.et_query))

    private fun updateReplies(replyStatus: Int) {
        // A user id that is not a number skips the call. A replyStatus of 0 turns replies off and
        // 1 turns them on, matching canReply 0 being shown as replies off.
        input(R.id.et_user_id).toIntOrNull()?.let { presenter.updateReplyStatus(conversationId(), it, replyStatus) }
    }

    override fun onGroupCreated(conversationId: String) {
        // The new id goes into the input field because that is where conversationId() reads it.
        // The chosen list is then frozen and the first page of participants is loaded.
        findViewById<EditText>(R.id.et_conversation_id).setText(conversationId)
        chosenAdapter.setRemovable(false)
        loadParticipants(true)
    }

    override fun onParticipantsFetched(response: ParticipantsListResponse, toClear: Boolean, participants: ArrayList<Participant>) {
        // The screen ends the loading state itself, and that is what lets the scroll listener ask
        // for the next page.
        presenter.setLoading(false)
        if (toClear) this.participants.clear()
        this.participants.addAll(participants)
        // Labels are rebuilt for the whole list. A participant with canReply 0 gets the
        // replies-off label; everyone else gets their name, or empty text when the name is null.
        participantsAdapter.setRecipients(ArrayList(this.participants.map {
            if (it.canReply == 0) getString(R.string.participant_replies_off, it.name) else it.name.orEmpty()
        }))
    }

    override fun onGroupNameUpdated(name: String) {
        show(R.id.tv_group_name, name)
    }

    override fun onParticipantsChanged() = loadParticipants(true)

    companion object {
        const val GROUP_CONVERSATION_TYPE = 2
    }
}
