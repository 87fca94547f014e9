// Stand-in, written for this app, for the row drag helper that PresetCategoryAdapter uses under the shrunk name
// d.b.b.a.a; its library could not be identified among the served packages. Only the members the adapter calls:
// the no-argument constructor, e(RecyclerView) to attach, c(View) to make a row's view its drag handle.
package d.b.b.a

import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class a {
    private var recyclerView: RecyclerView? = null

    private val touchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
            rv.adapter?.notifyItemMoved(from.bindingAdapterPosition, to.bindingAdapterPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        override fun isLongPressDragEnabled() = false
    })

    /** Attaches the helper to the list whose rows it drags. */
    fun e(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        touchHelper.attachToRecyclerView(recyclerView)
    }

    /** A long press on [handle] starts dragging the row that holds it. */
    fun c(handle: View) {
        handle.setOnLongClickListener { view ->
            recyclerView?.findContainingViewHolder(view)?.let { touchHelper.startDrag(it) }
            true
        }
    }
}
