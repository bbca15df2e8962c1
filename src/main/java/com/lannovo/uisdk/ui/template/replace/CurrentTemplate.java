/*
 * Holds one process-wide TemplateSession in a public static field, read and replaced through
 * static accessors.
 */
package com.lannovo.uisdk.ui.template.replace;

public class CurrentTemplate {
    public static TemplateSession current;

    public static TemplateSession getCurrent() {
        return current;
    }

    public static void setCurrent(TemplateSession current) {
        CurrentTemplate.current = current;
    }
}
