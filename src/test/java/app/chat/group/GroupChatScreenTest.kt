/*
 * Robolectric tests drive GroupChatActivity through its fields and buttons, then check both the
 * RecyclerView rows on screen and the chat JSON held in server.store. Each test calls start first,
 * because every helper reads the lateinit screen field that start sets. openGroup fills in the
 * conversation id and query and taps search, and most tests build on it. rows lays a list out
 * before reading it, which is why removeRow calls rows before reaching a child by index. count
 * reads the adapter instead, so it can be larger than what rows returns.
 */
package app.chat.group

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ScreenTest
import co.classplus.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class GroupChatScreenTest : ScreenTest() {
    /**
     * Set only by start; any helper used before start throws UninitializedPropertyAccessException.
     */
    private lateinit var screen: GroupChatActivity

    private fun start() {
        screen = open(R.string.launcher_group_chat)
    }

    private fun rows(id: Int): List<String> {
        val list = screen.findViewById<RecyclerView>(id)
        // A RecyclerView with no real window may have no child views, so it is measured and laid
        // out in a 480 by 100000 pixel area first; that height makes room for every row these
        // tests expect.
        list.measure(0, 0)
        list.layout(0, 0, 480, 100000)
        // Returns the tv_name text of the attached children in order, which covers the laid-out
        // rows and not every adapter item.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }
    }

    private fun removeRow(id: Int, index: Int) {
        // Called only for its layout step, so that getChildAt(index) has a child view to click.
        rows(id)
        screen.findViewById<RecyclerView>(id).getChildAt(index).findViewById<View>(R.id.iv_remove).performClick()
    }

    private fun openGroup(query: String = "") {
        screen.type(R.id.et_conversation_id, "c1")
        screen.type(R.id.et_query, query)
        screen.click(R.id.btn_search)
    }

    /**
     * itemCount counts every loaded item, whether or not it is laid out; the !! fails the test
     * when no adapter is set yet.
     */
    private fun count() = screen.findViewById<RecyclerView>(R.id.rv_participants).adapter!!.itemCount

    /**
     * Reads the store again on each call, so it reflects changes the screen has made, such as a
     * rename or a removed participant.
     */
    private fun conversation() = server.store.getAsJsonObject("chat").getAsJsonArray("conversations")[0].asJsonObject

    @Test
    fun createsGroupFromChosenParticipants() {
        start()
        // Adds the four ids one at a time; removing index 1 then drops 102, leaving 101, 103 and
        // 104.
        listOf("101", "102", "103", "104").forEach { screen.type(R.id.et_participant_id, it); screen.click(R.id.btn_add_participant) }
        removeRow(R.id.rv_recipients, 1)
        assertEquals(listOf("101", "103", "104"), rows(R.id.rv_recipients))
        screen.type(R.id.et_group_name, "Lab partners")
        screen.click(R.id.btn_create_group)
        // The created group should hold just the three chosen participants; the height check after
        // settle shows the list was actually laid out.
        idleUntil { count() == 3 }
        settle()
        assertTrue(screen.findViewById<RecyclerView>(R.id.rv_participants).height > 0)
        // The new group's id, c2, is expected to be written back into the conversation id field.
        assertEquals("c2", screen.text(R.id.et_conversation_id))
        assertEquals(listOf("Asha Rao", "Chitra Nair", "Dev Patel"), rows(R.id.rv_participants))
    }

    @Test
    fun pagesThroughParticipantsAndSearchClearsTheList() {
        start()
        openGroup()
        // The first page holds 20 items; scrolling to index 19, the last loaded row, is what
        // brings in 5 more for 25, and scrolling to 24 then adds none.
        idleUntil { count() >= 20 }
        settle()
        assertEquals(20, count())
        val list = screen.findViewById<RecyclerView>(R.id.rv_participants)
        list.scrollToPosition(19)
        idleUntil { count() == 25 }
        list.scrollToPosition(24)
        settle()
        assertEquals(25, count())
        // A new search replaces the list instead of appending to it: the query an leaves exactly
        // five rows, not 25 plus five.
        openGroup("an")
        idleUntil { count() == 5 }
        assertEquals(listOf("Bilal Khan", "Farhan Ali", "Uday Rana", "Vani Kapoor", "Zoya Ansari"), rows(R.id.rv_participants))
    }

    @Test
    fun renamesGroup() {
        start()
        screen.type(R.id.et_conversation_id, "c1")
        screen.type(R.id.et_group_name, "Optics batch")
        screen.click(R.id.btn_rename)
        idleUntil { screen.text(R.id.tv_group_name) == "Optics batch" }
        assertEquals("Optics batch", conversation()["conversationName"].asString)
    }

    @Test
    fun removesParticipantAndReloads() {
        start()
        openGroup("a")
        idleUntil { count() > 0 }
        removeRow(R.id.rv_participants, 0)
        // Removing row 0 should make Bilal Khan the first row and cut the stored participants to
        // 24.
        idleUntil { ShadowToast.getTextOfLatestToast() == "Participant removed" && rows(R.id.rv_participants).first() == "Bilal Khan" }
        assertEquals(24, conversation().getAsJsonArray("participants").size())
    }

    @Test
    fun turnsRepliesOffAndOn() {
        start()
        openGroup("Bilal")
        // User 102 is the one switched; while replies are off, their row label gains the suffix "
        // (replies off)".
        screen.type(R.id.et_user_id, "102")
        screen.click(R.id.btn_replies_off)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Replies are turned off" && rows(R.id.rv_participants) == listOf("Bilal Khan (replies off)") }
        screen.click(R.id.btn_replies_on)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Replies are turned on" && rows(R.id.rv_participants) == listOf("Bilal Khan") }
    }

    @Test
    fun retryRepeatsFailedSearchWithItsArguments() {
        start()
        openGroup()
        idleUntil { count() >= 20 }
        val conversations = server.store.getAsJsonObject("chat").getAsJsonArray("conversations")
        // Taking the conversation out of the store makes the next search fail with Conversation
        // not found; putting it back before retry lets the same call, still with query an, return
        // five rows.
        val group = conversations.remove(0)
        openGroup("an")
        idleUntil { retryDialog() != null }
        assertEquals("Conversation not found", retryDialog()!!.message())
        conversations.add(group)
        retryDialog()!!.retry()
        idleUntil { count() == 5 }
    }
}
