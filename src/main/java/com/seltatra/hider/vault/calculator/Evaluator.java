package com.seltatra.hider.vault.calculator;

import com.fathzer.soft.javaluator.DoubleEvaluator;
import com.seltatra.resources.R;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Computes the formula and hands the result, in display form, or an error string to the listener.
 */
public class Evaluator {
    /**
     * Results are rounded to this many significant digits for display.
     */
    private static final int MAX_DIGITS = 12;
    private static final String OPERATORS = "+-*/";

    private final ExpressionEncoder encoder;
    private final DoubleEvaluator evaluator = new DoubleEvaluator();

    public Evaluator(ExpressionEncoder encoder) {
        this.encoder = encoder;
    }

    public void evaluate(CharSequence expr, ResultListener listener) {
        String shown = expr.toString();
        String plain = encoder.encode(shown);
        // Trailing operators are dropped, and the brackets a function key opened are closed.
        while (plain.length() > 0 && OPERATORS.indexOf(plain.charAt(plain.length() - 1)) != -1) {
            plain = plain.substring(0, plain.length() - 1);
        }
        int open = 0;
        for (int i = 0; i < plain.length(); i++) {
            if (plain.charAt(i) == '(') {
                open++;
            } else if (plain.charAt(i) == ')') {
                open--;
            }
        }
        StringBuilder closed = new StringBuilder(plain);
        for (; open > 0; open--) {
            closed.append(')');
        }
        plain = closed.toString();

        // An empty formula or a plain number has nothing to compute.
        if (plain.isEmpty() || isNumber(plain)) {
            listener.onEvaluated(shown, null, Calculator.NO_RES_ID);
            return;
        }
        double result;
        try {
            result = evaluator.evaluate(plain);
        } catch (IllegalArgumentException e) {
            listener.onEvaluated(shown, null, R.string.error_syntax);
            return;
        }
        if (Double.isNaN(result) || Double.isInfinite(result)) {
            listener.onEvaluated(shown, null, R.string.error_nan);
        } else {
            listener.onEvaluated(shown, encoder.decode(format(result)), Calculator.NO_RES_ID);
        }
    }

    private static boolean isNumber(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String format(double value) {
        BigDecimal rounded = new BigDecimal(value).round(new MathContext(MAX_DIGITS)).stripTrailingZeros();
        if (rounded.signum() == 0) {
            return "0";
        }
        // Very large and very small numbers keep the exponent form.
        int exponent = rounded.precision() - rounded.scale() - 1;
        return Math.abs(exponent) < MAX_DIGITS ? rounded.toPlainString() : rounded.toString();
    }

    public interface ResultListener {
        void onEvaluated(String expr, String result, int errorResourceId);
    }
}
