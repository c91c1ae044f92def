package com.zalvivan.corelibrary.util;

/**
 * String utilities of the library.
 * 
 * @class StringHelper
 */
public class StringHelper
{
    /**
     * @return true when text is null or has no characters
     */
    public static boolean isEmpty(String text)
    {
        return text == null || text.length() == 0;
    }

    /**
     * Escapes str the way a Java string literal and a JSON string do: the quote, the backslash and
     * the control characters become escape sequences (\" \\ \b \t \n \f \r, others \\u00XX). The
     * apostrophe and the slash stay as they are, since JSON does not allow \' .
     * 
     * @param str the text to escape
     * @param escapeUnicode when true every character above 0x7F becomes a \\uXXXX sequence too, so
     *            the result is plain ASCII; for example "é" becomes "\\u00E9"
     * @return the escaped text
     */
    public static String escapeJavaStyleString(String str, boolean escapeUnicode)
    {
        StringBuilder sb = new StringBuilder(str.length());

        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);

            switch (ch)
            {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    if (ch < 0x20 || (escapeUnicode && ch > 0x7f)) {
                        sb.append(String.format("\\u%04X", (int) ch));
                    }
                    else {
                        sb.append(ch);
                    }
                    break;
            }
        }

        return sb.toString();
    }
}
