/*
 * Mask filter whose native object is built from a type code and a serialized parameter block. The
 * EffectParams overload writes the parameters into a ParcelWrapper and passes the marshalled bytes
 * to the same native constructor as the byte-array overload.
 */
package com.alvaza.graphics;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.ParcelWrapper;

public class TypedMaskFilter extends MaskFilter {
    public TypedMaskFilter(int type) {
        // With no parameters, null is passed as the byte block.
        this(type, (byte[]) null);
    }

    public TypedMaskFilter(int type, VisualM.EffectParams feParams) {
        ParcelWrapper parcelWrapper = ParcelWrapper.obtain();
        feParams.writeTo(parcelWrapper);
        nativePtr = nativeConstructor(type, parcelWrapper.marshall());
        // The wrapper goes back to its pool once its bytes have been taken.
        parcelWrapper.recycle();
    }

    public TypedMaskFilter(int type, byte[] feParams) {
        nativePtr = nativeConstructor(type, feParams);
    }

    private static native long nativeConstructor(int type, byte[] params);
}
