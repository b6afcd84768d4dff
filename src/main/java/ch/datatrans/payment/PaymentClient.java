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

final class PaymentClient {
    static final String merchantId;
    static Map getExtraParams(PaymentClient paymentClient) {
        return paymentClient.extraParams;
    }
    private static final String[] strings;
    static String baseUrlOf(PaymentClient paymentClient) {
        return paymentClient.getBaseUrl();
    }
    private String baseUrl;
    private String merchantKey;
    private boolean testMode;
    static final String apiVersion;
    private boolean autoSubmit;
    static final String headerPrefix;
    static final String sdkName;
    private Map<String, String> extraParams;
    static final String language;
    static final String productionEnvironment;

    static {
        String[] table = new String[54];
        String encoded = "";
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
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            // every character is XORed with a key that repeats every five positions
            do {
                int keyIndex = position % 5;
                chars[position] = (char) (chars[position] ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 42 : 63 : 10 : 62 : 86));
                position++;
            } while (position < length);
            String decoded = new String(chars).intern();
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
                    break decoding;
                case 53:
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
        strings = table;
        merchantId = merchantIdValue;
        productionEnvironment = productionEnvironmentValue;
        headerPrefix = headerPrefixValue;
        sdkName = sdkNameValue;
        language = languageValue;
        apiVersion = apiVersionValue;
    }

    synchronized AliasResult createAliasRequest(Payment payment, AliasPaymentMethodCreditCard card, String aliasId) throws TechnicalException {
        AliasResult result;
        String base = this.getBaseUrl();
        String path = strings[7];
        String url = base + path;
        HashMap params = new HashMap(payment.getExtraParams());
        try {
            String aliasIdParam = strings[1];
            params.put(aliasIdParam, aliasId);
            String merchantKeyParam = strings[10];
            String merchantKeyValue = this.merchantKey;
            params.put(merchantKeyParam, merchantKeyValue);
            String amountParam = strings[11];
            String amountValue = Integer.toString(payment.getAmount());
            params.put(amountParam, amountValue);
            String currencyParam = strings[12];
            String currencyValue = payment.getCurrency();
            params.put(currencyParam, currencyValue);
            String monthParam = strings[3];
            String monthValue = PaymentRequestBuilder.formatNumber(card.getExpiryDateMonth());
            params.put(monthParam, monthValue);
            String yearParam = strings[13];
            String yearValue = PaymentRequestBuilder.toTwoDigitYear(card.getExpiryDateYear());
            params.put(yearParam, yearValue);
            String apiVersionParam = strings[4];
            String apiVersionValue = PaymentClient.apiVersion;
            params.put(apiVersionParam, apiVersionValue);
            String languageParam = strings[9];
            String languageValue = PaymentClient.language;
            params.put(languageParam, languageValue);
            String testModeParam = strings[6];
            String testModeValue = (this.testMode) ? strings[2] : strings[8];
            params.put(testModeParam, testModeValue);
            params.putAll(this.extraParams);
            if (this.autoSubmit) {
                String autoSubmitParam = strings[5];
                String autoSubmitValue = strings[2];
                params.put(autoSubmitParam, autoSubmitValue);
            }
            Map multiMap = this.toMultiMap(params);
            String encoding = strings[0];
            result = new AliasResult(url, multiMap, encoding);
        } catch(TechnicalException technicalException) {
            throw technicalException;
        }
        return result;
    }

    synchronized AliasResult buildPaymentRequest(Payment payment, PaymentOptions options, Collection<PaymentMethod> paymentMethods, String referenceId) {
        AliasResult result;
        boolean flag = PaymentProcess.flag;
        String base = this.getBaseUrl();
        String path = strings[31];
        String url = base + path;
        PaymentMethod singleMethod = null;
        if (paymentMethods != null) {
            int count = paymentMethods.size();
            if (count == 1) {
                singleMethod = paymentMethods.iterator().next();
                if (flag) {
                    PaymentMethod.strictChecks = PaymentMethod.strictChecks != true;
                    singleMethod = null;
                }
            } else {
                singleMethod = null;
            }
        }
        HashMap params = new HashMap(payment.getExtraParams());
        try {
            String merchantKeyParam = strings[10];
            String merchantKeyValue = this.merchantKey;
            params.put(merchantKeyParam, merchantKeyValue);
            String amountParam = strings[11];
            String amountValue = Integer.toString(payment.getAmount());
            params.put(amountParam, amountValue);
            String currencyParam = strings[12];
            String currencyValue = payment.getCurrency();
            params.put(currencyParam, currencyValue);
            String referenceParam = strings[38];
            String referenceValue = payment.getReferenceNumber();
            params.put(referenceParam, referenceValue);
            String referenceIdParam = strings[50];
            params.put(referenceIdParam, referenceId);
            String apiVersionParam = strings[33];
            String apiVersionValue = PaymentClient.apiVersion;
            params.put(apiVersionParam, apiVersionValue);
            String merchantIdParam = strings[45];
            String merchantIdValue = PaymentClient.merchantId;
            params.put(merchantIdParam, merchantIdValue);
            String languageParam = strings[9];
            String languageValue = PaymentClient.language;
            params.put(languageParam, languageValue);
        } catch(NumberFormatException numberFormatException) {
            throw numberFormatException;
        }
        try {
            if (options.isAutoSettlement()) {
                String settlementParam = strings[39];
                String settlementValue = strings[34];
                params.put(settlementParam, settlementValue);
                if (flag) {
                    String flaggedParam = strings[39];
                    String flaggedValue = strings[41];
                    params.put(flaggedParam, flaggedValue);
                }
            } else {
                String settlementParam = strings[39];
                String settlementValue = strings[41];
                params.put(settlementParam, settlementValue);
            }
            String testModeParam = strings[6];
            String testModeValue = (this.testMode) ? strings[2] : strings[8];
            params.put(testModeParam, testModeValue);
            params.putAll(this.extraParams);
        } catch(NumberFormatException numberFormatException) {
            throw numberFormatException;
        }

        String description = payment.getDescription();
        if (description != null) {
            String descriptionParam = strings[30];
            String descriptionValue = payment.getDescription();
            params.put(descriptionParam, descriptionValue);
        }
        if (this.autoSubmit) {
            String autoSubmitParam = strings[5];
            String autoSubmitValue = strings[2];
            params.put(autoSubmitParam, autoSubmitValue);
        }
        if (options.isAliasOnly()) {
            String aliasOnlyParam = strings[49];
            String aliasOnlyValue = strings[2];
            params.put(aliasOnlyParam, aliasOnlyValue);
        }
        String easypayTitle = options.getEasypayTitle();
        if (easypayTitle != null) {
            String titleParam = strings[51];
            String titleValue = options.getEasypayTitle();
            params.put(titleParam, titleValue);
        }
        String easypayDescription = options.getEasypayDescription();
        if (easypayDescription != null) {
            String easypayDescriptionParam = strings[32];
            String easypayDescriptionValue = options.getEasypayDescription();
            params.put(easypayDescriptionParam, easypayDescriptionValue);
        }
        String easypayPaymentInfo = options.getEasypayPaymentInfo();
        if (easypayPaymentInfo != null) {
            String paymentInfoParam = strings[48];
            String paymentInfoValue = options.getEasypayPaymentInfo();
            params.put(paymentInfoParam, paymentInfoValue);
        }
        RequestCustomizer details = options.getDetails();
        if (details == null) {
            if (singleMethod != null && singleMethod.getType() == PaymentMethodType.SWISSBILLING) {
                throw new IllegalStateException(strings[46]);
            }
        } else {
            details.applyTo(params);
        }
        if (singleMethod instanceof AliasPaymentMethod) {
            AliasPaymentMethod aliasMethod = (AliasPaymentMethod) singleMethod;
            String aliasParam = strings[35];
            String aliasValue = aliasMethod.getAlias();
            params.put(aliasParam, aliasValue);
            if (flag && options.isRecurringPayment()) {
                String recurringFlagParam = strings[47];
                String recurringFlagValue = strings[2];
                params.put(recurringFlagParam, recurringFlagValue);
                String recurringModeParam = strings[44];
                String recurringModeValue = strings[40];
                params.put(recurringModeParam, recurringModeValue);
                PaymentOptions defaults = new PaymentOptions();
                if (options.isDisplayShippingDetails() != defaults.isDisplayShippingDetails()) {
                    String shippingParam = strings[37];
                    String shippingValue;
                    if (options.isDisplayShippingDetails()) {
                        shippingValue = strings[2];
                    } else {
                        shippingValue = strings[8];
                    }
                    params.put(shippingParam, shippingValue);
                }
            }
        } else if (options.isRecurringPayment()) {
            String recurringFlagParam = strings[47];
            String recurringFlagValue = strings[2];
            params.put(recurringFlagParam, recurringFlagValue);
            String recurringModeParam = strings[44];
            String recurringModeValue = strings[40];
            params.put(recurringModeParam, recurringModeValue);
            PaymentOptions defaults = new PaymentOptions();
            if (options.isDisplayShippingDetails() != defaults.isDisplayShippingDetails()) {
                String shippingParam = strings[37];
                String shippingValue;
                if (options.isDisplayShippingDetails()) {
                    shippingValue = strings[2];
                } else {
                    shippingValue = strings[8];
                }
                params.put(shippingParam, shippingValue);
            }
        }
        String fixedParam = strings[43];
        String fixedValue = strings[36];
        params.put(fixedParam, fixedValue);
        Map multiMap = this.toMultiMap(params);
        if (paymentMethods != null) {
            Iterator<PaymentMethod> iterator = paymentMethods.iterator();
            if (flag || iterator.hasNext()) {
                do {
                    PaymentMethod method = iterator.next();
                    String selectionParam = strings[42];
                    String identifier = method.getType().getIdentifier();
                    this.addMapping(multiMap, selectionParam, identifier);
                } while(iterator.hasNext());
            }
        }
        String encoding = strings[0];
        result = new AliasResult(url, multiMap, encoding);
        return result;
    }

    static Integer extractInteger(String response) {
        Integer result = null;
        Matcher outerMatcher = Pattern.compile(strings[28], 10).matcher(response);
        String outerGroup = (outerMatcher.find()) ? outerMatcher.group(1) : null;
        String number = null;
        if (outerGroup != null) {
            Matcher innerMatcher = Pattern.compile(strings[23], 10).matcher(outerGroup);
            String innerGroup = (innerMatcher.find()) ? innerMatcher.group(1) : null;
            number = innerGroup;
        } else {
            number = null;
        }
        if (number != null) {
            try {
                result = Integer.parseInt(number);
            } catch(NumberFormatException numberFormatException) {
                // not a number: no value is returned
            }
        }
        return result;
    }

    AuthorizationResponse sendAliasAuthorization(PaymentOptions options, String reference, String alias) throws NetworkException, BusinessException, TechnicalException {
        AuthorizationResponse response;
        try {
            String base = this.getBaseUrl();
            String path = strings[29];
            String address = base + path;
            URL url = new URL(address);
            Map<String, String> params = this.extraParams;
            String key = this.merchantKey;
            String request = PaymentRequestBuilder.buildReferenceRequest(params, key, options, reference, alias);
            response = PaymentRequestBuilder.parseTransactionInfo(HttpUtils.readStreamUtf8(HttpUtils.postRequest(url, strings[15], request.getBytes(strings[0]))));
        } catch(MalformedURLException malformedURLException) {
            String message = strings[17];
            throw new TechnicalException(message, malformedURLException);
        } catch(IOException ioException) {
            String message = strings[17];
            throw new NetworkException(message, ioException);
        } catch(RuntimeException runtimeException) {
            runtimeException.printStackTrace();
            StringBuilder builder = new StringBuilder(strings[14]);
            String detail = runtimeException.getMessage();
            builder.append(detail);
            throw new TechnicalException(builder.toString());
        }
        return response;
    }

    AliasResponse sendRegistration(String alias, String currency) throws NetworkException, BusinessException, TechnicalException {
        AliasResponse response;
        try {
            String base = this.getBaseUrl();
            String path = strings[26];
            String address = base + path;
            URL url = new URL(address);
            Map<String, String> params = this.extraParams;
            String key = this.merchantKey;
            String request = PaymentRequestBuilder.buildAliasRequest(params, key, alias, currency);
            response = PaymentRequestBuilder.parseCheckResponse(HttpUtils.readStreamUtf8(HttpUtils.postRequest(url, strings[15], request.getBytes(strings[0]))));
        } catch(MalformedURLException malformedURLException) {
            String message = strings[25];
            throw new TechnicalException(message, malformedURLException);
        } catch(IOException ioException) {
            String message = strings[25];
            throw new NetworkException(message, ioException);
        } catch(RuntimeException runtimeException) {
            StringBuilder builder = new StringBuilder(strings[24]);
            String detail = runtimeException.getMessage();
            builder.append(detail);
            throw new TechnicalException(builder.toString());
        }
        return response;
    }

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

    void initialize() throws SSLException {
        try {
            String activeParam = strings[21];
            String activeValue = strings[2];
            this.extraParams.put(activeParam, activeValue);
            CertificatePinner.pinCertificates(this.baseUrl, sdkName);
        } catch(RuntimeException runtimeException) {
            throw new NetworkException(runtimeException.getMessage(), runtimeException);
        }
    }

    void submitAsync(Payment payment, String aliasId) {
        AsyncSubmitter submitter = new AsyncSubmitter(this, payment, aliasId);
        submitter.start();
    }

    AliasInfo registerCreditCard(PaymentMethodCreditCard card) throws NetworkException, BusinessException, TechnicalException {
        AliasInfo result;
        try {
            Map<String, String> params = this.extraParams;
            String key = this.merchantKey;
            String request = PaymentRequestBuilder.buildCreditCardRequest(params, key, card);
            String encoding = strings[0];
            byte[] body = request.getBytes(encoding);
            result = this.sendRequest(body);
        } catch(IOException ioException) {
            String message = strings[27];
            throw new TechnicalException(message, ioException);
        }
        return result;
    }

    private AliasInfo sendRequest(byte[] body) throws NetworkException, BusinessException, TechnicalException {
        AliasInfo result;

        try {
            String base = this.getBaseUrl();
            String path = strings[20];
            String address = base + path;
            URL url = new URL(address);
            String contentType = strings[15];
            result = PaymentRequestBuilder.parseSimpleResponse(HttpUtils.readStreamUtf8(HttpUtils.postRequest(url, contentType, body)));
        } catch(MalformedURLException malformedURLException) {
            String message = strings[19];
            throw new TechnicalException(message, malformedURLException);
        } catch(IOException ioException) {
            String message = strings[19];
            throw new NetworkException(message, ioException);
        } catch(RuntimeException runtimeException) {
            StringBuilder builder = new StringBuilder(strings[18]);
            String detail = runtimeException.getMessage();
            builder.append(detail);
            throw new TechnicalException(builder.toString());
        }
        return result;
    }

    AuthorizationResponse sendAuthorizeWithAlias(PaymentOptions options, String aliasId, Payment payment, AliasPaymentMethod method, String cvv) throws NetworkException, BusinessException, TechnicalException {
        AuthorizationResponse response;
        try {
            String base = this.getBaseUrl();
            String path = strings[16];
            String address = base + path;
            URL url = new URL(address);
            Map<String, String> params = this.extraParams;
            String request = PaymentRequestBuilder.buildAliasPaymentRequest(params, aliasId, options, payment, method, cvv);
            response = PaymentRequestBuilder.parseTransactionInfo(HttpUtils.readStreamUtf8(HttpUtils.postRequest(url, strings[15], request.getBytes(strings[0]))));
        } catch(MalformedURLException malformedURLException) {
            String message = strings[17];
            throw new TechnicalException(message, malformedURLException);
        } catch(IOException ioException) {
            String message = strings[17];
            throw new NetworkException(message, ioException);
        } catch(RuntimeException runtimeException) {
            StringBuilder builder = new StringBuilder(strings[14]);
            String detail = runtimeException.getMessage();
            builder.append(detail);
            throw new TechnicalException(builder.toString());
        }
        return response;
    }

    AliasInfo sendStoredCard(String cardNumber) throws NetworkException, BusinessException, TechnicalException {
        AliasInfo result;
        try {
            Map<String, String> params = this.extraParams;
            String key = this.merchantKey;
            String request = PaymentRequestBuilder.buildSignedRequest(params, key, cardNumber);
            String encoding = strings[0];
            byte[] body = request.getBytes(encoding);
            result = this.sendRequest(body);
        } catch(IOException ioException) {
            String message = strings[27];
            throw new TechnicalException(message, ioException);
        }
        return result;
    }

    static String extractValue(String response) {
        String result = null;
        Matcher outerMatcher = Pattern.compile(strings[22], 10).matcher(response);
        if (outerMatcher.find()) {
            String outerGroup = outerMatcher.group(1);
            Matcher innerMatcher = Pattern.compile(strings[23], 10).matcher(outerGroup);
            String innerGroup = (innerMatcher.find()) ? innerMatcher.group(1) : null;
            result = innerGroup;
        } else {
            result = null;
        }
        return result;
    }

    synchronized void setBaseUrl(String url) {
        String production = productionEnvironment;
        boolean notProduction = (production.equals(url)) != true;
        this.testMode = notProduction;
        String suffix = "";
        if (!url.endsWith(suffix)) {
            StringBuilder builder = new StringBuilder(url);
            String withSuffix = builder.append(suffix).toString();
            url = withSuffix;
        }
        this.baseUrl = url;
    }

    DetailedResponse sendTransactionStatus(Payment payment, PaymentOptions options) throws NetworkException, BusinessException, TechnicalException {
        DetailedResponse response;
        try {
            String base = this.getBaseUrl();
            String path = strings[16];
            String address = base + path;
            URL url = new URL(address);
            Map params = this.extraParams;
            String request = PaymentRequestBuilder.buildPaymentRequest((Map<String, String>)params, payment, options);
            String contentType = strings[15];
            String encoding = strings[0];
            response = PaymentRequestBuilder.parseDetailedResponse(HttpUtils.readStreamUtf8(HttpUtils.postRequest(url, contentType, request.getBytes(encoding))));
        } catch(MalformedURLException malformedURLException) {
            String message = strings[53];
            throw new TechnicalException(message, malformedURLException);
        } catch(IOException ioException) {
            String message = strings[53];
            throw new NetworkException(message, ioException);
        } catch(RuntimeException runtimeException) {
            StringBuilder builder = new StringBuilder(strings[52]);
            String detail = runtimeException.getMessage();
            builder.append(detail);
            throw new TechnicalException(builder.toString());
        }
        return response;
    }

    private void addMapping(Map<String, List<String>> map, String key, String value) {
        List list = map.get(key);
        if (list == null) {
            list = new ArrayList();
            map.put(key, list);
        }
        list.add(value);
    }

    PaymentClient(Map<String, String> extraParams, String merchantKey, String baseUrl, boolean autoSubmit) {
        this.extraParams = extraParams;
        this.merchantKey = merchantKey;
        this.setBaseUrl(baseUrl);
        this.autoSubmit = autoSubmit;
    }

    private synchronized String getBaseUrl() {
        return this.baseUrl;
    }
}
