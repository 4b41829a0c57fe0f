package com.ti.et.phoenix.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Localized Ressource message utils.
 * 
 */
public final class MessageUtils {

  private static final String KEY_PATTERN_TOKEN = "%%";
  private static final Pattern KEY_PATTERN = Pattern.compile(KEY_PATTERN_TOKEN + ".*?" + KEY_PATTERN_TOKEN);
  private static ResourceBundle res;
  public static final String DEFAULT_MSG = "###";
  public static final String DEFAULT_BUNDLE_NAME = "strings";
  
  /**
   * Load a custom bundle (example: tests)
   * @param bundleName new bundle name to load
   */
  public static final void loadBundle(String bundleName) {
    res = ResourceBundle.getBundle(bundleName);
  }
  
  /**
   * Retrieve a system message by key.
   * @param key message key
   * @return localized message string associated to the key
   */
  public static final String lookupMessage(String key) {
    // The default bundle loads lazily on first use; a later loadBundle call replaces it for all
    // callers.
    if (res == null) {
      loadBundle(DEFAULT_BUNDLE_NAME);
    }
    
    String str = null;
    if (key == null) {
      str = DEFAULT_MSG;
    } else {
      try {
        str = res.getString(key);
        Matcher matcher;
        // replace embedded %%key%% references with their own messages
        for (matcher = KEY_PATTERN.matcher(str); matcher.find(); matcher = KEY_PATTERN.matcher(str)) {
          String k = str.substring(matcher.start() + KEY_PATTERN_TOKEN.length(), matcher.end() - KEY_PATTERN_TOKEN.length());
          // The looked-up text is quoted, so a "$" or backslash in it stays as it is.
          str = KEY_PATTERN.matcher(str).replaceFirst(Matcher.quoteReplacement(lookupMessage(k)));
        }
      } catch (MissingResourceException e) {
        // A missing key, including one nested inside another message, yields DEFAULT_MSG rather
        // than an exception.
        str = DEFAULT_MSG;
      }
    }
    return str;
  }
  
  /**
   * Retrieve the mnemonic for a given key
   * @param key property key
   * @return mnemonic character code
   */
  public static int lookupMnemonic(String key) {
    
    String message = lookupMessage(key);
    
    // A mnemonic of 0 means none; it is returned for missing keys and would throw for an empty
    // message.
    if (message != null && !DEFAULT_MSG.equals(message)) {
      return message.charAt(0);
    }
    return 0;
  }
  /**
   * Retrieve the formated system message by key
   * using the {@link MessageFormat} policy.
   * @param key message key
   * @param arg object parameter to pass to the formatter
   * @return formatted localized message string associated to the key
   */
  public static String formatMessage(String key, Object arg) {
    return MessageFormat.format(lookupMessage(key), arg);
  }
  
  /**
   * Retrieve the formated system message by key
   * using the {@link MessageFormat} policy.
   * @param key message key
   * @param args objects parameters to pass to the formatter
   * @return formatted localized message string associated to the key
   */
  public static String formatMessage(String key, Object[] args) {
    
    return MessageFormat.format(lookupMessage(key), args);
  }
  
  /**
   * Decode a filename encoded as four hex digits per character.
   * @param hexString string to decode
   * @return decoded string
   */
  public static String decodeHexFilenameString(String hexString) {
    StringBuffer sb = new StringBuffer();
    
    if (hexString == null) {
      return null;
    }
    
    // Each character takes four hex digits, high byte first: "0041" becomes 0x00*256 + 0x41 = 'A'.
    // A length not a multiple of four throws StringIndexOutOfBoundsException, and non-hex digits
    // throw NumberFormatException.
    for (int i=0; i < hexString.length(); i=i+4) {
      int c = Integer.parseInt(hexString.substring(i,i+2), 16) * 256;
      c += Integer.parseInt(hexString.substring(i+2,i+4), 16);
      sb.append((char) c);
    }
    
    return sb.toString();
  }
  
  private static final int maxwidth = 100;
  /**
   * A run of 101 or more non-blank characters is kept whole on its own line; otherwise up to 100
   * characters are taken, ending at blanks or the end of the text.
   */
  private static final Pattern wrapRE = Pattern.compile("(\\S\\S{" + maxwidth + ",}|.{1," + maxwidth + "})(\\s+|$)");

  /**
   * Word wrap a string to at most <b>maxwidth</b> characters long on blank
   * boundaries.
   * @param str string to wrap
   * @return wrapped string
   */
  public static String wordWrap(String str) {
    if (str == null) {
      return str;
    }
    
    StringBuffer buf = new StringBuffer("");
    Matcher m = wrapRE.matcher(str);
    while ( m.find() ) {
      // Each matched piece keeps its trailing blanks before the added newline, and the result
      // always ends with a newline when anything matched.
      buf.append(m.group());
      buf.append('\n');
    }
    return buf.toString();
  }
  
  /**
   * Convenience method to get the stack trace from a given throwable. 
   *
   * @param t the exception/error
   * @return the stack trace of the throwable as a string
   */
  public static String throwableToString(Throwable t) {
    if (t == null)
      return "";
    
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);

    t.printStackTrace(pw);
    pw.close();

    return sw.toString();
  }

  
  /**
   * private constructor.
   */
  private MessageUtils() {
  }
}
