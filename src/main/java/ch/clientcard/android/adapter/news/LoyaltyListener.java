/*
 * Callback that receives the loyalty model of a tapped row.
 */
package ch.clientcard.android.adapter.news;

public interface LoyaltyListener {
    void onItemClick(LoyaltyModel model);
}
