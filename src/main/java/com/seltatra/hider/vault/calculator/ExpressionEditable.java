package com.seltatra.hider.vault.calculator;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

/**
 * The formula's text: cleans what is typed at its end (one decimal point per number, no leading
 * + × ÷, an operator replaces the one before it, − may follow × or ÷). Until it is edited, the
 * first typed key other than an operator replaces the whole text, so typing after a result starts
 * a new formula.
 */
public class ExpressionEditable extends SpannableStringBuilder {
    private final ExpressionEncoder encoder;
    private boolean isEdited;

    public ExpressionEditable(CharSequence source, ExpressionEncoder encoder, boolean isEdited) {
        super(source);
        this.encoder = encoder;
        this.isEdited = isEdited;
    }

    @Override
    public SpannableStringBuilder replace(int start, int end, CharSequence tb, int tbstart, int tbend) {
        if (start != length() || end != length()) {
            isEdited = true;
            return super.replace(start, end, tb, tbstart, tbend);
        }

        String appendExpr = encoder.encode(tb.subSequence(tbstart, tbend).toString());
        if (appendExpr.length() == 1) {
            final String expr = encoder.encode(toString());
            switch (appendExpr.charAt(0)) {
                case '.':
                    final int index = expr.lastIndexOf('.');
                    if (index != -1 && TextUtils.isDigitsOnly(expr.substring(index + 1, start))) {
                        appendExpr = "";
                    }
                    break;
                case '+':
                case '*':
                case '/':
                    if (start == 0) {
                        appendExpr = "";
                        break;
                    }
                    while (start > 0 && "+-*/".indexOf(expr.charAt(start - 1)) != -1) {
                        start--;
                    }
                    // fall through: the operators before it are replaced
                case '-':
                    if (start > 0 && "+-".indexOf(expr.charAt(start - 1)) != -1) {
                        start--;
                    }
                    isEdited = true;
                    break;
                default:
                    break;
            }
        }

        if (!isEdited && appendExpr.length() > 0) {
            start = 0;
            isEdited = true;
        }

        appendExpr = encoder.decode(appendExpr);
        return super.replace(start, end, appendExpr, 0, appendExpr.length());
    }
}
