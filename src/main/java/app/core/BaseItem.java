/*
 * Holds the id and the selected, editable and show-group-name flags shared by list items; the
 * fields start at 0 and false until the setters change them.
 */
package app.core;

public abstract class BaseItem {
	protected long id;
	protected boolean selected;
	protected boolean showGroupName;
	protected boolean editable;

	public long getId() {
		return id;
	}

	public boolean isShowGroupName() {
		return showGroupName;
	}

	public boolean isEditable() {
		return editable;
	}

	
	public boolean isSelected() {
		return selected;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}


	public void setId(int id) {
		this.id = id;
	}


	public void setSelected(boolean selected) {
		this.selected = selected;
	}


	public void setShowGroupName(boolean showGroupName) {
		this.showGroupName = showGroupName;
	}
	


	
}
