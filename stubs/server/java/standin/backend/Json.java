/*
 * Part of the stand-in for the app's backend (see StandInServer): the little JSON that it reads and
 * writes. Objects become LinkedHashMaps, arrays ArrayLists, whole numbers Longs, other numbers
 * Doubles, and null stays null.
 */
package standin.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private final String text;
    private int pos;

    private Json(String text) {
        this.text = text;
    }

    static Object parse(String text) {
        Json json = new Json(text);
        Object value = json.value();
        json.space();
        if (json.pos != text.length())
            throw json.error();
        return value;
    }

    static String write(Object value) {
        StringBuilder out = new StringBuilder();
        write(value, out);
        return out.toString();
    }

    private Object value() {
        space();
        if (pos >= text.length())
            throw error();
        char c = text.charAt(pos);
        if (c == '{' || c == '[')
            pos++;
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            if (next('}'))
                return map;
            do {
                space();
                String key = string();
                space();
                expect(':');
                map.put(key, value());
            } while (next(','));
            expect('}');
            return map;
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            if (next(']'))
                return list;
            do
                list.add(value());
            while (next(','));
            expect(']');
            return list;
        }
        if (c == '"')
            return string();
        for (Object word : new Object[] {true, false, null})
            if (text.startsWith(String.valueOf(word), pos)) {
                pos += String.valueOf(word).length();
                return word;
            }
        int start = pos;
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0)
            pos++;
        String number = text.substring(start, pos);
        if (number.isEmpty())
            throw error();
        return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
    }

    private String string() {
        expect('"');
        StringBuilder out = new StringBuilder();
        for (char c = text.charAt(pos++); c != '"'; c = text.charAt(pos++)) {
            if (c == '\\') {
                c = text.charAt(pos++);
                int i = "bfnrt".indexOf(c);
                if (c == 'u') {
                    c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
                    pos += 4;
                } else if (i >= 0) {
                    c = "\b\f\n\r\t".charAt(i);
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    private void space() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
            pos++;
    }

    private boolean next(char c) {
        space();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!next(c))
            throw error();
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("Bad JSON at " + pos);
    }

    private static void write(Object value, StringBuilder out) {
        if (value instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(sep);
                write(e.getKey(), out);
                out.append(':');
                write(e.getValue(), out);
                sep = ",";
            }
            out.append(sep.equals("{") ? "{}" : "}");
        } else if (value instanceof List) {
            String sep = "[";
            for (Object item : (List<?>) value) {
                out.append(sep);
                write(item, out);
                sep = ",";
            }
            out.append(sep.equals("[") ? "[]" : "]");
        } else if (value instanceof String) {
            out.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\')
                    out.append('\\').append(c);
                else if (c < 0x20)
                    out.append(String.format("\\u%04x", (int) c));
                else
                    out.append(c);
            }
            out.append('"');
        } else {
            out.append(value);
        }
    }
}
