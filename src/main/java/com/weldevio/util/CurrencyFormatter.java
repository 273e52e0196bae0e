/*
 * Turns a double amount into display text driven by a format template. Whitespace is removed from
 * the template, and the first recognised {{...}} placeholder picks one of the private formatters.
 * Whatever text remains around the placeholder is glued back on before or after the number.
 * Formatters with decimals share getBaseFormattedString, which prints exactly two fraction digits
 * rounded toward positive infinity; the no-decimals ones share getNoDecimalsStringSeparator. Each
 * call builds its own DecimalFormat, so no formatter state carries over between calls.
 */
package com.weldevio.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Class to convert double value to string value.
 */
public class CurrencyFormatter {

    /**
     * The pattern itself has no grouping, so each formatter turns grouping on and sets its size
     * separately; the two-digit fraction limits are also set in code.
     */
    private static final String PATTERN = "#0.##";
    private static final String PATTERN_NO_DECIMALS = "#0";
    /**
     * Placeholders are matched with contains, in the order of the checks in getFormattedString;
     * none is a substring of another because each ends with the closing braces.
     */
    private static final String TYPE_AMOUNT = "{{amount}}";
    private static final String TYPE_AMOUNT_NO_DECIMALS = "{{amount_no_decimals}}";
    private static final String TYPE_AMOUNT_WITH_COMMA_SEPARATOR = "{{amount_with_comma_separator}}";
    private static final String TYPE_AMOUNT_WITH_SPACE_SEPARATOR = "{{amount_with_space_separator}}";
    private static final String TYPE_AMOUNT_WITH_APOSTROPHE_SEPARATOR = "{{amount_with_apostrophe_separator}}";
    private static final String TYPE_AMOUNT_NO_DECIMALS_WITH_COMMA_SEPARATOR = "{{amount_no_decimals_with_comma_separator}}";
    private static final String TYPE_AMOUNT_NO_DECIMALS_WITH_SPACE_SEPARATOR = "{{amount_no_decimals_with_space_separator}}";

    public static String getFormattedString(String format, double amount) {
        // A null format falls back to dot grouping with comma decimals, followed by the fixed
        // suffix text.
        String formatStr = "{{amount_with_comma_separator}} y.e.";

        if (format != null) {
            formatStr = format;
        }
        String formattedAmount = "";
        String currencyType = "";
        // All whitespace is stripped before matching, so "{{amount}} USD" becomes "{{amount}}USD"
        // and the suffix prints with no gap. If no placeholder matches, both parts stay empty and
        // the result is an empty string.
        formatStr = formatStr.replaceAll("\\s", "");
        if (formatStr.contains(TYPE_AMOUNT)) {
            formattedAmount = getNoFormatterString(amount);
            currencyType = formatStr.replace(TYPE_AMOUNT, "");
        } else if (formatStr.contains(TYPE_AMOUNT_NO_DECIMALS)) {
            formattedAmount = getNoDecimalsString(amount);
            currencyType = formatStr.replace(TYPE_AMOUNT_NO_DECIMALS, "");
        } else if (formatStr.contains(TYPE_AMOUNT_WITH_COMMA_SEPARATOR)) {
            formattedAmount = getFormatterWithCommaString(amount);
            currencyType = formatStr.replace(TYPE_AMOUNT_WITH_COMMA_SEPARATOR, "");
        } else if (formatStr.contains(TYPE_AMOUNT_WITH_SPACE_SEPARATOR)) {
            formattedAmount = getFormatterWithSpaceString(amount);
            currencyType = formatStr.replace(TYPE_AMOUNT_WITH_SPACE_SEPARATOR, "");
        } else if (formatStr.contains(TYPE_AMOUNT_NO_DECIMALS_WITH_COMMA_SEPARATOR)) {
            formattedAmount = getNoDecimalsWithCommaString(amount);
            currencyType = formatStr.replace(TYPE_AMOUNT_NO_DECIMALS_WITH_COMMA_SEPARATOR, "");
        } else if (formatStr.contains(TYPE_AMOUNT_NO_DECIMALS_WITH_SPACE_SEPARATOR)) {
            formattedAmount = getNoDecimalsWithSpaceString(amount);
            currencyType = formatStr.replace(TYPE_AMOUNT_NO_DECIMALS_WITH_SPACE_SEPARATOR, "");
        } else if (formatStr.contains(TYPE_AMOUNT_WITH_APOSTROPHE_SEPARATOR)) {
            formattedAmount = getFormatterWithApostropheString(amount);
            currencyType = formatStr.replace(TYPE_AMOUNT_WITH_APOSTROPHE_SEPARATOR, "");
        }
        // The leftover text is a prefix when the stripped format starts with it. Example:
        // "${{amount}}" leaves "$", found at index 0, giving "$1,234.50". "{{amount}}USD" leaves
        // "USD" at index 10, so it is appended. An empty leftover is found at 0 and adds nothing.
        if (formatStr.indexOf(currencyType) == 0) {
            return currencyType.replaceAll(" ", "") + formattedAmount;
        }

        return formattedAmount + currencyType.replaceAll(" ", "");
    }

