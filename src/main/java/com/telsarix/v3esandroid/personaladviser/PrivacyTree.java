/*
 * In-memory form of the rule file: a version, a revision and lists of base and category entries.
 * Gson fills these fields by name in RuleParser.parse, and the key names in RuleConst match them.
 */
package com.telsarix.v3esandroid.personaladviser;

import com.telsarix.v3esandroid.personaladviser.rulemodel.base;
import com.telsarix.v3esandroid.personaladviser.rulemodel.category;

import java.util.ArrayList;

public class PrivacyTree {
	
	private String version;
	private String revision;
	private ArrayList<base> base;
	private ArrayList<category> category;
	
	public PrivacyTree(String ver, String rev, ArrayList<base> base, 
			ArrayList<category> category) {
		this.version = ver;
		this.revision = rev;
		// The constructor and the list setters copy the given list, so later changes to the
		// caller's list don't reach the tree; the getters return the stored list itself.
		this.base = new ArrayList<base>(base);
		this.category = new ArrayList<category>(category);
	}
	
	//////////////////// getter, setter ////////////////////
	public ArrayList<base> getBase() {
		return base;
	}

	public ArrayList<category> getCategory() {
		return category;
	}

	public String getRevision() {
		return revision;
	}

	public String getVersion() {
		return version;
	}

	public void setBase(ArrayList<base> base) {
		this.base = new ArrayList<base>(base);
	}

	public void setCategory(ArrayList<category> category) {
		this.category = new ArrayList<category>(category);
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	//////////////////// getter, setter ////////////////////
	

}
