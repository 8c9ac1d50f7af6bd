/*
 * Holds one compile-time boolean flag, fixed at true.
 */
package com.newland.mtypex;

/**
 * 配置项
 *
 */
public final class ConfigFlags {
    public static final boolean ENABLED = true;
}
