/*
 * Runs the vault PIN setup screen. If no reset was asked for and a PIN is already stored, onCreate
 * goes straight to finishSetup; otherwise it shows two input fields whose OK button calls savePin.
 * savePin accepts only a PIN of Calculator.PIN_LENGTH typed the same way twice, stores it through
 * PinStore and then calls finishSetup. finishSetup turns the lock on through VaultProvider, tells
 * the global LockCallback to certify (when one is set) and closes the screen.
 */
package com.seltatra.hider.vault.guard;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.seltatra.hider.vault.VaultProvider;
import com.seltatra.hider.vault.calculator.Calculator;
import com.seltatra.resources.R;

/**
 * Takes the vault PIN (typed twice), stores it, turns the lock on and certifies the session. With
 * EXTRA_RESET false and a PIN already set, only the lock is turned on.
 */
public class PinSetupActivity extends AppCompatActivity {
    public static final String EXTRA_RESET = "reset";
    private EditText pinInput;
    private EditText pinConfirm;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any content is shown, so the PIN fields never appear in screenshots or in the
        // recents thumbnail.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        if (!getIntent().getBooleanExtra(EXTRA_RESET, false) && PinStore.get(this).isSetup()) {
            finishSetup();
            return;
        }
        setContentView(R.layout.activity_pin_setup);
        pinInput = findViewById(R.id.pin_input);
        pinConfirm = findViewById(R.id.pin_confirm);
        message = findViewById(R.id.pin_message);
        findViewById(R.id.pin_ok).setOnClickListener(v -> savePin());
    }

    private void savePin() {
        String pin = pinInput.getText().toString();
        // The length is checked before the match, so a PIN of the wrong length reports the length
        // error even when the two fields also differ.
        if (pin.length() != Calculator.PIN_LENGTH) {
            message.setText(R.string.pin_setup_error_length);
        } else if (!pin.equals(pinConfirm.getText().toString())) {
            message.setText(R.string.pin_setup_error_mismatch);
        } else {
            PinStore.get(this).setPin(pin);
            finishSetup();
        }
    }

    private void finishSetup() {
        VaultProvider.getInstance().setLockEnabled(this, true);
        if (GuardHolder.globalListener != null) {
            GuardHolder.globalListener.onCertify(this);
        }
        finish();
    }
}
