package br.com.pelranix.library.android.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers.
 */
public class StringUtils {

    private static final Pattern ENTIDADE = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);");

    private static final Map<String, String> ENTIDADES = new HashMap<String, String>();

    static {
        ENTIDADES.put("lt", "<");
        ENTIDADES.put("gt", ">");
        ENTIDADES.put("amp", "&");
        ENTIDADES.put("quot", "\"");
        ENTIDADES.put("apos", "'");
        ENTIDADES.put("nbsp", "\u00A0");
    }

    /**
     * Replaces HTML entities (&amp;lt; &amp;gt; &amp;amp; &amp;quot; &amp;apos; &amp;nbsp; and
     * numeric ones like &amp;#39; or &amp;#x27;) by their characters, in one pass: "&amp;amp;lt;"
     * gives "&amp;lt;". Unknown entities stay as they are; null gives null.
     */
    public static String unescapeHTML(String texto) {
        if (texto == null || texto.indexOf('&') < 0) {
            return texto;
        }
        Matcher m = ENTIDADE.matcher(texto);
        StringBuffer sb = new StringBuffer(texto.length());
        while (m.find()) {
            String nome = m.group(1);
            String troca = null;
            if (nome.charAt(0) == '#') {
                try {
                    int codigo = (nome.charAt(1) == 'x' || nome.charAt(1) == 'X')
                            ? Integer.parseInt(nome.substring(2), 16)
                            : Integer.parseInt(nome.substring(1));
                    if (Character.isValidCodePoint(codigo)) {
                        troca = new String(Character.toChars(codigo));
                    }
                } catch (NumberFormatException e) {
                    // too large: left as it is
                }
            } else {
                troca = ENTIDADES.get(nome);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(troca != null ? troca : m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
