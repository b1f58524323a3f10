package am.reblot.desktop;

import am.reblot.BuildConfig;
import am.reblot.utils.ShareService;

import com.badlogic.gdx.Gdx;

/**
 * The desktop's platform hooks: links open in the system browser and sharing puts the store link
 * on the clipboard. sendFbEvent is a stand-in for the analytics service: it only logs the event id.
 */
public class DesktopShareService implements ShareService {
    @Override
    public void openURI(String url) {
        Gdx.net.openURI(url);
    }

    @Override
    public void goMarket() {
        openURI(getStoreUrl());
    }

    @Override
    public String getStoreUrl() {
        return "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;
    }

    @Override
    public void share() {
        Gdx.app.getClipboard().setContents(getStoreUrl());
    }

    @Override
    public void sendFbEvent(int eventId) {
        Gdx.app.log("Event", String.valueOf(eventId));
    }
}
