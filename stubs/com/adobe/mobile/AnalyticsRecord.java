// Part of the stand-in for the analytics SDK (com.adobe.mobile), which no registry serves here: in
// place of sending hits to a collection server, it records them in memory for code to read back.
package com.adobe.mobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AnalyticsRecord {
    /** One call the SDK received: kind is state, action, media.open, media.play, media.stop, media.close or referrer. */
    public static final class Hit {
        public final String kind;
        public final String name;
        public final Map<String, Object> data;

        Hit(String kind, String name, Map<String, Object> data) {
            this.kind = kind;
            this.name = name;
            this.data = Collections.unmodifiableMap(data != null ? new HashMap<>(data) : new HashMap<String, Object>());
        }

        @Override
        public String toString() {
            return kind + " " + name + " " + data;
        }
    }

    private static final List<Hit> _recorded = new ArrayList<>();
    private static final List<Hit> _held = new ArrayList<>();

    private AnalyticsRecord() {
    }

    /** The hits recorded while opted in, oldest first. */
    public static synchronized List<Hit> getHits() {
        return new ArrayList<>(_recorded);
    }

    public static synchronized void clear() {
        _recorded.clear();
        _held.clear();
    }

    public static String getPushIdentifier() {
        return Config.getPushIdentifier();
    }

    /** Records while opted in, holds while the status is unknown, drops while opted out. */
    static synchronized void add(String kind, String name, Map<String, Object> data) {
        switch (Config.getPrivacyStatus()) {
            case MOBILE_PRIVACY_STATUS_OPT_IN:
                _recorded.add(new Hit(kind, name, data));
                break;
            case MOBILE_PRIVACY_STATUS_UNKNOWN:
                _held.add(new Hit(kind, name, data));
                break;
            default:
                break;
        }
    }

    static synchronized void onPrivacyStatus(MobilePrivacyStatus status) {
        if (status == MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN) {
            _recorded.addAll(_held);
            _held.clear();
        } else if (status == MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT) {
            _held.clear();
        }
    }
}
