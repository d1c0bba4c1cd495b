/*
 * A mutable holder with one public field, content, which stays null until it is set.
 */
package com.tencent.ysdk.module.msgbox;

/** A message for the player; the icon's bubble shows its content. */
public class MsgItem {
    public String content;
}
