package com.lannovo.uisdk.bean.template.group;

import java.util.ArrayList;

/**
 * A group of a template being made: the replaceable media that share one picture (groupId; 0 or
 * less is no group), the fragments that show it, and its narrator flag (isNarrator, 0 or 1, set
 * from the group list's switch).
 */
public class GroupInfo {
    public final int groupId;
    public int isNarrator;
    public final ArrayList<GroupFragment> fragmentList = new ArrayList<>();

    public GroupInfo(int groupId) {
        this.groupId = groupId;
    }

    public void addFragment(GroupFragment fragment) {
        if (fragment != null) {
            fragmentList.add(fragment);
        }
    }

    public void setIsNarrator(int isNarrator) {
        this.isNarrator = isNarrator;
    }

    @Override
    public String toString() {
        return "GroupInfo{groupId=" + groupId + ", isNarrator=" + isNarrator + ", fragmentList=" + fragmentList.size() + '}';
    }
}
