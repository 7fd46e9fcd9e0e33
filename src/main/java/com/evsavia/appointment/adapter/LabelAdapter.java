/*
 * Backs a list of text labels and marks which ones are selected. The constructor builds the row
 * list by copying the selected labels first and then the still-selectable ones. Each row shows its
 * label, and a check icon is visible when that label is in the selected list. For example,
 * selected ["A"] and selectable ["B","C"] give rows A, B, C with the icon on A only.
 */
package com.evsavia.appointment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evsavia.appointment.R;
import com.evsavia.appointment.view.MyFontTextView;

import java.util.ArrayList;

/**
 * 标签
 * 
 * @ClassName： LabelAdapter.java
 */
public class LabelAdapter extends BaseAdapter {

	    private ArrayList<String> isCheck = new ArrayList<String>();// 已经选中的
	    private ArrayList<String> optionalCanCheck = new ArrayList<String>();// 尚可选择的
	    private Context context;
	    /**
	     * Rows shown, in display order. It is a separate list from the two constructor arguments,
	     * though it holds the same strings.
	     */
	    private ArrayList<String> list = new ArrayList<String>();


		public ArrayList<String> getIsCheck() {
			return isCheck;
		}


		/**
		 * Changes only which rows show the icon, not which rows exist.
		 */
		public void setIsCheck(ArrayList<String> isCheck) {
			this.isCheck = isCheck;
		}


	    public LabelAdapter(Context context,ArrayList<String> isCheck,ArrayList<String> optionalCanCheck) {
	    	this.context = context;
	    	// The selected list is kept by reference, so later changes to the caller's list also
	    	// change the icons.
	    	this.isCheck = isCheck;
	    	this.optionalCanCheck = optionalCanCheck;
			// Either argument may be null, in which case it adds no rows. A label present in both
			// lists appears twice, and both rows show the icon.
			if(null!=isCheck)
				list.addAll(isCheck);
			if(null!=optionalCanCheck)
				list.addAll(optionalCanCheck);
		}

		public ArrayList<String> getList() {
			return list;
		}


		public void setList(ArrayList<String> list) {
			this.list = list;
		}


		@Override
		public int getCount() {
			return (null == list || list.isEmpty()) ? 0 : list.size();
		}

		@Override
		public String getItem(int position) {
			// Returns null only when the list is empty; a position past the end still throws from
			// ArrayList.get.
			return list.isEmpty()?null:list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_label,
						null);
			}
			ViewHolder viewHolder = null;
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				viewHolder.iv_ischeck = (ImageView) convertView.findViewById(R.id.iv_ischeck);
				viewHolder.tv_lable = (MyFontTextView) convertView.findViewById(R.id.tv_lable);
				viewHolder.rLayout_item_label = (LinearLayout) convertView.findViewById(R.id.rLayout_item_label);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
		 String lable_content =list.get(position);
			viewHolder.tv_lable.setText(lable_content);
			// Matches by string equality, so every row whose text equals a selected label is
			// marked.
			if(positionIsInHas(list.get(position))){
				viewHolder.iv_ischeck.setVisibility(View.VISIBLE);
			}else{
				viewHolder.iv_ischeck.setVisibility(View.GONE);
			}

			return convertView;
		}

		public boolean positionIsInHas(String s){
			// A null selected list means no row is marked.
			if(isCheck != null && isCheck.contains(s)){
				return true;
			}else{
				return false;
			}
		}

		class ViewHolder {
			MyFontTextView tv_lable;
			ImageView iv_ischeck;
			LinearLayout rLayout_item_label;
		}

}
