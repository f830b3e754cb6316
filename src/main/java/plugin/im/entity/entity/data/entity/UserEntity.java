/*
 * Extends InfoEntity with account data: tokens, background, a created value, wechat, pid, auth
 * status, phone and VIP and lollipop counters. Several fields have only getters here, so they are
 * filled from outside these methods. getAuth_status adjusts what it returns based on the inherited
 * gender, and useLollipop lowers the count without going below 0.
 */
package plugin.im.entity.entity.data.entity;

public class UserEntity extends InfoEntity{
	
	private String token;
	private String background;
	private int created = 0;
	private String rc_token;
	private String wechat;
	private String pid;
	/**
	 * Starts at -1 until a value is assigned.
	 */
	private int auth_status = -1;
	private String phone;

	private int vip_expire_time;
	private int lollipop;
	private int vip_level;
	private int topic_num;

	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}
	
	public int getRegist() {
		return created;
	}

	public String getRc() {
		return rc_token;
	}

	public void setRc(String rc) {
		this.rc_token = rc;
	}

	public String getWechat() {
		return wechat;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	/**
	 * Any other pairing, including the default -1, is returned unchanged.
	 */
	public int getAuth_status() {

		// gender 0 with status 0 is reported as 1
		if (super.gender == 0 && auth_status == 0){
			return 1;
		}else {
			return auth_status;
		}
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getExpire() {
		return vip_expire_time;
	}

	public int getLollipop() {
		return lollipop;
	}

	/**
	 * Lollipop 5 with use 3 leaves 2. A use equal to or greater than the count leaves 0.
	 */
	public void useLollipop(int use) {

		if (lollipop > use){
			lollipop = lollipop - use;
		}else {
			lollipop = 0;
		}
	}

	public int getVip_level() {
		return vip_level;
	}

	public int getTopic_num() {
		return topic_num;
	}

	public void setTopic_num(int topic_num) {
		this.topic_num = topic_num;
	}

}
