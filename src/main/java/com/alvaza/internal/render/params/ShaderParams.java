/*
 * Collects a shader filter description through chained setters: the shader sources, program name,
 * uniforms, textures, flags, and nested input and extra filters. toByteArray writes all of it into
 * a single byte array in a fixed order, and each nested filter is written as the byte array of its
 * own toByteArray. Uniform setters share one storage path, and the typed getters read the first
 * stored value for a name.
 */
package com.alvaza.internal.render.params;

import android.renderscript.Matrix4f;

import com.alvaza.customFilter.TextureResource;
import com.alvaza.customFilter.UniformValue;
import com.alvaza.internal.editor.modal.ExtraFilter;
import com.alvaza.internal.editor.utils.ParcelWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShaderParams implements ExtraFilter {
    /**
     * When this is 0, toByteArray does not write sourceValue.
     */
    private int sourceType = 0;
    private String sourceValue;
    private String name;
    /**
     * -1 means no index has been assigned.
     */
    private int index = -1;
    private String title;
    private float intensity;
    private String programName;
    private String vertexShader;
    private String fragmentShader;
    private int flags;
    private List<ExtraFilter> inputs;
    private List<ExtraFilter> extraFilters;

    /**
     * By default a single texture named "inputImageTexture" is used.
     */
    private TextureResource[] textureResources = new TextureResource[]{new TextureResource("inputImageTexture")};
    /**
     * Pairs a uniform's values with the flag that says whether they are interpolated.
     */
    private static class UniformParam{
        public final UniformValue[] values;
        public final boolean interpolated;
        public UniformParam(boolean interpolated,UniformValue[] values){
            this.interpolated=interpolated;
            this.values=values;
        }
    }

    /**
     * Plain float arrays are kept apart from uniforms and written as one map object;
     * getUniformFloatArray reads uniforms, not this map.
     */
    private Map<String, float[]> floatUniforms = new HashMap<>();
    private Map<String, UniformParam> uniforms = new HashMap<>();
    /**
     * Written as the entry count, then for each entry the key and the interpolated flag, followed
     * by either the value count and four fields per value or -1. HashMap order is unspecified, so
     * the order of entries in the bytes is not fixed.
     */
    private void writeUniforms(ParcelWrapper dest) {
        dest.write(uniforms.size());
        for (Map.Entry<String, UniformParam> uniform : uniforms.entrySet()) {
            dest.write(uniform.getKey());
            UniformParam params=uniform.getValue();
            UniformValue[] values = params.values;
            dest.write(params.interpolated);
            if (values != null && values.length > 0) {
                dest.write(values.length);
                for (UniformValue value : values) {
                    // A null slot is written as a zero value so the written count still matches.
                    if (value == null) {
                        value = new UniformValue(0);
                    }
                    dest.write(value.getTimelineFrom());
                    dest.write(value.getTimelineTo());
                    dest.write(value.getInterpolation().ordinal());
                    dest.write(value.getValue());
                }

            } else {
                dest.write(-1);
            }
        }
    }

    private void writeTextures(ParcelWrapper dest) {
        // A null or empty array is written as -1; otherwise the count is written and each resource
        // serializes itself.
        if (textureResources != null && textureResources.length > 0) {
            dest.write(textureResources.length);
            for (TextureResource textureResource : textureResources) {
                textureResource.writeParcel(dest);
            }
        } else {
            dest.write(-1);
        }
    }

    @Override
    public TextureResource[] getTextures() {
        return textureResources;
    }

    @Override
    public UniformValue[] getUniformValues(String name) {
        // Returns null both for an unknown name and for a name mapped to null.
        if (uniforms.containsKey(name)) {
            UniformParam uniformParam=uniforms.get(name);
            if (uniformParam==null){
                return null;
            }
            return uniformParam.values;
        }
        return null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public float[] getUniformFloatArray(String name) {
        if (uniforms.containsKey(name)) {
            UniformParam uniformParam =uniforms.get(name);
            if (uniformParam==null){
                return null;
            }
            UniformValue[] uniformValues=uniformParam.values;
            // Only the first value's float array is returned.
            if (uniformValues.length > 0) {
                return uniformValues[0].getFloatArrayValue();
            }
        }
        return null;
    }

    @Override
    public ExtraFilter setProgramName(String programName) {
        this.programName = programName;
        return this;
    }

    @Override
    public String getProgramName() {
        return programName;
    }

    @Override
    public ExtraFilter setFragmentShader(String fragmentShader) {
        this.fragmentShader = fragmentShader;
        return this;
    }

    @Override
    public String getFragmentShader() {
        return fragmentShader;
    }

    public ShaderParams setIndex(int index) {
        this.index = index;
        return this;
    }

    @Override
    public ExtraFilter setIntensity(float intensity) {
        this.intensity = intensity;
        return this;
    }

    @Override
    public ExtraFilter setFlags(int flags, int mask) {
        // The low 16 bits hold the flags and the high 16 bits hold the mask. Because both are ORed
        // in, earlier bits stay set: flags 0x3 with mask 0x1 gives 0x00010003.
        this.flags |= (0xffff & flags);
        this.flags |= (mask << 16);
        return this;
    }

    @Override
    public ExtraFilter setName(String name) {
        this.name = name;
        return this;
    }


    @Override
    public ExtraFilter setUniform(String name, int value) {
        return setUniform(name, new UniformValue[]{new UniformValue(value)});
    }

    @Override
    public ExtraFilter setUniform(String name, Matrix4f value) {
        // The matrix is stored as its float array.
        return setUniform(name, new UniformValue[]{new UniformValue(value.getArray())});
    }

    @Override
    public ExtraFilter setFloatUniform(String name, float[] values) {
        floatUniforms.put(name, values);
        return this;
    }

    public ExtraFilter setUniform(String name, UniformValue[] values) {
        return setUniform(name, values, false);
    }

    @Override
    public ExtraFilter setUniform(String name, UniformValue[] values,boolean interpolated) {
        // A null or empty array is ignored, which leaves any earlier entry for the name in place.
        // Every stored entry therefore has at least one value.
        if (values != null && values.length > 0) {
            uniforms.put(name, new UniformParam(interpolated,values));
        }
        return this;
    }

    @Override
    public ExtraFilter setInputs(List<ExtraFilter> inputs) {
        this.inputs = inputs;
        return this;
    }

    @Override
    public ExtraFilter setTextures(TextureResource[] textureResources) {
        this.textureResources = textureResources;
        return this;
    }

    @Override
    public ExtraFilter setTextures(String[] names) {
        // Each name becomes one TextureResource. A null or empty array clears the textures, so
        // writeTextures then writes -1.
        if (names != null && names.length > 0) {
            this.textureResources = new TextureResource[names.length];
            int i = 0;
            for (String name : names) {
                textureResources[i++] = new TextureResource(name);
            }
        } else {
            this.textureResources = null;
        }

        return this;
    }

    public void setSource(int type, String value) {
        this.sourceType = type;
        this.sourceValue = value;
    }

    @Override
    public byte[] toByteArray() {
        // Field order is index, name, intensity, title, both shaders, sourceType with sourceValue
        // only when non-zero, float map, uniforms, textures, inputs, extra filters, flags and
        // programName. A reader must follow this order exactly.
        ParcelWrapper dest = ParcelWrapper.obtain();
        try {
            dest.write(index);
            dest.write(name);
            dest.write(intensity);
            dest.write(title);
            dest.write(vertexShader);
            dest.write(fragmentShader);
            dest.write(sourceType);
            if (sourceType!=0) {
                dest.write(sourceValue);
            }
            // The cast selects the write overload that takes an Object.
            dest.write((Object) floatUniforms);
            writeUniforms(dest);
            writeTextures(dest);
            if (inputs != null) {
                // Each nested list is written as a count, which is 0 when the list is null,
                // followed by each filter's own byte array.
                dest.write(inputs.size());
                for (ExtraFilter extraFilter : inputs) {
                    dest.write(extraFilter.toByteArray());
                }
            } else {
                dest.write(0);
            }
            if (extraFilters != null) {
                dest.write(extraFilters.size());
                for (ExtraFilter extraFilter : extraFilters) {
                    dest.write(extraFilter.toByteArray());
                }
            } else {
                dest.write(0);
            }
            dest.write(flags);
            dest.write(programName);
            return dest.marshall();
        } finally {
            // The wrapper is recycled after marshalling, or when any write throws.
            dest.recycle();
        }
    }

    @Override
    public Matrix4f getMat4Uniform(String name) {
        UniformValue[] uniformValues = getUniformValues(name);
        if (uniformValues != null && uniformValues.length > 0) {
            // Only the first value is read as a matrix.
            return uniformValues[0].getMat4Value();
        }
        return null;
    }

    @Override
    public String getVertexShader() {
        return vertexShader;
    }

    @Override
    public float getIntensity() {
        return intensity;
    }

    @Override
    public float[] getFloatUniform(String name) {
        return floatUniforms.get(name);
    }

    @Override
    public int getIntUniform(String name) {
        UniformValue[] uniformValues = getUniformValues(name);
        if (uniformValues != null && uniformValues.length > 0) {
            // An unknown name also returns 0, so it cannot be told apart from a stored 0.
            return uniformValues[0].getIntegerValue();
        }
        return 0;
    }


    @Override
    public String[] getTextureNames() {
        // Returns null rather than an empty array when there are no textures.
        if (textureResources != null && textureResources.length > 0) {
            String[] names = new String[textureResources.length];
            int i = 0;
            for (TextureResource textureResource : textureResources) {
                names[i++] = textureResource.getTextureName();
            }
            return names;
        }
        return null;
    }


    @Override
    public ExtraFilter setVertexShader(String vertexShader) {
        this.vertexShader = vertexShader;
        return this;
    }


    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public ExtraFilter setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public ExtraFilter setUniform(String name, float[] values) {
        return setUniform(name, new UniformValue[]{new UniformValue(values)});
    }

    @Override
    public ExtraFilter setExtraFilters(List<ExtraFilter> extraFilters) {
        this.extraFilters = extraFilters;
        return this;
    }

}
