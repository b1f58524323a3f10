/*
 * Operations each platform implements: opening URIs, store access, sharing, numbered events.
 */
package am.reblot.utils;

public interface ShareService {
    void openURI(String url);
    void goMarket();
    String getStoreUrl();
    void share();
    void sendFbEvent(int eventId);
}
