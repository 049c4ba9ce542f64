/*
 * Shows saved accounts in a list, one row per UserInfo with its username and a delete icon. Rows
 * reuse recycled views through a CellHolder kept in the view tag. Tapping delete reports the
 * position to the callback, removes the entry from the same list, redraws, and calls empty() once
 * nothing is left.
 */
package com.lanrato.riversdk.gm99.login.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.login.model.UserInfo
import com.lanrato.riversdk.core.monitor.RiverDataMonitor

class AccountListAdapter(
    var mContext: Context,
    var mAccountList: MutableList<UserInfo>?,
    var mCallback: OnDeleteCallback
) :
    BaseAdapter() {

    /**
     * delete gets the position before the entry is removed. empty is called after the removal
     * leaves the list with no entries.
     */
    interface OnDeleteCallback {
        fun delete(position: Int)
        fun empty()
    }

    override fun getCount(): Int {
        // A null list counts as zero rows.
        return mAccountList?.size ?: 0
    }

    override fun getItem(position: Int): UserInfo? {
        return mAccountList?.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("SetTextI18n", "InflateParams")
    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        val holder: CellHolder
        val convertView: View
        // A row is inflated only when no recycled view is given. The holder is stored in the tag
        // so reused rows skip the findViewById lookups.
        if (view == null) {
            convertView = LayoutInflater.from(mContext)
                .inflate(ResourceUtils.getLayoutId(mContext, "a1_sdk_item_account_list"), null)
            holder = CellHolder()
            holder.tvAccount =
                convertView.findViewById<View>(ResourceUtils.getResourceId(mContext, "tvAccount")) as TextView
            holder.ivDelete =
                convertView.findViewById<View>(ResourceUtils.getResourceId(mContext, "ivDelete")) as ImageView
            convertView.tag = holder
        } else {
            convertView = view
            holder = view.tag as CellHolder
        }
        mAccountList?.let {
            holder.tvAccount.text = it[position].username
            holder.ivDelete.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The click is reported to the monitor before the callback runs and before the
                    // entry is removed.
                    RiverDataMonitor.getInstance().trackViewClick(this, v)
                    mCallback.delete(position)
                    // This is the list passed to the constructor, so the removal also changes the
                    // caller's list.
                    it.removeAt(position)
                    notifyDataSetChanged()
                    if (it.isEmpty()) {
                        mCallback.empty()
                    }
                }
            })
        }
        return convertView
    }

    class CellHolder {
        lateinit var tvAccount: TextView
        lateinit var ivDelete: ImageView
    }
}
