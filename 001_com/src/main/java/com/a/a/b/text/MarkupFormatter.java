package com.a.a.b.text;

import com.brivelio.core.ChartOwner;
import com.example.drawing.ChartPanel;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Renders template strings with XML-like tags, replacing each tag with the
 * corresponding value from the chart panel's shared values map.
 */
public final class MarkupFormatter {

    /**
     * Fills all registered XML tags found in the template string with their values.
     * Tag syntax:
     * <pre>
     *   &lt;name&gt;               - simple substitution (uses value's toString)
     *   &lt;name:format&gt;        - value formatted according to format specifier
     *   &lt;name:+format&gt;       - same but uses absolute value
     * </pre>
     * Numeric values are formatted with {@link java.text.DecimalFormat} using
     * the format specifier as a pattern (default "0.00"). Date values are
     * formatted using {@link java.text.SimpleDateFormat} (default "dd/MM/yyyy").
     * <p>
     * Sets keys "RENDER_KEYWORD" and "RENDER_FORMAT" in the shared values map
     * for every non-empty tag.
     *
     * @param template string containing XML-like tags to replace
     * @return filled template, or original template if no tags found
     */
    public static String renderTemplate(String template) {
        String filled = template;
        int pos = 0;
        // The limit is length-1, so a '<' in the last position is never taken as the start of a
        // tag.
        int limit = template.length() - 1;

        while (pos < limit) {
            // When indexOf returns -1, the +1 gives 0, and the check below then ends the scan.
            pos = template.indexOf('<', pos) + 1;
            if (pos <= 0) {
                break;
            }
            int colon = template.indexOf(':', pos);
            int close = template.indexOf('>', pos);
            String keyword;
            String format;
            String fullTag;
            // The colon counts only if it comes before the closing '>'. Otherwise a colon in later
            // text would be taken into this tag.
            if (colon > pos && close > colon) {
                keyword = template.substring(pos, colon);
                pos = colon + 1;
                fullTag = '<' + keyword;
                close = template.indexOf('>', pos);
                if (close < pos) {
                    continue;
                }
                // The format is trimmed, so the rebuilt fullTag only matches the template when no
                // spaces surround the format.
                format = template.substring(pos, close).trim();
                fullTag = fullTag + ':' + format + '>';
            } else {
                if (close < pos) {
                    continue;
                }
                keyword = template.substring(pos, close);
                format = "";
                fullTag = '<' + keyword + '>';
            }
            pos = close;
            if (keyword.length() == 0) {
                continue;
            }
            keyword = keyword.trim();
            Object value = ChartPanel.sharedValues.get(keyword);
            // These keys are written before the null check, so they hold the last tag seen even
            // when that tag had no value.
            ChartPanel.sharedValues.put("RENDER_KEYWORD", keyword);
            ChartPanel.sharedValues.put("RENDER_FORMAT", format);

            if (value == null) {
                continue;
            }
            String replacement = resolveTagValue(format, value);
            // find occurrence of fullTag and replace
            int tagIndex = filled.indexOf(fullTag);
            if (tagIndex < 0) {
                continue;
            }
            StringBuffer sb = new StringBuffer(filled);
            sb.replace(tagIndex, tagIndex + fullTag.length(), replacement);
            filled = new String(sb);
        }
        return filled;
    }

    /**
     * Resolves a single tag's value to its display string.
     */
    private static String resolveTagValue(String format, Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof ChartOwner) {
            return ((ChartOwner) value).getTitle();
        }
        if (format.length() > 0) {
            // A leading '+' asks for the absolute value and is removed before the pattern is used.
            boolean absolute = format.charAt(0) == '+';
            if (absolute) {
                format = format.substring(1);
            }
            if (value instanceof Float) {
                float fv = absolute ? Math.abs(((Float) value).floatValue()) : ((Float) value).floatValue();
                // The format is never null here after the length check, so the "0.00" fallback
                // does not take effect on this path.
                String pattern = (format != null) ? format : "0.00";
                return new DecimalFormat(pattern).format(fv);
            }
            if (value instanceof Number) {
                double dv = absolute ? Math.abs(((Number) value).doubleValue()) : ((Number) value).doubleValue();
                return formatNumber(dv, format);
            }
            if (value instanceof Date) {
                String pattern = (format != null) ? format : "dd/MM/yyyy";
                return new SimpleDateFormat(pattern).format((Date) value);
            }
        }
        return value.toString();
    }

    /**
     * Formats a double value using a DecimalFormat pattern.
     * Pattern defaults to "0.00" if null.
     *
     * @param value value to format
     * @param pattern DecimalFormat pattern string (null → "0.00")
     * @return formatted string
     */
    public static String formatNumber(double value, String pattern) {
        String pat = (pattern != null) ? pattern : "0.00";
        return new DecimalFormat(pat).format(value);
    }
}
