/*
 * Named map from property names to values in a Hashtable; a null name or value makes setValue
 * throw NullPointerException.
 */
package unnamed;

import java.util.Hashtable;

public final class PropertyBag {
	public static int NOT_SET = -1;
	public String name;
	private Hashtable values;
	
	public PropertyBag(String name) {
		this.values = new Hashtable();
		this.name = name;
	}
	
	public final Object getValue(String name) {
		return this.values.get(name);
	}
	
	public final void setValue(String name, Object value) {
		this.values.put(name, value);
	}
}
