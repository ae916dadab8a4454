/*
 * Rewrites the field after every change: it keeps only the digits, reads them as cents and formats
 * them as Brazilian currency. The watcher detaches itself while it sets the new text, so its own
 * edit doesn't trigger it again.
 */
package br.com.quanoza.components;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Keeps an EditText showing the typed digits as a money amount in reais, the last two digits
 * being the cents: typing 1, 2, 3, 4 shows R$ 12,34. GeralUtil.parseBigDecimal reads it back.
 */
public class MoneyTextWatcher implements TextWatcher {

    private final EditText editText;

    public MoneyTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Deleting the last character of R$ 12,34 leaves the digits 123, which are shown as R$
        // 1,23. When no digits are left, the field is cleared.
        String digitos = s.toString().replaceAll("[^0-9]", "");
        String formatado = digitos.isEmpty() ? ""
                : NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(new BigDecimal(digitos).movePointLeft(2));

        // Once the text is already formatted, nothing is rewritten, which also stops any further
        // rewrite.
        if (!formatado.equals(s.toString())) {
            editText.removeTextChangedListener(this);
            editText.setText(formatado);
            // The cursor goes to the end, where the next digit is typed.
            editText.setSelection(formatado.length());
            editText.addTextChangedListener(this);
        }
    }
}
