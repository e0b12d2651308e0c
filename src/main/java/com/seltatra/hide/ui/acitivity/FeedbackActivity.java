/*
 * Collects free-text feedback and posts it, with device and network details, through a
 * FeedbackRequest. The submit button starts disabled and the first edit to the text box enables
 * it. A tap disables it while the request is pending. The no-network and failure handlers restore
 * its label and enable it again, while an HTTP 200 reply shows a toast and closes the screen. The
 * window is flagged secure, and the lifecycle tracker is told of each resume and pause.
 */
package com.seltatra.hide.ui.acitivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.calculator.vault.hider.R;
import com.seltatra.lifecycle.ActivityTracker;
import com.seltatra.hide.network.request.FeedbackRequest;
import com.seltatra.hide.network.RequestCallbacks;
import com.seltatra.hide.utils.AppLog;
import com.seltatra.util.TagUtils;
import com.seltatra.hide.utils.NetworkUtils;
import com.seltatra.hider.vault.VaultProvider;

import java.net.HttpURLConnection;

public class FeedbackActivity extends AppCompatActivity {

    private static final String LOG_TAG = TagUtils.getTag(FeedbackActivity.class);
    private Resources resources;

    private TextView titleText;
    private EditText feedbackContent;

    private Toolbar toolbar;
    private View titleView;
    private Button submitButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window's content out of screenshots and the recents thumbnail.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_feedback);
        // Cached before initViews, which reads it for the back icon and the enabled-button
        // drawable.
        resources = getResources();

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the vault's access check each time the screen returns to the foreground, not only
        // on first creation.
        VaultProvider.getInstance().checkAccess(this);
        ActivityTracker.getInstance(this).onActivityResumed(this);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.feedback_tool_bar);
        titleView = toolbar.findViewById(R.id.toolbar_title_view);
        // The toolbar's navigation icon closes the screen, the same as Back.
        toolbar.setNavigationIcon(resources.getDrawable(R.drawable.selector_toolbar_back_menu));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleText = (TextView) titleView.findViewById(R.id.toolbar_title);
        titleText.setText(R.string.text_feedback);
        titleText.setVisibility(View.VISIBLE);

        feedbackContent = (EditText) findViewById(R.id.text_feedback_content);
        // The watcher reads submitButton, which is assigned further down. This works only because
        // no text change fires before initViews reaches that assignment.
        feedbackContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit enables the button, including one that leaves the box empty, and swaps
                // in the enabled background.
                submitButton.setEnabled(true);
                submitButton.setBackgroundDrawable(resources.getDrawable(R.drawable.selector_btn_submit_enabled));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        submitButton = (Button) findViewById(R.id.btn_feedback_submit);
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relabelling and disabling before sending keeps a second tap from starting
                // another request while this one is pending. The e-mail argument is passed as an
                // empty string.
                submitButton.setText(getResources().getString(R.string.text_submitting));
                submitButton.setEnabled(false);
                submitFeedback(FeedbackActivity.this, "", feedbackContent.getText().toString());
            }
        });
    }

    /**
     * Checks connectivity first; with no network nothing is sent and onSubmitNoNetwork resets the
     * button. Otherwise it labels the network, builds the request and sends it, and the listener
     * chooses success or failure from the reply code. Any exception thrown while building or
     * sending is caught and handled like a failed reply.
     */
    public void submitFeedback(Context context, String mail, String content) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                int netType = NetworkUtils.getNetworkType(context);
                String network;
                // Only Wi-Fi is labelled wifi. Every other type is reported as mobile.
                if (ConnectivityManager.TYPE_WIFI == netType) {
                    network = "wifi";
                } else {
                    network = "mobile";
                }
                // The last argument joins the channel string resource directly to the app's
                // version name, with no separator.
                FeedbackRequest feedbackRequest = new FeedbackRequest(context, "", NetworkUtils.getDeviceId(context), NetworkUtils.getDeviceModel(context), NetworkUtils.getOsVersion(context),
                        mail, network, content, getResources().getString(R.string.chanel) + NetworkUtils.getVersionName(this));
                feedbackRequest.send(new RequestCallbacks.ResultListener() {
                    @Override
                    public void onResult(int code, Object result) {
                        // Only HTTP 200 counts as success, so a 201, 204 or 500 reply goes to
                        // onSubmitFailed.
                        if (code == HttpURLConnection.HTTP_OK) {
                            onSubmitSucceeded();
                            // The button is not reset on this path because the screen closes.
                            FeedbackActivity.this.finish();
                        } else {
                            onSubmitFailed();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                onSubmitFailed();
            }
        } else {
            onSubmitNoNetwork();
        }
    }

    /**
     * Puts back the normal submit label and enables the button so the user can try again once
     * online.
     */
    private void onSubmitNoNetwork() {
        submitButton.setText(getResources().getString(R.string.text_submit));
        submitButton.setEnabled(true);
        Toast.makeText(this, "send feedback failed,no network", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same button reset as the no-network case, with a different toast.
     */
    private void onSubmitFailed() {
        submitButton.setText(getResources().getString(R.string.text_submit));
        submitButton.setEnabled(true);
        Toast.makeText(this, "send feedback failed", Toast.LENGTH_SHORT).show();
    }

    /**
     * Leaves the button disabled because the caller finishes the activity right after.
     */
    private void onSubmitSucceeded() {
        Toast.makeText(this, "feedback sent", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the request code, result code and returned intent; no result is acted on.
        AppLog.log(LOG_TAG, requestCode + " " + resultCode + " " + data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the onActivityResumed call in onResume.
        ActivityTracker.getInstance(this).onActivityPaused(this);
    }
}
