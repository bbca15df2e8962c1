/*
 * Loads sticker categories and per-category item lists on ThreadPoolUtils, reading raw JSON from
 * ModeDataUtils and posting results to the callback through mHandler. getApiSort feeds
 * onParseTypeJson and delivers ISortApi entries to onSort. getDataList feeds
 * onParseRecorderAEDataJson, which builds TemplateInfo entries and delivers them to onData along
 * with the requested category id. Both responses are expected as an object with an integer code,
 * where 0 means success, and a data array. Results go out through SortAndDataCallBack, so the
 * callback given to the constructor must implement it or the cast throws.
 */
package com.dalrivio.camera.sticker;

import android.text.TextUtils;

import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortModel extends BaseModel {
    private String mTypeUrl;
    public String mDataUrl;
    private static final String sData = "data", sId = "id", sExtra = "extra", sExtraBg = "bg",
            sFile = "file", sName = "name", sCover = "cover", sCode = "code", sMsg = "msg";
    private final String TAG = "SortModel";
    String mType;

    public SortModel(ICallBack callBack, String typeUrl, String dataUrl
            , String type) {
        super(callBack);
        this.mTypeUrl = typeUrl;
        this.mDataUrl = dataUrl;
        this.mType = type;
    }

    /**
     * Only an empty response reports onFailed. A non-zero code or bad JSON still reaches onSort,
     * but with an empty list. Nothing is posted once the model is recycled.
     */
    public void getApiSort() {
        ThreadPoolUtils.execute(() -> {
            String jsonString = ModeDataUtils.getModeData(mTypeUrl, mType);
            if (!TextUtils.isEmpty(jsonString)) {
                ArrayList<ISortApi> list = onParseTypeJson(jsonString, mType);
                // Delivery goes through mHandler, so onSort runs on the handler's thread rather
                // than the pool thread.
                if (mCallBack != null && !isRecycled) {
                    mHandler.post(() -> {
                        ((SortAndDataCallBack)mCallBack).onSort(list);
                    });
                }
            } else if (mCallBack != null && !isRecycled) {
                mHandler.post(() -> {
                    mCallBack.onFailed();
                });
            }
        });
    }

    /**
     * Static and callback free. A missing code or data key, or a bad element, throws
     * JSONException, which is caught here. The returned list therefore holds the entries parsed
     * before the failure, and is empty if parsing failed up front.
     */
    public static ArrayList<ISortApi> onParseTypeJson(String jsonString, String type) {
        ArrayList<ISortApi> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int code = jsonObject.getInt(sCode);
            if (code == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray(sData);
                if (jsonArray != null) {
                    int size = jsonArray.length();
                    if (size > 0) {
                        // The length is re-read on each pass; size only guards the empty case.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject dataObject = jsonArray.getJSONObject(i);
                            String iconUnchecked = dataObject.optString("icon_unchecked");
                            ISortApi sortApi = new ISortApi();
                            sortApi.setId(dataObject.optString(sId));
                            // Names are trimmed and a missing name becomes blank, so " Cute " is
                            // stored as Cute.
                            String name = dataObject.optString("name", "");
                            sortApi.setName(!TextUtils.isEmpty(name) ? name.trim() : "");
                            String name_en = dataObject.optString("name_en", "");
                            sortApi.setNameEn(!TextUtils.isEmpty(name_en) ? name_en.trim() : "");
                            sortApi.setAppkey(dataObject.optString("appkey"));
                            sortApi.setType(dataObject.optString("type"));
                            sortApi.setIcon(dataObject.optString("icon"));
                            sortApi.setIconUnchecked(iconUnchecked);
                            sortApi.setIconChecked(dataObject.optString("icon_checked"));
                            sortApi.setUpdatetime(dataObject.optString("updatetime"));
                            // extra is optional; without it, no background color is set.
                            JSONObject extra = dataObject.optJSONObject(sExtra);
                            if (extra != null) {
                                sortApi.setBgColor(extra.optString(sExtraBg));
                            }
                            list.add(sortApi);
                        }
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * typeId is both sent with the request and passed back unchanged to onData as the category.
     */
    public void getDataList(String typeId) {
        ThreadPoolUtils.execute(() -> {
            String modeData = ModeDataUtils.getModeData(mDataUrl, mType, typeId);
            if (!TextUtils.isEmpty(modeData)) {
                onParseRecorderAEDataJson(modeData, typeId);
            } else if (mCallBack != null) {
                mHandler.post(() -> {
                    mCallBack.onFailed();
                });
            }
        });
    }

    /**
     * A non-zero code reports onFailed. Malformed JSON, or an element without file, ends the parse
     * and also reports onFailed, because getString throws.
     */
    private void onParseRecorderAEDataJson(String jsonString, String category) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int code = jsonObject.getInt(sCode);
            if (code == 0) {
                // With code 0 but no data array, nothing is posted at all: neither onData nor
                // onFailed.
                JSONArray rows = jsonObject.optJSONArray(sData);
                if (rows != null) {
                    int total = rows.length();
                    ArrayList<TemplateInfo> mList = new ArrayList<>();
                    for (int i = 0; i < total; i++) {
                        // Recycling mid-loop stops parsing, and the check below then drops the
                        // partial list.
                        if (!isRecycled) {
                            JSONObject obj = rows.getJSONObject(i);
                            if (obj != null) {
                                String file = obj.getString(sFile);
                                String name = obj.optString(sName);
                                String cover = obj.optString(sCover);
                                // A missing updatetime is stored as the text 0.
                                long updatetime = obj.optLong("updatetime", 0);
                                TemplateInfo info = new TemplateInfo();
                                info.setUrl(file);
                                info.setIconPath(cover);
                                info.setName(name);
                                info.setUpdatetime(String.valueOf(updatetime));
                                mList.add(info);
                            }
                        } else {
                            break;
                        }
                    }
                    if (mCallBack != null && !isRecycled) {
                        // mList is a fresh local list for each parse, so the posted runnable holds
                        // a list that no later call touches.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((SortAndDataCallBack) mCallBack).onData(mList, category);
                            }
                        });
                    }
                }
            } else {
                if (mCallBack != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallBack.onFailed();
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (mCallBack != null) {
                mHandler.post(() -> {
                    mCallBack.onFailed();
                });
            }
        }
    }


    public interface SortAndDataCallBack extends ICallBack {
        void onSort(ArrayList<ISortApi> list);

        void onData(List list, String category);
    }

    /**
     * Paged form of the data callback, which carries the total count and the page number along
     * with the list.
     */
    public interface PageCallBack<T> extends ICallBack {
        void onData(List<T> list, String category, int total, int page);
    }
}
