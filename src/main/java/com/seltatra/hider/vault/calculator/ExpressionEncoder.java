/*
 * Converts the calculator's displayed formula to the evaluator's plain text and back. It swaps
 * each localized symbol read from resources for the ASCII token at the same index. Replacements
 * run in array order, and each one works on the result of the ones before it.
 */
package com.seltatra.hider.vault.calculator;

import android.content.Context;

import com.seltatra.resources.R;

/**
 * Turns the formula as shown (×, ÷, −, the locale's decimal point and function names, ∞) into the
 * plain form the evaluator reads, and back.
 */
public class ExpressionEncoder {
    /**
     * Built in the constructor in the same order as plain, because encode and decode pair the two
     * arrays only by index.
     */
    private final String[] shown;
    private final String[] plain = {"*", "/", "-", ".", "sin", "cos", "tan", "ln", "log", "Infinity"};

    public ExpressionEncoder(Context context) {
        shown = new String[]{
                context.getString(R.string.op_mul),
                context.getString(R.string.op_div),
                context.getString(R.string.op_sub),
                context.getString(R.string.dec_point),
                context.getString(R.string.fun_sin),
                context.getString(R.string.fun_cos),
                context.getString(R.string.fun_tan),
                context.getString(R.string.fun_ln),
                context.getString(R.string.fun_log),
                context.getString(R.string.inf)};
    }

    public String encode(String displayed) {
        for (int i = 0; i < shown.length; i++) {
            displayed = displayed.replace(shown[i], plain[i]);
        }
        return displayed;
    }

    public String decode(String expr) {
        for (int i = 0; i < shown.length; i++) {
            expr = expr.replace(plain[i], shown[i]);
        }
        return expr;
    }
}
