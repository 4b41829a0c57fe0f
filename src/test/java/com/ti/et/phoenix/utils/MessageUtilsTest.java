/*
 * Checks MessageUtils against a "messages-test" bundle: lookup of plain and nested keys, the
 * fallbacks for missing keys, hex filename decoding and word wrapping.
 */
package com.ti.et.phoenix.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MessageUtilsTest {

  @BeforeAll
  static void loadTestBundle() {
    // Loaded once for the whole class, before any test, so all three tests use this bundle.
    MessageUtils.loadBundle("messages-test");
  }

  @Test
  void lookupResolvesNestedKeysAndFallsBack() {
    assertEquals("Hello World!", MessageUtils.lookupMessage("greeting"));
    // The value of "pair" uses another key's value twice, and lookup is expected to fill both in.
    assertEquals("World and World", MessageUtils.lookupMessage("pair"));
    // A missing key gives DEFAULT_MSG, and a missing mnemonic gives 0 rather than an error.
    assertEquals(MessageUtils.DEFAULT_MSG, MessageUtils.lookupMessage("missing"));
    // A reference that cannot be resolved is expected to stay in the text as "###".
    assertEquals("Hi ###", MessageUtils.lookupMessage("broken"));
    assertEquals('S', MessageUtils.lookupMnemonic("mnemonic"));
    assertEquals(0, MessageUtils.lookupMnemonic("missing"));
  }

  @Test
  void decodesHexFilenames() {
    // Four hex digits give each UTF-16 character, so the 24 digits decode to the six characters
    // expected.
    assertEquals("A\u00e9.tns", MessageUtils.decodeHexFilenameString("004100e9002e0074006e0073"));
  }

  @Test
  void wordWrapBreaksAtBlanks() {
    String word = "abcdefghi ";
    // Fifteen ten-character words; the expected result puts ten words (100 characters, trailing
    // blank kept) on the first line and the other five on the second.
    String text = word.repeat(15).trim();
    String wrapped = MessageUtils.wordWrap(text);
    String[] lines = wrapped.split("\n");
    assertEquals(2, lines.length);
    assertEquals(word.repeat(10), lines[0]);
    assertEquals(word.repeat(5).trim(), lines[1]);
  }
}
