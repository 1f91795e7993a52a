/*
 * Describes one contact group for display: its name, how many contacts it holds, and the account
 * label, name and type it belongs to, plus the id and flags inherited from BaseItem. toString
 * gives the short label, e.g. name "Family" with 4 contacts yields "Family (4)", while describe
 * lists every field.
 */
package app.core;

public class ContactGroupData extends BaseItem {
	
	private String groupName;
	private int contactCount;
	private String accountLabel;
	private String accountName;
	private String accountType;
	
	public ContactGroupData() {
	}

	public String getAccountLabel() {
		return accountLabel;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getAccountType() {
		return accountType;
	}

	/**
	 * Lists every field on one line, including the inherited id and showGroupName, for diagnostic
	 * output.
	 */
	public String describe() {
		return "ContactGroupData group_name=" + groupName + 
			" contactCount=" + contactCount + " id=" + id + 
			" accountLabelString=" + accountLabel +
			" showGroupName" + showGroupName + 
			" accountName=" + accountName +
			" accountType=" + accountType;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setAccountLabel(String accountLabel) {
		this.accountLabel = accountLabel;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public void setContactCount(int contactCount) {
		this.contactCount = contactCount;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	@Override
	public String toString() {
		// A group whose name was never set prints as "null (0)", since the count defaults to 0.
		return groupName + " (" + contactCount + ")";
	}
	
	
}
