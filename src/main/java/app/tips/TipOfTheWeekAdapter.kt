/*
 * Turns tip data into pager pages for a looping carousel by building a list with one extra copy at
 * each end, which InfinitePageChangeCallback jumps away from. Each bind fills a page's title, two
 * descriptions and image, and wires its battery link button to the shared listener. That listener
 * must be set before the first bind.
 */
package app.tips

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyteria.ixlanor.ai.plumbing.R
import guidance.ClickActionListener

/**
 * An empty list makes last() throw while items is built.
 */
class TipOfTheWeekAdapter(
    originalList: ArrayList<TipOfTheWeekData>
) : RecyclerView.Adapter<TipOfTheWeekAdapter.TipViewHolder>() {

    /**
     * Read on every bind, so it must be assigned before the pager shows any page, or the unset
     * lateinit throws.
     */
    lateinit var listener: OnTipClickListener

    // The last tip is placed in front and the first tip at the end so the pager can wrap around
    val items: List<TipOfTheWeekData> =
        listOf(originalList.last()) + (originalList + listOf(originalList.first()))

    /**
     * Two more than the tips given, so three tips give five items, with indices 0 and 4 being
     * copies.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: TipViewHolder, position: Int) {
        val item: TipOfTheWeekData = items[position]
        // Views are looked up on every bind because TipViewHolder keeps no references, and a
        // layout without one of these ids throws here.
        val titleTextView: TextView = holder.itemView.findViewById<TextView>(R.id.titleTextView)!!
        val firstDescTextView: TextView = holder.itemView.findViewById<TextView>(R.id.firstDescTextView)!!
        val secondDescTextView: TextView = holder.itemView.findViewById<TextView>(R.id.secondDescTextView)!!
        val tipImageView: ImageView = holder.itemView.findViewById<ImageView>(R.id.tipImageView)!!
        val batteryLink: Button = holder.itemView.findViewById<Button>(R.id.button_battery_safety_inst)!!

        // set underline on button
        batteryLink.paintFlags = batteryLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        // Every page's link goes to the same listener, whatever its position.
        batteryLink.setOnClickListener(
            ClickActionListener(
                listener,
                7
            )
        )

        titleTextView.text = item.title
        firstDescTextView.text = item.firstDescription
        secondDescTextView.text = item.secondDescription
        tipImageView.setImageResource(item.imageId)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TipViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.custom_infinite_pager_layout, parent, false)
        return TipViewHolder(view)
    }

    class TipViewHolder(
        tipOfTheWeekView: View
    ) : RecyclerView.ViewHolder(tipOfTheWeekView) {

    }

    interface OnTipClickListener {
        fun onTipClicked()
    }
}
