/*
 * Represents a node in a location tree: its own id and name, its parent's id and name, a level,
 * and a list of child nodes. It also has a childrenVisible flag that starts false. Setters return
 * this for chaining. clone delegates to Object.clone, so a copy is shallow and shares childrenList
 * with the original, and changes to that list through either node show in both.
 */
package cn.com.vallavio.common.android.common.model;

import java.util.ArrayList;

public class Location implements Cloneable {
    private String parentId;
    private String parentName;
    private String id;
    private String name;
    private ArrayList<Location> childrenList;
    private boolean childrenVisible = false;
    private int level;

    public String getName() {
        return name;
    }

    public Location setName(String name) {
        this.name = name;
        return this;
    }

    public String getId() {
        return id;
    }

    public Location setId(String id) {
        this.id = id;
        return this;
    }

    public ArrayList<Location> getChildrenList() {
        return childrenList;
    }

    public Location setChildrenList(ArrayList<Location> childrenList) {
        this.childrenList = childrenList;
        return this;
    }

    public boolean isChildrenVisible() {
        return childrenVisible;
    }

    public Location setChildrenVisible(boolean childrenVisible) {
        this.childrenVisible = childrenVisible;
        return this;
    }

    public int getLevel() {
        return level;
    }

    public Location setLevel(int level) {
        this.level = level;
        return this;
    }

    public String getParentId() {
        return parentId;
    }

    public Location setParentId(String parentId) {
        this.parentId = parentId;
        return this;
    }
    public String getParentName() {
		return parentName;
	}
    public Location setParentName(String parentName) {
		this.parentName = parentName;
		return this;
	}

    @Override
    public String toString() {
        // Omits parentId, parentName and the children, so printing a node does not walk the tree.
        return "name = " + this.name + ", id = " + this.id + ", level = " + level + ", childrenVisible = " + childrenVisible;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
