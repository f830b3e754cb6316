/*
 * Each int field is read by Gson from the JSON key of the same name, and a missing key leaves 0.
 */
package plugin.im.entity.entity.data.struct;

/**
 * The push and pay switches of other/push/config.
 */
public class PushResult extends BaseResult {
    private int status;
    private int startTime;
    private int stopTime;
    private int platform;
    private int paySupport;
    /**
     * The JSON key is spelled vedio, so the field name must stay as written.
     */
    private int vedio;

    public int getStatus() {
        return status;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getStopTime() {
        return stopTime;
    }

    public int getPlatform() {
        return platform;
    }

    public int getPaySupport() {
        return paySupport;
    }

    public int getVedio() {
        return vedio;
    }
}
