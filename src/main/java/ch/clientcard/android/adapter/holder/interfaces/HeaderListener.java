package ch.clientcard.android.adapter.holder.interfaces;

/**
 * Actions of the company header row that the hosting screen handles.
 */
public interface HeaderListener {
    void clickPhone(String phone);

    void clickMap();

    /**
     * The only action that names a location; the others take nothing or a phone number.
     */
    void openHours(String locationId);

    void openAddress();
}
