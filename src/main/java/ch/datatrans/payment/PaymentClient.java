/*
 * Builds and sends payment gateway requests for one configured merchant. It either assembles form
 * data (URL, multi-valued parameter map, charset name) for the caller to submit, or posts a
 * request body over HTTP and hands the reply to PaymentRequestBuilder for parsing. Each endpoint
 * URL is the current base URL plus a suffix taken from a static string table, which the class
 * initializer fills once before any instance exists. The constructor routes the URL through
 * setBaseUrl, which also derives test mode. The builders layer per-payment values over the shared
 * extraParams map, which initialize also writes into.
 */
package ch.datatrans.payment;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

import app.ssl.pinning.CertificatePinner;
import app.ssl.pinning.HttpUtils;

/**
 * Instance state is the merchant key, base URL, test flag, auto-submit flag and a shared parameter
 * map. Base URL access and the two form builders lock on the instance.
 */
final class PaymentClient {
    static final String merchantId;
    /**
     * Returns the live map held by the client, not a copy, so a caller that changes it alters
     * every request built afterwards.
     */
    static Map getExtraParams(PaymentClient paymentClient) {
        return paymentClient.extraParams;
    }
    /**
     * Holds 54 entries, indexed by fixed positions throughout the class; each position comes from
     * the order in which the static block writes the table.
     */
    private static final String[] strings;
    /**
     * Reads through the synchronized getter, so another thread sees the URL from the most recent
     * setBaseUrl.
     */
    static String baseUrlOf(PaymentClient paymentClient) {
        return paymentClient.getBaseUrl();
    }
    /**
     * Read and written only under the instance lock, through getBaseUrl and setBaseUrl.
     */
    private String baseUrl;
    private String merchantKey;
    /**
     * True whenever the base URL differs from productionEnvironment; it picks strings[2] or
     * strings[8] as the value of parameter strings[6].
     */
    private boolean testMode;
    static final String apiVersion;
    /**
     * When set, both form builders add strings[5] with value strings[2].
     */
    private boolean autoSubmit;
    static final String headerPrefix;
    static final String sdkName;
    /**
     * Shared with whoever built the client. In createAliasRequest it is merged after most fields,
     * so its keys override them; in buildPaymentRequest several later puts override it instead.
     */
    private Map<String, String> extraParams;
    static final String language;
    /**
     * Compared by exact string equality against each new base URL to decide test mode.
     */
    static final String productionEnvironment;

