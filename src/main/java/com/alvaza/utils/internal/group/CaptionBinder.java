/*
 * Builds playback segments (SEO) from caption lites, attaches them to a playback view or a group,
 * and later re-applies or removes them. Segments come from CaptionSegmentHelper for lites animated
 * by list and from the SegmentBinder otherwise. Each bind stores what it built on the caption,
 * lite or ext object through bindInternalObject, and the restore, refresh and unbind methods read
 * it back, so a bind must come before them. The shared dels list collects created objects: binds
 * add to it and unbinds take from it. The output size should be set first, since segment building
 * reads it as it stands.
 */
package com.alvaza.utils.internal.group;

import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.utils.internal.CaptionSegmentHelper;
import com.alvaza.utils.internal.SegmentBinder;
import com.alvaza.utils.internal.playback.PlaybackViewWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CaptionBinder {

  /**
   * Output size passed to CaptionSegmentHelper when building or re-applying segments; set through
   * setSize before any bind or restore call.
   */
  private BaseVirtual.Size size;

  /**
   * Builds segments for lites on the older animation path and re-applies bindings to existing
   * segment lists.
   */
  private SegmentBinder binder;


  public CaptionBinder(SegmentBinder binder) {
    this.binder = binder;
  }

  private boolean isAnimTypeByList(CaptionLiteObject lite) {
    return lite.isAnimTypeByAnimationList();
  }

  public void setSize(BaseVirtual.Size mSize) {
    size = mSize;
  }

  /**
   * Key used to group a caption's lites: the byte content rendered by Arrays.toString when bytes
   * exist, e.g. bytes {1, 2} give "[1, 2]", otherwise the path. Two lites with equal bytes, or
   * with no bytes and equal paths, share a key.
   */
  public static String keyOf(CaptionLiteObject lite) {
    String ret;
    byte[] bytes = lite.getBytes();
    if (bytes != null) {
      ret = Arrays.toString(bytes);
    } else {
      ret = lite.getPath();
    }
    return ret;
  }

  public void refreshLite(CaptionLiteObject lite, boolean autoAdd) {
    applyLite(lite, autoAdd, false);
  }

  /**
   * Works on the segment list stored on the lite by an earlier bind, and does nothing if the lite
   * is null or no list is stored. With isCaption it clears key frames and re-applies the whole
   * caption; otherwise it only updates the flip type. In both cases the list then goes to the
   * binder.
   */
  private void applyLite(CaptionLiteObject lite, boolean autoAdd,
      boolean isCaption) {
    if (lite != null) {
      Object oo = lite.getBindInternalObject();
      if (oo instanceof List) {
        List<SEO> list = (List<SEO>) oo;
        if (isCaption) {
          for (SEO seo : list) {
            seo.setKeyFrames((List) null);
            CaptionSegmentHelper.applyCaption(seo, lite, this.size);
          }
        } else {
          for (SEO seo : list) {
            CaptionSegmentHelper.applyFlipType(lite.getFlipType(), seo);
          }
        }
        binder.applyBinding(lite, list, autoAdd);
      }
    }
  }

  /**
   * Builds segments per lite, groups them by key in insertion order, stores that map on the
   * caption for restoreCaption and unbindCaption, then adds every segment to the view.
   */
  public void bindCaption(PlaybackViewWrapper mEv, CaptionObject object,
      List<Object> dels, VisualM group) {
    if (mEv == null) {
      return;
    }
    List<CaptionLiteObject> lites = object.getList();
    String key;
    LinkedHashMap<String, List<SEO>> keys = new LinkedHashMap<String, List<SEO>>();

    // If two lites share a key, their segments are merged into one list in the map, so all of
    // them go into dels and are added to the view.
    for (CaptionLiteObject lite : lites) {
      List<SEO> seos;
      if (isAnimTypeByList(lite)) {
        //新的动画方式
        seos = CaptionSegmentHelper.createSegments(lite,
            size);
      } else {
        //原来的动画方式
        seos = binder.createSegments(lite);
      }

      key = keyOf(lite);
      List<SEO> existing = keys.get(key);
      if (existing != null) {
        existing.addAll(seos);
      } else {
        keys.put(key, seos);
      }
      dels.addAll(seos);
    }

    object.bindInternalObject(keys);

    Set<Map.Entry<String, List<SEO>>> entries = keys.entrySet();
    for (Map.Entry<String, List<SEO>> entry : entries) {
      if (entry != null) {
        List<SEO> list = entry.getValue();
        for (SEO seo_ : list) {
          addSeo(mEv, seo_, group);
        }
      }
    }

  }

  /**
   * Re-applies lite settings to the segments stored by bindCaption. Map entries whose key no
   * longer matches any lite are skipped, and list-animated segments are marked clean after the
   * update.
   */
  public void restoreCaption(CaptionObject object) {
    Object oo = object.getBindInternalObject();
    if (oo instanceof Map) {
      Map<String, List<SEO>> maps = (Map<String, List<SEO>>) oo;
      Set<Map.Entry<String, List<SEO>>> entries = maps.entrySet();
      for (Map.Entry<String, List<SEO>> entry : entries) {
        String key = entry.getKey();
        CaptionLiteObject lite = findLite(object.getList(), key);
        if (lite != null) {
          if (isAnimTypeByList(lite)) {
            List<SEO> list = entry.getValue();
            for (SEO seo : list) {
              CaptionSegmentHelper.applyCaption(seo, lite, size);

              seo.setDirty(false);
            }
          } else {
            binder.applyBinding(lite, entry.getValue(), false);
          }
        }
      }

    }
  }

  public void restoreLite(CaptionLiteObject lite, boolean autoAdd) {
    applyLite(lite, autoAdd, true);
  }

  /**
   * The binding is cleared on the object before removal. The cast to HashMap holds for the
   * LinkedHashMap stored by bindCaption. Each list, and then the map, is emptied after its
   * segments are removed and released.
   */
  public void unbindCaption(PlaybackViewWrapper mEv, CaptionObject object,
      List<Object> dels) {
    if (mEv == null) {
      return;
    }
    Object oo = object.getBindInternalObject();
    if (oo != null) {
      object.bindInternalObject(null);
      HashMap<String, ArrayList<SEO>> maps = (HashMap<String, ArrayList<SEO>>) oo;

      Set<Map.Entry<String, ArrayList<SEO>>> entries = maps.entrySet();
      for (Map.Entry<String, ArrayList<SEO>> entry : entries) {
        if (entry != null) {
          ArrayList<SEO> list = entry.getValue();
          for (SEO seo : list) {
            removeSeo(mEv, dels, seo);
          }
          entry.getValue().clear();
        }
      }
      maps.clear();
    }
  }

  /**
   * Linear search that returns the first lite whose key equals the given one, or null when none
   * match or the list is empty; TextUtils.equals also treats two null keys as equal.
   */
  private CaptionLiteObject findLite(List<CaptionLiteObject> lites,
      String key) {
    int size = lites.size();
    CaptionLiteObject lite = null;
    for (int i = 0; i < size; i++) {
      lite = lites.get(i);
      if (TextUtils.equals(keyOf(lite), key)) {
        break;
      } else {
        lite = null;
      }
    }
    return lite;
  }


  /**
   * lite 对应的SEO
   */
  public void bindLite(PlaybackViewWrapper mEv, CaptionLiteObject lite,
      List<Object> dels, VisualM group) {
    if (mEv == null) {
      return;
    }
    // Unlike bindCaption, segments here always come from CaptionSegmentHelper, whatever the
    // animation type; the list is stored on the lite for unbindLite.
    List<SEO> seos = CaptionSegmentHelper.createSegments(lite,
        size);
    dels.addAll(seos);
    lite.bindInternalObject(seos);
    for (SEO seo : seos) {
      addSeo(mEv, seo, group);
    }
    mEv.refresh();
  }

  /**
   * Accepts either a single stored segment or a list. The binding is cleared first, and a stored
   * list is emptied after its segments are removed.
   */
  public void unbindLite(PlaybackViewWrapper mEv, CaptionLiteObject lite,
      List<Object> dels) {
    if (mEv == null) {
      return;
    }
    Object oo = lite.getBindInternalObject();
    if (oo != null) {
      lite.bindInternalObject(null);
      if (oo instanceof SEO) {
        SEO seo = (SEO) oo;
        removeSeo(mEv, dels, seo);
      } else if (oo instanceof List) {
        List<SEO> seos = (List<SEO>) oo;
        for (SEO seo : seos) {
          removeSeo(mEv, dels, seo);
        }
        seos.clear();
      }
    }
  }

  /**
   * 增加SEO；autoAdd 时刷新已绑定的SEO
   */
  public void bindExt(GroupOperations mEv, CaptionExtObject captionObject,
      List<Object> dels, VisualM group, boolean autoAdd) {
    if (mEv == null) {
      return;
    }

    // With autoAdd nothing new is created: existing segment lists are reset and re-bound, and
    // labels are marked dirty, with the refresh flag true only when mEv is an MGroupOperator.
    if (autoAdd) {
      boolean refresh = mEv instanceof MGroupOperator;
      ArrayList<CaptionLiteObject> liteObjects = captionObject.getCaptionLiteList(
          false);
      if (liteObjects != null && liteObjects.size() > 0) {
        List<SEO> seos;
        for (CaptionLiteObject lite : liteObjects) {
          seos = (List<SEO>) lite.getBindInternalObject();
          if (seos != null) {
            for (SEO seo : seos) {
              seo.setKeyFrames((List) null);
              CaptionSegmentHelper.applyCaption(seo,
                  lite, this.size);
            }
            binder.applyBinding(lite, seos, refresh);
          }
        }
      }

      ArrayList<LabelObject> labels = captionObject.getLabelObjectList(false);
      if (labels != null && labels.size() > 0) {
        for (LabelObject labelObject : labels) {
          labelObject.setDirty(refresh);
        }
      }
      mEv.refresh();

      return;
    }

    // Otherwise a fresh segment list is built for each lite and stored on it. Its segments and the
    // labels are added to mEv, and one CaptionSeo carrying the caption id goes into dels so
    // unbindExt can find it.
    CaptionSeo captionSeo = new CaptionSeo(captionObject.getId());
    ArrayList<CaptionLiteObject> liteObjects = captionObject.getCaptionLiteList(
        false);
    for (CaptionLiteObject lite : liteObjects) {
      List<SEO> seos = CaptionSegmentHelper.createSegments(lite,
          this.size);
      lite.bindInternalObject(seos);
      for (SEO seo : seos) {
        addSeo(mEv, seo, group);
      }
      captionSeo.setCaptionList(seos);
    }

    ArrayList<LabelObject> labels = captionObject.getLabelObjectList(false);
    if (labels != null && labels.size() > 0) {
      for (LabelObject labelObject : labels) {
        mEv.addVisual(labelObject, group, false, false);
      }
      captionSeo.setLabelObjectList(labels);
    }

    dels.add(captionSeo);
    mEv.refresh();
  }

  /**
   * Detaches and removes each stored segment and label from mEv, then drops the first CaptionSeo
   * in dels that has the caption's id.
   */
  public void unbindExt(GroupOperations mEv, CaptionExtObject captionObject,
      List<Object> dels) {
    if (mEv == null) {
      return;
    }
    ArrayList<CaptionLiteObject> liteObjects = captionObject.getCaptionLiteList(
        false);
    if (liteObjects != null && liteObjects.size() > 0) {
      for (CaptionLiteObject lite : liteObjects) {
        Object oo = lite.getBindInternalObject();
        if (oo != null) {
          lite.bindInternalObject(null);
          if (oo instanceof SEO) {
            SEO seo = (SEO) oo;
            mEv.removeVisual(seo, false);
          } else if (oo instanceof List) {
            List<SEO> seos = (List<SEO>) oo;
            for (SEO seo : seos) {
              mEv.removeVisual(seo, false);
            }
            seos.clear();
          }
        }
      }
    }

    ArrayList<LabelObject> labels = captionObject.getLabelObjectList(false);
    if (labels != null && labels.size() > 0) {
      for (LabelObject labelObject : labels) {
        mEv.removeVisual(labelObject, false);
      }
    }

    CaptionSeo seo;
    for (Object obj : dels) {
      if (!(obj instanceof CaptionSeo)) {
        continue;
      }
      seo = (CaptionSeo) obj;
      if (seo.getId().equals(captionObject.getId())) {
        // Breaking right after the removal ends the loop before the changed list's iterator is
        // advanced again.
        dels.remove(seo);
        break;
      }
    }
  }

  /**
   * Removal from the view uses the same animIndex < animCount test as addSeo, while release
   * happens either way.
   */
  private void removeSeo(PlaybackViewWrapper mEv, List<Object> dels,
      SEO seo) {
    if (seo != null) {
      dels.remove(seo);

      if (seo.getAnimIndex() < seo.getAnimCount() && mEv != null) {
        mEv.removeVisual(seo, false);
      }
      seo.release();
    }
  }

  /**
   * A segment whose animIndex is not below its animCount is not added to the view.
   */
  private void addSeo(GroupOperations mEv, SEO seo, VisualM group) {
    if (mEv == null) {
      return;
    }
    if (seo != null && seo.getAnimIndex() < seo.getAnimCount()) {
      mEv.addVisual(seo, group, false, false);
    }
  }

  /**
   * Alias entry points that forward to the methods above.
   */
  public void addLiteCaption(CaptionLiteObject lite, boolean autoAdd) { refreshLite(lite, autoAdd); }
  public void registerCaption(CaptionObject object) { restoreCaption(object); }
  public void registerLiteCaption(CaptionLiteObject lite, boolean autoAdd) { restoreLite(lite, autoAdd); }
  public void bindCaption(PlaybackViewWrapper mEv, CaptionObject object, List<Object> dels) { unbindCaption(mEv, object, dels); }
  public void bindLiteCaption(PlaybackViewWrapper mEv, CaptionLiteObject lite, List<Object> dels, VisualM group) { bindLite(mEv, lite, dels, group); }
  public void bindLiteCaption(PlaybackViewWrapper mEv, CaptionLiteObject lite, List<Object> dels) { unbindLite(mEv, lite, dels); }
  public void bindExtCaption(GroupOperations mEv, CaptionExtObject c, List<Object> dels, VisualM group, boolean autoAdd) { bindExt(mEv, c, dels, group, autoAdd); }
  public void bindExtCaption(GroupOperations mEv, CaptionExtObject c, List<Object> dels) { unbindExt(mEv, c, dels); }
}
