/*
 * Runs ML Kit text recognition with the Chinese recognizer on a bitmap and publishes the
 * recognised text blocks through LiveData. One recognizer is created per ViewModel and closed in
 * onCleared, so init can be called repeatedly while the ViewModel is alive.
 */
package com.lannovo.uisdk.data.vm;

import android.graphics.Bitmap;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;

import java.util.List;

public class EraseTextViewModel extends ViewModel {
    private static final String TAG = "RemoveTextViewModel";
    private MutableLiveData<List<Text.TextBlock>> mLiveData = new MutableLiveData<>();
    private TextRecognizer mRecognizer;

    public EraseTextViewModel() {
        mRecognizer = TextRecognition.getClient(new ChineseTextRecognizerOptions.Builder().build());
    }

    public MutableLiveData<List<Text.TextBlock>> getLiveData() {
        return mLiveData;
    }

    /**
     * rotation is the image's rotation in degrees, as InputImage.fromBitmap expects. Recognition
     * completes asynchronously, so the result is posted with postValue. On failure only the stack
     * trace is printed, and the LiveData keeps its previous value.
     */
    public void init(Bitmap bitmap, int rotation) {
        InputImage image = InputImage.fromBitmap(bitmap, rotation);
        mRecognizer.process(image).addOnSuccessListener(text -> {
            Log.e(TAG, "onSuccess: " + bitmap.getWidth() + "*" + bitmap.getHeight() + " " + text.getText());
            Log.e(TAG, "onSuccess: " + text.getTextBlocks().size() + " >" + text.getTextBlocks());
            mLiveData.postValue(text.getTextBlocks());
        }).addOnFailureListener(Throwable::printStackTrace);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (mRecognizer != null)
            mRecognizer.close();
    }
}
