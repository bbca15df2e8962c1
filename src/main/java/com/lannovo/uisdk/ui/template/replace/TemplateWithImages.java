/*
 * Pairs a TemplateSession with a list of PEImageObject images; both are set in the constructor and
 * only read back through getters.
 */
package com.lannovo.uisdk.ui.template.replace;

import com.alvaza.models.PEImageObject;

import java.util.ArrayList;

public class TemplateWithImages {
    private TemplateSession session;
    private ArrayList<PEImageObject> images;

    public TemplateWithImages(TemplateSession session, ArrayList<PEImageObject> images) {
        this.session = session;
        this.images = images;
    }

    public TemplateSession getSession() {
        return session;
    }

    public ArrayList<PEImageObject> getImages() {
        return images;
    }
}
