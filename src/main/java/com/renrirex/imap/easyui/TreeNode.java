/*
 * Holds one node of a display tree: an int ID, text, an open or closed state, a checked flag, an
 * icon class and an ordered list of child nodes. Callers build a hierarchy by creating nodes,
 * setting their fields and appending children with addChildren; GenerateHTML does this before
 * writing the tree out as JSON.
 */
package com.renrirex.imap.easyui;

import java.util.ArrayList;

public class TreeNode {

    public enum TreeNodeState {
        open,
        closed
    }

    private int _id;
    private String _text = "";
    private TreeNodeState _state;
    private boolean _checked;
    private String _iconCls = "";
    private ArrayList<TreeNode> _children;

    public TreeNode() {
        super();
        // Created here so addChildren works on a new node; getChildren hands out this same list,
        // so edits made through it change the node.
        this._children = new ArrayList<TreeNode>();
        this._state = TreeNodeState.open;
        this._checked = true;
    }

    public void addChildren(TreeNode child) {
        _children.add(child);
    }

    public boolean getChecked() {
        return _checked;
    }

    public ArrayList<TreeNode> getChildren() {
        return _children;
    }

    public String getIconCls() {
        return _iconCls;
    }

    public int getId() {
        return _id;
    }

    public TreeNodeState getState() {
        return _state;
    }

    public String getText() {
        return _text;
    }

    public void setChecked(boolean check) {
        this._checked = check;
    }

    public void setIconCls(String iconCls) {
        this._iconCls = iconCls;
    }

    public void setId(int id) {
        this._id = id;
    }

    public void setState(TreeNodeState state) {
        this._state = state;
    }

    public void setText(String displayText) {
        this._text = displayText;
    }
}
