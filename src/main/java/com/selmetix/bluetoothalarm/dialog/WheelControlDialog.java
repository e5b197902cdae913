/*
 * Shows a dialog for editing one ScheduleInfo through a start time picker, an end time picker and
 * seven day labels for each side, whose colours reflect the schedule arrays. onCreate inflates the
 * layout, initView loads the pickers from the stored hours and wires the listeners, and nodifyView
 * then paints the labels. Picker changes and the two change buttons write straight into the passed
 * ScheduleInfo, so the holder of that object sees the edits even if the dialog is cancelled. The
 * set button hands the same object to OnCloseListener and dismisses the dialog.
 */
package com.selmetix.bluetoothalarm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selmetix.bluetoothalarm.R;
import com.selmetix.bluetoothalarm.bean.ScheduleInfo;

public class WheelControlDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    /**
     * Only the four-argument constructor sets this, so with the other constructors the set button
     * just dismisses.
     */
    private OnCloseListener listener;
    /**
     * Edited in place by the pickers and buttons. initView reads it at once, so the dialog must be
     * built with a constructor that supplies it.
     */
    private ScheduleInfo scheduleInfo;

    /**
     * Start-side day labels, painted by nodifyView from startSchedule index 0 (smoText) through
     * index 6 (ssuText).
     */
    TextView smoText;
    TextView stuText;
    TextView sweText;
    TextView sthText;
    TextView sfrText;
    TextView ssaText;
    TextView ssuText;

    TimePicker sTimePicker;
    TimePicker eTimePicker;

    /**
     * End-side day labels, painted in the same order from endSchedule.
     */
    TextView emoText;
    TextView etuText;
    TextView eweText;
    TextView ethText;
    TextView efrText;
    TextView esaText;
    TextView esuText;

    public WheelControlDialog(Context context) {
        super(context);
        mContext = context;
    }

    public WheelControlDialog(Context context, int themeResId, ScheduleInfo scheduleInfo) {
        super(context, themeResId);
        mContext = context;
        this.scheduleInfo = scheduleInfo;
    }

    public WheelControlDialog(Context context, int themeResId, OnCloseListener listener, ScheduleInfo scheduleInfo) {
        super(context, themeResId);
        mContext = context;
        this.listener = listener;
        this.scheduleInfo = scheduleInfo;
    }

    protected WheelControlDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, ScheduleInfo scheduleInfo) {
        super(context, cancelable, cancelListener);
        mContext = context;
        this.scheduleInfo = scheduleInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wheel_control_layout);
        // Touching outside closes the dialog without calling listener, but any edits already
        // written into scheduleInfo remain.
        setCanceledOnTouchOutside(true);
        // initView must run first because nodifyView uses the TextViews it looks up.
        initView();
        nodifyView();
    }

    private void initView() {
        smoText = findViewById(R.id.smoText);
        stuText = findViewById(R.id.stuText);
        sweText = findViewById(R.id.sweText);
        sthText = findViewById(R.id.sthText);
        sfrText = findViewById(R.id.sfrText);
        ssaText = findViewById(R.id.ssaText);
        ssuText = findViewById(R.id.ssuText);

        sTimePicker = findViewById(R.id.sTimePicker);
        eTimePicker = findViewById(R.id.eTimePicker);

        emoText = findViewById(R.id.emoText);
        etuText = findViewById(R.id.etuText);
        eweText = findViewById(R.id.eweText);
        ethText = findViewById(R.id.ethText);
        efrText = findViewById(R.id.efrText);
        esaText = findViewById(R.id.esaText);
        esuText = findViewById(R.id.esuText);

        // This keeps the picker's inner fields from taking focus. The picker always runs in
        // 24-hour mode, so the stored hour is converted to 0–23 below.
        sTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        sTimePicker.setIs24HourView(true);

        // In 12-hour form, 12 AM becomes 0, 12 PM stays 12 because it is not below 12, and 3 PM
        // becomes 15. When is24 is true the stored hour is used unchanged.
        int sHourOfDat = scheduleInfo.shour;

        if (!scheduleInfo.is24) {
            if (scheduleInfo.issAm) {
                if (sHourOfDat == 12) {
                    sHourOfDat = 0;
                }
            } else {
                if (sHourOfDat < 12) {
                    sHourOfDat += 12;
                }
            }
        }

        sTimePicker.setHour(sHourOfDat);
        sTimePicker.setMinute(scheduleInfo.sminute);

        sTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int shour, int sminute) {
                // The raw 0–23 value is stored first so the is24 branch can test it before shour
                // is adjusted into 12-hour form.
                scheduleInfo.shour = shour;

                // This converts the picker's 0–23 hour back into 12-hour form. For example, 15
                // gives shour 3 with issAm false, 12 gives 12 PM and 0 gives 12 AM.
                if (!scheduleInfo.is24) {
                    if (scheduleInfo.shour >= 12) {
                        scheduleInfo.issAm = false;
                        shour -= 12;
                    } else {
                        scheduleInfo.issAm = true;
                    }
                    if (shour == 0) {
                        shour = 12;
                    }
                    scheduleInfo.shour = shour;
                }
                scheduleInfo.sminute = sminute;
            }
        });

        // The end picker mirrors the start picker, using ehour, iseAm and eminute instead.
        eTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        eTimePicker.setIs24HourView(true);

        int eHourOfDay = scheduleInfo.ehour;
        if (!scheduleInfo.is24) {
            if (scheduleInfo.iseAm) {
                if (eHourOfDay == 12) {
                    eHourOfDay = 0;
                }
            } else {
                if (eHourOfDay < 12) {
                    eHourOfDay += 12;
                }
            }
        }
        eTimePicker.setHour(eHourOfDay);
        eTimePicker.setMinute(scheduleInfo.eminute);

        eTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int ehour, int eminute) {
                scheduleInfo.ehour = ehour;

                // This is the same 24-to-12 mapping as the start listener. For example, 0 becomes
                // 12 with iseAm true.
                if (!scheduleInfo.is24) {
                    if (scheduleInfo.ehour >= 12) {
                        scheduleInfo.iseAm = false;
                        ehour -= 12;
                    } else {
                        scheduleInfo.iseAm = true;
                    }
                    if (ehour == 0) {
                        ehour = 12;
                    }
                    scheduleInfo.ehour = ehour;
                }
                scheduleInfo.eminute = eminute;
            }
        });

        // The dialog itself is the click listener, so all three buttons are routed to onClick.
        setOnClickListener(R.id.sChangeTimeBtn);
        setOnClickListener(R.id.eChangeTimeBtn);
        setOnClickListener(R.id.setBtn);
    }

    /**
     * Repaints all fourteen labels. Both arrays must hold at least seven entries, or the indexing
     * throws ArrayIndexOutOfBoundsException.
     */
    private void nodifyView() {

        int[] startSchedule = scheduleInfo.startSchedule;
        showData(startSchedule[0],smoText);
        showData(startSchedule[1],stuText);
        showData(startSchedule[2],sweText);
        showData(startSchedule[3],sthText);
        showData(startSchedule[4],sfrText);
        showData(startSchedule[5],ssaText);
        showData(startSchedule[6],ssuText);

        int[] endSchedule = scheduleInfo.endSchedule;
        showData(endSchedule[0],emoText);
        showData(endSchedule[1],etuText);
        showData(endSchedule[2],eweText);
        showData(endSchedule[3],ethText);
        showData(endSchedule[4],efrText);
        showData(endSchedule[5],esaText);
        showData(endSchedule[6],esuText);
    }

    /**
     * Only the colour changes and the label text is left as the layout set it: 0 gets
     * color_game_pause and any other value gets colorPrimary.
     */
    private void showData(int data,TextView textView){
        if(data == 0 ){
            textView.setTextColor(mContext.getResources().getColor(R.color.color_game_pause));
        }else{
            textView.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * The id must exist in the inflated layout, because findViewById returns null otherwise and
     * the next call would then throw.
     */
    public void setOnClickListener(int id) {
        View view = findViewById(id);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sChangeTimeBtn:
                // Advances to the next ID, rebuilds the array from it and then repaints, so the
                // label colours follow the new schedule. The end button does the same for the end
                // side.
                scheduleInfo.startScheduleID = ScheduleInfo.nextID(scheduleInfo.startScheduleID);
                scheduleInfo.startSchedule = ScheduleInfo.idToStr(scheduleInfo.startScheduleID);
                nodifyView();
                break;

            case R.id.eChangeTimeBtn:
                scheduleInfo.endScheduleID = ScheduleInfo.nextID(scheduleInfo.endScheduleID);
                scheduleInfo.endSchedule = ScheduleInfo.idToStr(scheduleInfo.endScheduleID);
                nodifyView();
                break;

            case R.id.setBtn:
                // The listener gets this same, already edited ScheduleInfo. dismiss runs whether
                // or not a listener is set.
                if (listener != null) {
                    listener.onClick(this, scheduleInfo);
                }
                dismiss();
                break;
        }
    }

    /**
     * Callback for the set button, which receives the dialog and the edited schedule.
     */
    public interface OnCloseListener {
        public void onClick(Dialog dialog, ScheduleInfo scheduleInfo);
    }
}
