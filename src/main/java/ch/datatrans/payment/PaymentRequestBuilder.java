/*
 * Builds XML request strings for payment, alias, card, reference and subscription calls, and
 * parses XML responses into result objects. Each builder starts from entries of a string table
 * decoded once at class load and appends one tag per caller property. It then swaps placeholder
 * keys for XML-escaped values through applyReplacements, and optional fields such as description
 * or CVV are added as escaped literal segments. The card builders add a hex HMAC of merchant id
 * plus card number using the shared key. Parsers first run checkForError, then pull single
 * elements with extractXmlValue, and PaymentProcess.flag changes how expiry dates are filled and
 * how empty elements are treated.
 */
package ch.datatrans.payment;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

final class PaymentRequestBuilder {
  /**
   * Text pieces and placeholder keys that every builder and parser indexes by position, so
   * reordering the table shifts every caller.
   */
  private static final String[] STRINGS;
  /**
   * HMAC key shared by buildCreditCardRequest and buildSignedRequest.
   */
  private static byte[] key;

  // the string table is stored XOR-encoded and decoded once at class load
  static {
    String[] encoded = {
      "", "", "", "", "",
      "", "", "", "", "",
      "", "", "", "", "",
      "", "", "", "", "",
      "", "", "", "", "",
      "", "", "", "", "",
      "", "", "", "", "",
      "", "", "", "", "",
      "", "", "", "", "",
      "", "", "", "", "",
      "", "", "", "", "",
      "", "", "", "", "",
      "", "", "", "", ""
    };
    // Decoded into a separate array and assigned to the final field only after every entry has
    // been processed.
    String[] decoded = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      decoded[index] = decode(encoded[index]);
    }
    STRINGS = decoded;
    key = new byte[]{};
  }

  /**
   * Only static members are used, so no instance is ever created.
   */
  private PaymentRequestBuilder() {
    super();
  }

  /**
   * Each character is XORed with one of five constants chosen by its position modulo five;
   * position 7 gives slot 2 and so constant 97. The result is interned, so equal table entries
   * share one String instance.
   */
  private static String decode(String value) {
    char[] chars = value.toCharArray();
    int pos = 0;
    do {
      int slot = pos % 5;
      chars[pos] = (char) (chars[pos] ^ (slot != 0 ? slot != 1 ? slot != 2 ? slot != 3 ? 31 : 100 : 97 : 25 : 14));
      pos++;
    } while (pos < chars.length);
    return new String(chars).intern();
  }
  
  static String buildPaymentRequest(Map<String, String> properties, Payment payment, PaymentOptions options) {
    // The template is the opening entry followed by one tag per property; placeholders in it are
    // filled in the next steps.
    String signRequest = STRINGS[5] + PaymentRequestBuilder.buildPropertyTags(STRINGS[0], properties);
    Map<String, String> substitutions = new HashMap<String, String>();
    substitutions.put(STRINGS[1], payment.getMerchantId());
    substitutions.put(STRINGS[8], payment.getReferenceNumber()); 
    substitutions.put(STRINGS[11], Integer.toString(payment.getAmount())); 
    substitutions.put(STRINGS[2], payment.getCurrency());
    substitutions.put(STRINGS[10], options.isAutoSettlement() ? STRINGS[6] : STRINGS[4]);

    signRequest = PaymentRequestBuilder.applyReplacements(signRequest, substitutions);
    
    // The description is appended after replacement, so its text is never scanned for placeholder
    // keys, and it is escaped here because applyReplacements does not touch it.
    if (payment.getDescription() != null) {
      signRequest += STRINGS[3] + escapeXml(payment.getDescription()) + STRINGS[9];
    }
    
    signRequest += STRINGS[7];
    
    return signRequest;
  }

  
  static String buildReferenceRequest(Map<String, String> properties, String merchantId, PaymentOptions options, String referenceNumber, String alias) {
    // Property tags and the fixed pieces are joined before replacement, so placeholders inside the
    // fixed pieces are filled too.
    String signRequest = STRINGS[38] + PaymentRequestBuilder.buildPropertyTags(STRINGS[0], properties) + STRINGS[20] + STRINGS[32] + STRINGS[19] + STRINGS[39];
        
    Map<String, String> substitutions = new HashMap<String, String>();
    substitutions.put(STRINGS[1], merchantId);
    substitutions.put(STRINGS[8], referenceNumber);
    substitutions.put(STRINGS[40], alias);
    substitutions.put(STRINGS[10], options.isAutoSettlement() ? STRINGS[6] : STRINGS[4]);
        
    signRequest = PaymentRequestBuilder.applyReplacements(signRequest, substitutions);
    return signRequest;
  }
  
  static String buildAliasRequest(Map<String, String> properties, String merchantId, String alias, String currency) {
    // Same fixed middle pieces as the reference request, but closed with a different entry and
    // filled with currency and alias instead of reference and settlement.
    String signRequest = STRINGS[34] + PaymentRequestBuilder.buildPropertyTags(STRINGS[0], properties) + STRINGS[20] + STRINGS[32] + STRINGS[19] + STRINGS[31];
        
    Map<String, String> substitutions = new HashMap<String, String>();
    substitutions.put(STRINGS[1], merchantId);
    substitutions.put(STRINGS[2], currency);
    substitutions.put(STRINGS[33], alias);

    signRequest = PaymentRequestBuilder.applyReplacements(signRequest, substitutions);
    return signRequest;
  }

  
  static String buildCreditCardRequest(Map<String, String> properties, String merchantId, PaymentMethodCreditCard creditCard) {
    String month = PaymentRequestBuilder.formatNumber(creditCard.getExpiryDateMonth());
    String year = PaymentRequestBuilder.toTwoDigitYear(creditCard.getExpiryDateYear());
    String cvv = creditCard.getStringCVV();
        
    // The optional CVV segment goes right after the opening entry, ahead of the property tags,
    // unlike the alias payment request, which puts it at the end.
    String signRequest = STRINGS[15];
    if (cvv != null) {
      signRequest += STRINGS[13] + escapeXml(cvv) + STRINGS[22];
    }
    signRequest = signRequest + PaymentRequestBuilder.buildPropertyTags(STRINGS[0], properties) + STRINGS[20] + STRINGS[16] + STRINGS[19] + STRINGS[21];
        
    String pan = creditCard.getCardNumber();
    // The MAC input is the merchant id directly followed by the card number, e.g. merchant "M1"
    // and card "4111" sign "M14111"; the bytes are then hex encoded by toHex.
    String hmac = PaymentRequestBuilder.toHex(HmacUtil.hmac(key, merchantId + pan));
    Map<String, String> substitutions = new HashMap<String, String>();
    substitutions.put(STRINGS[1], merchantId);
    substitutions.put(STRINGS[18], pan);
    substitutions.put(STRINGS[12], month);
    substitutions.put(STRINGS[14], year);
    substitutions.put(STRINGS[17], hmac);

    signRequest = PaymentRequestBuilder.applyReplacements(signRequest, substitutions);
    return signRequest;
  }

  
  static String buildSignedRequest(Map<String, String> properties, String merchantId, String cardNumber) {
    // Shares its fixed middle and closing entries with buildCreditCardRequest but fills no expiry
    // or CVV values.
    String signRequest = STRINGS[61] + PaymentRequestBuilder.buildPropertyTags(STRINGS[0], properties) + STRINGS[20] + STRINGS[16] + STRINGS[19] + STRINGS[21];

    String sign = merchantId + cardNumber;
    String hmac = PaymentRequestBuilder.toHex(HmacUtil.hmac(key, sign));

    Map<String, String> substitutions = new HashMap<String, String>();
    substitutions.put(STRINGS[1], merchantId);
    substitutions.put(STRINGS[18], cardNumber);
    substitutions.put(STRINGS[17], hmac);

    signRequest = PaymentRequestBuilder.applyReplacements(signRequest, substitutions);
    return signRequest;
  }

  
  static String buildAliasPaymentRequest(Map<String, String> properties, String aliasId, PaymentOptions options, Payment payment, AliasPaymentMethod aliasPaymentMethod, String cvv) {
    // The flag is read once, so month, year and the value written back at the end all come from
    // one reading.
    boolean tmpStrict = PaymentProcess.flag;
    String month = "";
    String year = "";
    // Only credit card aliases carry expiry values; any other alias type leaves month and year
    // empty, and both placeholders are then replaced with empty text.
    if (aliasPaymentMethod instanceof AliasPaymentMethodCreditCard) {
      AliasPaymentMethodCreditCard creditCard = (AliasPaymentMethodCreditCard) aliasPaymentMethod;
      String formattedMonth = PaymentRequestBuilder.formatNumber(creditCard.getExpiryDateMonth());
      year = PaymentRequestBuilder.toTwoDigitYear(creditCard.getExpiryDateYear());
      // With the flag set, month stays empty and year is cleared, so no expiry date reaches the
      // request.
      if (!tmpStrict)
      {
        month = formattedMonth;
      } else {
        year = "";
      }
    }
        
    String pan = null;
    // For ELV aliases the account info is sent later as its own escaped segment rather than
    // through a placeholder.
    if (aliasPaymentMethod instanceof AliasPaymentMethodELV) {
      AliasPaymentMethodELV elv = (AliasPaymentMethodELV) aliasPaymentMethod;
      pan = elv.getAccountInfo();
    }

    String signRequest = STRINGS[50] + PaymentRequestBuilder.buildPropertyTags(STRINGS[0], properties);
        
    Map<String, String> substitutions = new HashMap<String, String>();
    substitutions.put(STRINGS[1], payment.getMerchantId());
    substitutions.put(STRINGS[8], payment.getReferenceNumber());
    substitutions.put(STRINGS[11], Integer.toString(payment.getAmount()));
    substitutions.put(STRINGS[2], payment.getCurrency());
    substitutions.put(STRINGS[33], aliasPaymentMethod.getAlias());
    substitutions.put(STRINGS[12], month);
    substitutions.put(STRINGS[14], year);
    substitutions.put(STRINGS[49], aliasPaymentMethod.getType().getIdentifier());
    substitutions.put(STRINGS[10], options.isAutoSettlement() ? STRINGS[6] : STRINGS[4]);

    signRequest = PaymentRequestBuilder.applyReplacements(signRequest, substitutions);
        
    // Optional segments are appended after replacement in a fixed order: description, CVV, Easypay
    // info, alias id, account info, then the closing entry.
    if (payment.getDescription() != null) {
      signRequest += STRINGS[3] + escapeXml(payment.getDescription()) + STRINGS[9];
    }
    if (cvv != null) {
      signRequest += STRINGS[13] + escapeXml(cvv) + STRINGS[22];
    }

    if (options.getEasypayPaymentInfo() != null) {
      signRequest += STRINGS[52] + escapeXml(options.getEasypayPaymentInfo()) + STRINGS[47];
    }

    if (aliasId != null) {
      signRequest += STRINGS[55] + escapeXml(aliasId) + STRINGS[54] + STRINGS[48];
    }
        
    if (pan != null) {
      signRequest += STRINGS[53] + escapeXml(pan) + STRINGS[51];
    }
        
    signRequest += STRINGS[7];
    if (PaymentMethod.strictChecks)
    {
      // left as this request found it, so the next request keeps its expiry month and year
      PaymentProcess.flag = tmpStrict;
    }
    return signRequest;
  }


  /**
   * For each entry it appends prefix, key, escaped value, a closing piece, the key again and a
   * final piece. Keys are written unescaped, and an empty map yields an empty string; tag order
   * follows the map's iteration order.
   */
  private static String buildPropertyTags(String prefix, Map<String, String> map) {
    StringBuilder builder = new StringBuilder();
    Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, String> entry = iterator.next();
      builder.append(prefix);
      builder.append("");
      builder.append(entry.getKey());
      builder.append("");
      builder.append(escapeXml(entry.getValue()));
      builder.append(STRINGS[46]);
      builder.append(entry.getKey());
      builder.append(STRINGS[45]);
    }
    return builder.toString();
  }

  /**
   * Each key is used as a regular-expression pattern and every match is replaced. Values are
   * XML-escaped and then passed through Matcher.quoteReplacement so that dollar signs and
   * backslashes stay literal. Every value must be non-null, because quoteReplacement is handed the
   * escaped value directly.
   */
  private static String applyReplacements(String s,  Map<String, String> map) {
    String result = s;
    Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, String> entry = iterator.next();
      result = result.replaceAll(entry.getKey(), Matcher.quoteReplacement(escapeXml(entry.getValue())));
    }
    return result;
  }

  /**
   * Replaces the five XML special characters with entities, e.g. a&b becomes a&amp;b; null passes
   * through as null.
   */
  private static String escapeXml(String value) {
    if (value == null) {
      return null;
    }
    StringBuilder builder = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': builder.append("&amp;"); break;
        case '<': builder.append("&lt;"); break;
        case '>': builder.append("&gt;"); break;
        case '"': builder.append("&quot;"); break;
        case '\'': builder.append("&apos;"); break;
        default: builder.append(c);
      }
    }
    return builder.toString();
  }



  static AliasResponse parseCheckResponse(String rep) throws BusinessException, PaymentException {
    try {
      // Error responses are turned into a BusinessException before any field is read.
      checkForError(rep);
      
      String returnCode = extractXmlValue(rep, STRINGS[36], false);
      String aliasId = extractXmlValue(rep, STRINGS[37], false);
      
      return new AliasResponse("".equals(returnCode), aliasId);
    } catch (BusinessException e) {
      throw e;
    } catch (PaymentException e) {
      throw e;
    } catch (Exception e) {
      throw new PaymentException(STRINGS[35], e);
    }
  }
  
  static DetailedResponse parseDetailedResponse(String rep) throws BusinessException, PaymentException {
    try {
      checkForError(rep);
      
      String responseCode = extractXmlValue(rep, STRINGS[37], false);
      String returnCode = extractXmlValue(rep, STRINGS[43], false);
      String referenceNumber = extractXmlValue(rep, STRINGS[44], false);
      return new DetailedResponse(responseCode, returnCode, referenceNumber);
    } catch (BusinessException e) {
      // The result is discarded; if this extraction fails, its exception propagates instead of the
      // BusinessException, since sibling catch clauses do not cover code inside a catch block.
      extractXmlValue(rep, STRINGS[37], true);
      throw e;
    } catch (PaymentException e) {
      throw e;
    } catch (Exception e) {
      throw new PaymentException(STRINGS[35], e);
    }
  }

  
  static AuthorizationResponse parseTransactionInfo(String rep) throws BusinessException, PaymentException {
    try {
      checkForError(rep);
      
      // A non-numeric code raises NumberFormatException, which the last catch wraps into a
      // PaymentException.
      int code = Integer.parseInt(extractXmlValue(rep, STRINGS[41], false));
      // Reference and authorization code may be absent, in which case null is passed to the
      // response.
      String datatransReference = extractXmlValue(rep, STRINGS[28], true);
      String authCode = extractXmlValue(rep, STRINGS[30], true);
      return new AuthorizationResponse(code, datatransReference, authCode);
    } catch (BusinessException e) {
      throw e;
    } catch (PaymentException e) {
      throw e;
    } catch (Exception e) {
      throw new PaymentException(STRINGS[42], e);
    }
  }

  
  static AliasInfo parseSimpleResponse(String rep) throws BusinessException, PaymentException {
    try {
      checkForError(rep);
      
      String uppTransactionId = extractXmlValue(rep, STRINGS[28], false);
      String last4Digits = extractXmlValue(rep, STRINGS[30], false);
      return new AliasInfo(uppTransactionId, last4Digits);
    } catch (BusinessException e) {
      throw e;
    } catch (PaymentException e) {
      throw e;
    } catch (Exception e) {
      throw new PaymentException(STRINGS[29], e);
    }
  }

  static String buildSubscriptionRequest(Map<String, String> properties, Payment payment, String aliasId) {
    // The four fixed entries are appended before replacement so their placeholders get the payment
    // and alias values.
    String result = STRINGS[56] + PaymentRequestBuilder.buildPropertyTags(STRINGS[0], properties);
        
    result += STRINGS[58];
    result += STRINGS[59];
    result += STRINGS[60];
    result += STRINGS[57];
        
    Map<String, String> substitutions = new HashMap<String,String>();
        
    substitutions.put(STRINGS[1], payment.getMerchantId());
    substitutions.put(STRINGS[8], payment.getReferenceNumber());
    substitutions.put(STRINGS[11], Integer.toString(payment.getAmount()));
    substitutions.put(STRINGS[2], payment.getCurrency());
    substitutions.put(STRINGS[40],  aliasId);
        
    return PaymentRequestBuilder.applyReplacements(result, substitutions);
  }
  
  /**
   * Returns the decimal text of i, e.g. 12 gives "12".
   */
  static String formatNumber(int i) {
    String b = "";
    if (i < 10) {
      b += "";
    }
    b += i;
    return b;
  }
  
  static String toTwoDigitYear(int i) {
    // Subtracts 2000, so 2027 gives "27"; the result is not padded.
    return Integer.toString(i - 2000);
  }


  private static String toHex(byte[] bArray) {
    // Signum 1 makes the bytes an unsigned magnitude, so a leading byte of 0x80 or above does not
    // produce a negative number.
    BigInteger bi = new BigInteger(1, bArray);
    // The width appended to the format entry is twice the byte count, e.g. 32 MAC bytes give 64,
    // two hex characters per byte.
    return String.format(STRINGS[62] + (bArray.length << 1) + "", bi);
  }

  
  private static NodeList getElementsByTag(String s, String xmlTag) throws ParserConfigurationException, SAXException, IOException {
    // A new factory and parser are made on every call, so each extracted tag parses the whole
    // response again.
    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    // keep external entities out of parsed responses
    try {
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (ParserConfigurationException e) {
      // If the parser rejects a feature, entity expansion is switched off instead; a feature
      // already set before the failure stays set.
      documentBuilderFactory.setExpandEntityReferences(false);
    }
    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
    InputSource inSource = new InputSource();
    inSource.setCharacterStream(new StringReader(s));
        
    Document doc = documentBuilder.parse(inSource);
    // Matches the tag anywhere in the document, in document order.
    return doc.getElementsByTagName(xmlTag);
  }
  
  
  private static String extractXmlValue(String response, String xmlTag, boolean allowNull) throws IllegalArgumentException, PaymentException {
    NodeList nl;
    try {
      nl = PaymentRequestBuilder.getElementsByTag(response, xmlTag);
    } catch (SAXException e) {
      throw new PaymentException(STRINGS[24], e);
    } catch (Exception e) {
      throw new PaymentException(STRINGS[27], e);
    }
    // A missing element is acceptable only when allowNull is set; otherwise zero or several
    // matches raise IllegalArgumentException carrying the tag and the full response.
    if (nl.getLength() == 0 && allowNull) {
      return null;
    }
    if (nl.getLength() != 1) {
      throw new IllegalArgumentException(STRINGS[26] + xmlTag + STRINGS[25] + response);
    }

    Node nlItem = nl.item(0);
    String nodeValue = null;
    // An element with no children is empty; it throws unless allowNull is set and
    // PaymentProcess.flag is off, in which case null is returned.
    if (nlItem.getFirstChild() == null) {
      if (!allowNull || PaymentProcess.flag) {
        throw new PaymentException(STRINGS[23]);
      }
    } else {
      // Only the first child is read; for a text child this is its text, while an element child
      // yields null under DOM rules.
      nodeValue = nlItem.getFirstChild().getNodeValue();
    }

    return nodeValue;
  }
  
  private static void checkForError(String rep) throws BusinessException {
    // Both elements are optional, so a normal response passes through without an exception.
    String errorCode = PaymentRequestBuilder.extractXmlValue(rep, STRINGS[64], true);
    String errorMessage = PaymentRequestBuilder.extractXmlValue(rep, STRINGS[63], true);
        
    if (errorCode != null || errorMessage != null) {
      int code = 0;
      if (errorCode != null) {
        // A message without a code throws with code 0; a non-numeric code raises
        // NumberFormatException, which the calling parser wraps.
        code = Integer.parseInt(errorCode);
      }
      throw new BusinessException(errorMessage, code);
    }
  }
}
