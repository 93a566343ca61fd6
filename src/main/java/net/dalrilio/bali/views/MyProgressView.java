package net.dalrilio.bali.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading and error state shown in place of a screen's content: a spinner while a call runs,
 * nothing once it has succeeded, and a message with an optional Retry button when it failed. The
 * children are built in code, so the XML only places the view.
 */
public class MyProgressView extends LinearLayout {

    private ProgressBar progressBar;
    private TextView tvMessage;
    private Button btnRetry;

    public MyProgressView(Context context) {
        super(context);
        init(context);
    }

    public MyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Consumes touches while shown, so the content underneath cannot be used during a load.
        setClickable(true);

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tvMessage = new TextView(context);
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setVisibility(GONE);
        addView(tvMessage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        btnRetry = new Button(context);
        btnRetry.setText("Retry");
        btnRetry.setVisibility(GONE);
        LayoutParams retryParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        retryParams.topMargin = padding / 2;
        addView(btnRetry, retryParams);
    }

    /**
     * Shows the view with only the spinner.
     */
    public void startProgress() {
        progressBar.setVisibility(VISIBLE);
        tvMessage.setVisibility(GONE);
        btnRetry.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    /**
     * Hides the whole view, giving its space back to the content. The children go back to the
     * spinner state, so a later plain setVisibility(VISIBLE) shows the spinner again.
     */
    public void stopAndGone() {
        progressBar.setVisibility(VISIBLE);
        tvMessage.setVisibility(GONE);
        btnRetry.setVisibility(GONE);
        setVisibility(GONE);
    }

    /**
     * Stops the spinner and shows the message; the Retry button only when showRetry is true.
     */
    public void stopAndError(String message, boolean showRetry) {
        progressBar.setVisibility(GONE);
        tvMessage.setText(message);
        tvMessage.setVisibility(VISIBLE);
        btnRetry.setVisibility(showRetry ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }

    /**
     * The listener runs when Retry is pressed; the view stays as it is until the caller changes it.
     */
    public void setRetryClickListener(View.OnClickListener listener) {
        btnRetry.setOnClickListener(listener);
    }
}
