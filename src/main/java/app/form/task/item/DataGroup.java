/*
 * Builds a named list of ItemGroup objects from either a DOM element or a JSON object. loadXml
 * walks the direct ItemGroup children, reads their id, allowEdit, allowRemove, selected and action
 * attributes, then turns DataItem children into typed items and GroupDataItem children into nested
 * DataGroups by recursion. loadJson reads the same flags and hands the dataItems and
 * groupDataItems arrays to the group's own loadData and loadGroups. Neither loader clears
 * itemGroups, so a second call appends to the groups already loaded.
 */
package app.form.task.item;

import app.util.AppFiles;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DataGroup {
	public String name;
	public ArrayList<ItemGroup> itemGroups = new ArrayList<ItemGroup>();
	
	public void loadXml(Element ele){
		name = ele.getAttribute("name");
		NodeList list = ele.getChildNodes();
		
		// Only direct children are visited; text, comment and other non-element nodes are skipped,
		// and elements with any other tag name are ignored.
		for(int a = 0; a < list.getLength(); a++){
			if(list.item(a) instanceof Element == false) continue;
			
			Element child = (Element)list.item(a);
			if(child.getTagName().equals("ItemGroup") == false) continue;
			
			ItemGroup group = new ItemGroup();
			
			if(child.getNodeName().equals("ItemGroup") == false) throw new IllegalArgumentException(String.format("Task Item Group expects '%1$s' element, actual element name was %2$s","ItemGroup",child.getNodeName()));
			
			String el = child.getAttribute("id");
			// With no id attribute the group keeps its default itemId; non-numeric text makes
			// parseInt throw NumberFormatException.
			if(el != null && el.isEmpty() == false) group.itemId = Integer.parseInt(el);
			
			// DOM returns an empty string for a missing attribute
			el = child.getAttribute("allowEdit");
			// A missing or empty attribute means true, while any text other than "true" (any
			// case), such as "yes", gives false.
			group.allowEdit = el == null || el.isEmpty() ? true : Boolean.parseBoolean(el);
			
			el = child.getAttribute("allowRemove");
			group.allowRemove = el == null || el.isEmpty() ? true : Boolean.parseBoolean(el);
			
			el = child.getAttribute("selected");
			group.selected = el == null ? false : Boolean.parseBoolean(el);
			
			el = child.getAttribute("action");
			if(AppFiles.isNullOrEmpty(el) == false) {
				// valueOf needs the exact constant name, for example "Update"; any other text
				// throws IllegalArgumentException.
				group.action = ItemGroup.ItemAction.valueOf(el);
			}
			
			NodeList childList = child.getChildNodes();
			for(int b = 0; b < childList.getLength(); b++){
				if(childList.item(b) instanceof Element == false) continue;
				
				Element chxChild = (Element)childList.item(b);
				if(chxChild.getTagName().equals("DataItem")){
					// The type attribute chooses the DataItem subclass, and that item then reads
					// the rest of its own element.
					DataItem item = DataItem.forTypeName(chxChild.getAttribute("type"));
					item.loadXml(chxChild);
					group.dataItems.add(item);
				}else if(chxChild.getTagName().equals("GroupDataItem")){
					DataGroup chxgroup = new DataGroup();
					chxgroup.loadXml(chxChild);
					group.groups.add(chxgroup);
				}
			}
			itemGroups.add(group);
		}
	}

	public void loadJson(JSONObject jsonObject) throws JSONException {
		// An explicit JSON null gives a Java null rather than the text "null"; a missing key gives
		// optString's empty string.
		name = JSONObject.NULL.equals(jsonObject.opt("name")) ? null : jsonObject.optString("name");
		JSONArray array = jsonObject.optJSONArray("itemGroups");
		if(array == null) return;
		
		for(int a = 0; a < array.length(); a++){
			JSONObject item = array.optJSONObject(a);
			if(item == null) continue;
			ItemGroup group = new ItemGroup();

			if(item.has("id")){
				group.itemId = item.optInt("id", 0);
			}
			if(item.has("allowEdit")){
				// A key that is present but cannot be read as true gives false, whereas an absent
				// key gives true.
				group.allowEdit = item.optBoolean("allowEdit", false);
			} else group.allowEdit = true;
			if(item.has("allowRemove")){
				group.allowRemove = item.optBoolean("allowRemove", false);
			} else group.allowRemove = true;
			if(item.has("selected")){
				group.selected = item.optBoolean("selected", false);
			} else group.selected = false;
			if(item.has("action")){
				group.action = ItemGroup.ItemAction.valueOf(item.get("action").toString());
			}
			
			group.dataItems.clear();
			group.groups.clear();
			// dataItems is required for every group object, while groupDataItems below is
			// optional.
			JSONArray subArray = item.getJSONArray("dataItems");
			if(subArray == null) throw new IllegalArgumentException("The given JSON object does not contain an array named dataItems");
			group.loadData(subArray);
			
			if(item.has("groupDataItems")){
				subArray = item.getJSONArray("groupDataItems");
				if(subArray != null) group.loadGroups(subArray);
			}
			itemGroups.add(group);
		}
	}
}
