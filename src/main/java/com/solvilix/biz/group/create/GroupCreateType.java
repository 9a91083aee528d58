/*
 * Lists the three kinds of group that can be created, each shown by its Chinese label.
 */
package com.solvilix.biz.group.create;

public enum GroupCreateType {

    /**
     * 创建公开小组
     */
    CREATE_PUBLIC_GROUP,

    /**
     * 创建私密小组
     */
    CREATE_PRIVATE_GROUP,

    /**
     * 创建班级
     */
    CREATE_CLASS_GROUP;

    private static String[] labels = {"创建公开小组", "创建私密小组", "创建班级"};

    public static GroupCreateType fromIndex(int index) {
        // Any index outside 0 to 2, such as -1 or 3, falls back to CREATE_PUBLIC_GROUP.
        return index >= 0 && index <= 2 ? values()[index] : CREATE_PUBLIC_GROUP;
    }

    @Override
    public String toString() {
        // Indexed by ordinal, so labels must stay in the declaration order.
        return labels[ordinal()];
    }
}
