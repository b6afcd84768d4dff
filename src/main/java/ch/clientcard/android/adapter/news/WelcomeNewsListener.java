/*
 * Callback that receives the welcome model of a tapped row.
 */
package ch.clientcard.android.adapter.news;

public interface WelcomeNewsListener {
    void onItemClick(WelcomeNewsModel model);
}
