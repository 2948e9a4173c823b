package br.com.pelranix.library.android.parsers.plistParser;

/**
 * The text given to Plist is not a well-formed property list.
 */
public class XmlParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public XmlParseException(String message) {
        super(message);
    }

    public XmlParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
