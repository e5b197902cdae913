/*
 * Backs a list view of scanned devices and shows only each DeviceInfo's name per row. The list is
 * replaced as a whole through nodifyData, which triggers a redraw, and getView reuses recycled
 * rows by keeping their looked-up views in a holder stored as the row's tag.
 */
package com.selmetix.bluetoothalarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmetix.bluetoothalarm.R;
import com.selmetix.bluetoothalarm.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描设备列表数据适配器
 */
public class DeviceAdapter extends BaseAdapter {
    /**
     * Assigned only in the constructor and nodifyData and never edited in place.
     */
    private List<DeviceInfo> deviceInfoList;	//数据源
    private Context context;	//上下文

    public DeviceAdapter(Context context){
        this.context = context;
        deviceInfoList = new ArrayList<>();
    }

    /**
     * 重置数据源
     * @param infoList 数据源
     */
    public void nodifyData(List<DeviceInfo> infoList){
        // Copies into a fresh list, so later changes to the caller's list do not alter what is
        // shown; a null argument makes addAll throw.
        deviceInfoList = new ArrayList<>();
        deviceInfoList.addAll(infoList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return deviceInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder = null;
        if(null == convertView){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ble_layout, null);
            holder = new MessageViewHolder();
            holder.deviceLay = convertView.findViewById(R.id.deviceLay);
            holder.deviceNameText = convertView.findViewById(R.id.deviceNameText);
            convertView.setTag(holder);
        }else {
            holder = (MessageViewHolder) convertView.getTag();
        }
        DeviceInfo mDeviceInfo = deviceInfoList.get(position);
        // Appending an empty string turns a null name into the text "null" instead of failing.
        holder.deviceNameText.setText(mDeviceInfo.deviceName + "");

        return convertView;
    }

    class MessageViewHolder{
        /**容器*/
        View deviceLay;
        /**设备名*/
        TextView deviceNameText;

    }
}
