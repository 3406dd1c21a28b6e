// Stand-in for the analytics SDK's MediaSettings (com.adobe.mobile), which no registry serves here.
package com.adobe.mobile;

public class MediaSettings {
    public String name;
    public double length;
    public String playerName;
    public String playerID;
    public String milestones;
    public boolean segmentByMilestones;
    public int completeCloseOffsetThreshold;
}
