/*
 * Holds a PEScene built from one image path and hands it out inside VirtualImage objects, along
 * with a stored intensity value. setImagePath must run before createImage or getImage; until then
 * scene is null, and that null is what those methods apply.
 */
package com.lannovo.uisdk.data.vm;

import androidx.lifecycle.ViewModel;

import com.alvaza.VirtualImage;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.PEScene;

public class TintEditViewModel extends ViewModel {
    private float intensity;
    private PEScene scene;

    /**
     * A single reused instance: getImage resets it and reapplies the scene on every call, so
     * anyone still holding it sees it change. createImage returns a new instance instead.
     */
    private VirtualImage image = new VirtualImage();

    private void applyScene(VirtualImage videoEdit) {
        videoEdit.setPEScene(scene);
    }

    public VirtualImage createImage() {
        VirtualImage virtualVideo = new VirtualImage();
        applyScene(virtualVideo);
        return virtualVideo;
    }

    public float getIntensity() {
        return intensity;
    }

    /**
     * Replaces the scene on each call. If PEImageObject throws, the previous scene stays in place.
     */
    public void setImagePath(String paintTemp) throws InvalidArgumentException {
        PEImageObject imageObject = new PEImageObject(paintTemp);
        scene = new PEScene(imageObject);
    }

    public VirtualImage getImage() {
        image.reset();
        applyScene(image);
        return image;
    }


    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
