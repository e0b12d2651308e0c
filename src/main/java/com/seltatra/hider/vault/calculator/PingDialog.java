/*
 * A two-button dialog with a title and message, inflated from layout_dialog_ping; tapping outside
 * does not cancel it. Callers set texts and callbacks before showing it. onCreate binds the views,
 * copies any non-null texts over the layout's defaults, then attaches click listeners that forward
 * to the callbacks. Neither button dismisses the dialog, so a callback that wants it closed has to
 * call dismiss.
 */
package com.seltatra.hider.vault.calculator;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seltatra.resources.R;

public class PingDialog extends Dialog {
    private Button yesButton;
    private Button noButton;
    private TextView titleView;
    private TextView messageView;
    private String yesText;
    private String noText;
    private String titleText;
    private String messageText;
    private PositiveCallback yesCallback;
    private NegativeCallback noCallback;

    public PingDialog(Context context) {
        super(context,R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_ping);
        setCanceledOnTouchOutside(false);

        bindViews();

        // Texts are copied only here. A setter called after the dialog has been created does not
        // change what is shown.
        applyTexts();

        bindListeners();
    }

    private void bindListeners() {
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A button with no callback does nothing when clicked.
                if(yesCallback != null ){
                    yesCallback.onPositive();
                }
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(noCallback != null){
                    noCallback.onNegative();
                }
            }
        });
    }

    private void applyTexts() {
        if(titleText!=null){
            titleView.setText(titleText);
        }
        if(messageText !=null){
            messageView.setText(messageText);
        }
        if(yesText !=null){
            yesButton.setText(yesText);
        }
        if(noText !=null){
            noButton.setText(noText);
        }
    }

    private void bindViews() {
        yesButton = (Button) findViewById(R.id.yes);
        noButton = (Button)findViewById(R.id.no);
        titleView = (TextView)findViewById(R.id.title);
        messageView = (TextView)findViewById(R.id.message);
    }

    public void setTitleText(String title){
        this.titleText = title;
    }

    public void setMessageText(String message){
        this.messageText = message;
    }

    /**
     * A null text keeps the earlier or layout label. The callback is always replaced, and
     * replacing it with null makes the button inert.
     */
    public void setPositiveAction(String text,PositiveCallback callback){
        if(text!=null){
            this.yesText = text;
        }
        this.yesCallback = callback;
    }

    public void setNegativeAction(String text,NegativeCallback callback){
        if(text!=null){
            this.noText = text;
        }
        this.noCallback = callback;
    }

    public interface PositiveCallback{
        void onPositive();
    }

    public interface NegativeCallback{
        void onNegative();
    }
}
