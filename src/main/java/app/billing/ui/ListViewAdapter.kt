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
	 * p0 must be in 0 until items.size, or the list lookup throws.
	 */
	override fun getItem(p0: Int) = items[p0]
	override fun getCount() = items.size
	/**
	 * The id equals the row position.
	 */
	override fun getItemId(p0: Int) = items[p0].run {
		toString()
		p0.toLong()
	}
	
	@SuppressLint("ViewHolder", "SetTextI18n")
	override fun getView(p0: Int, p1: View?, p2: ViewGroup?): View {
		// Inflates a new row on every call instead of reusing p1, which is why the ViewHolder lint
		// check is suppressed.
		val item = inflater.inflate(R.layout.listview_item, p2, false)
		(items[p0]).apply {
			(item.findViewById(R.id.product_display_name) as TextView).text = this.itemName
			(item.findViewById(R.id.product_identifier_label) as TextView).text = this.identifier
			(item.findViewById(R.id.product_consumer_type) as TextView).text = this.kindLabel
			(item.findViewById(R.id.product_validate) as TextView).text = this.stockLabel
			(item.findViewById(R.id.product_price) as TextView).text = this.priceText
		}
		return item
	}
	
}
