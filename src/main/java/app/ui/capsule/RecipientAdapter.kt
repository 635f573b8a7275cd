/*
 * Shows a list of recipient names in a RecyclerView. Each row's remove icon is visible only while
 * removable is set, and tapping it reports that row's position to DeleteListener, which must
 * change the list itself.
 */
package app.ui.capsule

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.classplus.app.R

class RecipientAdapter(
    private val context: Context,
    private var recipients: ArrayList<String>,
    private var removable: Boolean,
    private val deleteListener: DeleteListener,
    private val inflater: LayoutInflater = LayoutInflater.from(context),
) : RecyclerView.Adapter<RecipientAdapter.RecipientViewHolder>() {

    override fun getItemCount(): Int = recipients.size

    /**
     * Empties and refills the list given to the constructor, so the caller's list changes too.
     * Passing that same list here leaves it empty, because it is cleared before it is copied.
     */
    fun setRecipients(newRecipients: ArrayList<String>) {
        recipients.clear()
        recipients.addAll(newRecipients)
        notifyDataSetChanged()
    }

    fun clearRecipients() {
        recipients.clear()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecipientViewHolder, position: Int) {
        holder.nameView.text = recipients[position]
        if (removable) {
            holder.removeView.visibility = View.VISIBLE
        } else {
            holder.removeView.visibility = View.GONE
        }
        // Reports the position from this bind. Nothing is removed here, so the listener must
        // update the data and refresh the adapter.
        holder.removeView.setOnClickListener { deleteListener.onDelete(position) }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipientViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_capsule_click_to_remove,
            parent,
            false
        )
        return RecipientViewHolder(view)
    }

    /**
     * Changing this flag refreshes every row so that all remove icons show or hide together.
     */
    fun setRemovable(removable: Boolean){
        this.removable = removable
        notifyDataSetChanged()
    }

    interface DeleteListener {
        fun onDelete(position: Int)
    }

    class RecipientViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val nameView: TextView
        val removeView: ImageView

        init {
            nameView = itemView.findViewById(R.id.tv_name)
            removeView = itemView.findViewById(R.id.iv_remove)
        }
    }
}
