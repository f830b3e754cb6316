/*
 * Holds a user profile: id, portrait, name, gender, age, height, work, salary, city and interest,
 * plus a liked flag and a display distance chosen on first use. Identity rests on the id alone:
 * compareTo orders by id text, and equals and hashCode follow the same rule. getMsgUser turns the
 * profile into the messaging library's UserInfo.
 */
package plugin.im.entity.entity.data.entity;

import android.net.Uri;
import android.text.TextUtils;

import io.rong.imlib.model.UserInfo;

import java.util.Random;

public class InfoEntity implements Comparable<InfoEntity> {

	protected String id;
	protected String portrait;
	protected String name;
	protected int gender;
	
	protected String age;
	protected int height;
	
	protected String work;
	protected String salary;
	protected String city;
	private String interest;
	
	private boolean liked = false;
	private float distance = 0;

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getPortrait() {
		return portrait;
	}
	
	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getGender() {
		return gender;
	}
	
	public void setGender(int gender) {
		this.gender = gender;
	}
	
	/**
	 * Even values give 女 and odd values give 男, so 0 and 2 both read as 女. A negative odd value
	 * leaves a remainder of -1, not 0, and so gives 男.
	 */
	public String getGenderString() {
		return gender%2==0?"女":"男";
	}
	
	public String getAge() {
		return age;
	}
	
	public void setAge(String age) {
		this.age = age;
	}
	
	public int getHeight() {
		return height;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	public String getWork() {
		return work;
	}
	
	public void setWork(String work) {
		this.work = work;
	}
	
	public String getSalary() {
		return salary;
	}
	
	public void setSalary(String salary) {
		this.salary = salary;
	}
	
	public String getCity() {
		return city;
	}
	
	public void setCity(String city) {
		this.city = city;
	}

	public String getInsterest() {
		return interest;
	}

	public void setInsterest(String interest) {
		this.interest = interest;
	}

	/**
	 * The portrait is used as stored, with no relative-path resolution as in CacheData.getUser. An
	 * empty portrait leaves the Uri null.
	 */
	public UserInfo getMsgUser() {

		UserInfo user = new UserInfo(id, name, null);
		if (!TextUtils.isEmpty(portrait)){
			user.setPortraitUri(Uri.parse(portrait));
		}
		return user;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public boolean isLiked() {
		return liked;
	}

	/**
	 * The distance is picked once, from 1.5 to 6.4 in steps of 0.1, and kept for later calls. If
	 * nextInt gives 25, the distance is 1.5 + 2.5 = 4.0 and the text is "4.0km以外".
	 */
	public String getDistanceKm() {
		if (this.distance == 0){
			this.distance = 1.5f + new Random().nextInt(50)/10f;
		}
		return this.distance + "km以外";
	}

	/**
	 * Ids are compared as strings, so "100" sorts before "99". A null id counts as empty. When
	 * both ids are empty the result is 1 from either side, so two such entities are equal only if
	 * they are the same object.
	 */
	@Override
	public int compareTo(InfoEntity infoEntity) {
		if (infoEntity == null || TextUtils.isEmpty(infoEntity.id)){
			return 1;
		}else if (TextUtils.isEmpty(id)) {
			return -1;
		}else {
			return id.compareTo(infoEntity.id);
		}
	}

	/**
	 * Entries match by id, as compareTo does, so lists find the same user again through contains.
	 */
	@Override
	public boolean equals(Object o) {
		return o == this || o instanceof InfoEntity && compareTo((InfoEntity) o) == 0;
	}

	@Override
	public int hashCode() {
		// Hashes the id only, in line with equals. A null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}
}
