package com.tencent.ysdk.shell.module;

/**
 * Marks a class that ModuleManager creates and hands out by name.
 */
public interface Module {
}
