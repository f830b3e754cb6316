/*
 * Holds one top-level address entry: a name, an integer type and a list of AddressJsonSub
 * children, each exposed through a plain getter and setter.
 */
package plugin.im.entity.entity.data;

import java.util.List;

public class AddressJsonRoot{
	
		private String name;
		private List<AddressJsonSub> sub;
		private int type;

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setSub(List<AddressJsonSub> sub) {
			this.sub = sub;
		}

		public List<AddressJsonSub> getSub() {
			return sub;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	
}