    private static String getNoFormatterString(double amount) {
        return getBaseFormattedString(amount, ',', '.');
    }

    private static String getNoDecimalsString(double amount) {
        return getNoDecimalsStringSeparator(amount, ',');
    }

    /**
     * Example: 1234.5 with ',' and '.' gives "1,234.50"; with '.' and ',' it gives "1.234,50".
     */
    private static String getBaseFormattedString(double amount, char groupSeparator, char decimalSeparator) {
        DecimalFormatSymbols itemFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
        itemFormatSymbols.setGroupingSeparator(groupSeparator);
        itemFormatSymbols.setDecimalSeparator(decimalSeparator);
        DecimalFormat df = new DecimalFormat(PATTERN, itemFormatSymbols);
        df.setGroupingUsed(true);
        df.setDecimalSeparatorAlwaysShown(true);
        df.setMinimumFractionDigits(2);
        df.setMaximumFractionDigits(2);
        // CEILING rounds toward positive infinity. 1.231 becomes "1.24", but -1.239 becomes
        // "-1.23". The amount is first cut to 15 significant digits, so a double's binary error
        // is not rounded up: 3 * 2.20 (6.6000000000000005) becomes "6.60".
        df.setRoundingMode(RoundingMode.CEILING);
        // Needed because the pattern has no grouping. With size 3, 1234567.8 prints as
        // "1,234,567.80" when the grouping character is a comma.
        df.setGroupingSize(3);
        return df.format(BigDecimal.valueOf(amount).round(new MathContext(15)));
    }

    private static String getFormatterWithCommaString(double amount) {
        return getBaseFormattedString(amount, '.', ',');
    }

    private static String getFormatterWithSpaceString(double amount) {
        return getBaseFormattedString(amount, ' ', ',');
    }

    private static String getFormatterWithApostropheString(double amount) {
        return getBaseFormattedString(amount, '\'', '.');
    }

    private static String getNoDecimalsWithCommaString(double amount) {
        return getNoDecimalsStringSeparator(amount, '.');
    }

    private static String getNoDecimalsWithSpaceString(double amount) {
        return getNoDecimalsStringSeparator(amount, ' ');
    }

    /**
     * Pattern "#0" allows no fraction digits, and DecimalFormat's default HALF_EVEN rounding
     * applies rather than CEILING. So 1234.5 gives "1,234" and 1235.5 gives "1,236". The raw
     * double is formatted without the 15-digit trim.
     */
    private static String getNoDecimalsStringSeparator(double amount, char groupSeparator) {
        DecimalFormatSymbols itemFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
        itemFormatSymbols.setGroupingSeparator(groupSeparator);
        DecimalFormat df = new DecimalFormat(PATTERN_NO_DECIMALS, itemFormatSymbols);
        df.setGroupingUsed(true);
        df.setGroupingSize(3);
        return df.format(amount);
    }
}
