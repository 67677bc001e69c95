/*
 * Counts down on a button for a resend code. Each tick writes the countdown text and the whole
 * seconds left, and the end writes the finished text and runs the optional finish action. The
 * texts and the action should be set before the timer starts, because ticks read them as they are
 * at that moment.
 */
package unnamed;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * The cool-down of a resend-code button: shows the seconds left on the button while it counts
 * down, then the plain resend text, and runs the finish action.
 */
public class ResendCodeTimer extends CountDownTimer {

    private final Activity activity;
    private final Button button;
    private String countdownText = "";
    private String finishedText = "";
    private Runnable onFinish;

    public ResendCodeTimer(Activity activity, long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.button = button;
    }

    public void setCountdownText(String countdownText) {
        this.countdownText = countdownText;
    }

    public void setFinishedText(String finishedText) {
        this.finishedText = finishedText;
    }

    public void setOnFinishListener(Runnable onFinish) {
        this.onFinish = onFinish;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (activity == null || activity.isFinishing() || button == null) {
            return;
        }
        // Rounding up keeps the last second visible: 4001 ms shows 5 and 1000 ms shows 1, so 0 is
        // never shown.
        button.setText(countdownText + " (" + ((millisUntilFinished + 999) / 1000) + ")");
    }

    @Override
    public void onFinish() {
        if (button != null) {
            button.setText(finishedText);
        }
        if (onFinish != null) {
            onFinish.run();
        }
    }
}
