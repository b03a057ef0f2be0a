package com.plugin.tencent.bugly;

/** The crash plug-in, under the name the library looks for. */
public class Sdk extends cynerix.Plugin {
}
