// Stand-in (not the real engine): ExtraFilter of the native renderer/codec/camera layer below com.alvaza; JNI can't load here.
package com.alvaza.internal.editor.modal;

/**
 * Every default method ignores its arguments: setters return this unchanged and getters return
 * null or 0, so a filter built only through these defaults keeps no shader, uniform, texture, name
 * or intensity.
 */
public interface ExtraFilter {
    default void setId(int p0) {
    }
    default int getId() {
        return 0;
    }
    default byte[] toBytes() {
        return null;
    }
    default com.alvaza.customFilter.TextureResource[] getTextures() {
        return null;
    }
    default com.alvaza.customFilter.UniformValue[] getUniformValues(java.lang.String p0) {
        return null;
    }
    default java.lang.String getTitle() {
        return null;
    }
    default float[] getUniformFloatArray(java.lang.String p0) {
        return null;
    }
    default com.alvaza.internal.editor.modal.ExtraFilter setProgramName(java.lang.String p0) {
        return this;
    }
    default java.lang.String getProgramName() {
        return null;
    }
    default com.alvaza.internal.editor.modal.ExtraFilter setFragmentShader(java.lang.String p0) {
        return this;
    }
    default java.lang.String getFragmentShader() {
        return null;
    }
    default com.alvaza.internal.editor.modal.ExtraFilter setIntensity(float p0) {
        return this;
    }
    default com.alvaza.internal.editor.modal.ExtraFilter setFlags(int p0, int p1) {
        return this;
    }
    default com.alvaza.internal.editor.modal.ExtraFilter setName(java.lang.String p0) {
        return this;
    }
    default com.alvaza.internal.editor.modal.ExtraFilter setUniform(java.lang.String p0, int p1) {
        return this;
    }
    default com.alvaza.internal.editor.modal.ExtraFilter setUniform(java.lang.String p0, android.renderscript.Matrix4f p1) {
        return this;
    }
    default com.alvaza.internal.editor.modal.ExtraFilter setFloatUniform(java.lang.String p0, float[] p1) {
        return this;
    }
    default com.alvaza.internal.editor.modal.ExtraFilter setUniform(java.lang.String p0, com.alvaza.customFilter.UniformValue[] p1, boolean p2) {
        return this;
    }
    default com.alvaza.internal.editor.modal.ExtraFilter setInputs(java.util.List<com.alvaza.internal.editor.modal.ExtraFilter> p0) {
        return this;
    }
    default com.alvaza.internal.editor.modal.ExtraFilter setTextures(com.alvaza.customFilter.TextureResource[] p0) {
        return this;
    }
    default com.alvaza.internal.editor.modal.ExtraFilter setTextures(java.lang.String[] p0) {
        return this;
    }
    default byte[] toByteArray() {
        return null;
    }
    default android.renderscript.Matrix4f getMat4Uniform(java.lang.String p0) {
        return null;
    }
    default java.lang.String getVertexShader() {
        return null;
    }
    default float getIntensity() {
        return 0;
    }
    default float[] getFloatUniform(java.lang.String p0) {
        return null;
    }
    default int getIntUniform(java.lang.String p0) {
        return 0;
    }
    default java.lang.String[] getTextureNames() {
        return null;
    }
    default com.alvaza.internal.editor.modal.ExtraFilter setVertexShader(java.lang.String p0) {
        return this;
    }
    default java.lang.String getName() {
        return null;
    }
    default int getIndex() {
        return 0;
    }
    default com.alvaza.internal.editor.modal.ExtraFilter setTitle(java.lang.String p0) {
        return this;
    }
    default com.alvaza.internal.editor.modal.ExtraFilter setUniform(java.lang.String p0, float[] p1) {
        return this;
    }
    default com.alvaza.internal.editor.modal.ExtraFilter setExtraFilters(java.util.List<com.alvaza.internal.editor.modal.ExtraFilter> p0) {
        return this;
    }
}
