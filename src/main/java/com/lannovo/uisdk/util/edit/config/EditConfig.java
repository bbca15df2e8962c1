package com.lannovo.uisdk.util.edit.config;

/**
 * The editor's edit configuration (FragmentProvider.getConfig).
 */
public class EditConfig {
}
