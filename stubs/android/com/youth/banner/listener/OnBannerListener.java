// Stand-in for the banner library's page-tap listener (com.youth.banner 1.4).
package com.youth.banner.listener;

public interface OnBannerListener {
    /** @param position 0-based index of the tapped page */
    void OnBannerClick(int position);
}
