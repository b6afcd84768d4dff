/*
 * Back-stack hooks a fragment implements for resuming, closing and getPopBakStackTag.
 */
package org.soldalio.base.fragment;

public interface BaseFragmentNavigationInterface {

    void onResumeFromBackStack();

    void onClose();

    String getPopBakStackTag(String tag);
}
