// Stand-in for the analytics SDK's Media (com.adobe.mobile), which no registry serves here. Media
// calls go to AnalyticsRecord under the privacy status that Config keeps.
package com.adobe.mobile;

import java.util.HashMap;
import java.util.Map;

public final class Media {
    public interface MediaCallback<T> {
        void call(T item);
    }

    private Media() {
    }

    public static MediaSettings settingsWith(String name, double length, String playerName, String playerID) {
        MediaSettings settings = new MediaSettings();
        settings.name = name;
        settings.length = length;
        settings.playerName = playerName;
        settings.playerID = playerID;
        return settings;
    }

    /**
     * The callback is never called here, unlike the analytics SDK, which reports media state to
     * it; playerID, segmentByMilestones and completeCloseOffsetThreshold are not recorded.
     */
    public static void open(MediaSettings settings, MediaCallback callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("length", settings.length);
        data.put("playerName", settings.playerName);
        if (settings.milestones != null) {
            data.put("milestones", settings.milestones);
        }
        AnalyticsRecord.add("media.open", settings.name, data);
    }

    public static void play(String name, double offset) {
        AnalyticsRecord.add("media.play", name, offsetData(offset));
    }

    public static void stop(String name, double offset) {
        AnalyticsRecord.add("media.stop", name, offsetData(offset));
    }

    public static void close(String name) {
        AnalyticsRecord.add("media.close", name, null);
    }

    private static Map<String, Object> offsetData(double offset) {
        Map<String, Object> data = new HashMap<>();
        data.put("offset", offset);
        return data;
    }
}
