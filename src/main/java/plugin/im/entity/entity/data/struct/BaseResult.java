package plugin.im.entity.entity.data.struct;

/**
 * The status every server answer carries: code 0 is success, msg tells why not.
 */
public class BaseResult {
    private int code = -1;
    private String msg;

    public boolean isRequestOk() {
        return code == 0;
    }

    public String getErr() {
        return msg == null ? "" : msg;
    }
}
