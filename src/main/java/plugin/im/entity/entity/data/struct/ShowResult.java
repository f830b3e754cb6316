package plugin.im.entity.entity.data.struct;

/**
 * user/show/status: whether the phone number and the WeChat id are shown to others.
 */
public class ShowResult extends BaseResult {
    private int phone_status;
    private int wechat_status;
    private String phone;

    public boolean showPhone() {
        return phone_status == 1;
    }

    public boolean showWechat() {
        return wechat_status == 1;
    }

    public String getPhone() {
        return phone;
    }
}
