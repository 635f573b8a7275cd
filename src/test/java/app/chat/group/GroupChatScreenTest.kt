package app.chat.group

import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.ScreenTest
import co.classplus.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

class GroupChatScreenTest : ScreenTest() {
    private lateinit var screen: GroupChatActivity

    private fun start() {
        screen = open(R.string.launcher_group_chat)
    }

    private fun type(id: Int, text: String) = screen.findViewById<EditText>(id)!!.setText(text)

    private fun click(id: Int) = screen.findViewById<android.view.View>(id).performClick()

    private fun rows(id: Int): List<String> {
        val list = screen.findViewById<RecyclerView>(id)
        list.measure(0, 0)
        list.layout(0, 0, 480, 100000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }
    }

    private fun removeRow(id: Int, index: Int) {
        rows(id)
        screen.findViewById<RecyclerView>(id).getChildAt(index).findViewById<android.view.View>(R.id.iv_remove).performClick()
    }

    private fun openGroup(query: String = "") {
        type(R.id.et_conversation_id, "c1")
        type(R.id.et_query, query)
        click(R.id.btn_search)
    }

    private fun settle() {
        Thread.sleep(150)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
    }

    private fun count() = screen.findViewById<RecyclerView>(R.id.rv_participants).adapter!!.itemCount

    private fun conversation() = server.store.getAsJsonObject("chatbundle").getAsJsonArray("conversations")[0].asJsonObject

    @Test
    fun createsGroupFromChosenParticipants() {
        start()
        listOf("101", "102", "103", "104").forEach { type(R.id.et_participant_id, it); click(R.id.btn_add_participant) }
        removeRow(R.id.rv_recipients, 1)
        assertEquals(listOf("101", "103", "104"), rows(R.id.rv_recipients))
        type(R.id.et_group_name, "Lab partners")
        click(R.id.btn_create_group)
        idleUntil { count() == 3 }
        settle()
        assertTrue(screen.findViewById<RecyclerView>(R.id.rv_participants).height > 0)
        assertEquals("c2", screen.findViewById<EditText>(R.id.et_conversation_id).text.toString())
        assertEquals(listOf("Asha Rao", "Chitra Nair", "Dev Patel"), rows(R.id.rv_participants))
    }

    @Test
    fun pagesThroughParticipantsAndSearchClearsTheList() {
        start()
        openGroup()
        idleUntil { count() >= 20 }
        settle()
        assertEquals(20, count())
        val list = screen.findViewById<RecyclerView>(R.id.rv_participants)
        list.scrollToPosition(19)
        idleUntil { count() == 25 }
        list.scrollToPosition(24)
        settle()
        assertEquals(25, count())
        openGroup("an")
        idleUntil { count() == 5 }
        assertEquals(listOf("Bilal Khan", "Farhan Ali", "Uday Rana", "Vani Kapoor", "Zoya Ansari"), rows(R.id.rv_participants))
    }

    @Test
    fun renamesGroup() {
        start()
        type(R.id.et_conversation_id, "c1")
        type(R.id.et_group_name, "Optics batch")
        click(R.id.btn_rename)
        idleUntil { screen.findViewById<TextView>(R.id.tv_group_name).text == "Optics batch" }
        assertEquals("Optics batch", conversation()["conversationName"].asString)
    }

    @Test
    fun removesParticipantAndReloads() {
        start()
        openGroup("a")
        idleUntil { count() > 0 }
        removeRow(R.id.rv_participants, 0)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Participant removed" && rows(R.id.rv_participants).first() == "Bilal Khan" }
        assertEquals(24, conversation().getAsJsonArray("participants").size())
    }

    @Test
    fun turnsRepliesOffAndOn() {
        start()
        openGroup("Bilal")
        type(R.id.et_user_id, "102")
        click(R.id.btn_replies_off)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Replies are turned off" && rows(R.id.rv_participants) == listOf("Bilal Khan (replies off)") }
        click(R.id.btn_replies_on)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Replies are turned on" && rows(R.id.rv_participants) == listOf("Bilal Khan") }
    }

    @Test
    fun retryRepeatsFailedSearchWithItsArguments() {
        start()
        openGroup()
        idleUntil { count() >= 20 }
        val conversations = server.store.getAsJsonObject("chatbundle").getAsJsonArray("conversations")
        val group = conversations.remove(0)
        openGroup("an")
        idleUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Conversation not found", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        conversations.add(group)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { count() == 5 }
    }
}
