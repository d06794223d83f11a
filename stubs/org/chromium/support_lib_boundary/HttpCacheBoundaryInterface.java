/*
 * Stand-in for the Chromium WebView boundary interface of a profile's HTTP cache, which comes only
 * inside androidx.webkit's AAR and can't be had in this build.
 */
package org.chromium.support_lib_boundary;

public interface HttpCacheBoundaryInterface {
    void setQuotaBytes(long quotaBytes);

    long getQuotaBytes();

    long getDefaultQuotaBytes();
}
