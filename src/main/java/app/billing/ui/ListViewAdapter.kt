package app.billing.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import jp.draratro.soundar.nijimeguri.R

class ListViewAdapter(
	private val context: Context,
	private val items: List<ProductRow>
): BaseAdapter() {
	
	companion object {
		private val tag = ListViewAdapter::class.java.simpleName
	}
	
	private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
	/**
	 * position must be in 0 until items.size, or the list lookup throws.
	 */
	override fun getItem(position: Int) = items[position]
	override fun getCount() = items.size
	/**
	 * The id equals the row position.
	 */
	override fun getItemId(position: Int) = items[position].run {
		toString()
		position.toLong()
	}
	
	@SuppressLint("ViewHolder", "SetTextI18n")
	override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
		// Inflates a new row on every call instead of reusing convertView, which is why the
		// ViewHolder lint check is suppressed.
		val item = inflater.inflate(R.layout.listview_item, parent, false)
		items[position].apply {
			item.findViewById<TextView>(R.id.product_display_name).text = this.itemName
			item.findViewById<TextView>(R.id.product_identifier_label).text = this.identifier
			item.findViewById<TextView>(R.id.product_consumer_type).text = this.kindLabel
			item.findViewById<TextView>(R.id.product_validate).text = this.stockLabel
			item.findViewById<TextView>(R.id.product_price).text = this.priceText
		}
		return item
	}
	
}
