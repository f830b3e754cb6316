package plugin.im.entity.entity.data.struct;

/**
 * qiniu/token: the upload token and its deadline in epoch seconds.
 */
public class QnResult extends BaseResult {
    private String token;
    private int deadline;

    public String getToken() {
        return token;
    }

    public int getDeadline() {
        return deadline;
    }
}
