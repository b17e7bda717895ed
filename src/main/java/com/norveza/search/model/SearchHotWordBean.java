/*
 * Models a hot-words response: a status and message around a Data object, which wraps one
 * LiteNewSearchHomeDiscovery holding a resource status, a timestamp and a list of Hotwords
 * entries. Each entry carries the word text plus display and navigation fields. All types are
 * plain mutable beans with one setter and getter per field and no logic. Unset objects and the
 * list read as null, unset numbers as 0 and bigIcon as false, so callers walking from data down to
 * hotwords must check each level.
 */
package com.norveza.search.model;

import java.util.List;

public class SearchHotWordBean {

	private Data data;
	private String message;
	private int status;
	public void setData(Data data) {
		 this.data = data;
	}
	public Data getData() {
		 return data;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	public String getMessage() {
		return message;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	public int getStatus() {
		return status;
	}

/**
 * Single-field wrapper whose field shares its type's name, which Java allows because field and
 * type names are resolved separately.
 */
public static class Data {
	private LiteNewSearchHomeDiscovery LiteNewSearchHomeDiscovery;
	public void setLiteNewSearchHomeDiscovery(LiteNewSearchHomeDiscovery LiteNewSearchHomeDiscovery) {
		 this.LiteNewSearchHomeDiscovery = LiteNewSearchHomeDiscovery;
	}
	public LiteNewSearchHomeDiscovery getLiteNewSearchHomeDiscovery() {
		 return LiteNewSearchHomeDiscovery;
	}
}

/**
 * This timestamp belongs to the module as a whole; each Hotwords entry has its own timestamp, set
 * independently.
 */
public static class LiteNewSearchHomeDiscovery {
	private String resourceStatus;
	/**
	 * No default list is created, so this stays null until setHotwords is called.
	 */
	private List<Hotwords> hotwords;
	private long timestamp;
	public void setResourceStatus(String resourceStatus) {
		 this.resourceStatus = resourceStatus;
	}
	public String getResourceStatus() {
		 return resourceStatus;
	}

	public void setHotwords(List<Hotwords> hotwords) {
		 this.hotwords = hotwords;
	}
	public List<Hotwords> getHotwords() {
		 return hotwords;
	}

	public void setTimestamp(long timestamp) {
		 this.timestamp = timestamp;
	}
	public long getTimestamp() {
		 return timestamp;
	}

}

/**
 * One hot word. The boolean bigIcon is read through getBigIcon rather than an is-prefixed getter,
 * and jumpType and routeUrl are kept as the strings given.
 */
public static class Hotwords {
	private boolean bigIcon;
	private String routeUrl;
	private String words;
	private String moduleName;
	private String iconUrl;
	private int moduleId;
	private long timestamp;
	private String jumpType;
	public void setJumpType(String jumpType){this.jumpType = jumpType;}
	public String getJumpType(){return jumpType;}

	public void setBigIcon(boolean bigIcon) {
		 this.bigIcon = bigIcon;
	}
	public boolean getBigIcon() {
		 return bigIcon;
	}

	public void setRouteUrl(String routeUrl) {
		 this.routeUrl = routeUrl;
	}
	public String getRouteUrl() {
		 return routeUrl;
	}

	public void setWords(String words) {
		 this.words = words;
	}
	public String getWords() {
		 return words;
	}

	public void setModuleName(String moduleName) {
		 this.moduleName = moduleName;
	}
	public String getModuleName() {
		 return moduleName;
	}

	public void setIconUrl(String iconUrl) {
		 this.iconUrl = iconUrl;
	}
	public String getIconUrl() {
		 return iconUrl;
	}

	public void setModuleId(int moduleId) {
		 this.moduleId = moduleId;
	}
	public int getModuleId() {
		 return moduleId;
	}

	public void setTimestamp(long timestamp) {
		 this.timestamp = timestamp;
	}
	public long getTimestamp() {
		 return timestamp;
	}

}

}
