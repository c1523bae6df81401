/*
 * Plain holder pairing a name with a list of ItemEntry values; setItems stores the given list
 * itself.
 */
package CalroLix;

import java.util.List;

class NamedItemList {
    private String name;
    private List<ItemEntry> items;

    public List<ItemEntry> getItems() {
        return items;
    }

    public void setItems(List<ItemEntry> items) {
        this.items = items;
    }
    	public String getName() {
    		return name;
    	}
    	public void setName(String name) {
    		this.name = name;
    	}
}
