/*
 * Turns the text of an XML property list into Java collections by recursive descent over a single
 * pull parser. fromXml steps past an optional plist wrapper and hands the root start tag to
 * lerValor, which picks the type by tag name; lerDict and lerArray call back into lerValor for
 * each child. Each reader starts on a start tag and ends on the matching end tag, so the loops can
 * call proximaTag to reach the next sibling or the container's end. Every parse or format error
 * reaches the caller as an XmlParseException.
 */
package br.com.pelranix.library.android.parsers.plistParser;

import android.util.Base64;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads an XML property list (Apple's plist format, version 1.0).
 * <p>
 * Types: dict -> HashMap (a LinkedHashMap, so keys keep the file's order), array -> ArrayList,
 * string -> String, integer -> Long, real -> Double, true/false -> Boolean, date -> java.util.Date,
 * data -> byte[]. The DOCTYPE is skipped, never fetched.
 */
public class Plist {

    /**
     * @param xml the whole plist document
     * @return the root dict
     * @throws XmlParseException if the text is not a plist whose root is a dict
     */
    public static Map<String, Object> fromXml(String xml) throws XmlParseException {
        // Null, empty or whitespace-only text fails before any parser is made.
        if (xml == null || xml.trim().length() == 0) {
            throw new XmlParseException("plist vazio");
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(xml));

            // Text between tags is skipped, so leading whitespace does no harm; a document with no
            // element ends on END_DOCUMENT and fails here.
            int evento = proximaTag(parser);
            if (evento != XmlPullParser.START_TAG) {
                throw new XmlParseException("plist sem elementos");
            }
            // The <plist> wrapper is optional: the root value may come straight away.
            if ("plist".equals(parser.getName())) {
                evento = proximaTag(parser);
                if (evento != XmlPullParser.START_TAG) {
                    throw new XmlParseException("plist sem valor");
                }
            }
            Object raiz = lerValor(parser);
            // A plist whose root is an array or a scalar, for example
            // <plist><string>a</string></plist>, is rejected even though lerValor read it without
            // error.
            if (!(raiz instanceof Map)) {
                throw new XmlParseException("a raiz do plist nao e um dict");
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> mapa = (Map<String, Object>) raiz;
            return mapa;
        } catch (XmlPullParserException e) {
            throw new XmlParseException("XML invalido: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new XmlParseException("erro ao ler o plist", e);
        }
    }

    /** Moves to the next start or end tag (or the end of the document), skipping text. */
    private static int proximaTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        // This is a do-while, so each call moves at least one event and never returns the event
        // the parser is already on.
        int evento;
        do {
            evento = parser.next();
        } while (evento != XmlPullParser.START_TAG && evento != XmlPullParser.END_TAG
                && evento != XmlPullParser.END_DOCUMENT);
        return evento;
    }

    /** Reads the value whose start tag the parser is on, leaving it on the matching end tag. */
    private static Object lerValor(XmlPullParser parser) throws XmlPullParserException, IOException, XmlParseException {
        String tag = parser.getName();
        if ("dict".equals(tag)) {
            return lerDict(parser);
        } else if ("array".equals(tag)) {
            return lerArray(parser);
        } else if ("true".equals(tag) || "false".equals(tag)) {
            // An empty element such as <true/> is reported as a start tag followed by its end tag,
            // so this leaves the parser on the end tag as lerValor requires; a child element in
            // between fails.
            if (proximaTag(parser) != XmlPullParser.END_TAG) {
                throw new XmlParseException("<" + tag + "/> com conteudo");
            }
            return Boolean.valueOf("true".equals(tag));
        }

        // nextText returns the element's text and leaves the parser on its end tag; <string/>
        // gives "", and a child element inside throws XmlPullParserException.
        String texto = parser.nextText();
        if ("string".equals(tag)) {
            return texto;
        } else if ("integer".equals(tag)) {
            try {
                // Whitespace is trimmed first, so " 42 " gives 42L; digits beyond the range of
                // long are reported as an invalid integer.
                return Long.valueOf(texto.trim());
            } catch (NumberFormatException e) {
                throw new XmlParseException("integer invalido: " + texto, e);
            }
        } else if ("real".equals(tag)) {
            try {
                return Double.valueOf(texto.trim());
            } catch (NumberFormatException e) {
                throw new XmlParseException("real invalido: " + texto, e);
            }
        } else if ("date".equals(tag)) {
            // Only the UTC form with a literal Z and no fractional seconds parses; a new formatter
            // is made for each value, so no instance is shared between calls.
            SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            formato.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return formato.parse(texto.trim());
            } catch (ParseException e) {
                throw new XmlParseException("date invalida: " + texto, e);
            }
        } else if ("data".equals(tag)) {
            try {
                return Base64.decode(texto.trim(), Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                throw new XmlParseException("data invalida", e);
            }
        }
        throw new XmlParseException("elemento desconhecido: <" + tag + ">");
    }

    private static Map<String, Object> lerDict(XmlPullParser parser) throws XmlPullParserException, IOException, XmlParseException {
        // LinkedHashMap keeps keys in document order; a repeated key keeps its first position but
        // takes the later value.
        Map<String, Object> dict = new LinkedHashMap<String, Object>();
        // Each pass reads one key and then its value; the loop ends when proximaTag lands on
        // </dict>, so <dict/> yields an empty map.
        while (proximaTag(parser) == XmlPullParser.START_TAG) {
            if (!"key".equals(parser.getName())) {
                throw new XmlParseException("dict sem <key> antes de <" + parser.getName() + ">");
            }
            String chave = parser.nextText();
            // A key followed directly by </dict> has no value and fails.
            if (proximaTag(parser) != XmlPullParser.START_TAG) {
                throw new XmlParseException("chave sem valor: " + chave);
            }
            dict.put(chave, lerValor(parser));
        }
        // The loop also stops on END_DOCUMENT; only END_TAG means the dict was closed.
        if (parser.getEventType() != XmlPullParser.END_TAG) {
            throw new XmlParseException("dict sem fim");
        }
        return dict;
    }

    private static List<Object> lerArray(XmlPullParser parser) throws XmlPullParserException, IOException, XmlParseException {
        List<Object> lista = new ArrayList<Object>();
        while (proximaTag(parser) == XmlPullParser.START_TAG) {
            lista.add(lerValor(parser));
        }
        if (parser.getEventType() != XmlPullParser.END_TAG) {
            throw new XmlParseException("array sem fim");
        }
        return lista;
    }
}
