/**
 * Stand-in for Prebid Mobile (org.prebid.mobile.core), which no registry here serves. No bid ever
 * comes, so nothing is attached to an ad request.
 */
package org.prebid.mobile.core;

public class PrebidException extends Exception {
}
