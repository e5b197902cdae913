/*
 * Renders each ScheduleInfo as one list row: a one-based row number, two sets of seven day labels
 * coloured by whether each day flag is set, and start and end times shown either as 24-hour text
 * or as 12-hour text with an AM or PM suffix. Rows are recycled by storing their looked-up views
 * in a holder set as the row's tag. The whole data set is swapped through nodifyData, which calls
 * notifyDataSetChanged so the list redraws.
 */
package com.selmetix.bluetoothalarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmetix.bluetoothalarm.R;
import com.selmetix.bluetoothalarm.bean.ScheduleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟周期数据适配器
 */
public class ScheduleAdapter extends BaseAdapter {
    private List<ScheduleInfo> scheduleInfoList;//数据源
    private Context context;    //上下文

    public ScheduleAdapter(Context context){
        this.context = context;
        scheduleInfoList = new ArrayList<>();
    }

    /**
     * 重置数据源
     * @param infoList 数据源
     */
    public void nodifyData(List<ScheduleInfo> infoList){
        // Copies the caller's items into a fresh list so the caller can keep changing theirs; a
        // null list makes addAll throw.
        scheduleInfoList = new ArrayList<>();
        scheduleInfoList.addAll(infoList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return scheduleInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return scheduleInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across nodifyData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder = null;
        // All seventeen labels are looked up once per newly inflated row; recycled rows fetch them
        // back from the tag instead.
        if(null == convertView){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule_layout, null);
            holder = new MessageViewHolder();
            holder.numberText = convertView.findViewById(R.id.numberText);
            holder.smoText = convertView.findViewById(R.id.smoText);
            holder.stuText = convertView.findViewById(R.id.stuText);
            holder.sweText = convertView.findViewById(R.id.sweText);
            holder.sthText = convertView.findViewById(R.id.sthText);
            holder.sfrText = convertView.findViewById(R.id.sfrText);
            holder.ssaText = convertView.findViewById(R.id.ssaText);
            holder.ssuText = convertView.findViewById(R.id.ssuText);
            holder.sTimeText = convertView.findViewById(R.id.sTimeText);
            holder.eTimeText = convertView.findViewById(R.id.eTimeText);
            holder.emoText = convertView.findViewById(R.id.emoText);
            holder.etuText = convertView.findViewById(R.id.etuText);
            holder.eweText = convertView.findViewById(R.id.eweText);
            holder.ethText = convertView.findViewById(R.id.ethText);
            holder.efrText = convertView.findViewById(R.id.efrText);
            holder.esaText = convertView.findViewById(R.id.esaText);
            holder.esuText = convertView.findViewById(R.id.esuText);

            convertView.setTag(holder);
        }else {
            holder = (MessageViewHolder) convertView.getTag();
        }
        ScheduleInfo scheduleInfo = scheduleInfoList.get(position);
        // Numbering is one-based: position 0 shows "1".
        holder.numberText.setText((position + 1) + "");

        String sTime = "";
        String eTime = "";
        // Both arrays are read at indexes 0 to 6, Monday first through Sunday, so each must hold
        // at least seven entries or this throws.
        int[] sStr = scheduleInfo.startSchedule;
        showData(sStr[0], holder.smoText);
        showData(sStr[1], holder.stuText);
        showData(sStr[2], holder.sweText);
        showData(sStr[3], holder.sthText);
        showData(sStr[4], holder.sfrText);
        showData(sStr[5], holder.ssaText);
        showData(sStr[6], holder.ssuText);
        int[] eStr = scheduleInfo.endSchedule;
        showData(eStr[0], holder.emoText);
        showData(eStr[1], holder.etuText);
        showData(eStr[2], holder.eweText);
        showData(eStr[3], holder.ethText);
        showData(eStr[4], holder.efrText);
        showData(eStr[5], holder.esaText);
        showData(eStr[6], holder.esuText);
        // 24-hour text, zero-padded: shour 7 and sminute 5 give "07:05".
        sTime = String.format("%02d", scheduleInfo.shour) + ":" + String.format("%02d", scheduleInfo.sminute);
        eTime = String.format("%02d", scheduleInfo.ehour) + ":" + String.format("%02d", scheduleInfo.eminute);
        // In 12-hour mode the hour is folded down, but AM or PM comes from the stored issAm and
        // iseAm flags, not from the hour itself.
        if(!scheduleInfo.is24) {
            int h = scheduleInfo.shour;
            // Only hours above 12 are reduced, so 15 shows as 03, 12 stays 12, and 0 stays 00.
            if (h > 12) {
                h = h - 12;
            }
            int eh = scheduleInfo.ehour;
            if (eh > 12) {
                eh = eh - 12;
            }
            // The trailing space separates the time from the suffix: shour 15, sminute 5 and issAm
            // false give "03:05 PM".
            sTime = String.format("%02d", h) + ":" + String.format("%02d", scheduleInfo.sminute) + " ";
            eTime = String.format("%02d", eh) + ":" + String.format("%02d", scheduleInfo.eminute) + " ";
            sTime = scheduleInfo.issAm ? (sTime + "AM") : (sTime + "PM");
            eTime = scheduleInfo.iseAm ? (eTime + "AM") : (eTime + "PM");
        }
        holder.sTimeText.setText(sTime);
        holder.eTimeText.setText(eTime);
        return convertView;
    }

    /**
     * 根据值显示颜色
     * @param text 周期值(0为未选中)
     * @param view 显示控件
     */
    private void showData(int text, TextView view){
        // Zero means the day is off and gets the pause colour; any other value, not just 1, counts
        // as selected.
        if(text == 0){
            view.setTextColor(context.getResources().getColor(R.color.color_game_pause));
        }else {
            view.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Holds one row's looked-up labels so recycled rows skip repeated findViewById calls.
     */
    class MessageViewHolder{
        /**编号*/
        TextView numberText;
        /**A -- 周一*/
        TextView smoText;
        /**A -- 周二*/
        TextView stuText;
        /**A -- 周三*/
        TextView sweText;
        /**A -- 周四*/
        TextView sthText;
        /**A -- 周五*/
        TextView sfrText;
        /**A -- 周六*/
        TextView ssaText;
        /**A -- 周日*/
        TextView ssuText;
        /**A -- 时间*/
        TextView sTimeText;
        /**B -- 周一*/
        TextView emoText;
        /**B -- 周二*/
        TextView etuText;
        /**B -- 周三*/
        TextView eweText;
        /**B -- 周四*/
        TextView ethText;
        /**B -- 周五*/
        TextView efrText;
        /**B -- 周六*/
        TextView esaText;
        /**B -- 周日*/
        TextView esuText;
        /**B -- 时间*/
        TextView eTimeText;

    }
}
