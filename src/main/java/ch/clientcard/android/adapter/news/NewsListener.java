/*
 * Callback that receives the news model of a tapped row.
 */
package ch.clientcard.android.adapter.news;

public interface NewsListener{
    void onItemClick(NewsModel model);
}
