package ch.datatrans.payment;

import java.util.Map;

/**
 * Adds its own parameters to a payment request.
 *
 */
interface RequestCustomizer {

    /**
     * Entries are added to params in place; Map.put replaces the value of an existing key.
     */
    void applyTo(Map<String, String> params);
}
