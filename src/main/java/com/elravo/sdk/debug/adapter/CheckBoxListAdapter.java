/*
 * Shows each AdnBean as a checkbox labelled with its name, and keeps the DebugManager shield list
 * in step with the boxes. getView reads the shared shield list to set each box's state.
 * onCheckedChanged writes the user's toggles back through addShieldAdn and removeShieldAdn, using
 * the AdnBean stored in the box's tag.
 */
package com.elravo.sdk.debug.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.elravo.sdk.debug.DebugManager;
import com.elravo.sdk.debug.bean.AdnBean;
import com.elravo.sdk.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * adn 勾选列表适配器
 */
public class CheckBoxListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

	private List<AdnBean> items = new ArrayList<>();

	/**
	 * Appends to the existing items without clearing them or notifying observers; duplicates are
	 * kept.
	 */
	public void addItems(List<AdnBean> data){
		items.addAll(data);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckBoxHolder holder;
		if (convertView == null) {
			convertView =  View.inflate(parent.getContext(), ResUtil.getLayoutId(parent.getContext(), "adapter_adn"), null);
			CheckBox checkBox = convertView.findViewById(ResUtil.getViewId(parent.getContext(),"cbAdn"));
			holder = new CheckBoxHolder();
			holder.checkBox = checkBox;
			convertView.setTag(holder);
		} else {
			holder = (CheckBoxHolder) convertView.getTag();
		}

		// The shield list is read on every bind, so a box reflects changes made to that list
		// elsewhere.
		List<String> shieldAdnList = DebugManager.getInstance().getShieldAdnList();

		AdnBean adn = items.get(position);
		// Detaching the listener first stops setChecked on a recycled view from firing
		// onCheckedChanged and adding or removing an id the user never touched.
		holder.checkBox.setOnCheckedChangeListener(null);
		// When the shield list is null, the box keeps whatever checked state the recycled view
		// had.
		if(shieldAdnList != null) {
			boolean isShieldItem = shieldAdnList.contains(adn.getId());
			holder.checkBox.setChecked(isShieldItem);
			holder.checkBox.setSelected(isShieldItem);
		}
		// The tag carries the bean to onCheckedChanged, which receives only the button.
		holder.checkBox.setTag(adn);
		holder.checkBox.setOnCheckedChangeListener(this);
		holder.checkBox.setText(adn.getName());
		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		buttonView.setSelected(isChecked);
		AdnBean adn = (AdnBean) buttonView.getTag();
		if(isChecked) {
			DebugManager.getInstance().addShieldAdn(adn.getId());
		} else {
			DebugManager.getInstance().removeShieldAdn(adn.getId());
		}
	}



	private class CheckBoxHolder{
		CheckBox checkBox;
	}
}