    static {
        // The array size matches the entries written: one in the default branch (index 0) plus 53
        // in cases 0 to 52 (indices 1 to 53).
        String[] table = new String[54];
        String encoded = "";
        // Starting at 53 makes the six named constants come out first, before any table entry.
        int state = 53;
        int index = 0;
        String merchantIdValue = null;
        String productionEnvironmentValue = null;
        String headerPrefixValue = null;
        String sdkNameValue = null;
        String languageValue = null;
        String apiVersionValue = null;
        decoding:
        while (true) {
            // Each pass transforms the current encoded text, then the switch stores the result and
            // picks the next text and target.
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            // every character is XORed with a key that repeats every five positions
            do {
                int keyIndex = position % 5;
                // The key depends only on position mod 5: positions 0, 1, 2, 3 and 4 use 86, 62,
                // 10, 63 and 42. So position 7 (7 % 5 = 2) is XORed with 10.
                chars[position] = (char) (chars[position] ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 42 : 63 : 10 : 62 : 86));
                position++;
            } while (position < length);
            // Interning makes equal strings share one instance across the table and the named
            // constants.
            String decoded = new String(chars).intern();
            // Traced order: states 53 to 58 fill the six named constants. Then state -1 falls to
            // default and writes table[0]. Cases 0 to 52 then each write table[index] and advance
            // both counters by one.
            switch (state) {
                case 0:
                    table[index] = decoded;
                    encoded = "";
                    state = 1;
                    index = 2;
                    break;
                case 1:
                    table[index] = decoded;
                    encoded = "";
                    state = 2;
                    index = 3;
                    break;
                case 2:
                    table[index] = decoded;
                    encoded = "";
                    state = 3;
                    index = 4;
                    break;
                case 3:
                    table[index] = decoded;
                    encoded = "";
                    state = 4;
                    index = 5;
                    break;
                case 4:
                    table[index] = decoded;
                    encoded = "";
                    state = 5;
                    index = 6;
                    break;
                case 5:
                    table[index] = decoded;
                    encoded = "";
                    state = 6;
                    index = 7;
                    break;
                case 6:
                    table[index] = decoded;
                    encoded = "";
                    state = 7;
                    index = 8;
                    break;
                case 7:
                    table[index] = decoded;
                    encoded = "";
                    state = 8;
                    index = 9;
                    break;
                case 8:
                    table[index] = decoded;
                    encoded = "";
                    state = 9;
                    index = 10;
                    break;
                case 9:
                    table[index] = decoded;
                    encoded = "";
                    state = 10;
                    index = 11;
                    break;
                case 10:
                    table[index] = decoded;
                    encoded = "";
                    state = 11;
                    index = 12;
                    break;
                case 11:
                    table[index] = decoded;
                    encoded = "";
                    state = 12;
                    index = 13;
                    break;
                case 12:
                    table[index] = decoded;
                    encoded = "";
                    state = 13;
                    index = 14;
                    break;
                case 13:
                    table[index] = decoded;
                    encoded = "";
                    state = 14;
                    index = 15;
                    break;
                case 14:
                    table[index] = decoded;
                    encoded = "";
                    state = 15;
                    index = 16;
                    break;
                case 15:
                    table[index] = decoded;
                    encoded = "";
                    state = 16;
                    index = 17;
                    break;
                case 16:
                    table[index] = decoded;
                    encoded = "";
                    state = 17;
                    index = 18;
                    break;
                case 17:
                    table[index] = decoded;
                    encoded = "";
                    state = 18;
                    index = 19;
                    break;
                case 18:
                    table[index] = decoded;
                    encoded = "";
                    state = 19;
                    index = 20;
                    break;
                case 19:
                    table[index] = decoded;
                    encoded = "";
                    state = 20;
                    index = 21;
                    break;
                case 20:
                    table[index] = decoded;
                    encoded = "";
                    state = 21;
                    index = 22;
                    break;
                case 21:
                    table[index] = decoded;
                    encoded = "";
                    state = 22;
                    index = 23;
                    break;
                case 22:
                    table[index] = decoded;
                    encoded = "";
                    state = 23;
                    index = 24;
                    break;
                case 23:
                    table[index] = decoded;
                    encoded = "";
                    state = 24;
                    index = 25;
                    break;
                case 24:
                    table[index] = decoded;
                    encoded = "";
                    state = 25;
                    index = 26;
                    break;
                case 25:
                    table[index] = decoded;
                    encoded = "";
                    state = 26;
                    index = 27;
                    break;
                case 26:
                    table[index] = decoded;
                    encoded = "";
                    state = 27;
                    index = 28;
                    break;
                case 27:
                    table[index] = decoded;
                    encoded = "";
                    state = 28;
                    index = 29;
                    break;
                case 28:
                    table[index] = decoded;
                    encoded = "";
                    state = 29;
                    index = 30;
                    break;
                case 29:
                    table[index] = decoded;
                    encoded = "";
                    state = 30;
                    index = 31;
                    break;
                case 30:
                    table[index] = decoded;
                    encoded = "";
                    state = 31;
                    index = 32;
                    break;
                case 31:
                    table[index] = decoded;
                    encoded = "";
                    state = 32;
                    index = 33;
                    break;
                case 32:
                    table[index] = decoded;
                    encoded = "";
                    state = 33;
                    index = 34;
                    break;
                case 33:
                    table[index] = decoded;
                    encoded = "";
                    state = 34;
                    index = 35;
                    break;
                case 34:
                    table[index] = decoded;
                    encoded = "";
                    state = 35;
                    index = 36;
                    break;
                case 35:
                    table[index] = decoded;
                    encoded = "";
                    state = 36;
                    index = 37;
                    break;
                case 36:
                    table[index] = decoded;
                    encoded = "";
                    state = 37;
                    index = 38;
                    break;
                case 37:
                    table[index] = decoded;
                    encoded = "";
                    state = 38;
                    index = 39;
                    break;
                case 38:
                    table[index] = decoded;
                    encoded = "";
                    state = 39;
                    index = 40;
                    break;
                case 39:
                    table[index] = decoded;
                    encoded = "";
                    state = 40;
                    index = 41;
                    break;
                case 40:
                    table[index] = decoded;
                    encoded = "";
                    state = 41;
                    index = 42;
                    break;
                case 41:
                    table[index] = decoded;
                    encoded = "";
                    state = 42;
                    index = 43;
                    break;
                case 42:
                    table[index] = decoded;
                    encoded = "";
                    state = 43;
                    index = 44;
                    break;
                case 43:
                    table[index] = decoded;
                    encoded = "";
                    state = 44;
                    index = 45;
                    break;
                case 44:
                    table[index] = decoded;
                    encoded = "";
                    state = 45;
                    index = 46;
                    break;
                case 45:
                    table[index] = decoded;
                    encoded = "";
                    state = 46;
                    index = 47;
                    break;
                case 46:
                    table[index] = decoded;
                    encoded = "";
                    state = 47;
                    index = 48;
                    break;
                case 47:
                    table[index] = decoded;
                    encoded = "";
                    state = 48;
                    index = 49;
                    break;
                case 48:
                    table[index] = decoded;
                    encoded = "";
                    state = 49;
                    index = 50;
                    break;
                case 49:
                    table[index] = decoded;
                    encoded = "";
                    state = 50;
                    index = 51;
                    break;
                case 50:
                    table[index] = decoded;
                    encoded = "";
                    state = 51;
                    index = 52;
                    break;
                case 51:
                    table[index] = decoded;
                    encoded = "";
                    state = 52;
                    index = 53;
                    break;
                case 52:
                    table[index] = decoded;
                    // Case 52 writes table[53], the last slot, and leaves the loop. No later state
                    // exists.
                    break decoding;
                case 53:
                    // States 53 to 58 do not touch index, so it stays 0 until the default branch
                    // uses it.
                    merchantIdValue = decoded;
                    encoded = "";
                    state = 54;
                    break;
                case 54:
                    productionEnvironmentValue = decoded;
                    encoded = "";
                    state = 55;
                    break;
                case 55:
                    headerPrefixValue = decoded;
                    encoded = "";
                    state = 56;
                    break;
                case 56:
                    sdkNameValue = decoded;
                    encoded = "";
                    state = 57;
                    break;
                case 57:
                    languageValue = decoded;
                    encoded = "";
                    state = 58;
                    break;
                case 58:
                    apiVersionValue = decoded;
                    encoded = "";
                    // -1 matches no case, so the next pass takes the default branch, which starts
                    // filling the table at slot 0.
                    state = -1;
                    break;
                default:
                    table[index] = decoded;
                    encoded = "";
                    state = 0;
                    index = 1;
                    break;
            }
        }
        // The static finals are assigned only after the loop, so each is written exactly once.
        strings = table;
        merchantId = merchantIdValue;
        productionEnvironment = productionEnvironmentValue;
        headerPrefix = headerPrefixValue;
        sdkName = sdkNameValue;
        language = languageValue;
        apiVersion = apiVersionValue;
    }

    /**
     * Returns form data for an alias registration rather than sending anything. The last
     * constructor argument, strings[0], is the same name used as the charset for getBytes in the
     * senders.
     */
    synchronized AliasResult createAliasRequest(Payment payment, AliasPaymentMethodCreditCard card, String aliasId) throws TechnicalException {
        AliasResult result;
        String url = this.getBaseUrl() + strings[7];
        // Copying into a new HashMap keeps the puts below out of the payment's own map.
        HashMap params = new HashMap(payment.getExtraParams());
        try {
            params.put(strings[1], aliasId);
            params.put(strings[10], this.merchantKey);
            params.put(strings[11], Integer.toString(payment.getAmount()));
            params.put(strings[12], payment.getCurrency());
            // Month and year are formatted by PaymentRequestBuilder helpers, not sent as raw ints.
            params.put(strings[3], PaymentRequestBuilder.formatNumber(card.getExpiryDateMonth()));
            params.put(strings[13], PaymentRequestBuilder.toTwoDigitYear(card.getExpiryDateYear()));
            params.put(strings[4], PaymentClient.apiVersion);
            params.put(strings[9], PaymentClient.language);
            params.put(strings[6], (this.testMode) ? strings[2] : strings[8]);
            // Merged after the fields above, so a client-level extra parameter with the same key
            // replaces them. The auto-submit flag is added afterwards and wins over it.
            params.putAll(this.extraParams);
            if (this.autoSubmit) {
                params.put(strings[5], strings[2]);
            }
            // toMultiMap wraps each single value in a one-element list.
            result = new AliasResult(url, this.toMultiMap(params), strings[0]);
        } catch(TechnicalException technicalException) {
            throw technicalException;
        }
        return result;
    }

    /**
     * Builds the form for a payment page: core payment fields, then settlement, optional texts and
     * customizer output, alias and recurring fields. Each payment method's identifier is appended
     * last under strings[42].
     */
    synchronized AliasResult buildPaymentRequest(Payment payment, PaymentOptions options, Collection<PaymentMethod> paymentMethods, String referenceId) {
        boolean flag = PaymentProcess.flag;
        String url = this.getBaseUrl() + strings[31];
        // singleMethod stays set only when exactly one method is passed. It drives the details
        // check and the alias branch below. A null collection leaves it null.
        PaymentMethod singleMethod = null;
        if (paymentMethods != null) {
            if (paymentMethods.size() == 1) {
                singleMethod = paymentMethods.iterator().next();
                if (flag) {
                    PaymentMethod.strictChecks = PaymentMethod.strictChecks != true;
                    singleMethod = null;
                }
            } else {
                singleMethod = null;
            }
        }
        // Works on a copy of the payment's extra parameters, so the payment object is not changed.
        HashMap params = new HashMap(payment.getExtraParams());
        try {
            params.put(strings[10], this.merchantKey);
            params.put(strings[11], Integer.toString(payment.getAmount()));
            params.put(strings[12], payment.getCurrency());
            params.put(strings[38], payment.getReferenceNumber());
            params.put(strings[50], referenceId);
            params.put(strings[33], PaymentClient.apiVersion);
            params.put(strings[45], PaymentClient.merchantId);
            params.put(strings[9], PaymentClient.language);
        } catch(NumberFormatException numberFormatException) {
            throw numberFormatException;
        }
        try {
            // Auto-settlement sends strings[34] under strings[39]; otherwise strings[41] is sent.
            if (options.isAutoSettlement()) {
                params.put(strings[39], strings[34]);
                if (flag) {
                    params.put(strings[39], strings[41]);
                }
            } else {
                params.put(strings[39], strings[41]);
            }
            params.put(strings[6], (this.testMode) ? strings[2] : strings[8]);
            // Merged here, so the description, auto-submit, alias-only, option texts and
            // customizer values put below override any matching extra parameter.
            params.putAll(this.extraParams);
        } catch(NumberFormatException numberFormatException) {
            throw numberFormatException;
        }

        String description = payment.getDescription();
        if (description != null) {
            params.put(strings[30], description);
        }
        if (this.autoSubmit) {
            params.put(strings[5], strings[2]);
        }
        if (options.isAliasOnly()) {
            params.put(strings[49], strings[2]);
        }
        String easypayTitle = options.getEasypayTitle();
        if (easypayTitle != null) {
            params.put(strings[51], easypayTitle);
        }
        String easypayDescription = options.getEasypayDescription();
        if (easypayDescription != null) {
            params.put(strings[32], easypayDescription);
        }
        String easypayPaymentInfo = options.getEasypayPaymentInfo();
        if (easypayPaymentInfo != null) {
            params.put(strings[48], easypayPaymentInfo);
        }
        // Without a customizer, a lone method of the checked type fails with IllegalStateException
        // before any further parameters are added. With one, the customizer writes straight into
        // params.
        RequestCustomizer details = options.getDetails();
        if (details == null) {
            if (singleMethod != null && singleMethod.getType() == PaymentMethodType.SWISSBILLING) {
                throw new IllegalStateException(strings[46]);
            }
        } else {
            details.applyTo(params);
        }
        // instanceof is false for null, so no method, or several methods, goes to the recurring
        // branch below.
        if (singleMethod instanceof AliasPaymentMethod) {
            AliasPaymentMethod aliasMethod = (AliasPaymentMethod) singleMethod;
            // The alias replaces any earlier value under strings[35].
            params.put(strings[35], aliasMethod.getAlias());
            if (flag && options.isRecurringPayment()) {
                params.put(strings[47], strings[2]);
                params.put(strings[44], strings[40]);
                // A fresh PaymentOptions serves as the default reference. The shipping parameter
                // strings[37] is sent only when the caller's choice differs from it, e.g. default
                // false and caller true gives strings[37]=strings[2].
                PaymentOptions defaults = new PaymentOptions();
                if (options.isDisplayShippingDetails() != defaults.isDisplayShippingDetails()) {
                    String shippingValue;
                    if (options.isDisplayShippingDetails()) {
                        shippingValue = strings[2];
                    } else {
                        shippingValue = strings[8];
                    }
                    params.put(strings[37], shippingValue);
                }
            }
        } else if (options.isRecurringPayment()) {
            params.put(strings[47], strings[2]);
            params.put(strings[44], strings[40]);
            PaymentOptions defaults = new PaymentOptions();
            if (options.isDisplayShippingDetails() != defaults.isDisplayShippingDetails()) {
                String shippingValue;
                if (options.isDisplayShippingDetails()) {
                    shippingValue = strings[2];
                } else {
                    shippingValue = strings[8];
                }
                params.put(strings[37], shippingValue);
            }
        }
        // Added after everything else, so this fixed pair overrides any same-key value from the
        // customizer or extra parameters.
        params.put(strings[43], strings[36]);
        // Converted before the method loop because several method identifiers go under the single
        // key strings[42], which a plain map cannot hold.
        Map multiMap = this.toMultiMap(params);
        if (paymentMethods != null) {
            Iterator<PaymentMethod> iterator = paymentMethods.iterator();
            if (flag || iterator.hasNext()) {
                do {
                    PaymentMethod method = iterator.next();
                    // addMapping appends, so identifiers keep the collection's order and
                    // duplicates stay.
                    this.addMapping(multiMap, strings[42], method.getType().getIdentifier());
                } while(iterator.hasNext());
            }
        }
        return new AliasResult(url, multiMap, strings[0]);
    }

    /**
     * Two-stage match: pattern strings[28] pulls group 1 out of the response, then strings[23]
     * pulls group 1 out of that. Flags 10 are CASE_INSENSITIVE (2) plus MULTILINE (8). Returns
     * null if either match fails.
     */
    static Integer extractInteger(String response) {
        Integer result = null;
        Matcher outerMatcher = Pattern.compile(strings[28], 10).matcher(response);
        String outerGroup = (outerMatcher.find()) ? outerMatcher.group(1) : null;
        String number = null;
        if (outerGroup != null) {
            Matcher innerMatcher = Pattern.compile(strings[23], 10).matcher(outerGroup);
            number = (innerMatcher.find()) ? innerMatcher.group(1) : null;
        } else {
            number = null;
        }
        if (number != null) {
            // Digits beyond int range also raise NumberFormatException, so an overflowing value
            // gives null, not a wrapped number.
            try {
                result = Integer.parseInt(number);
            } catch(NumberFormatException numberFormatException) {
                // not a number: no value is returned
            }
        }
        return result;
    }

    /**
     * Posts a reference and alias request to strings[29] with content type strings[15]. It parses
     * the reply as transaction info.
     */
    AuthorizationResponse sendAliasAuthorization(PaymentOptions options, String reference, String alias) throws NetworkException, BusinessException, TechnicalException {
        AuthorizationResponse response;
        try {
            URL url = new URL(this.getBaseUrl() + strings[29]);
            String request = PaymentRequestBuilder.buildReferenceRequest(this.extraParams, this.merchantKey, options, reference, alias);
            // The request string is encoded with the charset named by strings[0]; an unknown
            // charset surfaces as an IOException.
            response = PaymentRequestBuilder.parseTransactionInfo(HttpUtils.readStreamUtf8(HttpUtils.postRequest(url, strings[15], request.getBytes(strings[0]))));
        } catch(MalformedURLException malformedURLException) {
            // MalformedURLException is a subclass of IOException, so it must be caught first to be
            // reported as technical rather than network.
            throw new TechnicalException(strings[17], malformedURLException);
        } catch(IOException ioException) {
            throw new NetworkException(strings[17], ioException);
        } catch(RuntimeException runtimeException) {
            // Any runtime failure in building or parsing becomes a TechnicalException whose
            // message is strings[14] plus the original message; the cause is not attached.
            runtimeException.printStackTrace();
            throw new TechnicalException(strings[14] + runtimeException.getMessage());
        }
        return response;
    }

    /**
     * Same send-and-parse pattern against strings[26]. The body comes from the alias and currency,
     * and the reply is parsed as a check response.
     */
    AliasResponse sendRegistration(String alias, String currency) throws NetworkException, BusinessException, TechnicalException {
        AliasResponse response;
        try {
            URL url = new URL(this.getBaseUrl() + strings[26]);
            String request = PaymentRequestBuilder.buildAliasRequest(this.extraParams, this.merchantKey, alias, currency);
            response = PaymentRequestBuilder.parseCheckResponse(HttpUtils.readStreamUtf8(HttpUtils.postRequest(url, strings[15], request.getBytes(strings[0]))));
        } catch(MalformedURLException malformedURLException) {
            // Listed ahead of IOException, its superclass, so a bad URL maps to
            // TechnicalException.
            throw new TechnicalException(strings[25], malformedURLException);
        } catch(IOException ioException) {
            throw new NetworkException(strings[25], ioException);
        } catch(RuntimeException runtimeException) {
            throw new TechnicalException(strings[24] + runtimeException.getMessage());
        }
        return response;
    }

    /**
     * LinkedHashMap keeps the input map's iteration order in the result, then each value becomes a
     * one-element list through addMapping.
     */
    private Map<String, List<String>> toMultiMap(Map<String, String> params) {
        boolean flag = PaymentProcess.flag;
        Map multiMap = new LinkedHashMap();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        if (flag || iterator.hasNext()) {
            do {
                Map.Entry<String, String> entry = iterator.next();
                this.addMapping(multiMap, entry.getKey(), entry.getValue());
            } while(iterator.hasNext());
        }
        return multiMap;
    }

    /**
     * Adds strings[21] to the shared extraParams, so every request built afterwards carries it,
     * then pins certificates for the current base URL. The put happens first and stays even if
     * pinning throws.
     */
    void initialize() throws SSLException {
        try {
            this.extraParams.put(strings[21], strings[2]);
            CertificatePinner.pinCertificates(this.baseUrl, sdkName);
        } catch(RuntimeException runtimeException) {
            // Runtime failures from pinning are rethrown as NetworkException with the same message
            // and the original as cause.
            throw new NetworkException(runtimeException.getMessage(), runtimeException);
        }
    }

    /**
     * Hands this client, the payment and alias id to AsyncSubmitter and calls start. Nothing comes
     * back to the caller from here.
     */
    void submitAsync(Payment payment, String aliasId) {
        new AsyncSubmitter(this, payment, aliasId).start();
    }

    /**
     * Builds a signed card request from the merchant key and card and sends it through
     * sendRequest.
     */
    AliasInfo registerCreditCard(PaymentMethodCreditCard card) throws NetworkException, BusinessException, TechnicalException {
        AliasInfo result;
        try {
            String request = PaymentRequestBuilder.buildCreditCardRequest(this.extraParams, this.merchantKey, card);
            result = this.sendRequest(request.getBytes(strings[0]));
        } catch(IOException ioException) {
            // Here an IOException can come from encoding the body with charset strings[0]; it is
            // reported as a TechnicalException with message strings[27].
            throw new TechnicalException(strings[27], ioException);
        }
        return result;
    }

    /**
     * Shared sender for registerCreditCard and sendStoredCard. It posts to strings[20] and parses
     * the simple response into an AliasInfo.
     */
    private AliasInfo sendRequest(byte[] body) throws NetworkException, BusinessException, TechnicalException {
        AliasInfo result;

        try {
            URL url = new URL(this.getBaseUrl() + strings[20]);
            result = PaymentRequestBuilder.parseSimpleResponse(HttpUtils.readStreamUtf8(HttpUtils.postRequest(url, strings[15], body)));
        } catch(MalformedURLException malformedURLException) {
            // Precedes the IOException catch because MalformedURLException extends it.
            throw new TechnicalException(strings[19], malformedURLException);
        } catch(IOException ioException) {
            throw new NetworkException(strings[19], ioException);
        } catch(RuntimeException runtimeException) {
            throw new TechnicalException(strings[18] + runtimeException.getMessage());
        }
        return result;
    }

    /**
     * Posts to strings[16], the same endpoint as sendTransactionStatus. The body is built from the
     * alias id, options, payment, method and CVV, without the merchant key.
     */
    AuthorizationResponse sendAuthorizeWithAlias(PaymentOptions options, String aliasId, Payment payment, AliasPaymentMethod method, String cvv) throws NetworkException, BusinessException, TechnicalException {
        AuthorizationResponse response;
        try {
            URL url = new URL(this.getBaseUrl() + strings[16]);
            String request = PaymentRequestBuilder.buildAliasPaymentRequest(this.extraParams, aliasId, options, payment, method, cvv);
            response = PaymentRequestBuilder.parseTransactionInfo(HttpUtils.readStreamUtf8(HttpUtils.postRequest(url, strings[15], request.getBytes(strings[0]))));
        } catch(MalformedURLException malformedURLException) {
            // Uses the same messages, strings[17] and strings[14], as sendAliasAuthorization, so
            // callers cannot tell the two apart by message.
            throw new TechnicalException(strings[17], malformedURLException);
        } catch(IOException ioException) {
            throw new NetworkException(strings[17], ioException);
        } catch(RuntimeException runtimeException) {
            throw new TechnicalException(strings[14] + runtimeException.getMessage());
        }
        return response;
    }

    /**
     * Like registerCreditCard but the body is built from a single card number. Encoding failures
     * carry the same message strings[27].
     */
    AliasInfo sendStoredCard(String cardNumber) throws NetworkException, BusinessException, TechnicalException {
        AliasInfo result;
        try {
            String request = PaymentRequestBuilder.buildSignedRequest(this.extraParams, this.merchantKey, cardNumber);
            result = this.sendRequest(request.getBytes(strings[0]));
        } catch(IOException ioException) {
            throw new TechnicalException(strings[27], ioException);
        }
        return result;
    }

    /**
     * Same two-stage match as extractInteger, with outer pattern strings[22] instead of
     * strings[28]. The inner text is returned unparsed, or null when either match fails.
     */
    static String extractValue(String response) {
        String result = null;
        Matcher outerMatcher = Pattern.compile(strings[22], 10).matcher(response);
        if (outerMatcher.find()) {
            String outerGroup = outerMatcher.group(1);
            Matcher innerMatcher = Pattern.compile(strings[23], 10).matcher(outerGroup);
            result = (innerMatcher.find()) ? innerMatcher.group(1) : null;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Test mode is decided from the URL exactly as passed in, before it is stored.
     */
    synchronized void setBaseUrl(String url) {
        this.testMode = !productionEnvironment.equals(url);
        String suffix = "";
        if (!url.endsWith(suffix)) {
            url += suffix;
        }
        this.baseUrl = url;
    }

    /**
     * Builds the body from the payment and options, posts it to strings[16] and parses a detailed
     * response. Failures use messages strings[53] and strings[52].
     */
    DetailedResponse sendTransactionStatus(Payment payment, PaymentOptions options) throws NetworkException, BusinessException, TechnicalException {
        DetailedResponse response;
        try {
            URL url = new URL(this.getBaseUrl() + strings[16]);
            String request = PaymentRequestBuilder.buildPaymentRequest(this.extraParams, payment, options);
            response = PaymentRequestBuilder.parseDetailedResponse(HttpUtils.readStreamUtf8(HttpUtils.postRequest(url, strings[15], request.getBytes(strings[0]))));
        } catch(MalformedURLException malformedURLException) {
            throw new TechnicalException(strings[53], malformedURLException);
        } catch(IOException ioException) {
            throw new NetworkException(strings[53], ioException);
        } catch(RuntimeException runtimeException) {
            throw new TechnicalException(strings[52] + runtimeException.getMessage());
        }
        return response;
    }

    /**
     * Creates the list on first use of a key, so repeated keys collect values in insertion order
     * rather than replacing them.
     */
    private void addMapping(Map<String, List<String>> map, String key, String value) {
        List list = map.get(key);
        if (list == null) {
            list = new ArrayList();
            map.put(key, list);
        }
        list.add(value);
    }

    /**
     * Keeps the caller's map itself, so later changes by either side, including initialize, show
     * up in every request. The base URL goes through setBaseUrl so testMode is set before first
     * use.
     */
    PaymentClient(Map<String, String> extraParams, String merchantKey, String baseUrl, boolean autoSubmit) {
        this.extraParams = extraParams;
        this.merchantKey = merchantKey;
        this.setBaseUrl(baseUrl);
        this.autoSubmit = autoSubmit;
    }

    /**
     * Synchronized to pair with setBaseUrl, so readers on any thread see the latest URL.
     */
    private synchronized String getBaseUrl() {
        return this.baseUrl;
    }
}
