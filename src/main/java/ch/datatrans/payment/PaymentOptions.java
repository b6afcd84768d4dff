package ch.datatrans.payment;

/**
 * A payment options provider.
 * 
 */
public class PaymentOptions {

    private boolean aliasOnly = false;

    private boolean autoSettlement = false;

    private boolean certificatePinning = false;

    private boolean defaultEnabled = true;

    private boolean displayShippingDetails = true;

    private boolean recurringPayment = false;

    private SwissBillingDetails details;

    private String easypayDescription;

    private String easypayPaymentInfo;

    private String easypayTitle;

    protected PaymentOptions() {
    }

    protected SwissBillingDetails getDetails() {
        return details;
    }

    public String getEasypayDescription() {
        return easypayDescription;
    }

    public String getEasypayPaymentInfo() {
        return easypayPaymentInfo;
    }

    public String getEasypayTitle() {
        return easypayTitle;
    }

    public boolean isAliasOnly() {
        return aliasOnly;
    }

    public boolean isAutoSettlement() {
        return autoSettlement;
    }

    public boolean isCertificatePinning() {
        return certificatePinning;
    }

    public boolean isDisplayShippingDetails() {
        return displayShippingDetails;
    }

    public boolean isRecurringPayment() {
        return recurringPayment;
    }

    protected void setDetails(SwissBillingDetails details) {
        this.details = details;
    }

    /**
     * @param autoSettlement if <code>true</code>, the payments will be settled automatically.
     */
    public void setAutoSettlement(boolean autoSettlement) {
        this.autoSettlement = autoSettlement;
    }

    /**
     * @param certificatePinning if <code>true</code>, the server certificate is checked against the pinned hashes.
     */
    public void setCertificatePinning(boolean certificatePinning) {
        this.certificatePinning = certificatePinning;
    }

    /**
     * @param description the Easypay description.
     */
    public void setEasypayDescription(String description) {
        this.easypayDescription = description;
    }

    /**
     * @param paymentInfo the Easypay payment information.
     */
    public void setEasypayPaymentInfo(String paymentInfo) {
        this.easypayPaymentInfo = paymentInfo;
    }

    /**
     * @param title the Easypay title.
     */
    public void setEasypayTitle(String title) {
        this.easypayTitle = title;
    }

    /**
     * @param display if <code>true</code>, the shipping details will be displayed.
     */
    public void setDisplayShippingDetails(boolean display) {
        this.displayShippingDetails = display;
    }

    void setAliasOnly(boolean storeAlias) {
        this.aliasOnly = storeAlias;
    }

    /**
     * @param recurringPayment marks the payment as recurring.
     */
    public void setRecurringPayment(boolean recurringPayment) {
        this.recurringPayment = recurringPayment;
    }
}
