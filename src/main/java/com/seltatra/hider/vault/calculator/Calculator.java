/*
 * A calculator activity whose formula field doubles as the vault PIN entry. Pad buttons and the
 * enter key feed the formula, and a text watcher inspects every change. When a formula the user
 * typed passes PinStore verification, the activity either just finishes or notifies
 * GuardHolder.globalListener and finishes. Any other change resets the state to INPUT and asks
 * Evaluator for a live result, which comes back through onEvaluated. The state field drives
 * delete/clear visibility and colours, and currentAnimator holds the running reveal or result
 * animation so that user interaction and state saving can end it early.
 */
package com.seltatra.hider.vault.calculator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroupOverlay;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.seltatra.hider.vault.guard.GuardHolder;
import com.seltatra.hider.vault.guard.PinStore;
import com.seltatra.resources.R;

/**
 * Calculator screen that also takes the vault PIN: typing the PIN unlocks the vault.
 */
public class Calculator extends AppCompatActivity implements View.OnLongClickListener, CalculatorEditText.TextSizeListener,
		Evaluator.ResultListener {
	private static final String TAG = Calculator.class.getSimpleName();
	/**
	 * Only formulas of exactly this many characters are checked against PinStore in
	 * afterTextChanged.
	 */
	public static final int PIN_LENGTH = 4;
	/**
	 * Intent boolean extra. When it is true, a correct PIN just finishes this activity without
	 * calling the global listener.
	 */
	public static final String EXTRA_NOT_NEED_JUMP_TO_LAUNCHER = "tag_not_need_jump_to_launcher";

	/**
	 * Constant for an invalid resource id.
	 */
	public static final int NO_RES_ID = -1;

	private static final String CLASS_NAME = "com.seltatra.hider.vault.calculator.Calculator";

	/**
	 * Key for the saved calculator state.
	 */
	private static final String STATE_KEY = CLASS_NAME + "_currentState";

	/**
	 * Key for the saved input expression.
	 */
	private static final String EXPRESSION_KEY = CLASS_NAME + "_currentExpression";

	/**
	 * INPUT while typing, EVALUATE after equals is requested, RESULT once the result animation has
	 * replaced the formula, and ERROR when evaluation returned an error resource. The ordinal is
	 * saved in the instance state, so reordering the constants changes how saved bundles restore.
	 */
	private enum CalculatorState {
		INPUT, EVALUATE, RESULT, ERROR
	}

	private ExpressionEncoder encoder;
	private Evaluator evaluator;
	private CalculatorState state;

	View displayView;
	CalculatorEditText formulaView, resultView;
	ViewPager padPager;
	View deleteButton;
	View clearButton;
	View equalsButton;
	/**
	 * Set by revealFrom and animateResult and cleared in their end listeners. onUserInteraction
	 * and onSaveInstanceState end it early, which runs those end listeners at once.
	 */
	private Animator currentAnimator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity cannot run without a stored PIN. Starting it before setup throws.
		if (!PinStore.get(this).isSetup()) {
			throw new IllegalStateException("Vault not setup");
		}
		encoder = new ExpressionEncoder(this);
		evaluator = new Evaluator(encoder);
		setContentView(R.layout.activity_calculator_port);

		displayView = findViewById(R.id.display);
		formulaView = (CalculatorEditText) findViewById(R.id.formula);
		resultView = (CalculatorEditText) findViewById(R.id.result);
		padPager = (ViewPager) findViewById(R.id.pad_pager);
		deleteButton = findViewById(R.id.del);
		clearButton = findViewById(R.id.clr);
		// The equals key may sit on the numeric pad or on the operator pad. The visible one is
		// kept as the origin of the error reveal.
		equalsButton = findViewById(R.id.pad_numeric).findViewById(R.id.eq);
		if (equalsButton == null || equalsButton.getVisibility() != View.VISIBLE) {
			equalsButton = findViewById(R.id.pad_operator).findViewById(R.id.eq);
		}

		// The factory is set before any setText, so restored text is also wrapped in
		// ExpressionEditable.
		formulaView.setEditableFactory(editableFactory);
		formulaView.addTextChangedListener(textWatcher);
		formulaView.setOnKeyListener(keyListener);
		formulaView.setOnTextSizeChangeListener(this);
		deleteButton.setOnLongClickListener(this);

		// Using Bundle.EMPTY lets a fresh start share the restore path with the defaults INPUT and
		// an empty expression.
		if (savedInstanceState == null) {
			savedInstanceState = Bundle.EMPTY;
		}

		// The restored state matters for the editable factory and button visibility. The setText
		// below fires the text watcher, which switches the state back to INPUT.
		setState(CalculatorState.values()[savedInstanceState.getInt(
				STATE_KEY, CalculatorState.INPUT.ordinal())]);
		// inputEdited is still false here, so restored text is never taken as a PIN entry.
		formulaView.setText(encoder.decode(
				savedInstanceState.getString(EXPRESSION_KEY, "")));
		evaluator.evaluate(formulaView.getText(), this);
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		// Ending the animation runs its end listener first, so the formula and state saved below
		// are the finished ones rather than a half-played animation.
		if (currentAnimator != null) {
			currentAnimator.end();
		}

		super.onSaveInstanceState(outState);

		outState.putInt(STATE_KEY, state.ordinal());
		// The formula is stored in ExpressionEncoder's encoded form and decoded again in onCreate.
		outState.putString(EXPRESSION_KEY, encoder.encode(
				formulaView.getText().toString()));
	}

	private void setState(CalculatorState state) {
		// Repeated calls with the current state do nothing, so colours and button visibility
		// change only on a real transition.
		if (this.state != state) {
			this.state = state;

			if (state == CalculatorState.RESULT
					|| state == CalculatorState.ERROR) {
				deleteButton.setVisibility(View.GONE);
				clearButton.setVisibility(View.VISIBLE);
			} else {
				deleteButton.setVisibility(View.VISIBLE);
				clearButton.setVisibility(View.GONE);
			}

			if (state == CalculatorState.ERROR) {
				final int errorColor = getResources().
						getColor(R.color.calculator_error_color);
				formulaView.setTextColor(errorColor);
				resultView.setTextColor(errorColor);
				// The status bar colour can only be set from Lollipop on.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					getWindow().setStatusBarColor(errorColor);
				}
			} else {
				formulaView.setTextColor(
						getResources().getColor(R.color.display_formula_text_color));
				resultView.setTextColor(
						getResources().getColor(R.color.display_result_text_color));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					getWindow().setStatusBarColor(getResources().
							getColor(R.color.calculator_accent_color));
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (padPager == null || padPager.getCurrentItem() == 0) {
			// On the first pad (or when the pad is not paged), move the task to the back
			// instead of finishing the activity.
			moveTaskToBack(false);
		} else {
			// Otherwise, select the previous pad.
			padPager.setCurrentItem(padPager.getCurrentItem() - 1);
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Any touch or key press finishes a running animation at once and applies its end state.
		if (currentAnimator != null) {
			currentAnimator.end();
		}
	}

	/**
	 * Equals, delete and clear run actions. The cos, ln, log and sin keys do nothing. Every other
	 * button appends its label and sets inputEdited, which arms the PIN check in the text watcher.
	 */
	public void onButtonClick(View v) {
		final int id = v.getId();
		if (id == R.id.eq) {
			evaluate();
		} else if (id == R.id.del) {
			deleteLast();
		} else if (id == R.id.clr) {
			clearInput();
		}else if(id==R.id.fun_cos||id==R.id.fun_ln||id==R.id.fun_log||id==R.id.fun_sin){
			// These function keys add nothing to the formula.
		}else if(id==R.id.fun_tan){
			inputEdited = true;
			// The tangent key adds an opening parenthesis after its label.
			formulaView.append(((Button) v).getText() + "(");
		} else {
			inputEdited = true;
			formulaView.append(((Button) v).getText());
		}

	}

	@Override
	public boolean onLongClick(View v) {
		if (v.getId() == R.id.del) {
			clearInput();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onEvaluated(String expr, String result, int errorResourceId) {
		// While typing, the live result, possibly empty, is just shown below the formula. Errors
		// and results are animated only in other states.
		if (state == CalculatorState.INPUT) {
			resultView.setText(result);
		} else if (errorResourceId != NO_RES_ID) {
			showResultResource(errorResourceId);
		} else if (!TextUtils.isEmpty(result)) {
			animateResult(result);
		} else if (state == CalculatorState.EVALUATE) {
			// The current expression cannot be evaluated -> return to the input
			// state.
			setState(CalculatorState.INPUT);
		}

		formulaView.requestFocus();
	}

	// BEGIN TextSizeListener

	@Override
	public void onTextSizeChanged(final TextView textView, float
			oldSize) {
		if (state != CalculatorState.INPUT) {
			// Only animate text changes that occur from user input.
			return;
		}

		// Calculate the values needed to perform the scale and translation animations,
		// maintaining the same apparent baseline for the displayed text.
		final float textScale = oldSize / textView.getTextSize();
		final float translationX = (1.0f - textScale) *
				(textView.getWidth() / 2.0f - textView.getPaddingRight());
		final float translationY = (1.0f - textScale) *
				(textView.getHeight() / 2.0f - textView.getPaddingBottom());

		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(
				ObjectAnimator.ofFloat(textView, View.SCALE_X, textScale, 1.0f),
				ObjectAnimator.ofFloat(textView, View.SCALE_Y, textScale, 1.0f),
				ObjectAnimator.ofFloat(textView, View.TRANSLATION_X, translationX, 0.0f),
				ObjectAnimator.ofFloat(textView, View.TRANSLATION_Y, translationY, 0.0f));
		animatorSet.setDuration(
				getResources().getInteger(android.R.integer.config_mediumAnimTime));
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.start();
	}

	// END TextSizeListener

	/**
	 * Evaluates the current expression and updates the display.
	 */
	private void evaluate() {
		// Only acts while typing. Pressing equals during a result, an error or a pending
		// evaluation is ignored.
		if (state == CalculatorState.INPUT) {
			setState(CalculatorState.EVALUATE);
			evaluator.evaluate(formulaView.getText(), this);
		}
	}

	/**
	 * Deletes the last character of the formula.
	 */
	private void deleteLast() {
		final Editable formula = formulaView.getEditableText();
		final int formulaLength = formula.length();
		// An empty formula is left as is.
		if (formulaLength > 0) {
			formula.delete(formulaLength - 1, formulaLength);
		}
	}

	/**
	 * Reveals a colored overlay over the display, centered on the given view.
	 */
	private void revealFrom(View src, int colorRes, Animator.AnimatorListener listener) {
		// Before Lollipop there is no circular reveal. The listener's start callback runs
		// immediately with a null animator and nothing is drawn, and the listeners passed in here
		// ignore that argument.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			if (listener != null) {
				listener.onAnimationStart(null);
			}
			return;
		}

		final ViewGroupOverlay overlay = (ViewGroupOverlay) getWindow().
				getDecorView().getOverlay();

		final Rect displayRect = new Rect();
		displayView.getGlobalVisibleRect(displayRect);

		// The overlay view covers the display's visible width. Its top stays 0, so it spans from
		// the window top down to the display bottom.
		final View overlayView = new View(this);
		overlayView.setBottom(displayRect.bottom);
		overlayView.setLeft(displayRect.left);
		overlayView.setRight(displayRect.right);
		overlayView.setBackgroundColor(getResources().getColor(colorRes));

		overlay.add(overlayView);

		final int[] clearLocation = new int[2];
		src.getLocationInWindow(clearLocation);

		// Moves from the source view's top-left corner to its centre.
		clearLocation[0] += src.getWidth() / 2;
		clearLocation[1] += src.getHeight() / 2;

		final int revealCenterX = clearLocation[0] - overlayView.getLeft();
		final int revealCenterY = clearLocation[1] - overlayView.getTop();

		// The radius is the distance from the centre to the farther top corner, so the circle
		// covers the whole overlay. Example: centre (300,500) in an overlay from 0 to 400 wide
		// gives max(sqrt(300²+500²), sqrt(100²+500²)) ≈ 583.
		final double x1_2 = Math.pow(overlayView.getLeft() - revealCenterX, 2);
		final double x2_2 = Math.pow(overlayView.getRight() - revealCenterX, 2);
		final double y_2 = Math.pow(overlayView.getTop() - revealCenterY, 2);
		final float revealRadius = (float) Math.max(Math.sqrt(x1_2 + y_2), Math.sqrt(x2_2 + y_2));

		final Animator revealAnimator = ViewAnimationUtils.createCircularReveal(
				overlayView, revealCenterX, revealCenterY, 0.0f, revealRadius);
		revealAnimator.setDuration(
				getResources().getInteger(android.R.integer.config_longAnimTime));

		final Animator alphaAnimator = ObjectAnimator.ofFloat(overlayView, View.ALPHA, 0.0f);
		alphaAnimator.setDuration(
				getResources().getInteger(android.R.integer.config_mediumAnimTime));
		// The caller's listener is on the fade, which starts only after the reveal ends. Its
		// onAnimationStart therefore fires once the colour covers the display.
		alphaAnimator.addListener(listener);

		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(revealAnimator).before(alphaAnimator);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				// Removing the overlay view and clearing currentAnimator return the display to its
				// normal look once the fade ends.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					overlay.remove(overlayView);
				}
				currentAnimator = null;
			}
		});

		currentAnimator = animatorSet;
		animatorSet.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (GuardHolder.activityTracker != null) {
			GuardHolder.activityTracker.onActivityPaused(this);
		}
	}

	/**
	 * Clears the input.
	 */
	private void clearInput() {
		// Clearing an empty formula does nothing, so no reveal plays.
		if (TextUtils.isEmpty(formulaView.getText())) {
			return;
		}

		// The reveal starts from whichever of clear or delete is showing. Long-pressing delete
		// clears while delete is the visible one.
		final View clearButton = this.clearButton.getVisibility() == View.VISIBLE
				? this.clearButton : this.deleteButton;
		revealFrom(clearButton, R.color.calculator_accent_color, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animator) {
				// The text is cleared once the accent colour covers the display, or at once before
				// Lollipop.
				formulaView.getEditableText().clear();
			}
		});
	}

	private final TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// A PIN match needs three things: text typed on the pad since the last result, exactly
			// PIN_LENGTH characters, and PinStore.verify accepting it. Typing 1234 checks 1234. A
			// result of 1234 written by animateResult is not checked, because inputEdited was
			// reset first.
			if (inputEdited && s != null && s.length() == PIN_LENGTH && PinStore.get(Calculator.this).verify(s.toString())) {
				// With the extra set, the activity only closes and skips the global unlock
				// listener.
				if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean(EXTRA_NOT_NEED_JUMP_TO_LAUNCHER)) {
					Log.d(TAG, getIntent().toString());
					finish();
				} else {
					unlockAndFinish();
				}
				return;
			}
			// Any other change returns the calculator to INPUT so that the evaluation below
			// refreshes the live result.
			setState(CalculatorState.INPUT);
			evaluator.evaluate(s, Calculator.this);
		}
	};

	/**
	 * Set by pad button presses and cleared just before a result is written into the formula, so
	 * only typed text can unlock.
	 */
	private boolean inputEdited = false;

	/**
	 * Calls onCertify on GuardHolder.globalListener when one is set, then closes the calculator in
	 * either case.
	 */
	private void unlockAndFinish() {
		Log.d(TAG, "GlobalVaultListener  :" + GuardHolder.globalListener);
		if (GuardHolder.globalListener != null) {
			GuardHolder.globalListener.onCertify(Calculator.this);
		} else {
			Log.d(TAG, "GlobalVaultListener Not Found");
		}
		finish();
	}

	private final View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_NUMPAD_ENTER:
					// Only the key release evaluates. Both press and release of enter are
					// consumed, so the field never inserts a newline.
					if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
						evaluate();
					}
					return true;
				default:
					return false;
			}
		}
	};

	private void showResultResource(final int resId) {
		// Outside EVALUATE the error text is shown directly. After an equals press it appears
		// under an error-coloured reveal from the equals key, and the state becomes ERROR.
		if (state != CalculatorState.EVALUATE) {
			resultView.setText(resId);
			return;
		}

		revealFrom(equalsButton, R.color.calculator_error_color, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animator) {
				setState(CalculatorState.ERROR);
				resultView.setText(resId);
			}
		});
	}

	/**
	 * Animates the result into the formula field and shows it there.
	 */
	private void animateResult(final String result) {
		final float textScale = formulaView.measureText(result) / resultView.getTextSize();
		final float translationX = (1.0f - textScale) *
				(resultView.getWidth() / 2.0f - resultView.getPaddingRight());
		// Uses the same baseline-keeping offset as onTextSizeChanged, plus the gap between the two
		// views' bottoms and paddings, so the result lands on the formula line while the formula
		// slides up out of view.
		final float translationY = (1.0f - textScale) *
				(resultView.getHeight() / 2.0f - resultView.getPaddingBottom()) +
				(formulaView.getBottom() - resultView.getBottom()) +
				(resultView.getPaddingBottom() - formulaView.getPaddingBottom());
		final float formulaTranslation = -formulaView.getBottom();
		final int formulaTextColor = formulaView.getCurrentTextColor();

		final int resultTextColor = resultView.getCurrentTextColor();
		final ValueAnimator textColorAnimator = ValueAnimator.ofObject(
				new ArgbEvaluator(), resultTextColor, formulaTextColor);
		textColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				resultView.setTextColor((Integer) valueAnimator.getAnimatedValue());
			}
		});

		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(
				textColorAnimator,
				ObjectAnimator.ofFloat(resultView, View.SCALE_X, textScale),
				ObjectAnimator.ofFloat(resultView, View.SCALE_Y, textScale),
				ObjectAnimator.ofFloat(resultView, View.TRANSLATION_X, translationX),
				ObjectAnimator.ofFloat(resultView, View.TRANSLATION_Y, translationY),
				ObjectAnimator.ofFloat(formulaView, View.TRANSLATION_Y, formulaTranslation));
		animatorSet.setDuration(
				getResources().getInteger(android.R.integer.config_longAnimTime));
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				resultView.setText(result);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Every transform and the colour are reset so that the views sit normally again
				// for the next input.
				resultView.setTextColor(resultTextColor);
				resultView.setScaleX(1.0f);
				resultView.setScaleY(1.0f);
				resultView.setTranslationX(0.0f);
				resultView.setTranslationY(0.0f);
				formulaView.setTranslationY(0.0f);

				// Must be false before setText, because setText fires the text watcher that checks
				// for the PIN.
				inputEdited = false;
				formulaView.setText(result);
				// Comes after setText, whose watcher sets INPUT, so the final state is RESULT.
				setState(CalculatorState.RESULT);
				currentAnimator = null;
			}
		});

		currentAnimator = animatorSet;
		animatorSet.start();
	}

	/**
	 * Wraps the formula text in an ExpressionEditable.
	 */
	private final Editable.Factory editableFactory = new Editable.Factory() {
		@Override
		public Editable newEditable(CharSequence source) {
			// Formula text counts as edited while typing or in error. After a result or during
			// evaluation, the new ExpressionEditable is created with false.
			final boolean isEdited =
					state == CalculatorState.INPUT || state == CalculatorState.ERROR;
			return new ExpressionEditable(source, encoder, isEdited);
		}
	};
}
