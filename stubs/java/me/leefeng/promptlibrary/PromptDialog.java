/*
 * Stand-in for the PromptDialog library (me.leefeng.promptlibrary), which no registry here
 * serves. Only the members that the app calls: a loading prompt laid over the activity's own
 * window, so Back still reaches the activity, which asks onBackPressed what to do.
 */
package me.leefeng.promptlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PromptDialog {

    private final Activity activity;
    private LinearLayout promptView;

    public PromptDialog(Activity activity) {
        this.activity = activity;
    }

    public void showLoading(String text) {
        dismiss();
        promptView = new LinearLayout(activity);
        promptView.setOrientation(LinearLayout.VERTICAL);
        promptView.setGravity(Gravity.CENTER);
        promptView.setBackgroundColor(Color.argb(160, 0, 0, 0));
        promptView.setClickable(true);
        promptView.addView(new ProgressBar(activity));
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        promptView.addView(textView);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(promptView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (promptView != null) {
            ((ViewGroup) promptView.getParent()).removeView(promptView);
            promptView = null;
        }
    }

    /** False while the prompt shows: Back then belongs to the prompt. */
    public boolean onBackPressed() {
        return promptView == null;
    }
}
