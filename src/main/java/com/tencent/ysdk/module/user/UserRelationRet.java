/*
 * ret starts at -1 and persons starts as an empty Vector, so callers can iterate it without a null
 * check.
 */
package com.tencent.ysdk.module.user;

import java.util.Vector;

/**
 * The answer to a profile query: ret 0 on success, info_type 1 for the player's own profile.
 */
public class UserRelationRet {
    public int ret = -1;
    public int info_type;
    public Vector<PersonInfo> persons = new Vector<PersonInfo>();
}
