/*
 * Holds a label and a list of strings; addItems merges strings into that list and skips any it
 * already holds.
 */
package com.telsarix.msgclient.parser;

import androidx.annotation.Nullable;

import java.util.List;

public class ParsedMessage {

	private String label = null;
	private List<String> items = null;
	
	/**
	 * The first call adopts the passed list as it is, duplicates included, so later merges add to
	 * that same list; later calls append only the strings it lacks.
	 */
	public void addItems(List<String> _items) {
		
		if (items == null) {
			
			setItems(_items);
			
		} else {
			
			for (String item : _items) {
				
				if (!items.contains(item)) {
					
					items.add(item);
				}
			}
		}
	}
	
	@Nullable public String getLabel() {
		return label;
	}
	
	@Nullable public List<String> getItems() {
		return items;
	}

	public void setLabel(String _label) {
		label = _label;
	}

	public void setItems(List<String> _items) {
		items = _items;
	}
	
}
